/*
 * Drives a camera2 device that feeds both an on-screen SurfaceTexture and a YUV ImageReader whose
 * frames go to the SDK's image receiver. The constructor picks a non-front camera and registers
 * this object with the controller. It also sets the preferred preview height. startImageStream and
 * cameraTextureAvailable both have to happen before the camera opens, in either order; a
 * background HandlerThread then runs the open, session and frame callbacks. A one-permit semaphore
 * passes from openCamera to the device and session callbacks, so closeCamera waits for any open
 * still in progress. Zoom and frame rate are stored in fields and reapplied to each new request
 * builder.
 */
package com.ixtanix.android.vdarsdk.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ixtanix.android.vdarsdk.VDARFrame;
import com.ixtanix.android.vdarsdk.VDARImageReceiver;
import com.ixtanix.android.vdarsdk.VDARSDKController;
import com.ixtanix.android.vdarsdk.jni.VDARCamera;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class Android5Camera implements HardwareCamera {

    private static final String TAG = "Android5Camera";

    private static final int mImageFormat = ImageFormat.YUV_420_888;
    private String                                       mCameraId                    = null;
    /**
     * Held in quarter turns rather than degrees, e.g. a reported 270 is stored as 3.
     */
    private int                                          mSensorOrientation           = 0;
    private Size                                         mPreviewSize;
    private Size                                         mImageForRecoSize;
    private Range<Integer>                               mFrameRate;
    /**
     * One permit: openCamera takes it, and the device or session callbacks give it back once
     * opening has finished or failed; closeCamera takes it so teardown never overlaps an open.
     */
    private Semaphore                                    mCameraOpenCloseLock         = new Semaphore(1);
    private CameraCaptureSession                         mCaptureSession;
    private CameraDevice                                 mCameraDevice;
    private ImageReader                                  mImageReader;
    /**
     * One frame object, sized to the recognition size, is overwritten by every incoming image;
     * setUpCameraOutputs recreates it on each open.
     */
    private VDARFrame internalFrame;

    private static final int REQUEST_CAMERA_PERMISSION = 200;
    /**
     * onOpened leaves the permit held because createCameraPreviewSession releases it on each of
     * its exits; disconnect and error release it here because no session will be built.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            cameraDevice.close();
            mCameraDevice = null;
            mCameraOpenCloseLock.release();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraDevice.close();

            mCameraDevice = null;
            mCameraOpenCloseLock.release();
        }
    };

    private CameraCharacteristics                        mCameraCharacteristics;

    /**
     * Builder used to configure the camera
     */
    private CaptureRequest.Builder                       mPreviewRequestBuilder       = null;


    /**
     * The SDK Controller
     */
    private VDARImageReceiver receiver = null;


    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread mBackgroundThread;

    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler mBackgroundHandler;

    /**
     * State of the camera.
     */
    private boolean   mRunning         = false;

    /**
     * The current camera zoom factor
     */
    private float     zoomFactor       = 0;
    /**
     * Kept even before a request builder exists so createCameraPreviewSession can apply it to each
     * new session.
     */
    private float     desiredFramerate = 30;

    /**
     * Captured once from the first builder that gets zoomed and kept across sessions, so every
     * zoom level is computed from the same unzoomed region.
     */
    private Rect      mInitialScalerCropRegion = null;
    private SurfaceTexture surfaceTexture;
    /**
     * Field initializers, including the context read from the controller, run before this body, so
     * getCamera can use the context. detectOptimalPreview must set the preview height before
     * openCamera reads it through setUpCameraOutputs.
     */
    public Android5Camera() throws IOException {

        getCamera();
        VDARSDKController.getInstance().setImageSender(this);

        detectOptimalPreview();
    }

    /**
     * Runs from onOpened on the background handler. It needs mImageReader, which
     * setUpCameraOutputs creates in openCamera before the device is opened.
     */
    private void createCameraPreviewSession() {

        SurfaceTexture texture = surfaceTexture;
        // Without a texture there is nothing to display, so the permit is returned and no session
        // is built; the device itself stays open.
        if (texture == null) {
            mCameraOpenCloseLock.release();
            return;
        }

        try {
            // The preview buffer uses the preview size, which can be larger than the ImageReader's
            // recognition size (e.g. 1280x960 preview with 640x480 reco).
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            final Surface surface = new Surface(surfaceTexture);

            // A fresh builder is made per session, which is why zoom and frame rate have to be
            // reapplied just below.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            // Reapply the parameters
            if (zoomFactor!=0)
                applyZoom();

            // The builder now exists, so this call actually sets the auto-exposure target range
            // instead of only storing the value.
            setFrameRate(desiredFramerate);

            // Both surfaces are request targets, so each repeating capture feeds the display and
            // the recognition reader; they must match the session outputs passed to
            // createCaptureSession.
            mPreviewRequestBuilder.addTarget(surface);
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());

            final CameraCaptureSession.StateCallback _callback =
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The camera is already closed
                            if (mCameraDevice == null) {
                                return;
                            }

                            // When the session is ready, we start displaying the preview.
                            mCaptureSession = session;
                            try {

                                // Auto focus should be continuous for camera preview.
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);


                                // Finally, we start displaying the camera preview.
                                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                                        null, mBackgroundHandler);

                            }catch(CameraAccessException e) {
                                // We need to deal with non-existing camera. Otherwise this will crash
                                VDARSDKController.log(Log.ERROR, TAG, "CameraAccessException");
                            } catch (IllegalStateException e) {
                                VDARSDKController.log(Log.ERROR, TAG, "onConfigured - IllegalStateException " + e.getMessage());
                            }

                            // Released whether or not the repeating request started, so a later
                            // close never blocks on a failed start.
                            mCameraOpenCloseLock.release();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                            VDARSDKController.log(Log.ERROR, TAG, "onConfigureFailed");
                            mCameraOpenCloseLock.release();
                        }
                    };


            // Here, we create a CameraCaptureSession for camera preview.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                   _callback, null);

        } catch (Exception e) {
            Log.e("Android5Camera", "Error creating camera preview", e);
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Used for system services and permission checks; requesting permission casts it to Activity.
     */
    private Context context = VDARSDKController.getAndroidActivity();
    /**
     * Re-creates the outputs (reader, frame) on every call, then opens the device asynchronously;
     * the result arrives in mStateCallback on the background handler.
     */
    private void openCamera() {

        if (mCameraId==null) {
            // getCamera not yet called, doing nothing.
            return;
        }

        setUpCameraOutputs();

        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager==null) {
            return;
        }

        try {
            // Waits up to 2.5 s for a previous open or close to finish; on timeout the camera is
            // not opened though mRunning stays true.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Time out waiting to lock camera opening.");
                return;
            }

            // Check for permission
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

                // We need to request Permission
                ActivityCompat.requestPermissions((Activity) context,new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE} , REQUEST_CAMERA_PERMISSION);
                // The permission request is asynchronous, so the permit is returned and the camera
                // is not opened on this call.
                mCameraOpenCloseLock.release();
                return;
            }

            // The permit stays held here; mStateCallback or the session callbacks release it.
            cameraManager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (InterruptedException e) {
            // Interrupted before the permit was obtained, so there is nothing to release.
            VDARSDKController.log(Log.ERROR, TAG, "openCamera - Interrupted while trying to lock camera opening: " + e.getMessage());
        } catch (Exception e) {
            VDARSDKController.log(Log.ERROR, TAG, "openCamera: " + e.getMessage());
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Blocks until any pending open or session configuration has released the permit, then closes
     * session, device and reader in that order.
     */
    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {
        // Creates the thread only once, so repeated starts reuse the same looper and handler.
        if (mBackgroundThread==null) {
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {

        if (mBackgroundThread!=null) {
            // quitSafely lets already queued callbacks run, and join waits for them before the
            // handler is dropped.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private final static int BEST_RECO_WIDTH = 640;
    private final static int BEST_RECO_HEIGHT = 480;
    /**
     * Static, so the 960 chosen by detectOptimalPreview applies to every instance created
     * afterwards.
     */
    private static int BEST_PREVIEW_HEIGHT = 480;

    /**
     * Selects the preferred recognition image size  and the preferred preview image size.
     * @return false if no size could be selected, null if no sizes are given
     */
    private Boolean getOptimalCameraSizes(Size[] sizes) {
        Size bestRecoSize = null, bestPreviewSize = null;

        if (sizes==null)
            return null;

        double smallestRecoMetric = Double.MAX_VALUE;
        double smallestPreviewMetric = Double.MAX_VALUE;


        for (Size size : sizes) {
            // Filter sizes to keep only 4/3 ratio
            double aspectRatio = (double) size.getWidth()/(double) size.getHeight();
            // The tolerance is absolute on width/height: 800x600 (1.333) passes, 720x480 (1.5) is
            // rejected.
            if (Math.abs((double) 4/3 - aspectRatio)>0.05) {
                continue;
            }

            double newMetric = Math.abs(size.getHeight()-BEST_RECO_HEIGHT);
            if (newMetric<smallestRecoMetric) {
                bestRecoSize = size;
                smallestRecoMetric = newMetric;
            }

            newMetric = Math.abs(size.getHeight()-BEST_PREVIEW_HEIGHT);
            if (newMetric<smallestPreviewMetric) {
                bestPreviewSize = size;
                smallestPreviewMetric = newMetric;
            }

        }

        // No 4:3 size at all: the height closest to 480 is taken for recognition and the same size
        // is also used for preview.
        if (bestRecoSize==null) {
            // Did not get any answer. Let's take any size available.
            double smallestHeight = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.getHeight()-BEST_RECO_HEIGHT)<smallestHeight) {
                    smallestHeight = Math.abs(size.getHeight()-BEST_RECO_HEIGHT);
                    bestRecoSize = size;
                }
            }

            mImageForRecoSize = bestRecoSize;
            mPreviewSize = mImageForRecoSize;

        } else {
            mImageForRecoSize = bestRecoSize;
            mPreviewSize = bestPreviewSize;
        }

        return bestRecoSize!=null;
    }

    /**
     * Chooses the best device camera.
     */
    private void getCamera() {

        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager==null)
        {
            Log.e(TAG, "CameraManager is null");
            return;
        }

        try {

            long highestResolution = 0; // We select the highest resolution available

            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                // We do not support front cameras
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing ==  CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                // At least the first camera has to be set
                if (mCameraId==null || mCameraCharacteristics==null) {
                    // Guarantees a selection even if this camera has no usable stream map and is
                    // skipped below.
                    selectCamera(cameraId,characteristics);
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null)
                    continue;

                if (map.getOutputSizes(SurfaceTexture.class)==null)
                    continue;

                // Checking that we are selecting the device's camera with the highest resolution.
                long resolutionMetric = getHighestResolution(map.getOutputSizes(SurfaceTexture.class));
                // Strict comparison keeps the earlier camera when two have the same top
                // resolution.
                if (resolutionMetric>highestResolution) {
                    highestResolution = resolutionMetric;


                    selectCamera(cameraId,characteristics);

                }
            }
        } catch (Exception e) {
            Log.e("Android5Camera", "Error choosing the camera", e);
        }

    }

    private void selectCamera(String cameraId, CameraCharacteristics cameraCharacteristics) {
        mCameraId = cameraId;
        mCameraCharacteristics = cameraCharacteristics;

        Integer sensor_orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensor_orientation!=null) {
            mSensorOrientation = sensor_orientation /90;
        }
    }

    /**
     * Returns the pixel count (width x height) of the largest size, e.g. 4000x3000 gives 12000000;
     * 0 for an empty array.
     */
    private long getHighestResolution(Size[] mOutputSizes) {
        long highestResolution = 0;
        for(Size size : mOutputSizes)
        {
            long metric = (long)(size.getHeight() * size.getWidth());
            if (metric > highestResolution)
                highestResolution = metric;
        }
        return highestResolution;
    }

    /**
     * Example: a 4000x3000 active array with max digital zoom 4 gives 1000x750; with an initial
     * crop of 4000x3000 and zoomFactor 100, deltas are 1500 and 1125 and the crop is 1000x750
     * (4x); at 50 it is 2500x1875. Level 0 leaves the initial crop unchanged.
     */
    private void applyZoom() {

        if (mPreviewRequestBuilder == null)
            return;

        // First, computing the crop region
        if (mInitialScalerCropRegion==null)
            mInitialScalerCropRegion = mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);

        if (mInitialScalerCropRegion==null)
            mInitialScalerCropRegion = new Rect(0,0,0,0);

        final Rect sensorArraySize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        float maxZoom = 1;
        try {
            // If the key is absent, unboxing throws and maxZoom stays 1, which makes the offsets
            // zero when the initial crop matches the array size.
            maxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);


        } catch (NullPointerException e) {
        }
        final int centerX = (int)Math.floor(sensorArraySize.width() / maxZoom);
        final int centerY = (int)Math.floor(sensorArraySize.height() / maxZoom);


        sensorArraySize.set(0,0,mInitialScalerCropRegion.width(),mInitialScalerCropRegion.height());
        final int deltaX = (int) Math.floor(0.005*zoomFactor*(sensorArraySize.width()-centerX));
        final int deltaY = (int) Math.floor(0.005*zoomFactor*(sensorArraySize.height()-centerY));

        Rect crop = new Rect(deltaX, deltaY, sensorArraySize.width() - deltaX, sensorArraySize.height() - deltaY);


        mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, crop);

    }

    /**
     * Sizes the outputs for the selected camera: the ImageReader and the reused frame use the
     * recognition size, and the native camera is told that size height first, then width.
     */
    private void setUpCameraOutputs() {

        final StreamConfigurationMap map = mCameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (!getOptimalCameraSizes(map.getOutputSizes(SurfaceTexture.class))) {
            VDARSDKController.log(Log.ERROR, TAG, "The camera do not support any preview.");
            return;
        }


        // The real width and height are passed to the native camera
        VDARSDKController.log(Log.VERBOSE, TAG,
                "Configuring the device camera with a frame size of " + mPreviewSize.getWidth() + "x" + mPreviewSize.getHeight());


        // Two buffers let acquireLatestImage hold one image while the next is being filled.
        mImageReader = ImageReader.newInstance(mImageForRecoSize.getWidth(), mImageForRecoSize.getHeight(),
                mImageFormat, 2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);


        internalFrame = new VDARFrame(mImageForRecoSize.getWidth(), mImageForRecoSize.getHeight(),0, VDARFrame.VDARFrameFormat.DirectFormat,false);

        VDARCamera.get().setCameraDeviceFrameSize(mImageForRecoSize.getHeight(), mImageForRecoSize.getWidth());
    }








    // Minimum screen side above which a higher preview resolution is used
    private final static int SCREEN_RESOLUTION_PREVIEW_THRESHOLD = 1000;

    /**
     * Runs on the background handler. The timestamp is wall-clock seconds, e.g. 1500 ms becomes
     * 1.5.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
		public void onImageAvailable(ImageReader reader) {

            double timestamp = ((double) System.currentTimeMillis())/1000.0;

            Image image;
            try {
                // acquireLatestImage drops older queued images and returns the newest, or null if
                // none is ready.
                image = reader.acquireLatestImage();
            } catch (Exception e) {
                VDARSDKController.log(Log.ERROR,TAG,"onImageAvailable - error acquiring image: " + e.getMessage());
                return;
            }

            if (image == null) {
                VDARSDKController.log(Log.ERROR,TAG,"onImageAvailable: image cannot be null");
                return;
            }

            try {
                // Frames are dropped silently until a receiver is set.
                if (receiver!=null && internalFrame!=null) {

                    // The image is copied into the shared frame and handed over synchronously,
                    // before the image is closed; the next image overwrites the same frame.
                    internalFrame.setStandardBufferFromImage(image);
                    receiver.processNewImageFrame(internalFrame, timestamp);
                }
            } catch (IllegalStateException e) {
                VDARSDKController.log(Log.ERROR,TAG,"onImageAvailable: IllegalStateException " + e.getMessage());
            } catch (NullPointerException e) {
                VDARSDKController.log(Log.ERROR,TAG,"onImageAvailable: image cannot be null");
            } finally {

                try {
                    // Closing in finally hands the buffer back to the reader; with only two
                    // buffers, a leaked image would soon stall the stream.
                    image.close();
                } catch (Exception e) {
                    VDARSDKController.log(Log.WARN,TAG,"onImageAvailable: error closing image");
                }
            }
        }
    };

    @Override
    public CameraDevice getAndroidCamera() {
        return mCameraDevice;
    }

    /**
     * Tablets get 960; otherwise 960 only when the shorter screen side exceeds 1000 pixels. For
     * example, 1080x2340 gives 960, while 720x1280 keeps the current value.
     */
    private void detectOptimalPreview() {

        if (VDARSDKController.getInstance().isTablet())
        {
            BEST_PREVIEW_HEIGHT = 960;
            return;
        }


        // Here, we have to detect if we have a tablet.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager==null){
            return;
        }
        Display display = windowManager.getDefaultDisplay();

        // We now need to find out the lesser resolution.
        Point size = new Point();
        display.getSize(size);

        int minResolution = Math.min(size.x,size.y );
        if (minResolution > SCREEN_RESOLUTION_PREVIEW_THRESHOLD)
            // We choose a higher resolution
            BEST_PREVIEW_HEIGHT = 960;

    }

    @Override
    public void destroyDeviceCamera() {

        VDARSDKController.log(Log.VERBOSE, TAG,"destroyDeviceCamera");

        stopImageStream();
    }

    private boolean isCameraRunning() {
        return mRunning;
    }

    @Override
    public void startImageStream()
    {
        VDARSDKController.log(Log.VERBOSE, TAG,"startImageStream");

        if (isCameraRunning())
            return;

	
        mRunning = true;

        if (surfaceTexture!=null) {
            startBackgroundThread();
            openCamera();
        }
    }

    @Override
    public void stopImageStream()
    {
        VDARSDKController.log(Log.VERBOSE, TAG,"stopImageStream");

        if (!isCameraRunning())
            return;

        mRunning = false;

        closeCamera();
        // Runs after closeCamera so callbacks already queued by the closing device can still run
        // on the thread.
        stopBackgroundThread();
    }

    @Override
    public void setFrameRate(float fps) {

        desiredFramerate = fps;

        if (mPreviewRequestBuilder==null)
            return;

        Range<Integer> frameRateRanges[] = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        mFrameRate = frameRateRanges[frameRateRanges.length-1];


        // Looking for one that includes to desired frame rate and as least variation as possible.
        // Variation as give bad auto-exposure
        for (Range<Integer> range : frameRateRanges) {
            if (range.getUpper() < desiredFramerate || range.getLower()>desiredFramerate)
                continue;

            // The current pick does not contain the desired rate, so any range that does is
            // preferred regardless of spread.
            if (mFrameRate.getUpper()<desiredFramerate || mFrameRate.getLower()>desiredFramerate) {
                mFrameRate = range;
                continue;
            }



            int newVariation = range.getUpper()-range.getLower();
            int oldVariation = mFrameRate.getUpper() - mFrameRate.getLower();

            // If we can in some way improve the situation.
            if (newVariation<oldVariation) {
                mFrameRate = range;
            }
        }

        // Only the builder changes; a running session picks this up at its next
        // setRepeatingRequest, such as in setZoomFactor or the next session.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFrameRate);



    }

    @Override
    public void autofocus() {

    }

    @Override
    public void cameraTextureAvailable(SurfaceTexture surface) {

        if (mCameraDevice!=null) {
            VDARSDKController.log(Log.ERROR, TAG, "Surface texture coming but camera still connected!");
            closeCamera();
        }

        if (surfaceTexture!=null) {
            VDARSDKController.log(Log.ERROR, TAG, "Surface texture still set but a new one is coming!");
            surfaceTexture.release();
            surfaceTexture = null;
        }

        surfaceTexture = surface;

        if (isCameraRunning()) {
            startBackgroundThread();
            openCamera();
        }
    }

    @Override
    public void cameraTextureDestroyed(SurfaceTexture surfaceTexture) {
        VDARSDKController.log(Log.ERROR, TAG, "cameraTextureDestroyed");
        // A callback for a texture that has already been replaced is ignored, so it cannot release
        // the current one.
        if (this.surfaceTexture!=null && this.surfaceTexture!=surfaceTexture) {
            VDARSDKController.log(Log.VERBOSE, TAG, "\"Surface texture gone but it is not the one currently set. Ignoring this call.\"");
            return;
        }

        if (this.surfaceTexture!=null) {
            this.surfaceTexture.release();
        }

        this.surfaceTexture = null;
    }

    @Override
    public void setSDKController(VDARImageReceiver receiver) {
        synchronized (this) {
            this.receiver = receiver;
        }
    }


    @Override
    public String generateCameraReport() {
        return "";
    }

    @Override
    public void setZoomFactor(float level) {
        if (level < 0 || level >100)
            return;

        zoomFactor = level;
        applyZoom();
        if (mCaptureSession != null && mPreviewRequestBuilder != null) {
            try {
                // The repeating request is resubmitted so the new crop takes effect on the live
                // preview.
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                VDARSDKController.log(Log.ERROR, TAG, "setZoomFactor: " + e.getMessage());
            }
        }

    }

    @Override
    public int getSensorOrientation() {
        return mSensorOrientation;
    }

    public void stopAutofocus() {

    }
}
