// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARCamera of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARCamera {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VDARCamera(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static VDARCamera get() {
    long cPtr = VDARSDKEngineJNI.VDARCamera_get();
    return (cPtr == 0) ? null : new VDARCamera(cPtr, false);
  }

  public void setCameraDeviceFrameSize(long width, long height) {
    VDARSDKEngineJNI.VDARCamera_setCameraDeviceFrameSize(swigCPtr, this, width, height);
  }
}
