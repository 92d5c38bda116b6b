package com.caltelin.tabgame.system;

import android.content.Context;

import com.dorvario.client.download.FileToDownload;
import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.response.EventCoinsResponse;

/**
 * Finds the coin image of a waypoint: a drawable of the app with the coin's name, else the custom
 * coin downloaded to Constants.PATH_COINS as "&lt;key&gt;.png" (see EventCoinsResponse), else the default coin.
 */
public class DrawableStorage {

    /**
     * @return the name of the waypoint's coin image without file extension, "" if there is none
     */
    public static String getWaypointImageKey(WaypointDB waypoint) {
        if (waypoint == null) {
            return "";
        }
        String coin = waypoint.getCoin();
        if (coin == null || coin.isEmpty()) {
            return waypoint.getCoinNr() != null ? waypoint.getCoinNr() : "";
        }
        int extensionStart = coin.lastIndexOf('.');
        return extensionStart > 0 ? coin.substring(0, extensionStart) : coin;
    }

    /**
     * @return the id of the app's drawable named by the key, or -1 if the app has none
     */
    public static int getWaypointDrawableId(String imageKey) {
        if (imageKey == null || imageKey.isEmpty()) {
            return -1;
        }
        Context context = TabtourApp.getAppContext();
        int id = context.getResources().getIdentifier(imageKey, "drawable", context.getPackageName());
        return id != 0 ? id : -1;
    }

    /**
     * @return the drawable shown when the waypoint's coin image is not available
     */
    public static int getWaypointFallbackDrawableId(WaypointDB waypoint) {
        return R.drawable.coin_default;
    }

    /**
     * @return true if every custom coin of the response is already stored on the device
     */
    public static boolean areAllCustomCoinsLoaded(EventCoinsResponse response) {
        if (response == null) {
            return true;
        }
        for (FileToDownload coin : response.getCoinsList()) {
            if (!UtilStorage.checkIfFileExistsAndIsNotDir(coin.getFile())) {
                return false;
            }
        }
        return true;
    }
}
