/*
 * Gson type adapter that reads JSON null as "" and writes a null value as "". The raw TypeAdapter
 * methods delegate to readString and writeString.
 */
package com.talvemex.fqgamesdk.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter  extends TypeAdapter {
    public String readString(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return "";
        }
        // nextString also accepts JSON numbers, returning their text, and throws for objects,
        // arrays and booleans.
        return jsonReader.nextString();
    }

    public void writeString(JsonWriter jsonWriter, String value) throws IOException {
        if (value == null) {
            jsonWriter.value("");
            return;
        }
        jsonWriter.value(value);
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        return readString(jsonReader);
    }

    @Override
    public void write(JsonWriter jsonWriter, Object o) throws IOException {
        // The cast throws ClassCastException if the adapter is registered for a non-String type.
        writeString(jsonWriter, (String) o);
    }
}
