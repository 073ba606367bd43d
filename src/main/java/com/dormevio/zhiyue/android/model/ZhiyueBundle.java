package com.dormevio.zhiyue.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象寄存处: objects too large or not serialisable for an Intent are put here and handed
 * over as a long handle.
 */
public class ZhiyueBundle {

	/**
	 * A single store for the whole process; a handle is only meaningful inside this process.
	 */
	private static final ZhiyueBundle instance = new ZhiyueBundle();

	private final Map<Long, Object> objects = new HashMap<Long, Object>();
	/**
	 * Incremented before each use, so the first handle is 1 and 0 is never issued.
	 */
	private long lastHandle = 0;

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	/** stores the object, returns its new handle (never 0 or -1) */
	public synchronized long put(Object object) {
		lastHandle++;
		objects.put(lastHandle, object);
		return lastHandle;
	}

	/** the object of that handle, null for 0, -1 or an unknown handle; it stays stored */
	public synchronized Object peek(long handle) {
		// 0 and -1 mean "no object", so callers can use them as default extras without a lookup.
		if (handle == 0 || handle == -1) {
			return null;
		}
		return objects.get(handle);
	}
}
