/*
 * Declares the native entry points that CPUFeatures wraps; their bodies are native code.
 */
package com.ixtanix.android.vdarsdk.jni;

public class CPUFeaturesJNI {
  public final static native int android_getCpuFamily();
  public final static native long android_getCpuFeatures();
  public final static native int android_getCpuCount();
}
