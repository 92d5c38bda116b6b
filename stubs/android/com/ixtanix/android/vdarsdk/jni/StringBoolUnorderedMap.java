// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy StringBoolUnorderedMap of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class StringBoolUnorderedMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringBoolUnorderedMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringBoolUnorderedMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
