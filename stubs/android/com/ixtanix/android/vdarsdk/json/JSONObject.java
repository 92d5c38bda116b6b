// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces its JSON object (a map of names to values).
package com.ixtanix.android.vdarsdk.json;

import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {
}
