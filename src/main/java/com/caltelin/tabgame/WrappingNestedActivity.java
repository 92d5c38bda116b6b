package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

/**
 * Abstract base class for activities that wrap calls to other activities for additional
 * functionality like e.g. mandatory processing of results before returning to this
 * activity.
 * 
 * Note: the request code used to start the wrapped activity is based on the identity
 * hash of this activity.
 *
 * @param <AO> Type of outcome this nested activity returns
 *
 */
public abstract class WrappingNestedActivity<AO extends Serializable> extends NestedActivity<AO> {
	private static final String LOG_TAG = "WrappingNestedActivity";
	private int result_code;
	protected boolean allowRestart = true;
	protected boolean isRestarting = false;
	private int runningCount = 0;
	
	public boolean isRestarting() { return runningCount > 1; }
	public boolean isAllowRestart() { return allowRestart; }
	public void setAllowRestart(boolean allow) { this.allowRestart = allow; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a fresh start resets the count; a restored instance keeps its saved count.
		if (savedInstanceState == null) {
			runningCount = 0;
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOG_TAG, "onResume");
		runningCount++;
		// The first resume always starts the wrapped activity; later resumes start it again only
		// while restarts are allowed.
		if (allowRestart || !isRestarting()) {
			startWrappedActivity();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("runningCount", runningCount);
		outState.putInt("result_code", result_code);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The stored code must be restored: a recreated activity has a new identity hash, so
		// recomputing it would not match the result of the request made before recreation.
		runningCount = savedInstanceState.getInt("runningCount");
		result_code = savedInstanceState.getInt("result_code");
	}

	protected void startWrappedActivity() {
		Log.e(LOG_TAG, "Starting wrapped activity " + getWrappedActivityClass().getSimpleName());
		Intent intent = new Intent(getApplicationContext(), getWrappedActivityClass());
		setActivityExtras(intent);
		// Applied after setActivityExtras, so this activity's own extras override manually set
		// ones with the same key.
		intent.putExtras(getIntent());
		result_code = getActivityRequestCode();
		startActivityForResult(intent, result_code);
	}

	protected int getActivityRequestCode() {
		// The request code is derived from the identity hash and kept within short range, e.g. a
		// hash of 100000 gives 100000 % 32767 = 1699.
		return (short) (System.identityHashCode(this) % Short.MAX_VALUE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(LOG_TAG, "onActivityResult");
		// Results for other request codes are ignored, so only the wrapped activity's result
		// finishes this one.
		if (requestCode != result_code) {
			return;
		}
		finish(resultCode, createOutcome(requestCode, resultCode, data), data);
	}
	
	protected abstract AO createOutcome(int requestCode, int resultCode, Intent data);
	
	/**
	 * @return wrapped activity class to start
	 */
	protected abstract Class<? extends Activity> getWrappedActivityClass();

	/**
	 * Allows to set extras manually for the wrapped activity.
	 * Extras of this activity's intent with the same key override them.
	 * @param intent
	 */
	protected void setActivityExtras(Intent intent) {
        // does nothing in the empty implementation
    }

	/**
	 * Wrapping activities do not need a title.
	 */
	@Override
	protected String getActivityTitle() {
		return null;
	}
}
