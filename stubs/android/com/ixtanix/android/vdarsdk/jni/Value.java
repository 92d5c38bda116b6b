// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy Value of its native engine.
package com.ixtanix.android.vdarsdk.jni;

public class Value {
}
