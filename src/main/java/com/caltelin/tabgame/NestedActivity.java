package com.caltelin.tabgame;

import android.content.Intent;

import java.io.Serializable;

/**
 * Base for nested activity that return a result to the caller even if they share the same namespace
 * and the caller had no explicit intention to start the results activity type.
 *
 * @param <AO> type used for the results' outcome
 */
public abstract class NestedActivity<AO extends Serializable> extends AbstractServiceActivity {

    protected void finish(int resultCode, AO resultOutcome, Intent resultIntent) {
        if (resultIntent == null) resultIntent = new Intent();
        else resultIntent = new Intent(resultIntent);
        ActivityResultHandler<AO> activityResultHandler = getResultHandler();
        resultIntent.putExtra(ActivityResultHandler.INTENT_KEY, activityResultHandler);
        resultIntent.putExtra(ActivityResultHandler.INTENT_OUTCOME_KEY, resultOutcome);
        super.setResult(resultCode, resultIntent);
        super.finish();
    }

    protected void finish(int resultCode, AO resultOutcome) {
        finish(resultCode, resultOutcome, null);
    }

    @SuppressWarnings("unchecked")
    protected ActivityResultHandler<AO> getResultHandler() {
        return (ActivityResultHandler<AO>) getIntent().getSerializableExtra(ActivityResultHandler.INTENT_KEY);
    }

    public interface ActivityResultHandler<AO extends Serializable> extends Serializable {
        String INTENT_KEY = intentKeyValue();
        String INTENT_OUTCOME_KEY = ActivityResultHandler.class.getName() + ".outcome";

        private static String intentKeyValue() {
            return "com.caltelin.tabgame.NestedActivity$ActivityResultHandler";
        }

        void onActivityFinished(int resultCode, AO outcome);
    }
}
