package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * 缓存数据的加载策略: a cached manager gives its local and remote loads, this runs them in the
 * order the {@link ExcuteType} asks for.
 */
public abstract class ContentProviderTemplateMethod<T> {

	public enum ExcuteType {
		/** 先读本地缓存, 没有再请求服务器 */
		LOCAL_FIRST,
		/** 先请求服务器, 失败再读本地缓存 */
		REMOTE_FIRST,
		/** 只请求服务器 */
		REMOTE_ONLY
	}

	/** the cached value, null when there is none */
	protected abstract T loadLocal();

	protected abstract T loadRemote() throws DataParserException, HttpException, IOException;

	/** keeps a value that came from the server */
	protected abstract void saveLocal(T value);

	/**
	 * LOCAL_FIRST answers from the cache whenever a value is there, so it never checks the server
	 * for a newer one.
	 */
	public T excute(ExcuteType type) throws DataParserException, HttpException, IOException {
		switch (type) {
		case LOCAL_FIRST: {
			T local = loadLocal();
			if (local != null) {
				return local;
			}
			return remote();
		}
		case REMOTE_FIRST:
			try {
				return remote();
			} catch (DataParserException | HttpException | IOException e) {
				T local = loadLocal();
				if (local != null) {
					return local;
				}
				// With no cached value, the caller gets the original remote failure.
				throw e;
			}
		default:
			return remote();
		}
	}

	private T remote() throws DataParserException, HttpException, IOException {
		T value = loadRemote();
		// A null remote result is returned as it is and never overwrites the cache.
		if (value != null) {
			saveLocal(value);
		}
		return value;
	}
}
