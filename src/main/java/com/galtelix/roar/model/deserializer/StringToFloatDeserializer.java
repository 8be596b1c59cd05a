/*
 * Parses a float from the current token's text, so the JSON string "1.5" and the plain number 1.5
 * both yield 1.5f.
 */
package com.galtelix.roar.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class StringToFloatDeserializer extends JsonDeserializer<Float> {
    private static final String TAG = StringToFloatDeserializer.class.getSimpleName();

    public StringToFloatDeserializer() {
    }

    @Override
    public Float deserialize(JsonParser jsonParser,
                             DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {
        // Text that is not a number makes Float.parseFloat throw NumberFormatException rather than
        // returning null.
        return Float.parseFloat(jsonParser.getText());
    }

}
