package com.caltelin.tabgame.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

/**
 * Seek bar of a countdown: its progress is the remaining time in milliseconds,
 * which is written into the attached text view as (h:)mm:ss.
 */
public class SeekBarWithText extends AppCompatSeekBar {

    private TextView textView;

    public SeekBarWithText(Context context) {
        super(context);
    }

    public SeekBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        updateText();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateText();
    }

    private void updateText() {
        if (textView != null) {
            textView.setText(getTimeText(getProgress()));
        }
    }

    /**
     * @param millis time in milliseconds
     * @return the time as mm:ss, or h:mm:ss from one hour on
     */
    public static String getTimeText(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
