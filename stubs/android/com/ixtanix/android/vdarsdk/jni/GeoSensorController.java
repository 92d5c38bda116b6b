// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy GeoSensorController of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class GeoSensorController extends AbstractSensorController {
  private transient long swigCPtr;

  protected GeoSensorController(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.GeoSensorController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static GeoSensorController getInstance() {
    long cPtr = VDARSDKEngineJNI.GeoSensorController_getInstance();
    return (cPtr == 0) ? null : new GeoSensorController(cPtr, false);
  }

  public boolean isContainingGPSPoints() {
    return VDARSDKEngineJNI.GeoSensorController_isContainingGPSPoints(swigCPtr, this);
  }

  public float computeDistanceBetweenGPSPoints(float p1Lat, float p1Lon, float p2Lat, float p2Lon) {
    return VDARSDKEngineJNI.GeoSensorController_computeDistanceBetweenGPSPoints(swigCPtr, this, p1Lat, p1Lon, p2Lat, p2Lon);
  }

  public void getNearbyGPSPoints(GPSPointVector output, float userLat, float userLon) {
    VDARSDKEngineJNI.GeoSensorController_getNearbyGPSPoints(swigCPtr, this, GPSPointVector.getCPtr(output), output, userLat, userLon);
  }

  public void getGPSPointsInBoundingBox(GPSPointVector output, float minLat, float minLon, float maxLat, float maxLon) {
    VDARSDKEngineJNI.GeoSensorController_getGPSPointsInBoundingBox(swigCPtr, this, GPSPointVector.getCPtr(output), output, minLat, minLon, maxLat, maxLon);
  }
}
