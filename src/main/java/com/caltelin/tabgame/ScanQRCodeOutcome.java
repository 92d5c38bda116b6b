package com.caltelin.tabgame;

import android.content.Context;

import java.io.Serializable;

/** <h1>{@link ScanQRCodeOutcome}</h1> Helper class containing the results of a {@link ScanQRCode}. */
public class ScanQRCodeOutcome implements Serializable {

  private static final long serialVersionUID = -2636650879571221811L;

  private final String content;
  private final String format;

  public ScanQRCodeOutcome(String content, String format) {
    this.content = content;
    this.format = format;
  }

  /** @return the content of the scanned QR-code as string */
  public String getContent(Context ctx) {
    String pureContent = content;
    if (content != null) {
      if (content.startsWith(ctx.getString(R.string.scheme_http))
          || content.startsWith(ctx.getString(R.string.scheme_dorvario))) {
        // return the path segment that follows the "d" segment
        String[] split = content.split("/");
        boolean startMejma = false;
        for (String part : split) {
          if (startMejma) {
            return part;
          }
          if (part.equals("d")) {
            startMejma = true;
          }
        }
      }
    }
    return pureContent;
  }

  /** @return the format of the recognized QR-code */
  public String getFormat() {
    return format;
  }
}
