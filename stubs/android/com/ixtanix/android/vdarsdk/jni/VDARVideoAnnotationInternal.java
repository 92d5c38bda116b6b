// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARVideoAnnotationInternal of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARVideoAnnotationInternal extends VDARAnnotationInternal {
  private transient long swigCPtr;

  protected VDARVideoAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARVideoAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public void prepared() {
    VDARSDKEngineJNI.VDARVideoAnnotationInternal_prepared(swigCPtr, this);
  }
}
