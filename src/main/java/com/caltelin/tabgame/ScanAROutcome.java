package com.caltelin.tabgame;

import java.io.Serializable;

/**
 * <h1>{@link ScanAROutcome}</h1>
 * Helper class containing the results of a {@link ScanAR}.
 */
public class ScanAROutcome implements Serializable {

  private String remoteId;
  private boolean foundRemoteId;

  public ScanAROutcome(String remoteId, boolean foundRemoteId) {
    this.remoteId = remoteId;
    this.foundRemoteId = foundRemoteId;
  }

  /**
   * @return the remote id of the recognized AR target, or an empty string if there is none
   */
  public String getRemoteId() {
    return remoteId == null ? "" : remoteId;
  }

  /**
   * @return whether a AR code was found
   */
  public boolean hasFoundRemoteId() {
    return foundRemoteId;
  }
}
