/*
 * Holds a native box given by minimum and maximum X, Y and Z, and each getter and setter reads or
 * writes one field through the native bridge. Unlike the other wrappers here it has no base class,
 * so it tracks native ownership itself. The public constructor creates and owns a new native box,
 * while the protected one wraps an existing pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class BoundingBox {
  private long swigCPtr;
  /**
   * True when delete must free the native box; it is cleared before freeing.
   */
  protected boolean swigCMemOwn;

  protected BoundingBox(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BoundingBox obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and finalize cannot both free the native box; zeroing
   * the pointer makes repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_BoundingBox(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMinX(float value) {
    VDARSDKEngineJNI.BoundingBox_minX_set(swigCPtr, this, value);
  }

  public float getMinX() {
    return VDARSDKEngineJNI.BoundingBox_minX_get(swigCPtr, this);
  }

  public void setMaxX(float value) {
    VDARSDKEngineJNI.BoundingBox_maxX_set(swigCPtr, this, value);
  }

  public float getMaxX() {
    return VDARSDKEngineJNI.BoundingBox_maxX_get(swigCPtr, this);
  }

  public void setMinY(float value) {
    VDARSDKEngineJNI.BoundingBox_minY_set(swigCPtr, this, value);
  }

  public float getMinY() {
    return VDARSDKEngineJNI.BoundingBox_minY_get(swigCPtr, this);
  }

  public void setMaxY(float value) {
    VDARSDKEngineJNI.BoundingBox_maxY_set(swigCPtr, this, value);
  }

  public float getMaxY() {
    return VDARSDKEngineJNI.BoundingBox_maxY_get(swigCPtr, this);
  }

  public void setMinZ(float value) {
    VDARSDKEngineJNI.BoundingBox_minZ_set(swigCPtr, this, value);
  }

  public float getMinZ() {
    return VDARSDKEngineJNI.BoundingBox_minZ_get(swigCPtr, this);
  }

  public void setMaxZ(float value) {
    VDARSDKEngineJNI.BoundingBox_maxZ_set(swigCPtr, this, value);
  }

  public float getMaxZ() {
    return VDARSDKEngineJNI.BoundingBox_maxZ_get(swigCPtr, this);
  }

  public void reset() {
    VDARSDKEngineJNI.BoundingBox_reset(swigCPtr, this);
  }

  public BoundingBox() {
    this(VDARSDKEngineJNI.new_BoundingBox(), true);
  }

}
