// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARContextPrior.
package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.json.JSONObject;

/** Prior selecting one context by its remote ID. */
public class VDARContextPrior extends VDARPrior {

	private final String remoteID;

	public VDARContextPrior(String remoteID) {
		this.remoteID = remoteID;
	}

	VDARContextPrior(JSONObject json) {
		this((String) json.get("remoteID"));
	}

	@Override
	JSONObject getPriorData() {
		JSONObject json = new JSONObject();
		json.put("classType", "ContextPrior");
		json.put("remoteID", remoteID);
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof VDARContextPrior && remoteID.equals(((VDARContextPrior) obj).remoteID);
	}

	@Override
	public int hashCode() {
		return remoteID.hashCode();
	}

	@Override
	public String toString() {
		return "<ContextPrior:" + remoteID + ">";
	}
}
