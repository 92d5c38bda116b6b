// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces the SWIG proxy IBeaconOSLayer_Android of its native engine.
package com.ixtanix.android.vdarsdk.jni;

public class IBeaconOSLayer_Android {
}
