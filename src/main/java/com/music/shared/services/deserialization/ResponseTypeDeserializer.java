/*
 * Maps a JSON integer to the ResponseType constant at that ordinal position.
 */
package com.music.shared.services.deserialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.music.shared.model.service.coupons.ResponseType;

import java.lang.reflect.Type;

public class ResponseTypeDeserializer implements JsonDeserializer<ResponseType> {

    @Override
    public ResponseType deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        int enumOrdinal = element.getAsInt();

        // An out-of-range number throws ArrayIndexOutOfBoundsException; the mapping depends on
        // declaration order.
        return ResponseType.values()[enumOrdinal];
    }
}
