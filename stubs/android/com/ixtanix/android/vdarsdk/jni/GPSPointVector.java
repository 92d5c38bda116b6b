// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy GPSPointVector of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class GPSPointVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GPSPointVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GPSPointVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GPSPointVector() {
    this(VDARSDKEngineJNI.new_GPSPointVector(), true);
  }

  public long size() {
    return VDARSDKEngineJNI.GPSPointVector_size(swigCPtr, this);
  }

  public GPSPoint get(int i) {
    return new GPSPoint(VDARSDKEngineJNI.GPSPointVector_get(swigCPtr, this, i), false);
  }
}
