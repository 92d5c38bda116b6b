/*
 * Converts an ArrayList<String> entity property to a JSON array text column and back, sharing one
 * Gson instance. For example, the list a, b is stored as ["a","b"]. Reading never returns null,
 * while writing keeps null as null.
 */
package com.dorvario.core.database;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import io.objectbox.converter.PropertyConverter;

/**
 * Stores a list of strings as a JSON array string in ObjectBox.
 */
public class StringListConverter implements PropertyConverter<ArrayList<String>, String> {

    private static final Gson GSON = new Gson();
    /**
     * The TypeToken gives Gson the element type, so the parsed list is typed as ArrayList<String>.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<String>>() {}.getType();

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        // A null or empty column reads as an empty list.
        if (databaseValue == null || databaseValue.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            ArrayList<String> list = GSON.fromJson(databaseValue, LIST_TYPE);
            // fromJson returns null for the text null, which becomes an empty list too.
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            // Malformed JSON yields an empty list instead of an exception, so the stored strings
            // are dropped.
            return new ArrayList<>();
        }
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        // An empty list is stored as "[]" and null as null; both read back as an empty list.
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
