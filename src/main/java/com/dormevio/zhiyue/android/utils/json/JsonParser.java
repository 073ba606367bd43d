/*
 * Parses JSON text into beans or lists, through the shared mapper from JsonObjectMapper or a
 * mapper the caller gives. Every parsing failure is wrapped in a DataParserException whose message
 * names the target class.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class JsonParser {

	/**
	 * 用共享的 mapper 解析 json；解析失败抛 DataParserException
	 */
	public static <T> T getValueEx(String json, Class<T> clazz) throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), json, clazz);
	}

	/**
	 * 解析 json 数组为 List；解析失败 (null 也算) 抛 DataParserException
	 */
	public static <T> List<T> getArrayEx(String json, Class<T> clazz) throws DataParserException {
		try {
			ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
			// The collection type keeps the element class, so each element is built as clazz
			// rather than as a generic map.
			return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (Exception e) {
			throw new DataParserException("failed to parse a list of " + clazz.getSimpleName(), e);
		}
	}

	/**
	 * 用给定的 mapper 解析 json；解析失败抛 DataParserException
	 */
	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> clazz) throws DataParserException {
		try {
			// Catching Exception also turns runtime errors, such as a null json, into the checked
			// DataParserException.
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			throw new DataParserException("failed to parse " + clazz.getSimpleName(), e);
		}
	}
}
