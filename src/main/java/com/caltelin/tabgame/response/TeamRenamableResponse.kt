/*
 * Holds a rename permission read from "may_change_name" in the data element. Setting the
 * permission also writes the new value back into that JSON object, so the field and the JSON stay
 * in sync.
 */
package com.caltelin.tabgame.response

import com.google.gson.JsonObject

abstract class TeamRenamableResponse internal constructor(jsonObject: JsonObject) :
    SuccessResponse(jsonObject) {
    private var may_change_name: Boolean = getBoolean(dataElement, "may_change_name")

    var mayChangeName: Boolean
        get() = may_change_name
        set(mayChangeName) {
            this.may_change_name = mayChangeName
            dataElement?.addProperty("may_change_name", mayChangeName)
        }
}
