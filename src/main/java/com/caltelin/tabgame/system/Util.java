/*
 * Gathers stateless static helpers for the app. Alert dialogs are built with AlertDialog.Builder
 * and shown through showDialogSafe, which skips activities that are finishing or destroyed and
 * catches BadTokenException. The waypoint and finish web view dialogs are DialogFragments: they
 * first check canShowDialogFragment and otherwise pass the waypoint id to BaseActivity setters
 * instead of showing. Device helpers cover connectivity, tablet size and the OpenGL maximum
 * texture size, and text helpers cover truncation, date formatting and MD5 checksums. The only
 * shared state lives outside this class, in the preference singletons and in the current activity
 * held by TabtourApp.
 */
package com.caltelin.tabgame.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvario.connectivity.Connectivity;
import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.core.utils.UtilCore;
import com.dorvario.webview.WebViewDialog;
import com.caltelin.tabgame.BaseActivity;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.dialogs.OpcallDialog;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.views.fragments.WaypointInfoDialog;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App wide helpers: dialogs, connectivity, device and text utilities.
 */
public class Util {

    private static final String LOG_TAG = Util.class.getSimpleName();

    /**
     * Fragment tags passed to DialogFragment.show, one for each kind of web view dialog, so each
     * kind can be found in the FragmentManager by its tag.
     */
    private static final String TAG_WAYPOINT_INFO_DIALOG = "WAYPOINT_INFO_DIALOG";
    private static final String TAG_AFTER_ANSWER_DIALOG = "AFTER_ANSWER_DIALOG";
    private static final String TAG_FINISH_TEXT_DIALOG = "FINISH_TEXT_DIALOG";

    /**
     * Patterns that getFormattedTime tries in this order: first with seconds, then without.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_TIME_FORMAT_SHORT = "yyyy-MM-dd HH:mm";
    private static final String ELLIPSIS = "...";
    /**
     * Returned by getMaxTextureSize whenever the EGL setup fails or the query yields no positive
     * value.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    // ---- simple dialogs ----

    public static void showAlertOkay(Context context, String message, String title) {
        // Delegates with no OK callback and no cancel button.
        showAlertOkay(context, message, title, null, false);
    }

    /**
     * Shows a message with an OK button (and a cancel button if wanted); okCallback runs on OK.
     */
    public static void showAlertOkay(Context context, String message, String title, final Callback okCallback,
                                     boolean withCancelButton) {
        // A null context makes createAlertBuilder return null, so nothing is shown and the message
        // is only logged.
        AlertDialog.Builder builder = createAlertBuilder(context, message, okCallback, withCancelButton, null);
        if (builder == null) {
            return;
        }
        // A null or empty title leaves the dialog without a title bar.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        showDialogSafe(builder.create());
    }

    public static void showAlertOkayWithoutTitle(Context context, String message) {
        // These overloads all chain down to the five-argument version, filling in null callbacks
        // and no cancel button.
        showAlertOkayWithoutTitle(context, message, null, false, null);
    }

    public static void showAlertOkayWithoutTitle(Context context, String message, Callback okCallback) {
        showAlertOkayWithoutTitle(context, message, okCallback, false, null);
    }

    public static void showAlertOkayWithoutTitle(Context context, String message, Callback okCallback,
                                                 boolean withCancelButton) {
        showAlertOkayWithoutTitle(context, message, okCallback, withCancelButton, null);
    }

    public static void showAlertOkayWithoutTitle(Context context, String message, Callback okCallback,
                                                 boolean withCancelButton, Callback cancelCallback) {
        AlertDialog.Builder builder = createAlertBuilder(context, message, okCallback, withCancelButton, cancelCallback);
        if (builder != null) {
            showDialogSafe(builder.create());
        }
    }

