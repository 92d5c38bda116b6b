/*
 * Lets ObjectBox store a string-to-string HashMap property as one JSON text column, written with
 * Gson on save and parsed back on load.
 */
package com.dorvario.client.queue

import com.google.gson.Gson

import io.objectbox.converter.PropertyConverter

import java.util.HashMap

import com.google.gson.reflect.TypeToken

class ObjectBoxOfflineObjectConverter : PropertyConverter<HashMap<String?, String?>, String?> {

    override fun convertToDatabaseValue(entityProperty: HashMap<String?, String?>?): String {
        val gson = Gson()
        return gson.toJson(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): HashMap<String?, String?> {
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson builds a
        // HashMap of strings instead of guessing the value types.
        return gson.fromJson(databaseValue, object: TypeToken<HashMap<String?, String?>>() {}.type)
    }
}
