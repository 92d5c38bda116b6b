/*
 * Maps the integer CPU family codes returned by native code to enum constants and back.
 */
package com.ixtanix.android.vdarsdk.jni;

public enum AndroidCpuFamily {
  /**
   * Only this constant sets its value; each following constant takes the next counter value, so
   * ARM is 1, X86 is 2 and MAX is 7.
   */
  ANDROID_CPU_FAMILY_UNKNOWN(0),
  ANDROID_CPU_FAMILY_ARM,
  ANDROID_CPU_FAMILY_X86,
  ANDROID_CPU_FAMILY_MIPS,
  ANDROID_CPU_FAMILY_ARM64,
  ANDROID_CPU_FAMILY_X86_64,
  ANDROID_CPU_FAMILY_MIPS64,
  ANDROID_CPU_FAMILY_MAX;

  public final int swigValue() {
    return swigValue;
  }

  public static AndroidCpuFamily swigToEnum(int swigValue) {
    // Tries the value as an array index first, which hits when values match declaration order, so
    // 4 gives ARM64; otherwise it scans all constants and throws IllegalArgumentException if none
    // matches.
    AndroidCpuFamily[] swigValues = AndroidCpuFamily.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AndroidCpuFamily swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AndroidCpuFamily.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private AndroidCpuFamily() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private AndroidCpuFamily(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private AndroidCpuFamily(AndroidCpuFamily swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors cannot read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
