package com.dorvario.client.callbacks;

import com.dorvario.client.interfaces.Response;

/**
 * Callback interface that is called when operation is finished. It's called with specified response object which is different depending on what API was called.
 */
public interface CallbackResponse<R extends Response> {

    /**
     * Called when error or success occurs.
     */
    void call(R response);
}
