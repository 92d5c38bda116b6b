/*
 * A ClientException subtype whose cause must be given explicitly, though it may be null.
 */
package com.dorvario.client.exceptions

class OfflineException(message: String, throwable: Throwable?) : ClientException(message, throwable)
