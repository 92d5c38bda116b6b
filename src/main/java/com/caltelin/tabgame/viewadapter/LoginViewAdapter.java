/*
 * Maps the login screen's password and email view ids to the request parameter names "password"
 * and "email", and gives the email view as the salt view.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;

import com.caltelin.tabgame.R;

import java.util.HashMap;

public class LoginViewAdapter extends AbstractViewAdapter<Activity> {
	/**
	 * Static, so every login adapter shares and returns this one map.
	 */
	private static final HashMap<Integer, String> VIEW_PARAM_MAP = new HashMap<Integer, String>();
	static {
    	VIEW_PARAM_MAP.put(R.id.login_pw, "password");
    	VIEW_PARAM_MAP.put(R.id.login_email, "email");
	}
	
	public LoginViewAdapter(Activity loginActivity) {
		super(loginActivity);
	}

	@Override
	public HashMap<Integer, String> getViewParameterMap() {
		return VIEW_PARAM_MAP;
	}

	@Override
	public Integer getSaltViewId() {
		return R.id.login_email;
	}
}
