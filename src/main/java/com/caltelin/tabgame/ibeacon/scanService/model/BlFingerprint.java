/*
 * Collects scanned beacon fingerprints in a map keyed by the helper key that Utils.createHelperKey
 * builds from each entry's UUID, major and minor. A later entry with the same three values
 * replaces the earlier one, and destroy empties the map.
 */
package com.caltelin.tabgame.ibeacon.scanService.model;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class BlFingerprint {
    private Map<String, SingleBlulocFingerprint> singlefingerprintsOfBlulocs = new HashMap<>();

    public BlFingerprint() {
    }

    /**
     * Null holders are ignored, so the map never holds a null value.
     */
    public void addScannedBluloc(SingleBlulocFingerprint bleHolder) {
        if (bleHolder != null) {
            singlefingerprintsOfBlulocs.put(
                    Utils.createHelperKey(
                            bleHolder.getUuid(),
                            bleHolder.getMajor(),
                            bleHolder.getMinor()
                    ),
                    bleHolder
            );
        }
    }

    /**
     * Returns the internal map itself rather than a copy, so edits by a caller change this
     * fingerprint and destroy also empties what callers already hold.
     */
    public Map<String, SingleBlulocFingerprint> getScannedBlulocs() {
        return singlefingerprintsOfBlulocs;
    }

    public void destroy() {
        if (singlefingerprintsOfBlulocs != null) {
            singlefingerprintsOfBlulocs.clear();
        }
    }
}
