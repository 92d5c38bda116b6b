package com.dorvario.client.interfaces

/*
 * Describes a request that can be sent to the server
 **/
interface UseCaseInterface {
    val requestName: String
    val url: String
    val loadingMessage: Int

    val needsAuthentication: Boolean get() = true
    val showOfflineMessage: Boolean get() = false
    val lazySending: Boolean get() = false
}
