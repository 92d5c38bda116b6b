// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARObject of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VDARObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
