// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy SensorCallbackJava of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class SensorCallbackJava extends VDARObject {
  private transient long swigCPtr;

  protected SensorCallbackJava(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.SensorCallbackJava_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public void run(Sensor sensor, EventType eventType) {
    VDARSDKEngineJNI.SensorCallbackJava_run(swigCPtr, this, Sensor.getCPtr(sensor), sensor, eventType.swigValue());
  }
}
