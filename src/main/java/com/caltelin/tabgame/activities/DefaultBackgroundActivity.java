/*
 * Supplies back_default2 as the background drawable for every activity that extends this class.
 */
package com.caltelin.tabgame.activities;

import com.caltelin.tabgame.R;

public abstract class DefaultBackgroundActivity extends BrandableActivity {

    private static final String LOG_TAG = DefaultBackgroundActivity.class.getSimpleName();

    @Override
    public int getDefaultBackgroundDrawableId() {
        return R.drawable.back_default2;
    }
}
