package com.pribenia.hopg.tiles.json;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads any JSON value (object, array or scalar) as its raw JSON text, the inverse of
 * {@code @JsonRawValue}.
 */
public class KeepAsJsonDeserializer extends JsonDeserializer<String> {

	@Override
	public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		return jp.readValueAsTree().toString();
	}
}
