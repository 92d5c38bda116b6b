/*
 * Bit flags for testing the mask from CPUFeatures.android_getCpuFeatures; a feature is present
 * when the mask ANDed with its flag is non-zero.
 */
package com.ixtanix.android.vdarsdk.jni;

public interface CPUFeaturesConstants {
  /**
   * Each family's flags restart at bit 0, so the same value means different features per family
   * and the family must be checked first; for example, 4 is NEON on ARM, MOVBE on X86 and AES on
   * ARM64.
   */
  public final static int ANDROID_CPU_ARM_FEATURE_ARMv7 = ( 1 << 0);
  public final static int ANDROID_CPU_ARM_FEATURE_VFPv3 = ( 1 << 1);
  /**
   * An ARM mask of 5 holds ARMv7 (1) and NEON (4) but not VFPv3 (2).
   */
  public final static int ANDROID_CPU_ARM_FEATURE_NEON = ( 1 << 2);
  public final static int ANDROID_CPU_ARM_FEATURE_LDREX_STREX = ( 1 << 3);
  public final static int ANDROID_CPU_ARM_FEATURE_VFPv2 = ( 1 << 4);
  public final static int ANDROID_CPU_ARM_FEATURE_VFP_D32 = ( 1 << 5);
  public final static int ANDROID_CPU_ARM_FEATURE_VFP_FP16 = ( 1 << 6);
  public final static int ANDROID_CPU_ARM_FEATURE_VFP_FMA = ( 1 << 7);
  public final static int ANDROID_CPU_ARM_FEATURE_NEON_FMA = ( 1 << 8);
  public final static int ANDROID_CPU_ARM_FEATURE_IDIV_ARM = ( 1 << 9);
  public final static int ANDROID_CPU_ARM_FEATURE_IDIV_THUMB2 = ( 1 << 10);
  public final static int ANDROID_CPU_ARM_FEATURE_iWMMXt = ( 1 << 11);
  public final static int ANDROID_CPU_ARM_FEATURE_AES = ( 1 << 12);
  public final static int ANDROID_CPU_ARM_FEATURE_PMULL = ( 1 << 13);
  public final static int ANDROID_CPU_ARM_FEATURE_SHA1 = ( 1 << 14);
  public final static int ANDROID_CPU_ARM_FEATURE_SHA2 = ( 1 << 15);
  /**
   * Bit 16 is the highest flag, so every flag fits both the int constants and the long mask.
   */
  public final static int ANDROID_CPU_ARM_FEATURE_CRC32 = ( 1 << 16);
  public final static int ANDROID_CPU_X86_FEATURE_SSSE3 = ( 1 << 0);
  public final static int ANDROID_CPU_X86_FEATURE_POPCNT = ( 1 << 1);
  public final static int ANDROID_CPU_X86_FEATURE_MOVBE = ( 1 << 2);
  public final static int ANDROID_CPU_MIPS_FEATURE_R6 = ( 1 << 0);
  public final static int ANDROID_CPU_MIPS_FEATURE_MSA = ( 1 << 1);
  public final static int ANDROID_CPU_ARM64_FEATURE_FP = ( 1 << 0);
  public final static int ANDROID_CPU_ARM64_FEATURE_ASIMD = ( 1 << 1);
  public final static int ANDROID_CPU_ARM64_FEATURE_AES = ( 1 << 2);
  public final static int ANDROID_CPU_ARM64_FEATURE_PMULL = ( 1 << 3);
  public final static int ANDROID_CPU_ARM64_FEATURE_SHA1 = ( 1 << 4);
  public final static int ANDROID_CPU_ARM64_FEATURE_SHA2 = ( 1 << 5);
  public final static int ANDROID_CPU_ARM64_FEATURE_CRC32 = ( 1 << 6);
}
