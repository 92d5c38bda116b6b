/*
 * A callback response type whose payload is an ErrorResponse.
 */
package com.dorvario.client.callbacks;

import com.dorvario.client.responses.ErrorResponse;

public interface CallbackErrorResponse extends CallbackResponse<ErrorResponse> {
}
