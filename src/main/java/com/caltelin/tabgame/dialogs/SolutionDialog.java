/*
 * Shows a quest's answer form inside a web-view dialog and passes the collected answers to a
 * callback. setInitParams must run before the dialog is created, because it picks one of three
 * input modes from the quest type: multiple choice, free text or voting. onCreateDialog then fills
 * the inherited layout with the matching list or text field. Adapter callbacks and a text watcher
 * keep the positive button and the message line in step with the input. The OK button or timeIsUp
 * gathers the answers through getInputs and passes them on, sometimes after a confirmation for an
 * empty star vote.
 */
package com.caltelin.tabgame.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.webview.DorvarioWebView;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;
import com.caltelin.tabgame.listadapter.QuestMultipleChoiceAdapter;
import com.caltelin.tabgame.listadapter.QuestVotingAdapter;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.fragments.WebViewDialog;

import java.util.LinkedList;

public class SolutionDialog extends WebViewDialog {

    private static final String LOG_TAG = SolutionDialog.class.getCanonicalName();
    private Activity activity;
    private WaypointDB waypoint;
    private Dialog dialog;
    private View scriptView;
    private TextView messageText;
    private QuestType questType;
    /**
     * Set by timeIsUp so that onClickPositive skips the empty-star-vote confirmation and submits
     * at once.
     */
    private boolean timeIsUp = false;
    /**
     * Receives the answer list when the dialog is confirmed; finishOnClickPositive makes sure the
     * list holds at least one entry.
     */
    private CallbackAny<LinkedList<String>> positiveCallback;

    private QuestMultipleChoiceAdapter questMultipleChoiceAdapter;
    private EditText inputText;
    private QuestVotingAdapter questVotingAdapter;

    /**
     * Input-mode flags chosen in setInitParams, which sets at most one of them per call; a voting
     * quest with neither flag set uses the voting adapter.
     */
    private boolean isMC = false;
    private boolean isText = false;

    public SolutionDialog() {
    }

