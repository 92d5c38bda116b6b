/*
 * Base for content screens. setContentView fills in the header title and font, and onResume and
 * onPause attach and remove the home and back button listeners. selectNewLanguage stores a new
 * locale and restarts from Splash, but only when online. Demo-brand state is kept in static
 * fields, so every activity shares it. updateLastAppStart starts a five-minute countdown, and
 * after it the brand is shown along with a one-time dialog.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.LocaleHelper;
import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.caltelin.tabgame.listeners.HeaderClickListener;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;

import java.util.Locale;

public abstract class AbstractContentActivity extends DorvarioPixCoreActivity {
    private static final String LOG_TAG = AbstractContentActivity.class.getSimpleName();
    /**
     * A single static listener instance is shared by the home button of every activity.
     */
    private static final HeaderClickListener listener = new HeaderClickListener();
    /**
     * Zero means updateLastAppStart has not been called yet, and demo handling is skipped until it
     * has.
     */
    private static long lastAppStart = 0L;
    /**
     * Set on each app start and cleared only when the dialog is actually shown, so it is shown at
     * most once per start.
     */
    private static boolean shouldShowDemoDialog = false;

    private View homeButton;
    private View btnBack;

    // Demo brand
    private View demoBrand;

    protected static long getLastAppStart() {
        return lastAppStart;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            // Set the activity title
            Integer tvTitleID = getTitleViewID();
            // Null when the layout has no headerTitle view, and then the title step is skipped.
            if (tvTitleID != null) {
                View tvTitle = findViewById(tvTitleID);
                String title = getActivityTitle();
                if (tvTitle instanceof TextView && title != null) {
                    TextView textView = (TextView) tvTitle;
                    textView.setText(title);
                    setHeaderFontIfExists(textView);
                }
            }

            demoBrand = findViewById(R.id.demo_brand);
        } catch (InflateException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        homeButton = findViewById(R.id.header_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(listener);
        }

        btnBack = findViewById(R.id.header_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.header_back) {
                        onBackPressed();
                    }
                }
            });
        }

        updateDemoBrandVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (homeButton != null) {
            // Removing the listeners keeps the views from holding references to this activity
            // after it pauses.
            homeButton.setOnClickListener(null);
        }

        if (btnBack != null) {
            btnBack.setOnClickListener(null);
        }
    }

    /**
     * Changes the app language to the selected Locale.
     *
     * @param locale Locale object of the selected language
     */
    protected void selectNewLanguage(final Locale locale) {
        if (!Util.isOnline(this)) {
            // The callback calls this method again, so a retry from the dialog re-checks
            // connectivity.
            Util.showNotOnlineDialog(this, new Callback() {
                @Override
                public void call() {
                    selectNewLanguage(locale);
                }
            }, null);
            return;
        }

        Log.e(LOG_TAG, "selected language: " + locale.getLanguage());
        // Both preference changes are made before the restart so the relaunched app reads them.
        EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(this, 0);

        QuestListPreference.INSTANCE.setShouldUpdateNextTime(true);

        Log.d(LOG_TAG, "change language to " + locale);

        SettingsPreference.storeSelectedLanguage(locale.getLanguage());
        DorvarioCoreApplication.language = locale.getLanguage();

        LocaleHelper.INSTANCE.setLocale(this, locale);
        restartApp();
    }

    private void restartApp() {
        Intent refresh = new Intent(this, Splash.class);
        // CLEAR_TOP finishes any activities above an existing Splash. finish() then closes this
        // one.
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(refresh);
        finish();
    }

    private Integer getTitleViewID() {
        View header = findViewById(com.caltelin.pavillon.R.id.headerTitle);
        if (header != null) {
            // Returns the id of the found view, which is the headerTitle id itself, so this in
            // effect only checks that the view exists.
            return header.getId();
        } else {
            return null;
        }
    }

    private void setHeaderFontIfExists(TextView header) {
        final String fontPath = getString(R.string.header_font_path);
        // An empty resource value turns the custom header font off.
        if (!fontPath.isEmpty()) {
            Typeface myTypeface = Typeface.createFromAsset(getAssets(), fontPath);
            header.setTypeface(myTypeface);
        }
    }

    protected abstract String getActivityTitle();

    protected void updateLastAppStart() {
        // elapsedRealtime keeps counting through device sleep and does not change with the wall
        // clock.
        lastAppStart = SystemClock.elapsedRealtime();
        shouldShowDemoDialog = true;
    }

    protected View getDemoBrand() {
        return demoBrand;
    }

    protected void updateDemoBrandVisibility() {
        // Sanity check
        if (demoBrand == null || lastAppStart == 0L) {
            return;
        }

        // Check if demo mode preference is on
        if (!EventPreference.getInstance().shouldShowDemoDialog(this)) {
            return;
        }

        // Hide the brand immediately
        demoBrand.setVisibility(View.GONE);

        // Check if five minutes have passed since last app start
        long timePassed = SystemClock.elapsedRealtime() - lastAppStart;
        // For example, 2 min after start, timePassed is 120000 and timeLeft is 180000, so the
        // check runs again in 3 min.
        long timeLeft = 1000L * 60 * 5 - timePassed;
        if (timePassed < 1000L * 60 * 5) {
            // No, schedule to update demo state again
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDemoBrandVisibility();
                }
            }, timeLeft);
        } else {
            // Yes, show the brand
            demoBrand.setVisibility(View.VISIBLE);
            if (shouldShowDemoDialog) {
                showDemoDialog();
            }
        }
    }

    private void showDemoDialog() {
        // If the activity is not resumed, the flag stays set, so a later call can still show the
        // dialog.
        if (isActivityResumed()) {
            shouldShowDemoDialog = false;
            String title = getString(R.string.demo_mode_title);
            String message = getString(R.string.demo_mode_message);
            Util.showAlertOkay(this, message, title);

        }
    }

}
