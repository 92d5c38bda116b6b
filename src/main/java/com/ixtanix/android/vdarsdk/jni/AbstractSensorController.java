/*
 * Wraps a native sensor controller so Java code can start, stop, save and clear its processing.
 * Each method passes the stored native pointer and this object to the native bridge, and delete
 * frees the native object only when this wrapper owns it.
 */
package com.ixtanix.android.vdarsdk.jni;

public class AbstractSensorController extends VDARObject {
  private long swigCPtr;

  protected AbstractSensorController(long cPtr, boolean cMemoryOwn)
  {
    // The base class gets the pointer from the native upcast, while this class keeps the original
    // pointer for its own calls.
    super(VDARSDKEngineJNI.AbstractSensorController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AbstractSensorController obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Zeroing the pointer makes a later call, such as the one from finalize, skip the native
    // delete.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_AbstractSensorController(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public boolean startProcessing() {
    return VDARSDKEngineJNI.AbstractSensorController_startProcessing(swigCPtr, this);
  }

  public boolean stopProcessing() {
    return VDARSDKEngineJNI.AbstractSensorController_stopProcessing(swigCPtr, this);
  }

  public boolean save() {
    return VDARSDKEngineJNI.AbstractSensorController_save(swigCPtr, this);
  }

  public boolean clearProcessing() {
    return VDARSDKEngineJNI.AbstractSensorController_clearProcessing(swigCPtr, this);
  }

  public void setBlockStarting(boolean block) {
    VDARSDKEngineJNI.AbstractSensorController_setBlockStarting(swigCPtr, this, block);
  }

}
