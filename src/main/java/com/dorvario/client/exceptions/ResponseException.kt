/*
 * A ClientException subtype whose cause defaults to null when left out.
 */
package com.dorvario.client.exceptions

class ResponseException(message: String, throwable: Throwable? = null) : ClientException(message, throwable)
