/*
 * Reads JSON strings into typed lists or beans. Each method passes the text and a bean class to
 * JsonParser's static readers, which raise DataParserException when the text does not fit.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.List;

/**
 * 类型化的 JSON 读取: one reader per bean type, over JsonParser's shared mapper.
 */
public class MetaParser {

	/**
	 * The JsonParser argument is not kept; every method goes through JsonParser's static methods
	 * instead.
	 */
	public MetaParser(JsonParser jsonParser) {
	}

	public List<ImageInfo> toImageList(String json) throws DataParserException {
		return JsonParser.getArrayEx(json, ImageInfo.class);
	}

	public TougaoDraft toTougaoDraft(String json) throws DataParserException {
		return JsonParser.getValueEx(json, TougaoDraft.class);
	}

	public List<ImageDraftImpl> toLocalImgInfos(String json) throws DataParserException {
		return JsonParser.getArrayEx(json, ImageDraftImpl.class);
	}
}
