package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目选择: a Spinner of the app's clips, minus those the callback filters out.
 */
public class ClipSpinner {

	private static final String TAG = "ClipSpinner";

	public interface ClipCallback {
		/** true = leave the clip out */
		boolean filter(ClipMeta clip);
	}

	final Spinner spinner;
	final List<ClipMeta> clipArray = new ArrayList<ClipMeta>();

	public ClipSpinner(Spinner spinner, ClipMetaList clips, ClipCallback callback) {
		this.spinner = spinner;
		if (clips != null) {
			for (ClipMeta clip : clips) {
				// A null callback keeps every clip.
				if (callback == null || !callback.filter(clip)) {
					clipArray.add(clip);
				}
			}
		}
	}

	public void setAdapter(ClipSpinAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public List<ClipMeta> getClipArray() {
		// This is the live list. setClipPos and getClipId take spinner position i as index i here,
		// so the adapter must list these clips in this order.
		return clipArray;
	}

	/** 选中该栏目; an unknown or blank id keeps the current choice */
	public void setClipPos(String clipId) {
		if (StringUtils.isBlank(clipId)) {
			return;
		}
		for (int i = 0; i < clipArray.size(); i++) {
			if (clipId.equals(clipArray.get(i).getId())) {
				spinner.setSelection(i);
				return;
			}
		}
		// For an unknown id the current selection is kept.
		Log.d(TAG, "clip not in list: " + clipId);
	}

	/** the selected clip's id, null if none */
	public String getClipId() {
		int pos = spinner.getSelectedItemPosition();
		if (pos < 0 || pos >= clipArray.size()) {
			return null;
		}
		return clipArray.get(pos).getId();
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}
}
