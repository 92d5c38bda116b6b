// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy Point of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class Point {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Point(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public float getX() {
    return VDARSDKEngineJNI.Point_x_get(swigCPtr, this);
  }

  public float getY() {
    return VDARSDKEngineJNI.Point_y_get(swigCPtr, this);
  }
}
