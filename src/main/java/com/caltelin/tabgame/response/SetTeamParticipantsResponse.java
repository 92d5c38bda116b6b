/*
 * Success response for setting team participants; only the base class reads the payload.
 */
package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

public class SetTeamParticipantsResponse extends SuccessResponse {

    private static final String LOG_TAG = SetTeamParticipantsResponse.class.getSimpleName();

    /**
     * Constructor
     */
    public SetTeamParticipantsResponse(JsonObject jObject) {
        super(jObject);
    }
}
