/*
 * Signals an authentication failure as a ClientException; the cause must be passed but may be
 * null.
 */
package com.dorvario.client.exceptions

class AuthFailedException(message : String, throwable: Throwable?)
    : ClientException(message, throwable)
