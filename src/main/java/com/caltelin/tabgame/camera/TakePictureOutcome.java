/*
 * Serializable record of one taken picture: its file, rotation and timestamp, set once in the
 * constructor and read through getters. The constructor takes rotation before the timestamp,
 * unlike the field order, so arguments must follow the parameter list.
 */
package com.caltelin.tabgame.camera;

import java.io.File;
import java.io.Serializable;

public class TakePictureOutcome implements Serializable {

    private static final long serialVersionUID = -7896302617069165405L;
    private final File file;
    private final long timeStamp;
    private final int rotation;

    public TakePictureOutcome(File file, int rotation, long timeStamp) {
        super();
        this.file = file;
        this.rotation = rotation;
        this.timeStamp = timeStamp;
    }

    /**
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * @return the timeStamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return the rotation
     */
    public int getRotation() {
        return rotation;
    }
}
