/*
 * Wraps a parsed Gson JsonObject and gives subclasses null-tolerant readers for nested objects,
 * arrays and scalar fields, plus conversion of a message key into a localized string. Each scalar
 * reader has two overloads: a nullable one returns the caller's default when the parent is null,
 * the key is absent or the value is JSON null, and a non-null one delegates to it with a zero-like
 * default. Message resolution looks the text up as a string resource name and falls back to the
 * text itself.
 */
package com.dorvario.client.responses

import android.content.Context
import android.util.Log
import com.dorvario.client.interfaces.Response
import com.dorvario.core.resIdByName
import com.google.gson.JsonArray
import com.google.gson.JsonObject

open class CoreResponse(val json: JsonObject) : Response {
    /**
     * Starts at -1; nothing in this class assigns it.
     */
    var statusCode: Int = -1

    fun getChild(jsonObject: JsonObject?, key: String): JsonObject? {
        if (jsonObject == null) return null
        if (!jsonObject.has(key)) return null
        if (!jsonObject.get(key).isJsonObject) return null
        if (jsonObject.getAsJsonObject(key).isJsonNull) return null
        return jsonObject.getAsJsonObject(key)
    }

    fun getArray(jsonObject: JsonObject?, key: String): JsonArray? {
        if (jsonObject == null) return null
        if (!jsonObject.has(key)) return null
        if (!jsonObject.get(key).isJsonArray) return null
        return jsonObject.getAsJsonArray(key)
    }

    /**
     * The index must be in range and the element must be a JSON object, or get or the cast throws.
     */
    fun getJSONFromArray(jsonArray: JsonArray, pos: Int): JsonObject? {
        return jsonArray.get(pos) as JsonObject
    }

    /**
     * Null only when the key is missing or not an array; an empty array gives an empty list, and
     * an element that is not a primitive makes asString throw.
     */
    fun getArrayValuesString(jsonObject: JsonObject, key: String): List<String>? {
        val jsonArray = getArray(jsonObject, key) ?: return null
        val result = ArrayList<String>(jsonArray.size())
        for (i in 0 until jsonArray.size()) {
            result.add(jsonArray.get(i).asString)
        }
        return result
    }

    fun getString(jsonObject: JsonObject?, key: String): String {
        // With a non-null default the elvis only narrows the type, so a null parent, a missing key
        // or JSON null all give "".
        return getString(jsonObject, key, "") ?: ""
    }

    /**
     * A two-argument call resolves to the non-null overload above, so this one is reached only
     * with an explicit third argument.
     */
    fun getString(jsonObject: JsonObject?, key: String, defaultString: String? = null): String? {
        if (jsonObject == null) return defaultString
        if (!jsonObject.has(key)) return defaultString
        if (jsonObject.get(key).isJsonNull) return defaultString
        // Numbers come back as their text, for example 5 gives "5", while objects and arrays
        // throw.
        return jsonObject.get(key).asString
    }

    fun getLong(jsonObject: JsonObject?, key: String): Long {
        return getLong(jsonObject, key, 0L) ?: 0L
    }

    fun getLong(jsonObject: JsonObject?, key: String, defaultLong: Long? = null): Long? {
        if (jsonObject == null) return defaultLong
        if (!jsonObject.has(key)) return defaultLong
        if (jsonObject.get(key).isJsonNull) return defaultLong
        // A numeric string is parsed, so "12" gives 12, but non-numeric text throws
        // NumberFormatException.
        return jsonObject.get(key).asLong
    }

    fun getInt(jsonObject: JsonObject?, key: String): Int {
        return getInt(jsonObject, key, 0) ?: 0
    }

    fun getInt(jsonObject: JsonObject?, key: String, defaultInt: Int? = null): Int? {
        if (jsonObject == null) return defaultInt
        if (!jsonObject.has(key)) return defaultInt
        if (jsonObject.get(key).isJsonNull) return defaultInt
        return jsonObject.get(key).asInt
    }

    fun getBoolean(jsonObject: JsonObject?, key: String): Boolean {
        return getBoolean(jsonObject, key, false) ?: false
    }

    fun getBoolean(jsonObject: JsonObject?, key: String, defaultBool: Boolean? = null): Boolean? {
        if (jsonObject == null) return defaultBool
        if (!jsonObject.has(key)) return defaultBool
        if (jsonObject.get(key).isJsonNull) return defaultBool
        // A non-boolean primitive is read through its text, so "true" gives true but the number 1
        // gives false.
        return jsonObject.get(key).asBoolean
    }

    fun getDouble(jsonObject: JsonObject?, key: String): Double {
        return getDouble(jsonObject, key, 0.0) ?: 0.0
    }

    fun getDouble(jsonObject: JsonObject?, key: String, defaultDouble: Double? = null): Double? {
        if (jsonObject == null) return defaultDouble
        if (!jsonObject.has(key)) return defaultDouble
        if (jsonObject.get(key).isJsonNull) return defaultDouble
        return jsonObject.get(key).asDouble
    }

    fun getFloat(jsonObject: JsonObject?, key: String): Float {
        return getFloat(jsonObject, key, 0.0f) ?: 0.0f
    }

    fun getFloat(jsonObject: JsonObject?, key: String, defaultFloat: Float? = null): Float? {
        if (jsonObject == null) return defaultFloat
        if (!jsonObject.has(key)) return defaultFloat
        if (jsonObject.get(key).isJsonNull) return defaultFloat
        return jsonObject.get(key).asFloat
    }

    override fun toString(): String {
        return javaClass.simpleName + " " + json
    }

    protected fun resolveMessageToString(context: Context, msg: String): String {
        return getMessageCodeString(context, msg) ?: msg
    }

    private fun getMessageCodeString(context: Context, msg: String): String? {
        val messageCodeStringId = getMessageCodeStringId(context, msg)
        // A resource id of 0 is treated as not found, since Android never assigns 0 to a resource.
        return if (messageCodeStringId != null && messageCodeStringId != 0)
            context.getString(messageCodeStringId)
        else null
    }

    private fun getMessageCodeStringId(context: Context, msg: String): Int? {
        var id: Int? = null
        try {
            // Any exception from the lookup is logged and leaves id null, so the caller falls back
            // to msg.
            id = context.resIdByName(msg, "string")
            Log.d(LOG_TAG, "Resolved resourceName='$msg")
        } catch (e: Exception) {
            Log.w(LOG_TAG, "errorCode could not be resolved", e)
        }
        return id
    }

    companion object {

        private val LOG_TAG = CoreResponse::class.java.simpleName
    }
}
