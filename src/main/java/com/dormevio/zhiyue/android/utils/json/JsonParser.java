package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

public class JsonParser {

	/**
	 * 用共享的 mapper 解析 json；解析失败抛 DataParserException
	 */
	public static <T> T getValueEx(String json, Class<T> clazz) throws DataParserException {
		try {
			return JsonObjectMapper.getObjectMapper().readValue(json, clazz);
		} catch (Exception e) {
			throw new DataParserException("failed to parse " + clazz.getSimpleName(), e);
		}
	}
}
