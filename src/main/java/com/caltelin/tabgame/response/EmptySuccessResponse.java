/*
 * Success response that carries nothing beyond what the base response reads.
 */
package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

public class EmptySuccessResponse extends SuccessResponse {

    /**
     * Constructor
     */
    public EmptySuccessResponse(JsonObject jObject) {
        super(jObject);
    }
}
