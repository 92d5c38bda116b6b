/*
 * Callback contract for scan service results: one method for a found location, one for errors.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;

public interface IOnScanServiceMessage {

    void onLocationFound(BlulocLocation blulocLocation);

    void onError(BleError bleError);
}
