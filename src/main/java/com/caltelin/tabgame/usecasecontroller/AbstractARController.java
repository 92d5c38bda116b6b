package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.content.Intent;

import com.dorvario.ixtanix.ARActivity;
import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanAR;
import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.exceptions.InvalidARException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;

/**
 * Scans an AR target ({@link ScanAR}), reads a payload from the recognized target and hands the
 * payload to a successor.
 *
 * @param <T> payload read from the scan
 */
public abstract class AbstractARController<T>
        extends AbstractActivityFirstUseCaseController<NestedActivity<ScanAROutcome>, ScanAR, ScanAROutcome> {

    /** Message shown when the scanned target does not fit. */
    protected int errorMsgResource = R.string.ar_waypoint_not_found;

    private ArrayList<String> allowedElements;
    private T payload;

    protected AbstractARController(Activity activity) {
        super(activity);
    }

    /**
     * @param allowedElements remote ids of the AR targets the scanner is to recognize
     */
    protected AbstractARController(Activity activity, ArrayList<String> allowedElements) {
        super(activity);
        this.allowedElements = allowedElements;
    }

    protected void setAllowedElements(ArrayList<String> allowedElements) {
        this.allowedElements = allowedElements;
    }

    @Override
    protected Class<ScanAR> getActivityClass() {
        return ScanAR.class;
    }

    @Override
    protected void setActivityExtras(Intent intent) {
        if (allowedElements != null) {
            intent.putStringArrayListExtra(ARActivity.PARAM_ALLOWED_IDs, allowedElements);
        }
    }

    /**
     * @return the payload of the scan, null if the scanned target does not fit
     */
    protected abstract T parseAROutcome(ScanAROutcome scanOutcome) throws InvalidARException;

    protected abstract void executeSuccessorController(T payload) throws UseCaseControllerException;

    @Override
    protected void processInteractionOutcome(ScanAROutcome interactionOutcome) {
        payload = null;
        if (getActitityResultCode() != Activity.RESULT_OK || interactionOutcome == null) {
            return;
        }
        try {
            payload = parseAROutcome(interactionOutcome);
            if (payload == null) {
                Util.showAlertOkay(getActivity(), getActivity().getString(errorMsgResource), "");
            }
        } catch (InvalidARException e) {
            Util.showErrorAlert(getActivity().getString(errorMsgResource), e, getActivity());
        }
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        if (payload != null) {
            executeSuccessorController(payload);
        }
    }
}
