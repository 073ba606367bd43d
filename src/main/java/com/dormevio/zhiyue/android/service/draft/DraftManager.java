/*
 * Keeps drafts in a list ordered newest first. The list is loaded from a JSON file at construction
 * and written back by flush. Each entry is saved with its class simple name so load can rebuild
 * the right subclass from TYPES. Adding, removing or changing upload state reports the count of
 * FAILED drafts to the application as the draft badge. None of these methods writes to disk, so
 * callers flush afterwards.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱: the saved drafts and those whose upload failed, newest first, kept in the cache dir
 * {@code draft}. Each change tells the application the count of failed drafts (the draft badge).
 */
public class DraftManager {

	private static final String TAG = "DraftManager";

	static final String FILE_NAME = "drafts.json";

	/**
	 * Only these classes are restored by load, and an entry with any other type name is skipped.
	 */
	@SuppressWarnings("unchecked")
	static final Class<? extends Draft>[] TYPES = new Class[] { TougaoDraft.class, PostDraft.class,
			ArticlePostDraft.class, TextCommentDraft.class, AudioCommentDraft.class };

	final ZhiyueApplication application;
	final File file;
	final List<Draft> drafts = new ArrayList<Draft>();

	public DraftManager(ZhiyueApplication application, File dir) {
		this.application = application;
		this.file = new File(dir, FILE_NAME);
		load();
	}

	/** 发送失败的草稿数 */
	public synchronized int getFailed() {
		int failed = 0;
		for (Draft draft : drafts) {
			if (draft.getUploadStat() == UploadStat.FAILED) {
				failed++;
			}
		}
		return failed;
	}

	public synchronized List<Draft> getDrafts() {
		return new ArrayList<Draft>(drafts);
	}

	/** keeps the draft (once), newest first */
	public void addDraft(Draft draft) {
		// remove depends on Draft equality, so re-adding an equal draft moves it to the front
		// instead of duplicating it.
		synchronized (this) {
			drafts.remove(draft);
			drafts.add(0, draft);
		}
		// This is called outside the lock, and getFailed takes the lock again to count.
		changed();
	}

	public void removeDraft(Draft draft) {
		synchronized (this) {
			drafts.remove(draft);
		}
		changed();
	}

	/** a kept draft's upload state changed */
	public void setUploadStat(Draft draft, UploadStat stat) {
		// Sets the state on the draft object itself without taking the manager lock, then
		// refreshes the badge.
		draft.setUploadStat(stat);
		changed();
	}

	/** writes the drafts to storage (run off the main thread) */
	public void flush() {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		ArrayNode list = mapper.createArrayNode();
		// Only the conversion to a tree holds the manager lock. File I/O follows under a lock on
		// the file object, so concurrent flushes do not interleave their writes.
		synchronized (this) {
			for (Draft draft : drafts) {
				ObjectNode entry = list.addObject();
				entry.put("type", draft.getClass().getSimpleName());
				entry.set("draft", mapper.valueToTree(draft));
			}
		}
		try {
			synchronized (file) {
				file.getParentFile().mkdirs();
				// Writing to a .tmp file first and then renaming it keeps a partial write out of
				// drafts.json.
				File tmp = new File(file.getPath() + ".tmp");
				mapper.writeValue(tmp, list);
				if (!tmp.renameTo(file)) {
					Log.d(TAG, "drafts not written");
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "drafts not written: " + e);
		}
	}

	/** flush on a thread of its own */
	public void flushLater() {
		// Each call starts a new thread. Pending flushes run one after another on the file lock,
		// and each one writes whatever the list holds when it runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				flush();
			}
		}).start();
	}

	private void load() {
		if (!file.exists()) {
			return;
		}
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		try {
			// A read or parse error stops loading at that entry, and the drafts added before it
			// stay in the list.
			for (JsonNode entry : mapper.readTree(file)) {
				for (Class<? extends Draft> type : TYPES) {
					if (type.getSimpleName().equals(entry.path("type").asText())) {
						drafts.add(mapper.treeToValue(entry.get("draft"), type));
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "drafts unreadable: " + e);
		}
	}

	private void changed() {
		application.onBadgeCountChanged(BadgeRequestFactory.Type.draft, getFailed());
	}
}
