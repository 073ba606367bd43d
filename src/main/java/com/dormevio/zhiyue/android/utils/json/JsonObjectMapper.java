package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one shared mapper. Unknown properties are ignored, so getter-only values that were written
 * (such as User's regionName) can be read back.
 */
public class JsonObjectMapper {

	/**
	 * The one mapper behind JsonParser and JsonWriter. Changing its configuration changes every
	 * read and write.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static ObjectMapper getObjectMapper() {
		return mapper;
	}
}
