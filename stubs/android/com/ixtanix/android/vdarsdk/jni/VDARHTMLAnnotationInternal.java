// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARHTMLAnnotationInternal of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARHTMLAnnotationInternal extends VDARAnnotationInternal {
  private transient long swigCPtr;

  protected VDARHTMLAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARHTMLAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public void evalAnnotationJS(String js) {
    VDARSDKEngineJNI.VDARHTMLAnnotationInternal_evalAnnotationJS(swigCPtr, this, js);
  }

  public String getModelPath() {
    return VDARSDKEngineJNI.VDARHTMLAnnotationInternal_getModelPath(swigCPtr, this);
  }
}
