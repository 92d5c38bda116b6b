/*
 * Asks the user in a modal dialog whether to set a team name and reports the answer through the
 * submit listener. Yes with a non-blank trimmed name submits want_to_change 1 and the name. No
 * submits -1 and an empty name. Later submits null.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.TeamNameInformation;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

public class TeamNameDialog extends AbstractUserInputDialog<TeamNameInformation> {
    private Context context;
    private static final String LOG_TAG = TeamNameDialog.class.getSimpleName();

    public TeamNameDialog(Context context) {
        this.context = context;
    }

    @Override
    public void show(final OnSubmitListener<TeamNameInformation> onSubmitListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setCancelable(true);
        dialog.setMessage(context.getString(R.string.team_name_dialog_message));

        // One info object is shared by the yes and no handlers, and each click overwrites both of
        // its fields before it is submitted.
        final TeamNameInformation info = new TeamNameInformation();
        final EditTextWithMargin teamname = new EditTextWithMargin(context);
        dialog.setView(teamname);

        dialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                info.want_to_change = 1;
                info.teamname = teamname.getText().trim();

                // A blank or whitespace-only name builds and shows a fresh dialog with the same
                // listener, so the caller hears nothing until a real choice is made.
                if (!info.teamname.isEmpty())
                    onSubmitListener.submitSolutionDialog(info);
                else
                    show(onSubmitListener);
            }
        });

        dialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                info.want_to_change = -1;
                info.teamname = "";
                onSubmitListener.submitSolutionDialog(info);
            }
        });

        // This overrides the earlier setCancelable(true), so back or an outside touch cannot
        // dismiss the dialog and one of the three buttons must be pressed.
        dialog.setCancelable(false);
        dialog.setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Null marks postponement, which the caller can tell apart from a refusal (-1).
                onSubmitListener.submitSolutionDialog(null);
            }
        });

        dialog.create();
        Util.showDialogSafe(dialog);
    }
}
