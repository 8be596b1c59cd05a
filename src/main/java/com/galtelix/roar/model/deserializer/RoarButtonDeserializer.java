/*
 * Turns a JSON array of button objects into a list of Button subclasses chosen by each element's
 * data.type string: url, phone and like map to dedicated classes, and anything else becomes a
 * plain Button. Each element is read as a tree, written back to text and parsed again into the
 * chosen class with a fresh ObjectMapper.
 */
package com.galtelix.roar.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtelix.roar.model.roar.Button;
import com.galtelix.roar.model.roar.FbLikeButton;
import com.galtelix.roar.model.roar.PhoneButton;
import com.galtelix.roar.model.roar.UrlButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoarButtonDeserializer extends JsonDeserializer<List<Button>> {
    private static final String TAG = RoarButtonDeserializer.class.getSimpleName();

    public RoarButtonDeserializer() {
    }

    @Override
    public List<Button> deserialize(JsonParser jsonParser,
                                    DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {
        // Reads the whole value as a tree. On an object node, elements() yields its field values,
        // and on a scalar it yields nothing, which gives an empty list.
        JsonNode rootList = jsonParser.getCodec().readTree(jsonParser);
        Iterator<JsonNode> elementsList = rootList.elements();
        List<Button> buttonsList = new ArrayList<>();
        // A new ObjectMapper is used rather than the parser's codec, so the calling mapper's
        // settings do not apply to the nested reads.
        ObjectMapper objectMapper = new ObjectMapper();
        while (elementsList.hasNext()) {
            JsonNode jsonNode = elementsList.next();

            // An element without data or data.type makes get return null and throws
            // NullPointerException. A JSON null type gives the text "null" and so falls to the
            // default branch.
            String type = jsonNode.get("data").get("type").asText();
            // Re-serialising the whole node keeps every field, including data.type, for the
            // subclass parse.
            String strObj = jsonNode.toString();
            Button button;
            switch (type) {
                case "url":
                    button = objectMapper.readValue(strObj, UrlButton.class);
                    break;
                case "phone":
                    button = objectMapper.readValue(strObj, PhoneButton.class);
                    break;
                case "like":
                    button = objectMapper.readValue(strObj, FbLikeButton.class);
                    break;
                default:
                    button = objectMapper.readValue(strObj, Button.class);
                    break;
            }
            buttonsList.add(button);
        }
        return buttonsList;
    }

}
