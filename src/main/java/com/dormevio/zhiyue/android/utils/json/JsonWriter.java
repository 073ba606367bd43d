/*
 * Serializes any object through the shared mapper of JsonObjectMapper, and rethrows Jackson's
 * JsonProcessingException as a JsonFormaterException that keeps the cause and its message.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Bean → JSON text, with the shared mapper.
 */
public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new JsonFormaterException("JSON 格式化失败: " + e.getMessage(), e);
		}
	}
}
