/*
 * Runs a capture loop with the device's camera app. startCapture reserves a target file and a
 * MediaStore entry and launches the camera. onActivityResult copies the photo into the file, may
 * route it through Submit, then either finishes or starts the next capture. The steps share
 * currentFile, outputUri and results, which onSaveInstanceState saves and onCreate restores, so a
 * recreated activity can still take the pending result. The MediaStore entry is deleted after each
 * capture result, and finishWithResults hands back only the accepted photos.
 */
package com.dorvario.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvario.core.exceptions.ControllerException;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.dorvario.pixcore.model.ImageData;
import com.dorvario.pixcore.utils.UtilPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes photos with the device's camera app for {@link CameraHelper}.
 * <p>
 * With KEY_NEW_FILE one photo is stored in that file; with KEY_TARGET_FOLDER
 * photos are taken one after another into that folder until the user cancels
 * the camera. With KEY_SHOW_SUBMIT each photo is shown in {@link Submit} for
 * confirmation. The taken files are returned as ImageData list in
 * KEY_RESULT_MEDIA.
 */
public class OpenCamera extends DorvarioPixCoreActivity {

    private static final String LOG_TAG = OpenCamera.class.getSimpleName();

    public static final String KEY_NEW_FILE = "KEY_NEW_FILE";
    public static final String KEY_TARGET_FOLDER = "KEY_TARGET_FOLDER";
    public static final String KEY_SHOW_SUBMIT = "KEY_SHOW_SUBMIT";
    public static final String KEY_IMAGE_COUNT_OFFSET = "KEY_IMAGE_COUNT_OFFSET";
    public static final String KEY_RESULT_MEDIA = "KEY_RESULT_MEDIA";

    private static final String STATE_CURRENT_FILE = "STATE_CURRENT_FILE";
    private static final String STATE_OUTPUT_URI = "STATE_OUTPUT_URI";
    private static final String STATE_RESULTS = "STATE_RESULTS";

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_SUBMIT = 2;
    private static final int JPEG_QUALITY = 95;

    private String newFile;
    private String targetFolder;
    private boolean showSubmit;
    private int imageCountOffset;

    private File currentFile;
    private Uri outputUri;
    private ArrayList<ImageData> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras fall back to an empty bundle, so every key reads as its default: no
        // single file, no folder, no submit step and an offset of 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        newFile = extras.getString(KEY_NEW_FILE);
        targetFolder = extras.getString(KEY_TARGET_FOLDER);
        showSubmit = extras.getBoolean(KEY_SHOW_SUBMIT, false);
        imageCountOffset = extras.getInt(KEY_IMAGE_COUNT_OFFSET, 0);

