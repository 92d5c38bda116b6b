/*
 * Contract for a chainable store of string request parameters.
 */
package com.caltelin.tabgame.viewadapter

import java.util.HashMap

interface IParamsHolder {
    fun setParameter(key: String, value: String): IParamsHolder
    fun pullParams(): HashMap<String, String>
}
