// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy RenderingCallbackJava of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class RenderingCallbackJava extends VDARObject {
  private transient long swigCPtr;

  protected RenderingCallbackJava(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.RenderingCallbackJava_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public void run(RenderingState state, long engine, long sCtx) {
    VDARSDKEngineJNI.RenderingCallbackJava_run(swigCPtr, this, state.swigValue(), engine, sCtx);
  }
}
