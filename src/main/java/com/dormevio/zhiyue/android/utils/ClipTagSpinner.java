package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择: a Spinner of the selected clip's tags. Its first entry is "no tag".
 */
public class ClipTagSpinner {

	private static final String TAG = "ClipTagSpinner";

	final Activity activity;
	final Spinner spinner;
	final ClipMetaList clips;
	/**
	 * tags[i] sits at spinner position i + 1; position 0 is "no tag".
	 */
	final List<ClipMeta.Tag> tags = new ArrayList<ClipMeta.Tag>();
	final ArrayAdapter<String> adapter;

	public ClipTagSpinner(Activity activity, Spinner spinner, ClipMetaList clips) {
		this.activity = activity;
		this.spinner = spinner;
		this.clips = clips;
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Loads the tags of that clip. isNew: a new post starts on "no tag"; otherwise the tag chosen
	 * before stays chosen when the clip has it too.
	 */
	public void setClipId(String clipId, boolean isNew) {
		// The old tag is read before the adapter is cleared, since clearing loses the selection.
		String oldTagId = isNew ? null : getClipTagId();
		tags.clear();
		adapter.clear();
		adapter.add(activity.getString(R.string.clip_tag_none));
		// A null clip list, a null id or an unknown clip leaves only "no tag".
		ClipMeta clip = clips == null || clipId == null ? null : clips.getClip(clipId);
		if (clip != null && clip.getTags() != null) {
			for (ClipMeta.Tag tag : clip.getTags()) {
				tags.add(tag);
				adapter.add(tag.getName());
			}
		}
		adapter.notifyDataSetChanged();
		// The spinner is reset to "no tag" first, so a tag the new clip lacks does not stay
		// selected.
		spinner.setSelection(0);
		setClipTagPos(oldTagId);
		Log.d(TAG, "clip " + clipId + " tags " + tags.size());
	}

	/** 选中该标签; an unknown or blank id keeps the current choice */
	public void setClipTagPos(String tagId) {
		if (StringUtils.isBlank(tagId)) {
			return;
		}
		for (int i = 0; i < tags.size(); i++) {
			if (tagId.equals(tags.get(i).getId())) {
				spinner.setSelection(i + 1);
				return;
			}
		}
	}

	/** the chosen tag's id, null for "no tag" */
	public String getClipTagId() {
		// The shift makes "no tag" -1 and no selection -2; both give null.
		int pos = spinner.getSelectedItemPosition() - 1;
		if (pos < 0 || pos >= tags.size()) {
			return null;
		}
		return tags.get(pos).getId();
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}

	/**
	 * This also removes the "no tag" entry, so getClipTagId returns null until setClipId runs
	 * again.
	 */
	public void clear() {
		tags.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
}
