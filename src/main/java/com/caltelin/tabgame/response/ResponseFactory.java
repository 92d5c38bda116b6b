package com.caltelin.tabgame.response;

import com.dorvario.client.interfaces.Response;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.exceptions.ResponseException;

/**
 * Factory for extractng response objects depending from the preset response type.
 */
public interface ResponseFactory<R extends Response> {

    R createResponse(JsonObject jObject) throws ResponseException;
}
