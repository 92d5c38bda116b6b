/*
 * Groups sub-priors into one prior, built from a list or from a JSON object's "priors" array.
 * getPriorData rebuilds JSON tagged "IntersectionPrior" with each sub-prior's data nested under
 * "priors".
 */
package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.json.JSONArray;
import com.ixtanix.android.vdarsdk.json.JSONObject;

import java.util.ArrayList;

/**
 * Prior used to naively aggregate other priors.
 * 
 */
public class VDARIntersectionPrior extends VDARPrior {
	private ArrayList<VDARPrior> priors = new ArrayList<VDARPrior>();
	
	/**
	 * Keeps the field's initial empty list, so getPriorData yields an empty "priors" array.
	 */
	public VDARIntersectionPrior() {
	}
	
	/**
	 * A prior aggregating other priors. Any option of a prior has to be set in each sub-prior separately.
	 * @param priors
	 */
	public VDARIntersectionPrior(ArrayList<VDARPrior> priors) {
		// Stores the caller's list itself, so later changes to that list show up here; a null list
		// makes getPriorData throw.
		this.priors = priors;
	}
	
	@SuppressWarnings("unchecked")
	public VDARIntersectionPrior(JSONObject aJSONDictionary) {
		// Non-object entries and null results from constructPriorFromJSON are skipped. Any
		// exception is swallowed, keeping the priors added before it.
		try {
		    Object priorsJSON = aJSONDictionary.get("priors");
		    if (priorsJSON != null && priorsJSON instanceof JSONArray) {
		    	JSONArray priorsArray = (JSONArray)priorsJSON;
		    	for (Object priorJSONObject : priorsArray) {
		    		if (priorJSONObject instanceof JSONObject) {
		    			VDARPrior prior = VDARPrior.constructPriorFromJSON((JSONObject)priorJSONObject);
		    			if (prior != null) {
		    				priors.add(prior);
		    			}
		    		}
		    	}
		    }
		} catch (Exception e) {}
	}
	

	/**
	 * Each entry gets a trailing comma, so sub-priors A and B give "<IntersectionPrior:A,B,>".
	 */
	public String toString() {
		String result = "";
		for (VDARPrior prior : priors) {
			result = result + prior.toString()+",";
		}
		return "<IntersectionPrior:"+result+">";
	}

	public ArrayList<VDARPrior> getPriors() {
		return priors;
	}

	public void setPriors(ArrayList<VDARPrior> priors) {
		this.priors = priors;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof VDARIntersectionPrior)) return false;
		VDARIntersectionPrior sObj = (VDARIntersectionPrior) o;
		// Uses ArrayList.equals, so the same sub-priors in a different order are unequal.
		return priors.equals(sObj.getPriors());
	}

	@Override
	JSONObject getPriorData() {
		// Reachable through setPriors(null) or the list constructor given null.
		if (priors == null) {
			throw new RuntimeException("An intersection prior has to have its nest priors assigned before using it.");
		}
		
		JSONObject priorData = new JSONObject();
		priorData.put("classType", "IntersectionPrior");
		ArrayList<JSONObject> subPriors = new ArrayList<JSONObject>();
		for (VDARPrior prior : priors) {
			subPriors.add(prior.getPriorData());
		}
		priorData.put("priors", subPriors);
		return priorData;
	}
}
