package com.dorvario.client.callbacks;

import com.dorvario.client.interfaces.Response;
import com.dorvario.core.callbacks.CallbackAny;

/**
 * Callback interface that is called when operation is finished. It's called with specified response object which is different depending on what API was called.
 */
public interface CallbackResponse<R extends Response> extends CallbackAny<R> {

    /**
     * Called when error or success occurs.
     */
    void call(R response);
}
