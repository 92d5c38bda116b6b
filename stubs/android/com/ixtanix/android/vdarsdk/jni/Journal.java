// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy Journal of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class Journal extends VDARObject {
  private transient long swigCPtr;

  protected Journal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.Journal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
}
