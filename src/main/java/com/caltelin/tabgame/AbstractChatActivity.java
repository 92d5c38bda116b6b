/*
 * Base for chat screens. It resizes a bottom spacer layout to match the soft keyboard and
 * refreshes the screen on a repeating timer. onResume looks up the views and attaches a touch
 * listener and a global-layout listener, and both drive changeKeyboardHeight. The timer runs from
 * onResume to onPause. Each tick runs the subclass's doTimerTask and the offline-banner check on
 * the UI thread.
 */
package com.caltelin.tabgame;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.system.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract Activity from which a chat activity inherits. Provides changes
 * for keyboard view if needed and also a timer for doing stuff on a regular
 * basis.
 * 
 */
public abstract class AbstractChatActivity extends DefaultBackgroundActivity {

	/**
	 * Guessed keyboard height in pixels, used on a touch before the real height has been measured.
	 */
	protected static final int KEYBOARD_HEIGHT = 230;
	private static final String LOG_TAG = AbstractChatActivity.class.getSimpleName();
	protected boolean isKeyBoardVisible = false;
	protected EditText message_edit;
	protected LinearLayout ll_send_parent;
	protected LinearLayout ll_send_bottom;
	protected RelativeLayout parentLayout;
	protected TextView chat_offline_message;
	protected Timer timer;
	protected TimerTask timerTask;
	/**
	 * Null until the first layout pass finds the keyboard open; after that the first measured
	 * height is kept for good.
	 */
	protected Integer keyboardHeight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		parentLayout = findViewById(R.id.root_layout);
		ll_send_parent = findViewById(R.id.send_parent);
		// get edit text field
		message_edit = findViewById(R.id.message_edt);

		if (message_edit != null) {
			message_edit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (ll_send_parent != null && message_edit != null) {
						int heightWithoutKeyboard = ll_send_parent.getMeasuredHeight();
						// Before any measurement, a send area measured at 120 px gives 350. Once
						// keyboardHeight is cached, changeKeyboardHeight uses that instead.
						changeKeyboardHeight(heightWithoutKeyboard + KEYBOARD_HEIGHT);

						if (message_edit.requestFocus()) {
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
					// Returning false leaves the touch to the EditText's own handling, such as
					// cursor placement.
					return false;
				}
			});
		}

		// check for keyboard height
		checkKeyboardHeight(parentLayout);

		// get error message view for online status
		chat_offline_message = findViewById(R.id.chat_offline_message);
		chat_offline_message.setVisibility(View.GONE);

		// Timer for do action on a regular basis will be restarted here
		setUpTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so the field is nulled and onResume builds
			// a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Sets up the Timer which will perform some actions at a regular interval.
	 */
	private void setUpTimer() {
		try {
			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// TimerTask.run executes on the Timer's background thread, so the view work is
					// posted to the UI thread.
					AbstractChatActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doTimerTask();
							checkIfChatIsOffline();
						}
					});
				}
			};
			// First tick after 2 s, then every 6 s.
			timer.schedule(timerTask, 2000L, 1000L * 6L);
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	protected void checkIfChatIsOffline() {
		if (chat_offline_message != null) {
			if (!Util.isOnline(this)) {
				chat_offline_message.setVisibility(View.VISIBLE);
			} else {
				chat_offline_message.setVisibility(View.GONE);
			}
		}
	}

	protected abstract void doTimerTask();

	protected void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						toggleKeyboard();
					}
				});
	}

	private void toggleKeyboard() {
		int heightDiff = getHeightDifference();
		// A difference of 100 px or less counts as the keyboard being hidden.
		if (heightDiff > 100) {
			// Global layout fires on every layout pass, so the layout is only resized when the
			// visible state changes.
			if (!isKeyBoardVisible) {
				// Keyboard is active / visible
				Log.d(LOG_TAG, "Keyboard visible");
				if (keyboardHeight == null) {
					keyboardHeight = heightDiff;
				}
				changeKeyboardHeight(keyboardHeight);
			}
			isKeyBoardVisible = true;
		} else {
			// keyboard is inactive / not visible
			if (isKeyBoardVisible) {
				changeKeyboardHeight(0);
				isKeyBoardVisible = false;
			}
		}
	}

	protected void changeKeyboardHeight(int height) {
		if (!Util.isHoneycomb()) {
			return;
		}

		// Any positive request is replaced by the cached keyboard height, while 0 still collapses
		// the spacer.
		if (keyboardHeight != null && height > 0) {
			height = keyboardHeight.intValue();
		}
		// ll_send_bottom is never assigned here, so a subclass must set it before this runs.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_send_bottom
				.getLayoutParams();
		layoutParams.height = height;
		ll_send_bottom.setLayoutParams(layoutParams);
		invalidateKeyboardView();
	}

	abstract void invalidateKeyboardView();

	private int getHeightDifference() {
		Rect r = new Rect();
		parentLayout.getWindowVisibleDisplayFrame(r);
		// Pixels of the root view hidden below the visible frame. For example, 1920 − 1200 = 720
		// means the keyboard is open.
		return parentLayout.getRootView().getHeight() - r.bottom;
	}
}
