/*
 * Handles taps on header views. Every tap vibrates, and a tap on the home button starts the Player
 * activity with FLAG_ACTIVITY_CLEAR_TOP, so any existing instance in the back stack comes forward
 * and activities above it close. Other view ids only vibrate.
 */
package com.caltelin.tabgame.listeners;

import android.content.Intent;
import android.view.View;

import com.caltelin.tabgame.Player;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;

public class HeaderClickListener implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "HeaderClickListener";

    private static Class homeClass = Player.class;

    public static Class getHomeClass() {
        return homeClass;
    }

    @Override
    public void onClick(View v) {
        Util.singleButtonVibration(v.getContext());

        switch (v.getId()) {

            case R.id.header_home:
                Intent intent = new Intent(v.getContext(), homeClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(intent);
                break;
        }
    }

}
