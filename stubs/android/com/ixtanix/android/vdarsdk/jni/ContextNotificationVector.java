// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy ContextNotificationVector of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class ContextNotificationVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContextNotificationVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
}
