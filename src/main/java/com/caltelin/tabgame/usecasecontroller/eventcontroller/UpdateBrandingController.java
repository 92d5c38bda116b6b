/*
 * Applies event branding to the current screen: the header logo, the background image and two
 * footer views. For a branded event it loads PNG files from the branding directory in private
 * storage. Each view falls back to a bundled drawable when the event is not branded or its file is
 * missing. doWork first fills the shared fields (root path, default-branding flag and default
 * footer visibility), then calls the four setters that read them, so the setters only work after
 * that setup. postExecute runs the optional callback.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.activities.BrandableActivity;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.usecasecontroller.AbstractUseCaseController;

import java.io.File;

public class UpdateBrandingController extends AbstractUseCaseController {

    private static final String LOG_TAG = UpdateBrandingController.class.getSimpleName();
    /**
     * The view ids are looked up in the activity's decor view. Each setter returns quietly when
     * its view is absent, so a screen may lack any of them.
     */
    private static final int background_id = R.id.main_background;
    private static final int header_logo_id = R.id.header_logo;
    private static final int footer_logo = R.id.footer_with_icon;
    private static final int footer_no_logo = R.id.kante;
    private Callback mCallback;
    /**
     * This is true when the event is not branded, and it makes every setter use the bundled
     * drawables.
     */
    private boolean use_default_branding;
    /**
     * This bundled background is used both for default branding and when the branded background
     * file is missing.
     */
    private int background_drawable_id;
    /**
     * File names are appended to this path without a separator, so the path must already end with
     * one for the existence checks to find the files.
     */
    private String root_path;
    /**
     * This visibility is supplied by the activity and applied to both footers whenever they fall
     * back to the default look.
     */
    private int visibility_of_default_footer;

    public UpdateBrandingController(BrandableActivity mCaller, int background_default_id, Callback mCallback) {
        super(mCaller);
        this.background_drawable_id = background_default_id;
        this.mCallback = mCallback;
    }

    @Override
    protected void doWork() {
        // These values are computed on each run rather than in the constructor, so a change in the
        // event's branding is picked up the next time the controller executes.
        root_path = UtilStorage.getPrivateDir() + Constants.PATH_BRANDING;
        use_default_branding = !EventPreference.getInstance().isEventBranded(getDecorView().getContext());
        // The constructor only accepts a BrandableActivity, which is what this cast relies on.
        BrandableActivity brandableActivity = (BrandableActivity) getActivity();
        visibility_of_default_footer = brandableActivity.getVisibilityOfFooterForDefaultBranding();
        setHeaderLogo();
        setBackground();
        setFooterWithLogo();
        setFooterWithoutLogo();
    }

    @Override
    protected void postExecute() {
        if (mCallback != null) mCallback.call();
    }

    private void setHeaderLogo() {
        // Without the header container the method returns before the logo image is set, even if
        // the logo view itself exists.
        final View layout = getDecorView().findViewById(R.id.header);
        if (layout == null) return;
        final ImageView logo = (ImageView) getDecorView().findViewById(header_logo_id);

        // Waits for layout so that the header's real height is known, then makes the logo exactly
        // as tall as the header.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = layout.getViewTreeObserver();
                        // The listener removes itself on its first call, so the resize happens
                        // once. The removal method was renamed in API 16, which is why there are
                        // two branches.
                        if (Build.VERSION.SDK_INT >= 16)
                            obs.removeOnGlobalLayoutListener(this);
                        else
                            obs.removeGlobalOnLayoutListener(this);

                        if (logo != null) {
                            // This cast assumes the logo sits inside a RelativeLayout; any other
                            // parent's layout params would throw ClassCastException.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                            params.height = layout.getHeight();
                            logo.setLayoutParams(params);
                            logo.requestLayout();
                        }
                    }
                });

        // The layout listener is registered before this check, but it does its own null check on
        // the logo.
        if (logo == null) return;
        try {
            // There are three cases: default branding and a missing branded file both show the
            // bundled logo, and only an existing branding_logo.png is loaded from disk.
            if (use_default_branding) {
                logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_tabtour));
            } else if (!checkIfFileExists(root_path, "branding_logo.png")) {
                logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_tabtour));
            } else {
                logo.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_logo.png"));
            }
        } catch (OutOfMemoryError oe) {
            Log.e(LOG_TAG, "", oe);
        }
    }


    private void setFooterWithLogo() {
        ImageView footerLogo = (ImageView) getDecorView().findViewById(footer_logo);
        if (footerLogo == null) return;
        try {
            if (use_default_branding) {
                // In the default case only the background is cleared, so an image set earlier
                // stays in place.
                footerLogo.setBackground(null);
                footerLogo.setVisibility(visibility_of_default_footer);
            } else if (checkIfFileExists(root_path, "branding_footer_logo.png")) {
                footerLogo.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_footer_logo.png"));
                footerLogo.setVisibility(View.VISIBLE);
            } else {
                footerLogo.setBackground(null);
                footerLogo.setVisibility(visibility_of_default_footer);
            }
        } catch (OutOfMemoryError oe) {
            Log.e(LOG_TAG, "", oe);
        }
    }


    private void setFooterWithoutLogo() {
        ImageView footerNoLogo = (ImageView) getDecorView().findViewById(footer_no_logo);
        if (footerNoLogo == null) return;
        try {
            if (use_default_branding) {
                // The default look uses the bundled footer drawable as the background, and it is
                // used again when branding_footer.png is missing.
                footerNoLogo.setBackground(getActivity().getResources().getDrawable(R.drawable.kante_frei));
                footerNoLogo.setVisibility(visibility_of_default_footer);
            } else if (checkIfFileExists(root_path, "branding_footer.png")) {
                footerNoLogo.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_footer.png"));
                footerNoLogo.setVisibility(View.VISIBLE);
            } else {
                footerNoLogo.setBackground(getActivity().getResources().getDrawable(R.drawable.kante_frei));
                footerNoLogo.setVisibility(visibility_of_default_footer);
            }
        } catch (OutOfMemoryError oe) {
            Log.e(LOG_TAG, "", oe);
        }
    }


    private void setBackground() {
        // This method reaches the decor view through the window directly, but it looks in the same
        // view tree as the other setters.
        Window window = getActivity().getWindow();
        ImageView imageView = (ImageView) window.getDecorView().findViewById(background_id);
        if (imageView == null) return;
        try {
            if (use_default_branding) {
                imageView.setImageDrawable(getActivity().getResources().getDrawable(background_drawable_id));
            } else if (checkIfFileExists(root_path, "branding_background.png")) {
                imageView.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_background.png"));
            } else {
                imageView.setImageDrawable(getActivity().getResources().getDrawable(background_drawable_id));
            }
        } catch (OutOfMemoryError oe) {
            Log.e(LOG_TAG, "", oe);
        }
    }


    /**
     * Only checks that the file exists; the file is not read until the setter decodes it.
     */
    private boolean checkIfFileExists(String fileDir, String fileName) {
        return new File(fileDir + fileName).exists();
    }

}
