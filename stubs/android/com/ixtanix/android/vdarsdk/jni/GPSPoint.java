// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy GPSPoint of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class GPSPoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GPSPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public float getLat() {
    return VDARSDKEngineJNI.GPSPoint_lat_get(swigCPtr, this);
  }

  public float getLon() {
    return VDARSDKEngineJNI.GPSPoint_lon_get(swigCPtr, this);
  }

  public float getRadius() {
    return VDARSDKEngineJNI.GPSPoint_radius_get(swigCPtr, this);
  }

  public String getContextId() {
    return VDARSDKEngineJNI.GPSPoint_contextId_get(swigCPtr, this);
  }

  public String getLabel() {
    return VDARSDKEngineJNI.GPSPoint_label_get(swigCPtr, this);
  }

  public String getCategory() {
    return VDARSDKEngineJNI.GPSPoint_category_get(swigCPtr, this);
  }

  public float getDistanceFromCurrentPos() {
    return VDARSDKEngineJNI.GPSPoint_distanceFromCurrentPos_get(swigCPtr, this);
  }
}
