package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.location.Location;

import com.dorvario.client.interfaces.Response;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.io.File;

/**
 * Uploads a file. With a file set, the request goes to RequestClient's offline queue, which sends it
 * as multipart form data (the parameters plus the file).
 *
 * @param <R> response of the upload
 */
public abstract class AbstractUploadFileController<R extends Response> extends AbstractServerRequestController<R> {

    protected AbstractUploadFileController(Activity activity, File file) {
        super(activity);
        setFile(file);
    }

    /**
     * @return the position where the file was taken (lat, lng, alt), null if it is unknown
     */
    @Override
    protected IParamsHolder getParamHolder() {
        Location location = getCurrentLocation();
        if (location == null) {
            return null;
        }
        return new ParamsHolder<>(getActivity())
                .setParameter("lat", String.valueOf(location.getLatitude()))
                .setParameter("lng", String.valueOf(location.getLongitude()))
                .setParameter("alt", String.valueOf(location.getAltitude()));
    }
}
