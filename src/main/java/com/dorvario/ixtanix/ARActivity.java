/*
 * Runs an augmented-reality camera screen on the SDK and finishes with a result once something is
 * recognized. onCreate binds the activity to the SDK controller, starts the device camera source,
 * sets up the views and switches code recognition on or off from the intent. onResume limits the
 * SDK to the context IDs allowed by the intent. The SDK callbacks then drive the screen.
 * onEnterContext stores the remote ID of the detected context in remoteId. Leaving the context,
 * pressing back or Up, or resuming finishes with that ID under KEY_REMOTE_ID. A recognized
 * non-special code finishes with its data as a URI under KEY_QR_SCANNED.
 */
package com.dorvario.ixtanix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.callbacks.Callback;
import com.ixtanix.android.vdarsdk.VDARAnnotationView;
import com.ixtanix.android.vdarsdk.VDARCode;
import com.ixtanix.android.vdarsdk.VDARContext;
import com.ixtanix.android.vdarsdk.VDARPrior;
import com.ixtanix.android.vdarsdk.VDARRemoteController;
import com.ixtanix.android.vdarsdk.VDARRemoteControllerListener;
import com.ixtanix.android.vdarsdk.VDARSDKController;
import com.ixtanix.android.vdarsdk.VDARSDKControllerEventReceiver;
import com.ixtanix.android.vdarsdk.camera.DeviceCameraImageSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ARActivity extends DorvarioCoreActivity implements VDARSDKControllerEventReceiver, VDARRemoteControllerListener {

    private static final String LOG_TAG = "ARActivity";
    public static final String KEY_REMOTE_ID = "KEY_REMOTE_ID";
    public static final String KEY_QR_SCANNED = "KEY_QR_SCANNED";

    /**
     * Intent extra holding a string ArrayList of context IDs; when absent, no context is ignored
     * or re-enabled by this screen.
     */
    public static final String PARAM_ALLOWED_IDs = "PARAM_ALLOWED_IDs";
    /**
     * Intent boolean extra; false by default, which hides the scanner overlay and turns off code
     * recognition.
     */
    public static final String PARAM_ALLOW_CODE_RECOGNITION = "PARAM_ALLOW_CODE_RECOGNITION";

    private ProgressBar progressSync;
    private View targetFoundBorder;
    /**
     * Remote ID of the last entered context; the empty string means nothing has been found yet,
     * and any non-empty value makes this screen finish with it.
     */
    private String remoteId = "";

    private VDARAnnotationView annotationView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide the title bar and go fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SDK must know the activity and receiver before the camera source is created, so that
        // its events reach this class.
        VDARSDKController.getInstance().setActivity(this);
        VDARSDKController.getInstance().registerEventReceiver(this);

        //Set up the camera image source
        try {
            // The sender is not kept; creating it is what attaches the camera to the SDK, and a
            // failure is only logged, so the screen still opens without a camera feed.
            new DeviceCameraImageSender();
        } catch (IOException e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        }

        setContentView(R.layout.ar_activity);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.ar_toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        annotationView = findViewById(R.id.arview);

        annotationView.setAnimationSpeed(1.0f);

        progressSync = findViewById(R.id.progressbar);
        targetFoundBorder = findViewById(R.id.ar_found_border);

        View qrScanner = findViewById(R.id.qr_scanner_view);
        // The SDK flag and the scanner overlay are always set together, so the overlay is shown
        // only while codes can be recognized.
        if (getIntent().getBooleanExtra(PARAM_ALLOW_CODE_RECOGNITION, false)) {
            VDARSDKController.getInstance().setEnableCodesRecognition(true);
            qrScanner.setVisibility(View.VISIBLE);
        } else {
            VDARSDKController.getInstance().setEnableCodesRecognition(false);
            qrScanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Rebind the activity to the SDK, e.g. after returning from background.
        VDARSDKController.getInstance().setActivity(this);

        //Notify the VDAR view resumed.
        annotationView.onResume();
        //To have an indication of synclevel progress while new targets loads
        VDARRemoteController.getInstance().addProgressListener(this);

        // The context filter is applied again on each resume, because onPause unloads all SDK
        // resources.
        disableARContext();
        setTargetFoundBorder(View.INVISIBLE);
        // Passing null means that with no stored ID nothing happens, while a context found before
        // the pause finishes the screen at once.
        checkRemoteIdAndFinishIfNotEmpty(null);
    }

    /**
     * Marks each context ID known to the SDK as ignored unless it is in the intent's allowed list;
     * for example, allowed [A] with available [A, B] leaves A active and ignores B.
     */
    private void disableARContext() {
        ArrayList<String> allowedIDs = null;

        if (getIntent() != null) {
            allowedIDs = getIntent().getStringArrayListExtra(PARAM_ALLOWED_IDs);
        }

        if (allowedIDs != null) {

            List<String> availableIDs = VDARSDKController.getInstance().getAllContextIDs();

            for (String availableID : availableIDs) {
                if (allowedIDs.contains(availableID)) {
                    VDARSDKController.getInstance().setVisionContextIgnored(availableID, false);
                } else {
                    VDARSDKController.getInstance().setVisionContextIgnored(availableID, true);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        //Notify the VDAR view paused to save some CPU.
        annotationView.onPause();

        //No more need to listen to sync updates.
        VDARRemoteController.getInstance().removeProgressListener(this);

        //Free VDAR resources
        VDARSDKController.getInstance().unloadAll();
    }

    @Override
    protected void onDestroy() {
        VDARSDKController.getInstance().unregisterEventReceiver(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it returns the stored remote ID in the same way as
            // the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "--onBackPressed_remoteId: " + remoteId);
        // The default back behaviour runs only when no remote ID is stored; otherwise the screen
        // finishes with RESULT_OK and the ID.
        checkRemoteIdAndFinishIfNotEmpty(new Callback() {
            @Override
            public void call() {
                ARActivity.super.onBackPressed();
            }
        });
    }

    //These callbacks will be generated by any other methods within the SDK that requires some permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //Use SDK method to convert this callback into a PermissionGrantedEvent passed to the VDARSDKControllerEventReceiver.
        VDARSDKController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (VDARSDKController.getInstance() != null) {
            // Asks the SDK to drop what memory it can, after the platform's own handling.
            VDARSDKController.getInstance().releaseMemory();
        }
    }

    //SDKEventReceiver methods
    public void onTrackingStarted(int trackingMode, int cameraResolutionID) {
        //This callback is generated whenever the camera is initialized. You may thus configure the camera settings here.
    }

    public void onAnnotationsHidden() {
        //Nothing to do
    }

    public void onPresentAnnotations() {
        //Nothing to do
    }

    /**
     * Special codes are skipped. The first other code whose data parses to a URI shows the found
     * border, sets the URI string as the result and finishes the screen.
     */
    public void onCodesRecognized(ArrayList<VDARCode> codes) {

        Log.v(LOG_TAG, "Code recognized:");
        Log.v(LOG_TAG, "" + codes);
        //You may use the codes check methods here to check for some special codes (see VDARCode).

        for (VDARCode code : codes) {
            if (code.isSpecialCode()) {
                continue;
            }

            //Check the actual code value contained in the codes
            String codeIdentifier = code.getCodeData(); //return a String containing Data encoded in the code
            Uri uri = Uri.parse(codeIdentifier);
            if (uri == null) {
                continue;
            }

            setTargetFoundBorder(View.VISIBLE);
            setResult(RESULT_OK, new Intent().putExtra(KEY_QR_SCANNED, uri.toString()));
            finish();

        }
    }


    //Callback executed when an error of critical nature occurred.
    public void onFatalError(final String errorDescription) {
        // Rethrowing on the UI thread turns the SDK error into an uncaught exception that carries
        // the SDK's description as its message.
        runOnUiThread(new Runnable() {
            public void run() {
                throw new NullPointerException(errorDescription);
            }
        });
    }

    /**
     * Scales the SDK percentage by ten for the bar, so 45.5 becomes 455. At 100 or more the bar is
     * set to 1000 and hidden, but only once, because a value already at 1000 skips that branch.
     */
    public void onSyncProgress(VDARRemoteController vdarRemoteController, float overallProgress, boolean success, String errorDescription) {
        if (progressSync != null) {
            if (overallProgress < 100) {
                progressSync.setProgress((int) (overallProgress * 10));
                if (progressSync.getVisibility() != View.VISIBLE) {
                    progressSync.setVisibility(View.VISIBLE);
                    progressSync.bringToFront();
                }
            } else {
                if (progressSync.getProgress() < 1000) {
                    progressSync.setProgress(1000);
                    progressSync.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public void onEnterContext(VDARContext vdarContext) {
        Log.v(LOG_TAG, "Context " + vdarContext + " detected.");

        setTargetFoundBorder(View.VISIBLE);
        // The ID is stored but not returned here; the result is sent when the context is lost, on
        // back, or on the next resume.
        if (vdarContext != null) {
            remoteId = vdarContext.getRemoteID();
        }
    }

    public void onExitContext(VDARContext vdarContext) {
        Log.v(LOG_TAG, "Context " + vdarContext + " lost.");

        setTargetFoundBorder(View.INVISIBLE);
        // Losing a context finishes with the ID stored when it was entered; if that ID was empty,
        // the screen stays open.
        checkRemoteIdAndFinishIfNotEmpty(null);
    }

    @Override
    public void onRequireSynchronization(ArrayList<VDARPrior> arrayList) {
        Log.d(LOG_TAG, "onRequireSynchronization");
    }

    private void setTargetFoundBorder(final int visibility) {
        // Posted to the UI thread so the border can be changed from SDK callbacks on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetFoundBorder.setVisibility(visibility);
            }
        });
    }

    private void checkRemoteIdAndFinishIfNotEmpty(Callback callback) {
        if (!remoteId.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_REMOTE_ID, remoteId));
            finish();
        } else if (callback != null) {
            callback.call();
        }
    }
}
