/*
 * Builds the registration screen's view-to-parameter map on top of the map the parent returns,
 * adding five field entries. The getters read field values by short names such as "pw" and leave
 * the name-to-view lookup to the parent.
 */
package com.caltelin.tabgame.viewadapter;

import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.Register;

import java.util.HashMap;

public class RegisterViewAdapter extends AbstractPersonRegisterViewAdapter<Register> {
	/**
	 * This initializer runs after the parent constructor but before the constructor body, so the
	 * puts below go into whatever map the parent returned at that point.
	 */
	private HashMap<Integer, String> viewParamMap = super.getViewParameterMap();
	
	public RegisterViewAdapter(Register activity) {
		super(activity);
		viewParamMap.put(resourceNameToViewId("email"), "email");
		viewParamMap.put(resourceNameToViewId("username"), "username");
		viewParamMap.put(resourceNameToViewId("pw"), "password");
		viewParamMap.put(resourceNameToViewId("pw_confirm"), "confirm_password");
		viewParamMap.put(resourceNameToViewId("memberNumber"), "member_number");
	}

	@Override
	public HashMap<Integer, String> getViewParameterMap() {
		return viewParamMap;
	}

	@Override
	public Integer getSaltViewId() {
		return R.id.register_email;
	}
	
	public String getEmail() {
		return getValueFromView(getView("email"));
	}
	
	public String getUserName() {
		return getValueFromView(getView("username"));
	}
	
	public String getPassword() {
		return getValueFromView(getView("pw"));
	}
	
	public String getPasswordConfirm() {
		return getValueFromView(getView("pw_confirm"));
	}
	
	public String getMemberNumber() {
		return getValueFromView(getView("memberNumber"));
	}
	
	/**
	 * Returns the view itself rather than its text, for callers that need the member number
	 * widget.
	 */
	public View getMemberNumberView() {
		return getView("memberNumber");
	}

	@Override
	protected String getResourceNamePrefix() {
		return "register_";
	}
}
