package com.caltelin.tabgame.activities;

import android.content.Intent;

import java.io.Serializable;

/**
 * Special kind of base activity for nested activities.<br>
 * This superclass provides an option to give the activity really complex or technical outcomes.<br>
 * First of all, when calling the activity in this manner, an {@link ActivityResultHandler} must be passed.<br>
 *
 * @param <AO> Type of the outcome this activity calculates
 * @see BrandableActivity
 */
public abstract class BrandableNestedActivity<AO extends Serializable> extends BrandableActivity {

    /**
     * Finishes this activity.<br>
     * Normal {@link android.app.Activity#setResult(int)} does not accept information contents (only {@link android.os.Parcelable}),
     * so we use a trick here: the outcome of the activity is given to a {@link ActivityResultHandler}.<br>
     * The caller sends this handler along when opening this activity.<br>
     * The handler is taken from the intent parameters and put into the result together with the outcome.<br>
     *
     * @param resultCode (can also be a custom value like RESULT_CANCELLED)
     * @param output The outcome of this activity. Can be whatever the return type of the called activity is.
     * @param data New data like {@link android.content.Intent#Intent(Intent)}. This data will shadow the original data and
     * given to the calling activity. Can be null if the calling activity needs no new data.
     */
    protected void finish(int resultCode, AO output, Intent data) {
        Intent intent = data != null ? new Intent(data) : new Intent();
        ActivityResultHandler<AO> resultHandler = getResultHandler();
        intent.putExtra(ActivityResultHandler.INTENT_KEY, resultHandler);
        intent.putExtra(ActivityResultHandler.INTENT_OUTCOME_KEY, output);
        super.setResult(resultCode, intent);
        super.finish();
    }

    /**
     * Same as {@link #finish(int, Serializable, Intent)}, but without intent data/extras.
     */
    protected void finish(int resultCode, AO output) {
        finish(resultCode, output, null);
    }

    @SuppressWarnings("unchecked")
    protected ActivityResultHandler<AO> getResultHandler() {
        return (ActivityResultHandler<AO>) getIntent().getSerializableExtra(ActivityResultHandler.INTENT_KEY);
    }

    /**
     * Used with {@link BrandableNestedActivity#finish(int, Serializable)} to inform the calling activity about this activity's result.<br>
     * It is up to the called activity what kind of data is given here.
     */
    public interface ActivityResultHandler<AO extends Serializable> extends Serializable {
        /**
         * Called with the outcome of the target activity after it called {@link BrandableNestedActivity#finish(int, Serializable)}.
         * Unlike with result codes, this can be an arbitrary java object (must be serializable).
         */
        void onActivityFinished(int resultCode, AO outcome);

        /**
         * Key in an {@link Intent} to invoke a {@link ActivityResultHandler}.
         */
        String INTENT_KEY = ActivityResultHandler.class.getName();

        /**
         * Key in an {@link Intent} to send the outcome of the called activity to the caller.
         */
        String INTENT_OUTCOME_KEY = INTENT_KEY + ".outcome";
    }
}
