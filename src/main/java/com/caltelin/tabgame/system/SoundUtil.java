package com.caltelin.tabgame.system;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.caltelin.tabgame.R;

/**
 * Feedback sounds after solving a quest.
 */
public class SoundUtil {

    private static final String LOG_TAG = SoundUtil.class.getSimpleName();

    /** The answer was right (or the waypoint was passed). */
    public static void createAndStartQuestSolvedSound(Context context) {
        createAndStart(context, R.raw.quest_solved);
    }

    /** The answer was wrong, tries are left. */
    public static void createAndStartQuestTryAgainSound(Context context) {
        createAndStart(context, R.raw.quest_try_again);
    }

    /** The answer was wrong and no tries are left. */
    public static void createAndStartQuestFinalFail(Context context) {
        createAndStart(context, R.raw.quest_final_fail);
    }

    private static void createAndStart(Context context, int soundResId) {
        if (context == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player == null) {
            Log.w(LOG_TAG, "sound could not be loaded: " + soundResId);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
