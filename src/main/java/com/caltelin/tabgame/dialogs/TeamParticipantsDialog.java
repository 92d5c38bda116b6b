/*
 * Collects team member names one at a time through a chain of alert dialogs and submits the
 * gathered list to a listener. Each Next press stores the name and opens a fresh dialog, while
 * Done stores the current name and submits if the list holds at least one. The participant list
 * belongs to the instance, so names build up across the chain.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

import java.util.ArrayList;

public class TeamParticipantsDialog extends AbstractUserInputDialog<ArrayList<String>> {
    private ArrayList<String> participants = new ArrayList<String>();
    private Context context;
    /**
     * Upper limit on the number of names; 0 means no limit.
     */
    private int max_players;

    public TeamParticipantsDialog(Context context, int max_players) {
        this.context = context;
        this.max_players = max_players;
    }

    @Override
    public void show(OnSubmitListener<ArrayList<String>> onSubmitListener) {
        showDialog(onSubmitListener);
    }

    private void showDialog(final OnSubmitListener<ArrayList<String>> onSubmitListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setCancelable(true);

        dialog.setMessage(context.getString(R.string.team_participants_name_dialog_message));

        final EditTextWithMargin edit = new EditTextWithMargin(context);
        dialog.setView(edit);

        // Next is offered only while room remains for one more name after this one: with
        // max_players 3 it appears in the first two dialogs, and the third dialog can only be
        // finished with Done.
        if (max_players == 0 || participants.size() < (max_players - 1)) {
            dialog.setPositiveButton(context.getString(R.string.next), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String teamname = edit.getText().trim();
                    // A blank name adds nothing and opens no further dialog.
                    if (teamname.length() > 0) {
                        participants.add(teamname);
                        showDialog(onSubmitListener);
                    }
                }
            });
        }

        dialog.setNeutralButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String teamname = edit.getEditText().getText().toString().trim();
                if (teamname.length() > 0) {
                    participants.add(teamname);
                }
                // Submits only if at least one name has been entered; otherwise the dialog simply
                // closes.
                if (participants.size() > 0) {
                    onSubmitListener.submitSolutionDialog(participants);
                }
            }
        });

        // Overrides the earlier setCancelable(true), so neither back nor a tap outside closes the
        // dialog.
        dialog.setCancelable(false);

        // Posted so that the keyboard is requested only after the field has been attached to the
        // window.
        edit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(edit.getEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        });

        Util.showDialogSafe(dialog.create());
    }
}
