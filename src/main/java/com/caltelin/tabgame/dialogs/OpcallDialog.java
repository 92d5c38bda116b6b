/*
 * Non-cancelable dialog showing one message with an OK button that the caller wires up through
 * getButton. A static count rises with each construction and falls only in cancel(). Showing
 * vibrates for 200 ms unless any instance vibrated within the last second.
 */
package com.caltelin.tabgame.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;

public class OpcallDialog extends Dialog {

    private static final String LOG_TAG = OpcallDialog.class.getSimpleName();
    protected Button button;
    private TextView txtMsg;
    protected String msg = "";

    /**
     * Static, so the one-second throttle spans all instances: two dialogs shown 300 ms apart
     * vibrate once.
     */
    private static long lastVibrationTime;
    protected static int count = 0;

    public OpcallDialog(Context context) {
        super(context);
        count++;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.opcalldialog);
        this.setCancelable(false);

        txtMsg = (TextView) findViewById(R.id.opcall_dialog_txt_Message);
        button = (Button) findViewById(R.id.opcall_dialog_btn_ok);
    }

    public static int getInstanceCount() {
        return count;
    }

    @Override
    public void show() {
        super.show();
        if(System.currentTimeMillis() - lastVibrationTime > 1000) { // vibrate, when last vibration was more than 1 sec. ago
            lastVibrationTime = System.currentTimeMillis();
            Util.singleVibration(getContext(), 200);
        }
    }

    @Override
    public void cancel() {
        // Only cancel() lowers the count; closing with dismiss() leaves it raised.
        count--;
        super.cancel();
    }

    public String getText() {
        return msg;
    }

    public void setText(String txt) {
        msg = txt;
        txtMsg.setText(txt);
    }

    public Button getButton() {
        return button;
    }

}
