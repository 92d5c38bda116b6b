/*
 * Base for person update screens that binds person fields to views found by resource name. The
 * constructor fills the view-to-parameter map used by pullParams and error handling, and
 * pushSuccessResponse fills those views from a PersonResponse. Several view names differ from the
 * server parameter names they send.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.response.PersonResponse;

import java.util.HashMap;

public abstract class AbstractPersonUpdateViewAdapter<A extends Activity> extends AbstractPersonViewAdapter<A> {

    private static final String LOG_TAG = AbstractPersonUpdateViewAdapter.class.getName();

    AbstractPersonUpdateViewAdapter(A activity) {
        super(activity);
        // Keys are view ids and values are request parameter names. For example, the "lastname"
        // view sends "name" and the "memberNumber" view sends "member_number".
        viewParamMap = new HashMap<>();
        viewParamMap.put(resourceNameToViewId("username"), "username");
        viewParamMap.put(resourceNameToViewId("firstname"), "firstname");
        viewParamMap.put(resourceNameToViewId("lastname"), "name");
        viewParamMap.put(resourceNameToViewId("city"), "city");
        viewParamMap.put(resourceNameToViewId("street"), "street");
        viewParamMap.put(resourceNameToViewId("zipcode"), "zipcode");
        viewParamMap.put(resourceNameToViewId("number"), "number");
        viewParamMap.put(resourceNameToViewId("memberNumber"), "member_number");
    }

    @Override
    public HashMap<String, String> pullParams() {
        return super.pullParams();
    }

    @Override
    public void pushSuccessResponse(final PersonResponse response) {
        super.pushSuccessResponse(response);

        // Email is shown but is not in the parameter map, so it is never sent back or given a
        // field error.
        setValueToView("email", response.getEmail());
        setValueToView("username", response.getUsername());
        setValueToView("firstname", response.getFirstname());
        setValueToView("lastname", response.getName());
        setValueToView("memberNumber", response.getMemberNumber());

        // Address views are written only when the response has an address; otherwise they keep
        // their current text.
        if (response.getAddressResponse() != null) {
            setValueToView("street", response.getAddressResponse().getStreet());
            setValueToView("number", response.getAddressResponse().getNumber());
            setValueToView("zipcode", response.getAddressResponse().getZipcode());
            setValueToView("city", response.getAddressResponse().getCity());
        }
    }

    public View getMemberNumberView() {
        return getView("memberNumber");
    }
}
