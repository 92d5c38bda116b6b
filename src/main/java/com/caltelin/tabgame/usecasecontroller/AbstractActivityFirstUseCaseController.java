package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.activities.BrandableNestedActivity;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Use case that first starts an activity and goes on with the activity's result.
 * <p>
 * The started activity hands the result back through an {@link NestedActivity.ActivityResultHandler}
 * that is passed in the intent; {@link com.caltelin.tabgame.BaseActivity#onActivityResult} calls it.
 *
 * @param <C> base type of the started activity
 * @param <A> the started activity
 * @param <O> outcome of the started activity
 */
public abstract class AbstractActivityFirstUseCaseController<C extends Activity, A extends C, O extends Serializable>
        extends AbstractUseCaseController {

    private static final int REQUEST_CODE = 4711;

    // The handler travels in an intent and may be serialized on the way, so it holds only the
    // key of its controller, which waits here for the result.
    private static final Map<Integer, AbstractActivityFirstUseCaseController<?, ?, ?>> waitingControllers = new HashMap<>();
    private static int nextKey = 1;

    private int activityResultCode = Activity.RESULT_CANCELED;

    protected AbstractActivityFirstUseCaseController(Activity activity) {
        super(activity);
    }

    /**
     * @return the activity to start
     */
    protected abstract Class<A> getActivityClass();

    /**
     * Adds the extras the started activity needs; adds nothing by default.
     */
    protected void setActivityExtras(Intent intent) {
    }

    @Override
    protected void doWork() throws UseCaseControllerException {
        doUserInteraction();
    }

    /**
     * Starts the activity; the use case goes on when its result arrives.
     */
    protected void doUserInteraction() throws UseCaseControllerException {
        Intent intent = new Intent(getActivity(), getActivityClass());
        setActivityExtras(intent);
        ResultHandler handler = new ResultHandler(register(this));
        intent.putExtra(NestedActivity.ActivityResultHandler.INTENT_KEY, handler);
        intent.putExtra(BrandableNestedActivity.ActivityResultHandler.INTENT_KEY, handler);
        getActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Handles the outcome of the started activity; {@link #getActitityResultCode()} holds its result code.
     * Does nothing by default.
     */
    protected void processInteractionOutcome(O interactionOutcome) throws UseCaseControllerException, NoSDCardException {
    }

    /**
     * Called after {@link #processInteractionOutcome} when the activity finished with RESULT_OK.
     * Does nothing by default.
     */
    protected void postUserInteraction() throws UseCaseControllerException {
    }

    /**
     * @return the result code the started activity finished with
     */
    protected int getActitityResultCode() {
        return activityResultCode;
    }

    private void resumeAfterActivity(int resultCode, O outcome) {
        activityResultCode = resultCode;
        try {
            processInteractionOutcome(outcome);
            if (resultCode == Activity.RESULT_OK) {
                postUserInteraction();
            }
        } catch (UseCaseControllerException | NoSDCardException e) {
            Util.showErrorAlert(e, getActivity());
        }
    }

    private static synchronized int register(AbstractActivityFirstUseCaseController<?, ?, ?> controller) {
        int key = nextKey++;
        waitingControllers.put(key, controller);
        return key;
    }

    private static synchronized AbstractActivityFirstUseCaseController<?, ?, ?> unregister(int key) {
        return waitingControllers.remove(key);
    }

    /**
     * Passed to the started activity, which returns it together with its outcome.
     */
    private static class ResultHandler implements NestedActivity.ActivityResultHandler<Serializable>,
            BrandableNestedActivity.ActivityResultHandler<Serializable> {

        private static final long serialVersionUID = 1L;

        private final int key;

        ResultHandler(int key) {
            this.key = key;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onActivityFinished(int resultCode, Serializable outcome) {
            AbstractActivityFirstUseCaseController<?, ?, Serializable> controller =
                    (AbstractActivityFirstUseCaseController<?, ?, Serializable>) unregister(key);
            if (controller != null) {
                controller.resumeAfterActivity(resultCode, outcome);
            }
        }
    }
}
