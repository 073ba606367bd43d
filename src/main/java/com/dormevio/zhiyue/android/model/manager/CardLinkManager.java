package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.model.meta.VoCardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个 feed (clip articles, community posts, likes, …): its loaded pages, paged by offset, and
 * its cache file (none for feeds not worth keeping).
 */
public class CardLinkManager {

	private static final String TAG = "CardLinkManager";
	/**
	 * Sent as a request parameter, hence a string.
	 */
	public static final String PAGE_SIZE = "20";

	/** the request of one page */
	public interface Params {
		List<NameValuePair> build(String offset);
	}

	private final ZhiyueApi api;
	private final String path;
	private final Params params;
	private final File cacheFile;
	private final CardMetaAtom.ArticleType type;
	private final Clip clip;
	private final HtmlParser parser;
	private final int maxImageWidth;
	private CardLink data;

	/**
	 * @param cacheFile null: not cached
	 * @param type the atoms' type (articles or community posts)
	 * @param clip the clip the atoms are shown in, null when none
	 */
	public CardLinkManager(ZhiyueApi api, String path, Params params, File cacheFile, CardMetaAtom.ArticleType type,
			Clip clip, HtmlParser parser, int maxImageWidth) {
		this.api = api;
		this.path = path;
		this.params = params;
		this.cacheFile = cacheFile;
		this.type = type;
		this.clip = clip;
		this.parser = parser;
		this.maxImageWidth = maxImageWidth;
	}

	/** the loaded pages, null before the first load */
	public synchronized CardLink getData() {
		return data;
	}

	/** 第一页: from the cache first unless remote; the server's page replaces what was loaded */
	public CardLink getNew(boolean remote) throws DataParserException, HttpException, IOException {
		// With remote set, only the server is asked; otherwise the cache file is tried first.
		CardLink first = new ContentProviderTemplateMethod<CardLink>() {
			@Override
			protected CardLink loadLocal() {
				return readCache();
			}

			@Override
			protected CardLink loadRemote() throws DataParserException, HttpException {
				return load(null);
			}

			@Override
			protected void saveLocal(CardLink value) {
				writeCache(value);
			}
		}.excute(remote ? ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY
				: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		// Replaces everything loaded before, so later pages are dropped.
		synchronized (this) {
			data = first;
		}
		return first;
	}

	/** 下一页, appended to the loaded pages; returns the number of atoms added */
	public int getMore() throws DataParserException, HttpException, IOException {
		CardLink current = getData();
		// Nothing loaded yet: the first page comes from the server, and its size is the count
		// returned.
		if (current == null) {
			return getNew(true).atomSize();
		}
		// The last page has been reached; no request is made.
		if (current.noMore()) {
			return 0;
		}
		// The request runs outside the lock, so getData keeps answering during it.
		CardLink page = load(current.getNext());
		// a new CardLink: the one the list shows is not changed under it
		CardLink merged = new CardLink();
		merged.setAtoms(new ArrayList<CardMetaAtom>(current.getAtoms()));
		merged.setNext(current.getNext());
		int added = merged.append(page);
		synchronized (this) {
			data = merged;
		}
		// The cache holds every loaded page, so a later cache load restores all of them.
		writeCache(merged);
		return added;
	}

	private CardLink load(String offset) throws DataParserException, HttpException {
		// A null offset asks for the first page.
		String json = api.get(path, params.build(offset));
		VoCardLink page = JsonParser.getValueEx(json, VoCardLink.class);
		return ArticleBuilder.makeCardLink(page, type, clip, parser, maxImageWidth);
	}

	private CardLink readCache() {
		if (cacheFile == null || !cacheFile.isFile()) {
			return null;
		}
		try {
			return JsonObjectMapper.getObjectMapper().readValue(cacheFile, CardLink.class);
		} catch (IOException e) {
			Log.d(TAG, "bad cache " + cacheFile + " " + e.getMessage());
			return null;
		}
	}

	private void writeCache(CardLink value) {
		if (cacheFile == null) {
			return;
		}
		try {
			// The result of mkdirs is not checked; a missing directory shows up as an IOException
			// from the write.
			cacheFile.getParentFile().mkdirs();
			// Locking on this keeps writes from getNew and getMore from interleaving in the file.
			synchronized (this) {
				JsonObjectMapper.getObjectMapper().writeValue(cacheFile, value);
			}
		} catch (IOException e) {
			// A failed write is only logged; the in-memory data has already been updated.
			Log.d(TAG, "cache write failed " + cacheFile + " " + e.getMessage());
		}
	}
}
