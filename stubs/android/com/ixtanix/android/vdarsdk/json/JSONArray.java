// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces its JSON array (a list of values).
package com.ixtanix.android.vdarsdk.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
}
