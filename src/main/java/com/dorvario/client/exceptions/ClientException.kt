/*
 * Open base for client errors, passing the message and an optional cause (null by default) to
 * DorvarioException.
 */
package com.dorvario.client.exceptions

import com.dorvario.core.exceptions.DorvarioException

open class ClientException(message: String, throwable: Throwable? = null)
    : DorvarioException(message, throwable)
