/*
 * Reads and writes TextView contents of an activity through a map from view id to request
 * parameter name supplied by subclasses. pullParams turns the mapped views into a parameter map,
 * hashing password fields with a salt read from an optional salt view. processErrorResponse maps
 * server field errors back to views through getViewId and shows a localized message per error
 * code. Only TextView and its subclasses are supported; any other view type, or a missing view,
 * raises IllegalArgumentException.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.system.Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractViewAdapter<A extends Activity> extends ParamsHolder<A> implements ViewAdapter<A> {

    private static String LOG_TAG = AbstractViewAdapter.class.getName();

    private static final String ERROR_CODE_RESOURCE_PREFIX = "error_code_";

    protected AbstractViewAdapter(final A activity) {
        super(activity);
    }

    /**
     * With no salt view the salt is an empty string, so the hash covers the password text alone.
     */
    private String getSalt(Map<Integer, String> viewParameterMap) {
        Integer saltViewId = getSaltViewId();
        if (saltViewId == null) {
            return "";
        } else {
            // Throws IllegalArgumentException if the salt view id finds no TextView.
            return getValueFromView(getView(saltViewId));
        }
    }

    @Override
    public HashMap<String, String> pullParams() {
        return getParamsValues(getViewParameterMap());
    }

    protected HashMap<String, String> getParamsValues(Map<Integer, String> viewParameterMap) {
        // Builds one entry per mapped view. A missing or non-TextView view aborts the whole pull
        // with IllegalArgumentException from getValueFromView.
        final HashMap<String, String> paramsValues = new HashMap<>(viewParameterMap.size());
        for (Integer viewId : viewParameterMap.keySet()) {
            String param = viewParameterMap.get(viewId);
            String value = getValueFromView(getView(viewId));

            // password fields are sent as a salted SHA-1 hash
            if (param.equalsIgnoreCase("password") || param.equalsIgnoreCase("confirm_password")) {
                try {
                    String salt = getSalt(viewParameterMap);
                    value = Security.hash(value + salt, "SHA-1");
                } catch (NoSuchAlgorithmException e) {
                    Log.wtf(this.getActivity().getClass().getName(), e.getMessage(), e);
                }
            }

            paramsValues.put(param, value);
        }

        return paramsValues;
    }

    @Override
    public String getParameter(final int viewId) {
        return getViewParameterMap().get(viewId);
    }

    @Override
    public int getViewId(final String param) {
        // Searches in HashMap order, so if two views share a parameter name, which id is returned
        // is not fixed. An unknown name gives -1.
        for (Map.Entry<Integer, String> entry : getViewParameterMap().entrySet()) {
            if (entry.getValue().equals(param)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    public void removeErrors() {
        // Throws on the first mapped view that is missing or not a TextView, leaving the remaining
        // errors in place.
        for (Integer viewId : getViewParameterMap().keySet()) {
            removeErrorFromView(this.<View>getView(viewId));
        }
    }

    @Override
    public void processErrorResponse(final ErrorResponse response) {
        for (String field : response.getErrors().keySet()) {
            // For a field with no mapped view the id is -1; when getView finds nothing for it, the
            // error is skipped.
            View v = getView(getViewId(field));
            if (v != null) {
                setErrorOnView(v, response.getErrors().get(field));
            }
        }
    }

    protected String getValueFromView(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }

        // A null view, from an id not in the current layout, gets "<null>" in the message.
        throw new IllegalArgumentException("view type " + ((v != null) ? (v.getClass().getName()) : "<null>") + " unsupported");
    }

    private void setValueToView(View v, String value) {
        if (v instanceof TextView) {
            ((TextView) v).setText(value);
        } else {
            throw new IllegalArgumentException("view type " + ((v != null) ? (v.getClass().getName() + "(id=" + Integer.toHexString(v.getId()) + ")") : "<null>") + " unsupported");
        }
    }

    /**
     * The error code is translated to a message first, then set as the TextView error.
     */
    private void setErrorOnView(View v, String errorCode) {
        String error = getErrorMessage(errorCode);

        if (v instanceof TextView) {
            ((TextView) v).setError(error);
        } else {
            throw new IllegalArgumentException("view type " + ((v != null) ? (v.getClass().getName() + "(id=" + Integer.toHexString(v.getId()) + ")") : "<null>") + " unsupported");
        }
    }

    private void removeErrorFromView(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setError(null);
        } else {
            throw new IllegalArgumentException("view type " + ((v != null) ? (v.getClass().getName() + "(id=" + Integer.toHexString(v.getId()) + ")") : "<null>") + " unsupported");
        }
    }

    void setValueToView(int viewId, String value) {
        setValueToView(getView(viewId), value);
    }

    <V extends View> V getView(final int viewId) {
        return (V) getActivity().findViewById(viewId);
    }

    private String getErrorMessage(final String errorCode) {
        Integer errorResId = null;
        // For example, error code "x" looks up the string resource named "error_code_x".
        String errorIdResourceName = ERROR_CODE_RESOURCE_PREFIX + errorCode;
        try {
            errorResId = Util.getResourceIdByName(errorIdResourceName, R.string.class);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "errorCode not found: " + errorCode, ex);
        }

        // If the lookup threw or found nothing, the raw error code is shown as the message.
        if (errorResId == null) {
            return errorCode;
        } else {
            return getActivity().getString(errorResId);
        }
    }

    /**
     * Id of the view whose text salts password hashes, or null for no salt.
     */
    public abstract Integer getSaltViewId();
}
