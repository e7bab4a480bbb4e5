/*
 * Maps a JSON integer to the MalaysiaSonyResponseType constant at that ordinal position.
 */
package com.music.shared.services.deserialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.music.shared.model.service.malaysiasony.MalaysiaSonyResponseType;

import java.lang.reflect.Type;

public class MalaysiaSonyResponseTypeDeserializer implements JsonDeserializer<MalaysiaSonyResponseType> {

    @Override
    public MalaysiaSonyResponseType deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        int enumOrdinal = element.getAsInt();

        // An integer outside the constant range throws ArrayIndexOutOfBoundsException, and
        // reordering the enum changes which constant each number maps to.
        return MalaysiaSonyResponseType.values()[enumOrdinal];
    }
}
