/*
 * Adds lookup of views by resource name to the generic view adapter: each view id is found from a
 * subclass-supplied prefix plus a field suffix. Subclasses fill viewParamMap, and
 * pushSuccessResponse clears field errors before subclasses write response values.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.Util;

import java.util.HashMap;

public abstract class AbstractPersonViewAdapter<A extends Activity> extends AbstractViewAdapter<A> {

    private static final String LOG_TAG = AbstractPersonViewAdapter.class.getName();

    /**
     * Maps view id to request parameter name. Subclasses must assign it in their constructor,
     * because the getters here return it unchanged.
     */
    protected HashMap<Integer, String> viewParamMap;

    public AbstractPersonViewAdapter(A activity) {
        super(activity);
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap() {
        return viewParamMap;
    }

    @Override
    public HashMap<String, String> pullParams() {
        return super.pullParams();
    }

    public void pushSuccessResponse(final PersonResponse data) {
        // Clears errors on every mapped view first, so subclasses calling super see a clean form
        // before their values are written.
        removeErrors();
    }

    protected void setValueToView(String suffix, String value) {
        setValueToView(resourceNameToViewId(suffix), value);
    }

    /**
     * The result is cast unchecked to the caller's type V, so a view of another class fails with
     * ClassCastException at the call site.
     */
    public <V extends View> V getView(String suffix) {
        return getView(resourceNameToViewId(suffix));
    }

    // Looks up the view id named by the adapter's prefix plus the given suffix
    protected int resourceNameToViewId(final String suffix) {
        // For example, a prefix P and the suffix "email" look up the R.id field named P + "email".
        return Util.getResourceIdByName(getResourceNamePrefix() + suffix, R.id.class);
    }

    protected abstract String getResourceNamePrefix();
}
