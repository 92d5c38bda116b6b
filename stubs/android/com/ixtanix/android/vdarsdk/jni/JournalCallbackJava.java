// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy JournalCallbackJava of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class JournalCallbackJava extends VDARObject {
  private transient long swigCPtr;

  protected JournalCallbackJava(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.JournalCallbackJava_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public void run(String eventParameters) {
    VDARSDKEngineJNI.JournalCallbackJava_run(swigCPtr, this, eventParameters);
  }
}
