package com.caltelin.tabgame.views;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Single line text input with a margin on both sides, to be set as the view of an AlertDialog.
 */
public class EditTextWithMargin extends FrameLayout {

    private static final int MARGIN_DP = 20;

    private final EditText editText;

    public EditTextWithMargin(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        int margin = Math.round(MARGIN_DP * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        addView(editText, params);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The text that was typed in. */
    public String getText() {
        return editText.getText().toString();
    }
}
