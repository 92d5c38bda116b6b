// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy VDARJavaPoseFilter of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class VDARJavaPoseFilter extends VDARObject {
  private transient long swigCPtr;

  protected VDARJavaPoseFilter(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARJavaPoseFilter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public void filterPoseNormal(VDARMatrix4x4 startPose) {
    VDARSDKEngineJNI.VDARJavaPoseFilter_filterPoseNormal(swigCPtr, this, VDARMatrix4x4.getCPtr(startPose), startPose);
  }

  public float predictHomography(VDARMatrix3x3 nativeHomography, VDARMatrix3x3 predictedHomography, float deltaTime, double maxChangeOnUnity) {
    return VDARSDKEngineJNI.VDARJavaPoseFilter_predictHomography(swigCPtr, this, VDARMatrix3x3.getCPtr(nativeHomography), nativeHomography,
        VDARMatrix3x3.getCPtr(predictedHomography), predictedHomography, deltaTime, maxChangeOnUnity);
  }

  public void correctHomographyPrediction(VDARMatrix3x3 nativeHomography, VDARMatrix3x3 predictedHomography, double maxChangeOnUnity) {
    VDARSDKEngineJNI.VDARJavaPoseFilter_correctHomographyPrediction(swigCPtr, this, VDARMatrix3x3.getCPtr(nativeHomography), nativeHomography,
        VDARMatrix3x3.getCPtr(predictedHomography), predictedHomography, maxChangeOnUnity);
  }

  public void reset() {
    VDARSDKEngineJNI.VDARJavaPoseFilter_reset(swigCPtr, this);
  }
}