        // When the activity is recreated while the camera app or Submit is in front, that step is
        // still running and its result arrives in onActivityResult, so only the state is restored
        // here; calling startCapture again would open a second camera.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CURRENT_FILE);
            currentFile = path != null ? new File(path) : null;
            outputUri = savedInstanceState.getParcelable(STATE_OUTPUT_URI);
            ArrayList<ImageData> saved = savedInstanceState.getParcelableArrayList(STATE_RESULTS);
            // A missing list keeps the empty list from the field initializer.
            if (saved != null) {
                results = saved;
            }
        } else {
            startCapture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFile != null) {
            outState.putString(STATE_CURRENT_FILE, currentFile.getAbsolutePath());
        }
        outState.putParcelable(STATE_OUTPUT_URI, outputUri);
        outState.putParcelableArrayList(STATE_RESULTS, results);
    }

    /**
     * An empty KEY_NEW_FILE counts as absent, so folder mode is used.
     */
    private boolean isSingleFile() {
        return newFile != null && !newFile.isEmpty();
    }

    private void startCapture() {
        // The file comes first because createOutputUri names the MediaStore entry after
        // currentFile.
        currentFile = createTargetFile();
        // If no file can be created, the activity ends with the photos accepted so far.
        if (currentFile == null) {
            finishWithResults();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        outputUri = createOutputUri();
        // Without an entry the camera app gets no EXTRA_OUTPUT, and storePhoto falls back to the
        // preview bitmap in the result.
        if (outputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "no camera app", e);
            // This removes the entry just inserted, so no unused MediaStore row is left behind
            // when there is no camera app.
            deleteOutputUri();
            finishWithResults();
        }
    }

    private File createTargetFile() {
        File file;
        if (isSingleFile()) {
            file = new File(newFile);
        } else {
            // Without a target folder the photos go to the app's private directory.
            String folder = targetFolder == null ? UtilStorage.getPrivateDir(this) : targetFolder;
            // With an offset of 3 and two photos accepted, the next file gets the suffix "_6".
            // Only accepted photos enter results, so a discarded photo's number is used again by
            // the retake.
            int number = imageCountOffset + results.size() + 1;
            file = new File(folder, UtilPhoto.getNewPhotoFileName("_" + number));
        }
        return UtilStorage.createNewFile(this, file) ? file : null;
    }

    /**
     * A MediaStore entry the camera app writes the full size photo into; it is
     * copied to the target file and removed again afterwards.
     */
    private Uri createOutputUri() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, currentFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert may return null, and startCapture then launches the camera without
            // EXTRA_OUTPUT.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "no MediaStore entry for the photo, using the camera's preview", e);
            return null;
        }
    }

    private void deleteOutputUri() {
        if (outputUri != null) {
            try {
                getContentResolver().delete(outputUri, null, null);
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "could not delete " + outputUri, e);
            }
            // outputUri is cleared even when the delete failed, so the entry is not copied from or
            // deleted a second time.
            outputUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE) {
            // storePhoto runs only on RESULT_OK. In folder mode, cancelling the camera is how the
            // user ends the loop.
            boolean stored = resultCode == Activity.RESULT_OK && storePhoto(data);
            // The entry is removed once the photo has been copied, or once the copy has been given
            // up.
            deleteOutputUri();
            if (!stored) {
                // This deletes the file reserved in createTargetFile, which holds no accepted
                // photo.
                UtilStorage.deleteFile(currentFile);
                finishWithResults();
            } else if (showSubmit) {
                Intent submit = new Intent(this, Submit.class);
                submit.putExtra(Submit.KEY_NEW_FILE, currentFile.getAbsolutePath());
                startActivityForResult(submit, REQUEST_SUBMIT);
            } else {
                photoAccepted();
            }
        } else if (requestCode == REQUEST_SUBMIT) {
            if (resultCode == Activity.RESULT_OK) {
                photoAccepted();
            } else {
                // the user discarded the photo: take it again
                UtilStorage.deleteFile(currentFile);
                // The discarded file has just been deleted, and the new capture gets the same
                // number because results did not grow.
                startCapture();
            }
        }
    }

    private void photoAccepted() {
        results.add(new ImageData(currentFile));
        // Single-file mode ends after the first accepted photo. Folder mode keeps capturing until
        // a capture fails or is cancelled.
        if (isSingleFile()) {
            finishWithResults();
        } else {
            startCapture();
        }
    }

    /**
     * Copies the photo into the target file: from the MediaStore entry, or the
     * preview bitmap the camera app returns when it could not write there.
     */
    private boolean storePhoto(Intent data) {
        // The full-size copy is tried first. A failed or empty copy falls through to the preview.
        if (outputUri != null && copyUriToFile(outputUri, currentFile)) {
            return true;
        }
        // The camera app's small preview travels in the result's extras under "data".
        Bitmap preview = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        if (preview == null) {
            return false;
        }
        try {
            UtilStorage.saveImageInFile(currentFile, preview, JPEG_QUALITY, Bitmap.CompressFormat.JPEG);
            // Success is judged by whether the file exists afterwards, not by the save call alone.
            return UtilStorage.checkIfFileExistsAndIsNotDir(currentFile);
        } catch (ControllerException e) {
            Log.e(LOG_TAG, "", e);
            return false;
        }
    }

    private boolean copyUriToFile(Uri uri, File file) {
        long copied = 0;
        // try-with-resources closes both streams. FileOutputStream truncates the file, so the copy
        // always starts from an empty file.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream from the resolver counts as a failed copy.
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                copied += read;
            }
        } catch (IOException | RuntimeException e) {
            Log.w(LOG_TAG, "could not copy " + uri, e);
            return false;
        }
        // A copy of zero bytes counts as a failure, so an entry the camera app left empty falls
        // back to the preview.
        return copied > 0;
    }

    private void finishWithResults() {
        // With no accepted photo the caller gets RESULT_CANCELED and no data, even if the camera
        // ran.
        if (results.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(KEY_RESULT_MEDIA, results);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }
}
