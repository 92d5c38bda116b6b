// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy Sensor of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class Sensor extends VDARObject {
  private transient long swigCPtr;

  protected Sensor(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.Sensor_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Sensor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
