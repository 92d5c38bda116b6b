// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy EventType of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public enum EventType {
  SHOW;

  /**
   * Ordinal in this stub; a SWIG enum returns the C value instead.
   */
  public final int swigValue() {
    return ordinal();
  }

  public static EventType swigToEnum(int swigValue) {
    for (EventType t : values()) {
      if (t.swigValue() == swigValue) return t;
    }
    throw new IllegalArgumentException("No enum " + EventType.class + " with value " + swigValue);
  }
}
