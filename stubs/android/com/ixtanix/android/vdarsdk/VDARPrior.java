// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARPrior, a rule selecting the contexts to synchronise.
package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.json.JSONObject;

public abstract class VDARPrior {

	/** The prior as sent to the server, with its "classType". */
	abstract JSONObject getPriorData();

	/** Builds a prior back from the data of {@link #getPriorData()}; null for an unknown type. */
	static VDARPrior constructPriorFromJSON(JSONObject json) {
		Object classType = json.get("classType");
		if ("ApplicationPrior".equals(classType)) {
			return new VDARApplicationPrior(json);
		} else if ("IntersectionPrior".equals(classType)) {
			return new VDARIntersectionPrior(json);
		} else if ("ContextPrior".equals(classType)) {
			return new VDARContextPrior(json);
		}
		return null;
	}
}
