package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.json.JSONObject;

/**
 * Prior without parameters that applies to the application.
 */
public class VDARApplicationPrior extends VDARPrior {

    public VDARApplicationPrior() {

    }

    public VDARApplicationPrior(JSONObject json) {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VDARApplicationPrior))
            return false;
        // Object of same class => The priors with same parameters are equals. 
        return true;
    }

    @Override
    /* package */JSONObject getPriorData() {
        JSONObject json = new JSONObject();
        json.put("classType", "ApplicationPrior");
        return json;
    }

    @Override
    public String toString() {
        return "<ApplicationPrior>";
    }
}
