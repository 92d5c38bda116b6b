/*
 * Success response for setting a team name; it adds nothing to the base parsing.
 */
package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

public class SetTeamNameResponse extends SuccessResponse {

    private static final String LOG_TAG = SetTeamNameResponse.class.getSimpleName();

    public SetTeamNameResponse(JsonObject jObject) {
        super(jObject);
    }
}
