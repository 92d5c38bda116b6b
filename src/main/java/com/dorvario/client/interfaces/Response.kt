package com.dorvario.client.interfaces

/**
 * Response - Interface
 * Use instance of this to identify Dorvario Responses
 **/
interface Response {
}
