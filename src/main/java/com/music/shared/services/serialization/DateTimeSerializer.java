/*
 * Gson serializer that writes a TimeUtils as a JSON string of the form /Date(n)/, where n is
 * whatever src.getTime() returns; for example, a value of 1500 becomes "/Date(1500)/".
 */
package com.music.shared.services.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.music.shared.Utils.TimeUtils;

import java.lang.reflect.Type;

public class DateTimeSerializer implements JsonSerializer<TimeUtils> {
    @Override
    public JsonElement serialize(final TimeUtils src, final Type typeOfSrc, final JsonSerializationContext context) {

        StringBuilder sb = new StringBuilder("/Date(");
        sb.append(src.getTime()).append(")/");

        return new JsonPrimitive(sb.toString());
    }
}
