package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.util.ArrayList;

/**
 * 应用的栏目列表, in home-page order.
 */
public class ClipMetaList extends ArrayList<ClipMeta> {

	private static final long serialVersionUID = 1L;

	/** the clip of that id, or null */
	public ClipMeta getClip(String id) {
		// A null id matches nothing. The first clip with an equal id wins.
		if (id != null) {
			for (ClipMeta clip : this) {
				if (id.equals(clip.getId())) {
					return clip;
				}
			}
		}
		return null;
	}

	/** the clip's name, "" when not found */
	public String getClipName(String clipId) {
		ClipMeta clip = getClip(clipId);
		return clip == null || clip.getName() == null ? "" : clip.getName();
	}

	/** the name of a tag of a clip, "" when not found */
	public String getTagName(String clipId, String tagId) {
		ClipMeta clip = getClip(clipId);
		// Returns "" when the clip, its tags or the tag is missing. A found tag with a null name
		// returns null.
		if (clip != null && clip.getTags() != null && tagId != null) {
			for (ClipMeta.Tag tag : clip.getTags()) {
				if (tagId.equals(tag.getId())) {
					return tag.getName();
				}
			}
		}
		return "";
	}

	/** 没有讨论区栏目时, the user's posts are not offered */
	public boolean isForbidContrib() {
		// Any one COMMUNITY clip allows posts. An empty list counts as forbidden.
		for (ClipMeta clip : this) {
			if (clip.getShowType() == CardLink.ShowType.COMMUNITY) {
				return false;
			}
		}
		return true;
	}
}
