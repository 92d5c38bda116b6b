/*
 * A LinearLayout that acts as a tappable link. A click checks connectivity, runs an optional
 * pre-follow hook, and then starts the activity class held by its Links value. When the device is
 * offline it shows a dialog instead: the retry callback re-runs the whole click and the other
 * callback does nothing. The hook can stop navigation only when it throws and its listener's
 * exitOnError returns true. The XML constructors register the view as its own click listener, so a
 * subclass that overrides onClick receives the clicks.
 */
package com.caltelin.tabgame.views.links;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvario.core.callbacks.Callback;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.Util;

public class LinearLinkLayout extends LinearLayout implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "TabGame.AbstractLinearLinkLayout.java";
	
	/**
	 * Target of navigation. When it is null, a click still vibrates and runs the hook but starts
	 * nothing.
	 */
	private Links link;
	private IOnBeforeFollowLink beforeFollowLinkListener;
	
	/**
	 * Unlike the XML constructors, this one does not register the view as its click listener, so a
	 * view built this way needs a listener set by the caller.
	 */
	public LinearLinkLayout(Context context) {
		super(context);
	}
	
	public LinearLinkLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setMyOnClickListener(this);
	}
	
	public LinearLinkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMyOnClickListener(this);
	}
	
	public IOnBeforeFollowLink getBeforeFollowLinkListener() {
		return beforeFollowLinkListener;
	}

	public void setBeforeFollowLinkListener(
			IOnBeforeFollowLink beforeFollowLinkListener) {
		this.beforeFollowLinkListener = beforeFollowLinkListener;
	}

	public Links getLink() {
		return link;
	}
	
	public void setLink(Links link) {
		this.link = link;
	}
	
	/**
	 * Protected so subclass constructors can call it. Passing this sends clicks to whichever
	 * onClick the runtime class defines.
	 */
	protected void setMyOnClickListener(View.OnClickListener l) {
		this.setOnClickListener(l);
	}
	
	/**
	 * Vibrates first, so every call gives feedback even when navigation is then stopped. Returns
	 * true when there is no listener or the hook completes. If the hook throws, the listener gets
	 * onError and the result is the negation of exitOnError: exitOnError true gives false and
	 * stops navigation.
	 */
	public boolean beforeFollowLink() {
		Util.singleButtonVibration(TabtourApp.getCurrentActivity());
		if(getBeforeFollowLinkListener() != null) {
			try {
				getBeforeFollowLinkListener().beforeFollowLink();
			} catch(Exception e) {
				getBeforeFollowLinkListener().onError(e);
				return !getBeforeFollowLinkListener().exitOnError();
			}
		}

		return true;
	}
	
	@Override
	public void onClick(final View v) {
		// The offline check comes before the hook, so neither the vibration nor the hook runs
		// while offline.
		if(!Util.isOnline(TabtourApp.getCurrentActivity())) {
			Util.showNotOnlineDialog(TabtourApp.getCurrentActivity(), new Callback() {

				@Override
				public void call() {
					// Retry re-enters onClick with the same view, so if the device is still
					// offline the dialog appears again.
					onClick(v);
				}
			}, new Callback() {

				@Override
				public void call() {
				}
			});
			return;
		}
		// beforeFollowLink is evaluated before the null check, so the hook runs even when no link
		// is set.
		if(beforeFollowLink() && link != null) {
			Intent intent = new Intent(v.getContext(), link.getClazz());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			v.getContext().startActivity(intent);
		}
		return;		
	}
}
