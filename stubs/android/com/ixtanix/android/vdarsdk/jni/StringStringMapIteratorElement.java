// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy StringStringMapIteratorElement of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class StringStringMapIteratorElement {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringStringMapIteratorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public String getKey() {
    return VDARSDKEngineJNI.StringStringMapIteratorElement_key_get(swigCPtr, this);
  }

  public String getValue() {
    return VDARSDKEngineJNI.StringStringMapIteratorElement_value_get(swigCPtr, this);
  }
}
