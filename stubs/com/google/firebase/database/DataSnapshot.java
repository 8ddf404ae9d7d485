/*
 * Stand-in for a Realtime Database snapshot (com.google.firebase.database.DataSnapshot): the JSON
 * value at a path, or null when nothing is stored there. getValue(Class) maps it through Gson;
 * getValue() gives maps, lists, strings, numbers and booleans.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : GSON.fromJson(value, valueType);
    }

    public Object getValue() {
        return getValue(Object.class);
    }
}