    /**
     * Builds the common OK or OK/cancel dialog, returning null when there is no context.
     * cancelCallback is only wired when withCancelButton is true; otherwise it is ignored.
     */
    private static AlertDialog.Builder createAlertBuilder(Context context, String message, final Callback okCallback,
                                                          boolean withCancelButton, final Callback cancelCallback) {
        if (context == null) {
            Log.w(LOG_TAG, "no context for the dialog: " + message);
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so back presses and outside taps do nothing and the user must press a
        // button, which guarantees that one of the callbacks gets its chance to run.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before running the callback, so the callback may open another dialog
                // without the two overlapping.
                dialog.dismiss();
                if (okCallback != null) {
                    okCallback.call();
                }
            }
        });
        if (withCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (cancelCallback != null) {
                        cancelCallback.call();
                    }
                }
            });
        }
        return builder;
    }

    /**
     * Shows the general error message for the given exception on the current activity.
     */
    public static void showErrorAlert(Exception e) {
        // The current activity may be null; the next overload then falls back and finally only
        // logs.
        showErrorAlert(e, TabtourApp.getCurrentActivity());
    }

    public static void showErrorAlert(Exception e, Context context) {
        // A null context falls back to the current activity; if that is also null, the exception
        // is only logged and no dialog appears.
        Context ctx = context != null ? context : TabtourApp.getCurrentActivity();
        if (ctx == null) {
            Log.e(LOG_TAG, "", e);
            return;
        }
        showErrorAlert(ctx.getString(R.string.an_error_occured), e, ctx);
    }

    public static void showErrorAlert(String message, Exception e, Context context) {
        // Logs the stack trace before the dialog, so the error is recorded even if the dialog
        // cannot be shown.
        Log.e(LOG_TAG, message, e);
        showAlertOkayWithoutTitle(context, message);
    }

    /**
     * Shows the dialog only if its activity is still alive.
     */
    public static void showDialogSafe(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // findActivity unwraps ContextWrapper layers. If the dialog's context is not backed by an
        // activity, the result is null and the dialog is shown without the lifecycle check.
        Activity activity = findActivity(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            Log.w(LOG_TAG, "activity is finishing, dialog not shown");
            return;
        }
        // show can still throw BadTokenException when the window token is gone, for example if the
        // activity dies between the check and this call; the error is logged instead of crashing.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(LOG_TAG, "dialog could not be shown", e);
        }
    }

    /**
     * Overload for the framework android.app.AlertDialog.Builder, which is a different type from
     * the androidx builder used elsewhere in this class.
     */
    public static void showDialogSafe(android.app.AlertDialog.Builder builder) {
        if (builder != null) {
            showDialogSafe(builder.create());
        }
    }

    public static void hideDialog(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // dismiss throws IllegalArgumentException when the dialog's window is no longer
            // attached, so it is caught and logged.
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed
            Log.w(LOG_TAG, "dialog already gone", e);
        }
    }

    /**
     * Asks for a text; the callback gets the text, or null if the user cancelled.
     */
    public static void showInputDialog(Context context, String title, String message, String okText,
                                       String cancelText, final CallbackAny<String> callback) {
        if (context == null) {
            return;
        }
        // A single-line EditText serves as the dialog's content view.
        final EditText input = new EditText(context);
        input.setSingleLine(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(input);
        // OK passes the entered text, which may be an empty string; cancel passes null, so callers
        // can tell an empty entry from a cancel. setCancelable is not called here, so a back press
        // closes the dialog without calling the callback.
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.call(input.getText().toString());
                }
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.call(null);
                }
            }
        });
        showDialogSafe(builder.create());
    }

    /**
     * Offers to try an action again; without a title only the message is shown.
     */
    public static void showTryAgainDialog(Context context, final Callback tryAgainCallback, final Callback cancelCallback,
                                          String title, String message) {
        if (context == null) {
            return;
        }
        // Same structure as createAlertBuilder, but the positive button reads "try again" instead
        // of OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Not cancelable, so only the two buttons can close this dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (tryAgainCallback != null) {
                    tryAgainCallback.call();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelCallback != null) {
                    cancelCallback.call();
                }
            }
        });
        showDialogSafe(builder.create());
    }

    public static void showNotOnlineDialog(Context context, Runnable tryAgainCallback) {
        // No cancel callback: with a tryAgainCallback the dialog offers try again and cancel, and
        // cancel just closes it.
        showNotOnlineDialog(context, tryAgainCallback, null);
    }

    /**
     * Tells the user that there is no internet connection. With a tryAgainCallback the dialog offers
     * "try again" and "cancel", else only OK.
     */
    public static void showNotOnlineDialog(Context context, final Runnable tryAgainCallback, final Runnable cancelCallback) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_not_online_message);
        builder.setCancelable(false);
        // The presence of tryAgainCallback decides the layout: try again plus cancel, or a single
        // OK button.
        if (tryAgainCallback != null) {
            builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    tryAgainCallback.run();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                }
            });
        } else {
            // In the single-button layout, OK runs cancelCallback, so cancelCallback fires
            // whenever the user gives up in either layout.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                }
            });
        }
        showDialogSafe(builder.create());
    }

    /**
     * This and the next two helpers differ only in the message string; each needs a context to
     * load it, so a null context shows nothing.
     */
    public static void showNoStatisticsDialog(Context context, Callback okCallback) {
        if (context != null) {
            showAlertOkayWithoutTitle(context, context.getString(R.string.dialog_no_statistics_message), okCallback);
        }
    }

    public static void showTeamNotInStatisticsDialog(Context context, Callback okCallback) {
        if (context != null) {
            showAlertOkayWithoutTitle(context, context.getString(R.string.dialog_team_not_in_statistics_message), okCallback);
        }
    }

    public static void showNoHighscoreDialog(Context context, Callback okCallback) {
        if (context != null) {
            showAlertOkayWithoutTitle(context, context.getString(R.string.dialog_no_highscore_message), okCallback);
        }
    }

    /**
     * Asks the user to switch on GPS and opens the location settings.
     */
    public static void displayPromptForEnablingGPS(final Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dialog_enable_gps_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system location settings; whether GPS was really switched on is not
                // checked here.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the other dialogs, this one keeps its default cancelable state, so a back
                // press also closes it.
                dialog.cancel();
            }
        });
        showDialogSafe(builder.create());
    }

    /**
     * Shows an operator call; OK confirms its receipt to the server.
     */
    public static void showAlertOperator(final Activity activity, String message, final String checksum) {
        // Skips finishing activities early, before the OpcallDialog is even created;
        // showDialogSafe checks again at show time.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final OpcallDialog dialog = new OpcallDialog(activity);
        dialog.setText(message);
        dialog.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms receipt to the server with the given checksum before clearing the
                // matching notification, then closes the dialog.
                WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).resetOpcallNotification(checksum);
                }
                dialog.cancel();
            }
        });
        showDialogSafe(dialog);
    }

    // ---- web view dialogs ----

    /**
     * Shows the info text of the waypoint on the current activity, or when it is resumed again.
     */
    public static void showWaypointInfoDialog(int waypointId) {
        // The dialog is shown on whatever activity is current, so it can be called without one at
        // hand.
        FragmentActivity activity = TabtourApp.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Committing a DialogFragment after the state was saved throws IllegalStateException, so
        // in that case the id is passed to BaseActivity instead of showing. Other activity types
        // drop the request.
        if (!canShowDialogFragment(activity)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setShouldWaypointInfoDialog(waypointId);
            }
            return;
        }
        WaypointInfoDialog.Companion.newInstance(waypointId)
                .show(activity.getSupportFragmentManager(), TAG_WAYPOINT_INFO_DIALOG);
    }

    /**
     * Shows the after-answer text of the waypoint's quest (the wrong-answer text if isWrongAACText),
     * or the waypoint's own after-answer text for waypoints without a quest text.
     */
    public static void showAfterAnswerText(int waypointId, boolean isWrongAACText) {
        FragmentActivity activity = TabtourApp.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (!canShowDialogFragment(activity)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setShouldShowAfterAnswerText(waypointId, isWrongAACText);
            }
            return;
        }
        // An unknown waypoint id shows nothing, without logging.
        WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
        if (waypoint == null) {
            return;
        }
        // Text choice: the quest's wrong or right text first; if that is empty or there is no
        // quest, the waypoint's own after-answer text; if that is also empty, nothing is shown.
        String text = "";
        QuestDB quest = waypoint.getQuest();
        if (quest != null) {
            text = isWrongAACText ? quest.getAfterAnswerWrong() : quest.getAfterAnswerRight();
        }
        if (TextUtils.isEmpty(text)) {
            text = waypoint.getAfterAnswer();
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The title is the event-specific label taken from the stored event response.
        String title = EventPreference.getInstance().getCustomTaskAAC(activity, EventPreference.getInstance().getEventResponse());
        showWebViewDialog(activity, title, text, TAG_AFTER_ANSWER_DIALOG);
    }

    /**
     * Shows the event's finish text once.
     */
    public static void showFinishText(Activity activity) {
        // Needs a FragmentActivity that passes canShowDialogFragment; otherwise it returns without
        // changing anything.
        if (!(activity instanceof FragmentActivity) || !canShowDialogFragment((FragmentActivity) activity)) {
            return;
        }
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse();
        if (eventResponse == null) {
            return;
        }
        // The flag is set before the emptiness check, so an event whose finish text is empty also
        // counts as displayed.
        EventPreference.getInstance().setFinishTextDisplayed(activity, true);
        String finishText = eventResponse.getFinishText();
        // The emptiness test runs on the text with its tags removed and trimmed, while the dialog
        // below gets the original markup.
        if (TextUtils.isEmpty(removeHtmlTags(finishText).trim())) {
            return;
        }
        showWebViewDialog((FragmentActivity) activity, "", finishText, TAG_FINISH_TEXT_DIALOG);
    }

    /**
     * Shared setup for the web view DialogFragments. A null title becomes empty, the text color
     * comes from a string resource, and the right-to-left layout follows the language setting.
     */
    private static void showWebViewDialog(FragmentActivity activity, String title, String content, String tag) {
        WebViewDialog dialog = new WebViewDialog();
        dialog.setDialogTitle(title != null ? title : "");
        dialog.setRawContent(content);
        dialog.setTextColor(activity.getString(R.string.app_webview_text_color));
        dialog.setHasRTL(SettingsPreference.isRTLLanguage(activity));
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Three checks: the activity is alive, it is resumed (only for DorvarioCoreActivity
     * subclasses), and its FragmentManager has not saved state.
     */
    private static boolean canShowDialogFragment(FragmentActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (activity instanceof DorvarioCoreActivity && !((DorvarioCoreActivity) activity).isActivityResumed()) {
            return false;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return !fragmentManager.isStateSaved();
    }

    /**
     * Walks down the getBaseContext chain until an Activity appears. When it reaches a context
     * that is not a ContextWrapper, it returns null.
     */
    private static Activity findActivity(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    // ---- device ----

    public static boolean isOnline() {
        // Uses the application context, so it works even when no activity is in front.
        return isOnline(TabtourApp.getAppContext());
    }

    public static boolean isOnline(Context context) {
        // A null context counts as offline rather than throwing.
        return context != null && Connectivity.isOnline(context);
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return DorvarioCoreApplication.isTablet();
        }
        // Uses the common 600dp smallest-width threshold: a device whose smallest width is 411dp
        // is a phone, one at 800dp is a tablet. A null context falls back to the application-wide
        // flag.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isHoneycomb() {
        // True on every device running Android 3.0 or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void singleButtonVibration(Context context) {
        UtilCore.singleButtonVibration(context);
    }

    /**
     * Vibrates once for the given milliseconds.
     */
    public static void singleVibration(Context context, int milliseconds) {
        UtilCore.singleVibration(context, milliseconds);
    }

    /**
     * @return the size of the screen in pixels
     */
    public static Point getScreenDimension(Context context) {
        // A null context falls back to the application resources, so the size still comes from
        // display metrics.
        Resources resources = context != null ? context.getResources() : DorvarioCoreApplication.getRes();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @return the largest texture size that OpenGL ES supports on this device
     */
    public static int getMaxTextureSize() {
        // Stays 0 unless a context can be made current and the query runs; the last line turns
        // that 0 into the default.
        int maxSize = 0;
        // glGetIntegerv needs a current GL context. The steps are therefore: get and initialize
        // the display, choose a config, create a throwaway ES 2 context with a 1x1 pbuffer, make
        // them current, query, then release everything in reverse order.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            return DEFAULT_MAX_TEXTURE_SIZE;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return DEFAULT_MAX_TEXTURE_SIZE;
        }
        try {
            int[] configAttributes = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Requests at most one config that can render ES 2 into a pbuffer; none matching means
            // the default is returned, though eglTerminate still runs in the finally block.
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                return DEFAULT_MAX_TEXTURE_SIZE;
            }
            EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT && surface != null
                    && surface != EGL14.EGL_NO_SURFACE && EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                int[] size = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                maxSize = size[0];
                // Unbinds the context and surface before they are destroyed below, so neither is
                // still current when it is freed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, eglContext);
            }
        } finally {
            // In the finally block, the display is terminated on every path after a successful
            // eglInitialize, including the early return.
            EGL14.eglTerminate(display);
        }
        // A device reporting 4096 returns 4096; a failed or zero query returns 2048.
        return maxSize > 0 ? maxSize : DEFAULT_MAX_TEXTURE_SIZE;
    }

    public static String getAppVersion(Context context) {
        return UtilCore.getAppVersion(context);
    }

    /**
     * @return the id of the resource with the given name in the given R class (e.g. R.id.class)
     * @throws Resources.NotFoundException if there is no such resource
     */
    public static int getResourceIdByName(String name, Class<?> resourceClass) {
        try {
            // Reads the static int field by reflection, hence getInt(null); for example the name
            // "app_name" with R.string.class gives that string's id. A null name or class surfaces
            // as NullPointerException and is turned into NotFoundException like a missing field.
            return resourceClass.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            throw new Resources.NotFoundException("resource not found: " + name);
        }
    }

    // ---- text ----

    public static String removeHtmlTags(String html) {
        return StringHelper.removeHtmlTags(html);
    }

    public static String bbcode(String text) {
        return StringHelper.bbcode(text);
    }

    /**
     * Removes every part of the text that begins with start and ends with end (both included).
     */
    public static String removeFromStartingToEndString(String text, String start, String end) {
        // A null text gives an empty string, never null.
        if (text == null) {
            return "";
        }
        String result = text;
        // The parts are found in the original text, and replace removes every occurrence of each
        // part, including repeats of the same part elsewhere in the text.
        for (String part : StringHelper.findFromStartToEndString(text, start, end)) {
            result = result.replace(part, "");
        }
        return result;
    }

    /**
     * Shortens the text to maxLength characters, ending with "..." when cut.
     */
    public static String checkStringLength(String text, int maxLength) {
        // Examples: "Hello world" with maxLength 8 becomes "Hello..." (5 characters plus the
        // ellipsis). With maxLength 3 or less the text is cut without an ellipsis, and a zero or
        // negative maxLength gives "".
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        if (maxLength <= ELLIPSIS.length()) {
            return text.substring(0, Math.max(0, maxLength));
        }
        return text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * Formats a server date ("yyyy-MM-dd") and time ("HH:mm:ss") in the user's locale.
     * If they cannot be parsed, the date and the fallback text are returned as they are.
     */
    public static String getFormattedTime(String date, String time, String fallback) {
        // Date and time are trimmed and joined with a space. Input with seconds matches the first
        // pattern; without seconds only the short pattern matches. Because parsing is not lenient,
        // out-of-range fields such as hour 25 make both fail.
        String dateText = date != null ? date.trim() : "";
        String timeText = time != null ? time.trim() : "";
        Date parsed = parseDate(dateText + " " + timeText, DATE_TIME_FORMAT);
        if (parsed == null) {
            parsed = parseDate(dateText + " " + timeText, DATE_TIME_FORMAT_SHORT);
        }
        if (parsed == null) {
            // On failure the raw date is returned followed by the fallback text. The trim removes
            // the extra space when either one is empty, so empty input with a null fallback gives
            // "".
            return (dateText + " " + (fallback != null ? fallback : "")).trim();
        }
        // The date uses the locale's medium style and the time its short style.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(parsed);
    }

    private static Date parseDate(String text, String format) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps the server's ASCII digits parseable whatever the user's locale
        // is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the MD5 hash of the text as 32 lowercase hex digits (checksum of operator calls)
     */
    public static String getMD5EncryptedString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text is hashed as an empty string instead of throwing.
            byte[] hash = digest.digest((text != null ? text : "").getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, hash) reads the digest as a positive number, and %032x pads it with
            // leading zeros to 32 digits. Without the padding, a digest starting with byte 0x0a
            // would print only 31 digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "MD5 not available", e);
            // Returns "" when MD5 is not available, so callers get an empty checksum rather than
            // an exception.
            return "";
        }
    }
}
