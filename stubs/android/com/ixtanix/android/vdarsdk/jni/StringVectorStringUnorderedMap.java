// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy StringVectorStringUnorderedMap of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class StringVectorStringUnorderedMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVectorStringUnorderedMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVectorStringUnorderedMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
