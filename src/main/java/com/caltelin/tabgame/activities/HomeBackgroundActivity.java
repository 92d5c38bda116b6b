/*
 * Base for activities that show back_home as their background and ask before exiting on back
 * press. A back press vibrates, then shows a yes/no dialog. Yes calls terminate: a Player only
 * raises the exit flag, while any other activity relaunches Player with clear-top and a
 * KEY_EXIT_APP extra. The static isAppClosing flag is shared by all subclass instances, and
 * onDestroy ends the process once it is set.
 */
package com.caltelin.tabgame.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.caltelin.tabgame.Player;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;

/**
 * Like {@link DefaultBackgroundActivity}, but uses back_home as the background.
 *
 */
public abstract class HomeBackgroundActivity extends BrandableActivity {

    private static final String LOG_TAG = HomeBackgroundActivity.class.getSimpleName();
    protected static boolean isAppClosing = false;

    @Override
    public void onBackPressed() {
        Util.singleButtonVibration(this);
        // askUserAboutExit returns true here, so the default back handling runs only if a subclass
        // override returns false.
        if (!askUserAboutExit()) {
            super.onBackPressed();
        }
    }

    protected boolean askUserAboutExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(HomeBackgroundActivity.this, R.style.AppTheme_Dialog));

        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.dialog_exit))
                .setMessage(getString(R.string.dialog_exit_really))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        terminate();
                    }

                })
                .setNegativeButton(R.string.no, null);

        Util.showDialogSafe(builder);

        return true;
    }

    protected void terminate() {
        if (this instanceof Player) {
            isAppClosing = true;
        } else {
            Intent intent = new Intent(HomeBackgroundActivity.this, Player.class);
            // Clear-top reuses an existing Player in the task and removes the activities above it
            // before the extra is delivered.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_EXIT_APP", true);
            startActivity(intent);
        }
        finish();
    }

    protected void onDestroy() {
        try {
            super.onDestroy();
            // The flag is checked after super.onDestroy so the activity completes its own teardown
            // before the process exits.
            if (isAppClosing) {
                // System.runFinalizersOnExit(true); -- removed from the JDK since Java 11
                System.exit(0);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    public int getDefaultBackgroundDrawableId() {
        return R.drawable.back_home;
    }
}
