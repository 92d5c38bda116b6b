/*
 * Extends the pixcore Constants, adding image size bounds, a JPEG quality, text length limits and
 * folder names.
 */
package com.dorvario.pixgallery;

import java.io.File;

public class Constants extends com.dorvario.pixcore.system.Constants {

    public static final float MAXIMAGEWIDTH = 2048;
    public static final float MAXIMAGEHEIGHT = 2048;

    public static final float MINIMAGEWIDTH = 1024;
    public static final float MINIMAGEHEIGHT = 1024;

    public static final float MAXIMAGEWIDTH_LOGO = 200;
    public static final float MAXIMAGEHEIGHT_LOGO = 200;

    public static final int JPEG_QUALITY = 95;

    public static final int INFO_TEXT_LENGTH = 250;
    public static final int LOGO_TEXT_LENGTH = 25;
    /**
     * Each folder name ends in File.separator so names concatenate directly: PATH_PIXLIB +
     * PIX_LOGO gives PixLib/logo/ where the separator is a slash.
     */
    public static final String PATH_PIXLIB = "PixLib" + File.separator;
    public static final String PIX_LOGO = "logo" + File.separator;
    public static final String PIX_TITLE = "title" + File.separator;
    public static final String PIX_PIX_BOX = "PixBox" + File.separator;
    public static final String PIX_SHARE_QR = "share" + File.separator;

}
