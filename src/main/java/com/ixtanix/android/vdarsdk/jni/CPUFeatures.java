/*
 * Reports the CPU family, feature bit mask and core count from native code; an unknown family code
 * makes swigToEnum throw.
 */
package com.ixtanix.android.vdarsdk.jni;

public class CPUFeatures implements CPUFeaturesConstants {
  public static AndroidCpuFamily android_getCpuFamily() {
    return AndroidCpuFamily.swigToEnum(CPUFeaturesJNI.android_getCpuFamily());
  }

  public static long android_getCpuFeatures() {
    return CPUFeaturesJNI.android_getCpuFeatures();
  }

  public static int android_getCpuCount() {
    return CPUFeaturesJNI.android_getCpuCount();
  }

}
