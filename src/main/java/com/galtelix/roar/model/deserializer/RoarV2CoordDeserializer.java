/*
 * Reads a numeric JSON value as a float with its sign flipped: 2.5 becomes -2.5, so a field using
 * this deserializer stores the negation of what the JSON holds.
 */
package com.galtelix.roar.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class RoarV2CoordDeserializer extends JsonDeserializer<Float> {
    private static final String TAG = RoarV2CoordDeserializer.class.getSimpleName();

    public RoarV2CoordDeserializer() {
    }

    @Override
    public Float deserialize(JsonParser jsonParser,
                             DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {
        // getFloatValue needs a numeric token, so a quoted number throws a parse exception instead
        // of being converted.
        return -1f * jsonParser.getFloatValue();
    }

}
