// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy StringStringMapIterator of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class StringStringMapIterator {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringStringMapIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public boolean hasNext() {
    return VDARSDKEngineJNI.StringStringMapIterator_hasNext(swigCPtr, this);
  }

  public StringStringMapIteratorElement next() {
    return new StringStringMapIteratorElement(VDARSDKEngineJNI.StringStringMapIterator_next(swigCPtr, this), true);
  }
}
