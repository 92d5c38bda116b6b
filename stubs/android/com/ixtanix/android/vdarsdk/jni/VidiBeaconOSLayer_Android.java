// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VidiBeaconOSLayer_Android of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VidiBeaconOSLayer_Android {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VidiBeaconOSLayer_Android(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public boolean updateSensorData(String serial, float rssi, float distance) {
    return VDARSDKEngineJNI.VidiBeaconOSLayer_Android_updateSensorData(swigCPtr, this, serial, rssi, distance);
  }
}
