// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy SDKController of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class SDKController extends VDARObject {
  private transient long swigCPtr;

  protected SDKController(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.SDKController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public enum ApplicationState {
    ACTIVE_IN_BACKGROUND;

    /**
     * Ordinal in this stub; a SWIG enum returns the C value instead.
     */
    public final int swigValue() {
      return ordinal();
    }

    public static ApplicationState swigToEnum(int swigValue) {
      for (ApplicationState s : values()) {
        if (s.swigValue() == swigValue) return s;
      }
      throw new IllegalArgumentException("No enum " + ApplicationState.class + " with value " + swigValue);
    }
  }

  public static SDKController getInstance() {
    long cPtr = VDARSDKEngineJNI.SDKController_getInstance();
    return (cPtr == 0) ? null : new SDKController(cPtr, false);
  }

  public ApplicationState getCurrentApplicationState() {
    return ApplicationState.swigToEnum(VDARSDKEngineJNI.SDKController_getCurrentApplicationState(swigCPtr, this));
  }

  public static void getHeadersForRessourceLoader(StringStringMap headers) {
    VDARSDKEngineJNI.SDKController_getHeadersForRessourceLoader(StringStringMap.getCPtr(headers), headers);
  }
}
