/*
 * Converts an RFC 3339 date-time string into epoch milliseconds using android.text.format.Time.
 * The Time object starts in UTC, so a string without an offset is read as UTC.
 */
package com.galtelix.roar.model.deserializer;

import android.text.format.Time;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class TimeDeserializer extends JsonDeserializer<Long> {
    private static final String TAG = TimeDeserializer.class.getSimpleName();

    public TimeDeserializer() {
    }

    @Override
    public Long deserialize(JsonParser jsonParser,
                            DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {
        String dateStr = jsonParser.getText();
        Time time = new Time("UTC");
        time.parse3339(dateStr);
        // Passing false makes toMillis use the parsed isDst value instead of ignoring it.
        // Malformed text has already made parse3339 throw TimeFormatException.
        return time.toMillis(false);
    }

}