    /**
     * Must be called before onCreateDialog, since the flags decide which view is built. With no
     * waypoint or quest it returns after storing only the activity and waypoint, so the callback
     * stays unset and confirming then calls nothing.
     */
    public void setInitParams(Activity activity, WaypointDB waypoint, CallbackAny<LinkedList<String>> positiveCallback) {
        this.activity = activity;
        this.waypoint = waypoint;
        if (waypoint == null || waypoint.getQuest() == null) return;
        questType = waypoint.getQuest().getLsgType();
        this.positiveCallback = positiveCallback;
        timeIsUp = false;

        if (questType != null) {
            VotingType votingType = waypoint.getQuest().getVotingType();
            if (questType.equals(QuestType.mc) || questType.equals(QuestType.open_mc)) {
                isMC = true;
            } else if (questType.equals(QuestType.text) || questType.equals(QuestType.open) || questType.equals(QuestType.qr)
                    || (votingType != null && votingType.equals(VotingType.Text))) {
                isText = true;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets Dialog title, ok, and cancel Buttons
        setDialogTitle(getString(R.string.solve_title));
        setOkButtonText(getString(android.R.string.ok));
        setOkButtonRunnable(new Runnable() {
            @Override
            public void run() {
                onClickPositive();
            }
        });
        setCancelButtonText(getString(R.string.cancel));
        setDialogLayputParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reuses the dialog once it is built, so repeated calls keep the same instance that the
        // adapter callbacks and the text watcher read.
        if (dialog == null) dialog = super.onCreateDialog(savedInstanceState);

        // The views must be bound first, because the text listener and the message update read
        // inputText and messageText.
        setUpDialogView();

        if (isText) {
            setUpTextListener();
        }

        setUpDialogMessage();

        // Sets the starting button state: disabled until the chosen input holds something, as
        // decided by disableButton.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!disableButton());
        }

        return dialog;
    }

    /**
     * Collects the answer for the active mode: the adapter's selection, the trimmed text as a
     * single entry, or the voting adapter's answers. Returns an empty list when the view for that
     * mode was never set up.
     */
    public LinkedList<String> getInputs() {

        LinkedList<String> selected = new LinkedList<>();

        if (isMC) {
            if (questMultipleChoiceAdapter != null) selected = questMultipleChoiceAdapter.getUserAnswer();

        } else if (isText) {
            if (inputText != null) selected.add(inputText.getText().toString().trim());

        } else if (QuestType.voting.equals(questType)) {
            if (questVotingAdapter != null) selected = questVotingAdapter.getUserAnswer();

        }

        return selected;
    }


    /**
     * Submits whatever has been entered when the timer runs out, bypassing the empty-vote
     * confirmation, then closes the dialog if it is still on screen.
     */
    public void timeIsUp() {
        timeIsUp = true;

        onClickPositive();

        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }

    /**
     * Binds the message view and sets up the input that matches the mode; it does nothing when the
     * inherited layout is null and returns the layout either way.
     */
    private View setUpDialogView() {

        if (layout != null) {
            messageText = layout.findViewById(R.id.solution_message);

            if (isMC) {
                setUpCheckBoxView(layout);

            } else if (isText) {
                setUpTextView(layout);

            } else if (QuestType.voting.equals(questType)) {
                setUpVotingView(layout);

            }
        }

        return layout;
    }

    private void setUpCheckBoxView(View layout) {
        View list = layout.findViewById(R.id.solution_list);
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;

            // The adapter is created only once and survives a rebuild of the view, so earlier
            // selections are kept.
            if (questMultipleChoiceAdapter == null) {
                this.questMultipleChoiceAdapter = new QuestMultipleChoiceAdapter(activity, waypoint, new Callback() {
                    // Called by the adapter when the selection changes: it enables OK only when
                    // the selection is non-empty and refreshes the missing-votes message.
                    @Override
                    public void call() {
                        if (dialog instanceof AlertDialog) {
                            if (questMultipleChoiceAdapter.isEmpty()) {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                        }
                        setUpDialogMessage();
                    }
                });
            }

            recyclerView.setAdapter(questMultipleChoiceAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows and focuses the text field, using the dialog title as its hint.
     */
    private void setUpTextView(View layout) {
        View text = layout.findViewById(R.id.solution_text);
        if (text instanceof EditText) {
            inputText = (EditText) text;
            inputText.setVisibility(View.VISIBLE);
            inputText.requestFocus();
            inputText.setHint(getString(R.string.solve_title));
        }
    }

    private void setUpVotingView(View layout) {
        View list = layout.findViewById(R.id.solution_list);
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;

            // Follows the same pattern as the multiple-choice list: one adapter is reused, and its
            // callback switches OK on or off according to whether the answers are empty, then
            // refreshes the message.
            if (questVotingAdapter == null) {
                this.questVotingAdapter = new QuestVotingAdapter(activity, waypoint, new Callback() {
                    @Override
                    public void call() {
                        if (dialog instanceof AlertDialog) {
                            if (questVotingAdapter.isEmpty()) {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                        }
                        setUpDialogMessage();
                    }
                });
            }
            recyclerView.setAdapter(questVotingAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(DorvarioWebView webView) {
        super.onPageFinished(webView);
        // Forces the layout to redraw once the web content has loaded.
        layout.invalidate();
    }

    /**
     * Updates the message shown with the inputs: missing-vote text taken from an adapter, or a
     * fixed empty-text prompt in text mode. An empty message hides the view with INVISIBLE, so it
     * still takes up its space.
     */
    private void setUpDialogMessage() {
        if (messageText == null) return;

        // Line count before the change. If the new text needs fewer lines, the view keeps the old
        // height; for example, a message that goes from 2 lines to 1 still takes up 2, so the
        // dialog does not jump.
        int lines = messageText.getLineCount();
        String msg = "";
        if (isMC) {
            if (questMultipleChoiceAdapter != null) msg = questMultipleChoiceAdapter.getMissingVotesString();
        } else if (isText) {
            // Text mode can come from a voting quest that uses text voting, and that case gets its
            // own prompt.
            if (questType.equals(QuestType.voting)) {
                msg = activity.getString(R.string.solve_text_empty_voting);
            } else {
                msg = activity.getString(R.string.solve_text_empty);
            }

        } else if (QuestType.voting.equals(questType)) {
            if (questVotingAdapter != null) msg = questVotingAdapter.getMissingVotesString();
        }
        if (msg.isEmpty()) messageText.setVisibility(View.INVISIBLE); else messageText.setVisibility(View.VISIBLE);
        messageText.setText(msg);
        if (lines > messageText.getLineCount()) {
            // keep the previous line count
            messageText.setLines(lines);
        }
    }

    private void setUpTextListener() {
        if (inputText != null) {
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (inputText == null) return;
                    String input = inputText.getText().toString().trim();
                    boolean enabled = input.length() > 0;
                    Log.i(LOG_TAG, "found input: " + input + ", do " + (enabled ? "" : "not ") + "enable positive button");
                    if (dialog instanceof AlertDialog) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * When a star vote has been left empty and time is not up, an alert asks first, and its
     * callback then submits the answers; otherwise they are sent at once.
     */
    private void onClickPositive() {
        LinkedList<String> inputs = getInputs();
        if (inputs == null) inputs = new LinkedList<>();

        if (!timeIsUp && questVotingAdapter != null && questVotingAdapter.checkIfStarsVotingIsEmpty()) {
            // Copied into an effectively final local variable so the anonymous callback can
            // capture it.
            LinkedList<String> finalInputs = inputs;
            Util.showAlertOkayWithoutTitle(activity, activity.getString(R.string.solve_voting_empty_dialog), new Callback() {
                @Override
                public void call() {
                    finishOnClickPositive(finalInputs);
                }
            }, true);
        } else {
            finishOnClickPositive(inputs);
        }
    }

    /**
     * Pads an empty answer list with one empty string, so the callback never receives an empty
     * list; for example, timing out with nothing selected sends [""].
     */
    private void finishOnClickPositive(LinkedList<String> inputs) {
        if (inputs.isEmpty()) inputs.add("");

        if (positiveCallback != null) {
            positiveCallback.call(inputs);
        }
    }

    /**
     * Looks if one of the adapters is displayed
     * and checks if the answer list is empty or if
     * the text input is empty
     *
     * @return the evaluation, true -> button should be disabled
     */
    private boolean disableButton() {
        if (isMC) {
            if (questMultipleChoiceAdapter != null) return questMultipleChoiceAdapter.isEmpty();

        } else if (isText) {
            if (inputText == null) return true;
            else return inputText.getText().toString().trim().isEmpty();

        } else if (QuestType.voting.equals(questType)) {
            if (questVotingAdapter != null) return questVotingAdapter.isEmpty();
        }

        // Reached when the adapter for a list mode is missing, or when no mode applies, so OK
        // stays disabled.
        return true;
    }

    @Override
    protected int layoutRes() {
        return R.layout.solution_dialog;
    }
}
