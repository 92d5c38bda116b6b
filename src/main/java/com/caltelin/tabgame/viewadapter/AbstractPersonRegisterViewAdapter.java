/*
 * Base for register screens, whose view-to-parameter map starts empty. Because of this, pullParams
 * and removeErrors have no views to visit unless a subclass fills the map.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;

import com.caltelin.tabgame.response.PersonResponse;

import java.util.HashMap;

public abstract class AbstractPersonRegisterViewAdapter<A extends Activity> extends AbstractPersonViewAdapter<A> {

    private static final String LOG_TAG = AbstractPersonRegisterViewAdapter.class.getName();

    AbstractPersonRegisterViewAdapter(A activity) {
        super(activity);
        // An empty map means pullParams returns an empty map rather than failing on a null map.
        viewParamMap = new HashMap<>();
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap() {
        return viewParamMap;
    }

    @Override
    public void pushSuccessResponse(final PersonResponse response) {
        super.pushSuccessResponse(response);

        // Email and username are only displayed. They are not in the parameter map, so they are
        // not pulled back.
        setValueToView("email", response.getEmail());
        setValueToView("username", response.getUsername());
    }

}
