package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.ScanQRCode;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;

/**
 * Scans a QR code ({@link ScanQRCode}), reads a payload from it and hands the payload to a successor.
 *
 * @param <T> payload read from the QR code
 */
public abstract class AbstractQRCodeController<T>
        extends AbstractActivityFirstUseCaseController<NestedActivity<ScanQRCodeOutcome>, ScanQRCode, ScanQRCodeOutcome> {

    private T payload;

    protected AbstractQRCodeController(Activity activity) {
        super(activity);
    }

    @Override
    protected Class<ScanQRCode> getActivityClass() {
        return ScanQRCode.class;
    }

    /**
     * @return the payload of the scanned code, null if there is nothing to do
     */
    protected abstract T parseQRCode(ScanQRCodeOutcome scanOutcome) throws InvalidQRCodeException;

    protected abstract void executeSuccessorController(T payload) throws UseCaseControllerException;

    @Override
    protected void processInteractionOutcome(ScanQRCodeOutcome interactionOutcome) {
        payload = null;
        if (getActitityResultCode() != Activity.RESULT_OK || interactionOutcome == null) {
            return;
        }
        try {
            payload = parseQRCode(interactionOutcome);
        } catch (InvalidQRCodeException e) {
            Util.showErrorAlert(e, getActivity());
        }
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        if (payload != null) {
            executeSuccessorController(payload);
        }
    }

    /**
     * @return the waypoint id of a task QR code ("wp_&lt;id&gt;" or "qr_&lt;id&gt;")
     * @throws InvalidQRCodeException if the code holds no waypoint id
     */
    protected int readWaypointIdFromQRCode(Activity activity, ScanQRCodeOutcome scanOutcome) throws InvalidQRCodeException {
        String content = scanOutcome == null ? null : scanOutcome.getContent(activity);
        if (content == null) {
            throw new InvalidQRCodeException("The QR code is empty");
        }
        return EventsUtil.Companion.readWaypointIdFromQRCode(content);
    }
}
