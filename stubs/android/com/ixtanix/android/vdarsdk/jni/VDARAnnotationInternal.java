// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARAnnotationInternal of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARAnnotationInternal extends SceneNode {
  private transient long swigCPtr;

  protected VDARAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public boolean stop() {
    return VDARSDKEngineJNI.VDARAnnotationInternal_stop(swigCPtr, this);
  }

  public void doJavascriptEvents(EventType type) {
    VDARSDKEngineJNI.VDARAnnotationInternal_doJavascriptEvents__SWIG_1(swigCPtr, this, type.swigValue());
  }
}
