/*
 * Adapts the Profile screen for the parent person-update adapter, using the "profile_" resource
 * name prefix and reporting no salt view.
 */
package com.caltelin.tabgame.viewadapter;

import com.caltelin.tabgame.Profile;

public class ProfileViewAdapter extends AbstractPersonUpdateViewAdapter<Profile> {
	public ProfileViewAdapter(Profile profileActivity) {
		super(profileActivity);
	}

	@Override
	protected String getResourceNamePrefix() {
		return "profile_";
	}

	@Override
	public Integer getSaltViewId() {
		return null;
	}
}
