/*
 * Holds request parameters in a HashMap tied to an activity, and setParameter returns the same
 * holder so calls can chain.
 */
package com.caltelin.tabgame.viewadapter

import android.app.Activity
import java.util.HashMap

open class ParamsHolder<A: Activity> (
    val activity: A
) : IParamsHolder {

    private val params: HashMap<String, String>

    constructor(
        activity: A,
        key: String,
        value: String
    ): this(activity) {
        // Runs after the init block, so the map already exists for this first entry.
        params[key] = value
    }

    init {
        params = HashMap()
    }

    override fun setParameter(key: String, value: String): ParamsHolder<A> {
        params[key] = value
        return this
    }

    override fun pullParams(): HashMap<String, String> {
        // Returns the holder's own map, so later setParameter calls show up in it.
        return this.params
    }
}
