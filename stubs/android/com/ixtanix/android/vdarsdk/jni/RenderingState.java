// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy RenderingState of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public enum RenderingState {
  ;

  /**
   * Ordinal in this stub; a SWIG enum returns the C value instead.
   */
  public final int swigValue() {
    return ordinal();
  }

  public static RenderingState swigToEnum(int swigValue) {
    for (RenderingState t : values()) {
      if (t.swigValue() == swigValue) return t;
    }
    throw new IllegalArgumentException("No enum " + RenderingState.class + " with value " + swigValue);
  }
}
