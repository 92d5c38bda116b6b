package com.dorvario.client.interfaces

/*
 * Describes a request that can be sent to the server
 **/
interface UseCaseInterface {
    val requestName: String
    val url: String
    val loadingMessage: Int

    fun getNeedsAuthentication() : Boolean = true
    fun getShowOfflineMessage() : Boolean = false
    fun getLazySending() : Boolean = false
}
