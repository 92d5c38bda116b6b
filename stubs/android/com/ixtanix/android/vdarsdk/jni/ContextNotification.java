// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy ContextNotification of its native engine.
package com.ixtanix.android.vdarsdk.jni;

public class ContextNotification {
}
