/*
 * Prompts for a password in a masked field and hands the result to the listener wrapped in a new
 * PasswordInformation. Repeat mode swaps the prompt for the wrong-password message. OK submits
 * whatever was typed, untrimmed and possibly empty; Cancel hides the dialog and submits null. The
 * dialog is cancelable and sets no cancel listener, so closing it with back or an outside tap
 * calls no listener at all.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.PasswordInformation;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

public class PasswordCheckInDialog extends AbstractUserInputDialog<PasswordInformation> {

    private static final String LOG_TAG = PasswordCheckInDialog.class.getSimpleName();
    private Context context;
    /**
     * Selects the password_wrong message instead of password_enter.
     */
    private boolean repeat = false;

    public PasswordCheckInDialog(Context context, boolean repeat) {
        this.context = context;
        this.repeat = repeat;
    }

    public PasswordCheckInDialog(Context context) {
        this(context, false);
    }

    @Override
    public void show(final OnSubmitListener<PasswordInformation> onSubmitListener) {
        String msg;
        if(repeat) {
            msg = context.getString(R.string.password_wrong);
        }
        else{
            msg = context.getString(R.string.password_enter);
        }
        // A new object per show call, filled only when OK is pressed.
        final PasswordInformation info = new PasswordInformation();
        final EditTextWithMargin edit = new EditTextWithMargin(context);
        // The input type together with the transformation method makes the field show dots instead
        // of characters.
        edit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit.getEditText().requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_Dialog));
        builder.setIcon(R.mipmap.icon);
        builder.setMessage(Util.removeHtmlTags(msg));
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String password = edit.getText();
                        info.setPassword(password);
                        onSubmitListener.submitSolutionDialog(info);
                    }
                });
        builder.setCancelable(true);
        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Util.hideDialog(dialog);
                        onSubmitListener.submitSolutionDialog(null);
                    }
                });
        builder.setView(edit);
        final AlertDialog alertDialog = builder.create();
        Util.showDialogSafe(alertDialog);
    }
}
