// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy SceneNode of its native engine
// (calls go to the natives declared in VDARSDKEngineJNI; the stand-in never creates engine objects).
package com.ixtanix.android.vdarsdk.jni;

public class SceneNode extends VDARObject {
  private transient long swigCPtr;

  protected SceneNode(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.SceneNode_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public float getWidth() {
    return VDARSDKEngineJNI.SceneNode_getWidth(swigCPtr, this);
  }

  public float getHeight() {
    return VDARSDKEngineJNI.SceneNode_getHeight(swigCPtr, this);
  }

  public Point getPosition() {
    return new Point(VDARSDKEngineJNI.SceneNode_getPosition(swigCPtr, this), true);
  }

  public SceneNode getParentNode() {
    long cPtr = VDARSDKEngineJNI.SceneNode_getParentNode(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneNode(cPtr, false);
  }

  public boolean isHidden() {
    return VDARSDKEngineJNI.SceneNode_isHidden(swigCPtr, this);
  }
}
