/*
 * Converts an ArrayList<Integer> entity property to a JSON array text column and back, using one
 * shared Gson instance. For example, [1, 2, 3] is stored as "[1,2,3]". Reading never returns null,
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
 * Stores a list of integers as a JSON array string in ObjectBox.
 */
public class IntegerListConverter implements PropertyConverter<ArrayList<Integer>, String> {

    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the element type, so Gson parses the numbers as Integer rather than
     * Double.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<Integer>>() {}.getType();

    @Override
    public ArrayList<Integer> convertToEntityProperty(String databaseValue) {
        // A null or empty column reads as an empty list.
        if (databaseValue == null || databaseValue.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            ArrayList<Integer> list = GSON.fromJson(databaseValue, LIST_TYPE);
            // fromJson returns null for the text null, which is mapped to an empty list as well.
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            // Malformed JSON gives an empty list, so one bad value does not stop the entity from
            // loading, but its content is lost.
            return new ArrayList<>();
        }
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Integer> entityProperty) {
        // An empty list is stored as "[]" and null as null; both read back as an empty list.
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
