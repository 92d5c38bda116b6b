// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy StringStringMap of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class StringStringMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringStringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringStringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public StringStringMap() {
    this(VDARSDKEngineJNI.new_StringStringMap__SWIG_0(), true);
  }

  public StringStringMapIterator iterator() {
    return new StringStringMapIterator(VDARSDKEngineJNI.StringStringMap_iterator(swigCPtr, this), true);
  }
}
