// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARMatrix4x4 of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARMatrix4x4 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VDARMatrix4x4(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARMatrix4x4 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
