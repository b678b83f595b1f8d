/*
 * Builds a Gson instance that writes NaN and infinite numbers instead of rejecting them, and that
 * converts Joda DateTime values to and from JSON strings. The deserializer and the serializer are
 * registered separately for DateTime, so Gson reads with one and writes with the other. Both
 * nested classes are raw-typed, so the serializer casts its input to DateTime itself.
 */
package com.briraren.app.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class Json {
    public final Gson gson = createGson();

    public static Gson createGson() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().registerTypeAdapter(DateTime.class, new DateDeserializer()).registerTypeAdapter(DateTime.class, new DateSerializer()).create();
    }

    public static class DateDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Uses Joda's ISO parser, so a string it cannot read throws IllegalArgumentException,
            // and the result carries the parsed offset rather than a named zone.
            return DateTime.parse(json.getAsString());
        }
    }

    public static class DateSerializer implements JsonSerializer {
        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            DateTime data = (DateTime)src;
            // Writes the ISO 8601 form with milliseconds and offset, which DateTime.parse above
            // reads back to the same instant.
            return new JsonPrimitive(data.toString());
        }
    }

}
