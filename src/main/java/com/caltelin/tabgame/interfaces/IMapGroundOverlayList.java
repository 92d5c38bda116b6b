/*
 * Callback contract through which map code asks its host to draw a ground overlay and return it,
 * and to update the floor switch text.
 */
package com.caltelin.tabgame.interfaces;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

public interface IMapGroundOverlayList {
    GroundOverlay onDrawGroundOverlay(GroundOverlayOptions groundOverlayOptions);
    void onChangeFloorSwitchText(String msg, Integer resIdText, boolean floorFinished);
}
