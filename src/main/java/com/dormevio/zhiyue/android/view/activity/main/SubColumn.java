/*
 * Builds one tab per tag after a leading tab for all tags, each tab taking a share of the screen
 * width. A right arrow shows when there are more tabs than fit. Tapping an unselected tab asks the
 * Callback, and only its acceptance moves the selection.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * 子栏目: the strip of a clip's tags under the header, "全部" first. A tap hands the tag id (null for
 * all) to the callback and marks the tab.
 */
public class SubColumn {

	/** 最多同时显示的标签数 */
	private static final int MAX_VISIBLE = 5;

	public interface Callback {
		/** true: the tag was taken */
		boolean onClicked(String tagId);
	}

	private final LayoutInflater inflater;
	private final RelativeLayout layout;
	private final ViewGroup root;
	private final ImageView rightArrow;
	private final Callback callback;

	public SubColumn(LayoutInflater inflater, RelativeLayout layout, ViewGroup root, ImageView rightArrow,
			Callback callback) {
		this.inflater = inflater;
		this.layout = layout;
		this.root = root;
		this.rightArrow = rightArrow;
		this.callback = callback;
	}

	/** tags null or empty: the strip hides */
	public void reset(List<ClipMeta.Tag> tags, int screenWidthPx) {
		// The old tabs are removed first, so calling reset again never stacks two strips.
		root.removeAllViews();
		if (tags == null || tags.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		int count = tags.size() + 1;
		// At most MAX_VISIBLE tabs share the width. Example: 3 tags on a 1080 px screen give 4
		// tabs of 270 px and no arrow; 7 tags give 8 tabs of 216 px and the arrow.
		int tabWidth = screenWidthPx / Math.min(count, MAX_VISIBLE);
		// The all tab carries a null id and starts out selected.
		addTab(null, inflater.getContext().getString(R.string.sub_column_all), tabWidth).setSelected(true);
		for (ClipMeta.Tag tag : tags) {
			addTab(tag.getId(), tag.getName(), tabWidth);
		}
		rightArrow.setVisibility(count > MAX_VISIBLE ? View.VISIBLE : View.INVISIBLE);
	}

	private View addTab(final String tagId, String name, int width) {
		final TextView tab = (TextView) inflater.inflate(R.layout.sub_column_item, root, false);
		tab.setText(name);
		tab.getLayoutParams().width = width;
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing.
				if (tab.isSelected()) {
					return;
				}
				// If the callback returns false, the selection stays where it was.
				if (callback.onClicked(tagId)) {
					for (int i = 0; i < root.getChildCount(); i++) {
						root.getChildAt(i).setSelected(false);
					}
					tab.setSelected(true);
				}
			}
		});
		root.addView(tab);
		return tab;
	}
}
