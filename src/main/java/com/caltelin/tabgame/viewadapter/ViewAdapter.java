/*
 * Declares an activity adapter's contract: a view-id-to-parameter map, view ids by name, handling
 * or clearing errors from an ErrorResponse, and parameter reads by view id.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;

import com.dorvario.client.responses.ErrorResponse;

import java.util.HashMap;

public interface ViewAdapter<A extends Activity> extends IParamsHolder {
	HashMap<Integer, String> getViewParameterMap();
	int getViewId(String name);
	void processErrorResponse(ErrorResponse errorResponse);
	void removeErrors();
	String getParameter(int viewId);
}
