/*
 * Asks for a player name for demo play, but only while no test token is stored; otherwise it shows
 * a notice and the listener is never called. A nonblank trimmed name is saved to
 * SettingsPreference and passed to the listener, a blank one reopens the same dialog, and Cancel
 * passes null. In retry mode the field is prefilled with the previously saved name.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

public class AnonymousPlayerNameDialog extends AbstractUserInputDialog<String> {

    private static final String LOG_TAG = AnonymousPlayerNameDialog.class.getSimpleName();
    /**
     * When true, the retry prompt is shown and the field starts with the saved name.
     */
    private boolean retry = false;
    private Context context;

    public AnonymousPlayerNameDialog(Context context, boolean retry) {
        this.context = context;
        this.retry = retry;
    }

    @Override
    public void show(final OnSubmitListener<String> onSubmitListener) {
        if (TextUtils.isEmpty(SettingsPreference.getTestToken())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_Dialog));
            builder.setCancelable(true);
            final EditTextWithMargin username = new EditTextWithMargin(context);
            if(retry) {
                builder.setMessage(context.getString(R.string.demo_question_retry));
                username.getEditText().setText(SettingsPreference.getTestName());
            }
            else {
                builder.setMessage(context.getString(R.string.demo_question));
            }
            builder.setView(username);
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Trimming makes input of only spaces count as empty.
                    String name = username.getText().trim();
                    if(!TextUtils.isEmpty(name)) {
                        SettingsPreference.storeTestName(name);
                        onSubmitListener.submitSolutionDialog(name);
                    }
                    else{
                        // Calls show again with the same listener, so the user stays in the prompt
                        // until a name or Cancel is given; a retry dialog opens prefilled again.
                        show(onSubmitListener);
                    }

                }
            });
            // This overrides the earlier setCancelable(true), so back presses and outside taps do
            // not close the dialog and the two buttons are the only exits.
            builder.setCancelable(false);
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onSubmitListener.submitSolutionDialog(null);
                }
            });
            AlertDialog alertDialog = builder.create();
            Util.showDialogSafe(alertDialog);
        }
        else{
            Util.showAlertOkayWithoutTitle(context, context.getString(R.string.demo_already_used));
        }
    }
}
