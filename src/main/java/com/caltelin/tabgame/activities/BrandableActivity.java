package com.caltelin.tabgame.activities;

import android.os.Bundle;
import android.util.Log;

import com.dorvario.core.callbacks.Callback;
import com.caltelin.tabgame.AbstractServiceActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.usecasecontroller.eventcontroller.UpdateBrandingController;

/*
 *  Super class for branding.
 *
 *  - Applies the branding, based on the background image given by
 *    "getDefaultBackgroundDrawableId", during the first "onResume"
 *    after "onCreate".
 */
public abstract class BrandableActivity extends AbstractServiceActivity {

    private static final String LOG_TAG = BrandableActivity.class.getSimpleName();

    private boolean just_created = false;

    ///////////////////////////////////////////////////////////
    // lifecycle methods

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        just_created = true;
    }

    protected void onResume() {
        super.onResume();

        // at this time we may display some images, so set branding
        if (just_created) {
            setBranding(null);
            just_created = false;
        }
    }

    ///////////////////////////////////////////////////////////
    // abstract functions defining branding data

    public abstract int getDefaultBackgroundDrawableId();
    public abstract int getVisibilityOfFooterForDefaultBranding();

    /*
     * Sets the branding, using the default background resource.
     */
    protected void setBranding(Callback myEvent) {
        UpdateBrandingController updateBrandingController = new UpdateBrandingController(this, getDefaultBackgroundDrawableId(), myEvent);
        try {
            updateBrandingController.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }
}
