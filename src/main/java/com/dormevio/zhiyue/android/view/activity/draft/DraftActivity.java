/*
 * Lists the drafts held by the application's DraftManager in the shared list screen, and reloads
 * them on every resume. A tap calls open: drafts with an editor go to it and are then removed from
 * the manager, while comment drafts are marked uploading, handed to DraftUploadService and kept. A
 * long press asks before removing a draft. Each removal is followed by flushLater on the manager.
 */
package com.dormevio.zhiyue.android.view.activity.draft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.TougaoListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;

/**
 * 草稿箱: the saved drafts and those whose upload failed. A tap opens a draft in its editor (a
 * comment is sent again); a long press deletes it.
 */
public class DraftActivity extends TougaoListActivity<Draft> {

	private static final String TAG = "DraftActivity";

	/**
	 * Taken from the application in onCreate; the only source of the list's items.
	 */
	DraftManager draftManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.string.tougao_drafts, R.string.btn_delete, false);
		((TextView) findViewById(R.id.list_empty)).setText(R.string.draft_empty);

		draftManager = ((ZhiyueApplication) getApplication()).getDraftManager();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(items.get(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(items.get(position));
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on each resume picks up drafts saved, removed or changed in state while
		// another screen was in front, such as after coming back from an editor.
		refresh();
	}

	/**
	 * Replaces the items with the manager's current drafts and shows the empty text when there are
	 * none.
	 */
	void refresh() {
		items.clear();
		items.addAll(draftManager.getDrafts());
		adapter.notifyDataSetChanged();
		findViewById(R.id.list_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** the editor takes the draft out of the box (it is saved again when left with input) */
	void open(Draft draft) {
		try {
			// Comment drafts keep their state because they are sent again, not edited; every other
			// kind is reset before its editor opens.
			if (!(draft instanceof TextCommentDraft || draft instanceof AudioCommentDraft)) {
				// in the editor it is a plain draft again
				draft.setUploadStat(UploadStat.UN_PROCESS);
			}
			if (draft instanceof TougaoDraft) {
				TougaoDraft tougao = (TougaoDraft) draft;
				// it reopens in its own column
				PublishActivityFactory.startTougaoDraftToClip(this, tougao, tougao.getTarget());
			} else if (draft instanceof PostDraft) {
				PostNewActivityBaseFactory.startActitity(this, (ZhiyueApplication) getApplication(), (PostDraft) draft);
			} else if (draft instanceof ArticlePostDraft) {
				PublishActivityFactory.startArticlePostDraft(this, (ArticlePostDraft) draft);
			} else {
				// 评论: sent again; the service keeps it here if it fails again
				draftManager.setUploadStat(draft, UploadStat.UPLOADING);
				// The draft is marked uploading before the service starts, and
				// notifyDataSetChanged redraws its row with the uploading text. The early return
				// skips the removal below.
				DraftUploadService.start(this, draft, true);
				adapter.notifyDataSetChanged();
				return;
			}
		} catch (Exception e) {
			// Any failure while starting an editor or the service skips the removal below, so the
			// draft stays in the manager.
			Log.d(TAG, "draft not opened: " + e);
			notice(R.string.draft_open_failed);
			return;
		}
		// Only drafts opened in an editor reach this point, so they leave the box; the list itself
		// updates on the next resume.
		draftManager.removeDraft(draft);
		draftManager.flushLater();
	}

	/**
	 * The draft is removed only on the positive button; cancel does nothing, and refresh redraws
	 * the list at once.
	 */
	void confirmDelete(final Draft draft) {
		new AlertDialog.Builder(this).setMessage(R.string.draft_delete_confirm)
				.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						draftManager.removeDraft(draft);
						draftManager.flushLater();
						refresh();
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	@Override
	protected void bind(View view, Draft draft) {
		((TextView) view.findViewById(R.id.item_title)).setText(summary(draft));
		((TextView) view.findViewById(R.id.item_desc)).setText(getString(kind(draft)) + "  "
				+ DateUtils.friendDate(draft.getCreateTime()));
		TextView state = (TextView) view.findViewById(R.id.item_state);
		// Rows are recycled, so the state text is cleared for drafts that are neither failed nor
		// uploading.
		if (draft.getUploadStat() == UploadStat.FAILED) {
			state.setText(R.string.draft_state_failed);
		} else if (draft.getUploadStat() == UploadStat.UPLOADING) {
			state.setText(R.string.draft_uploading);
		} else {
			state.setText("");
		}
	}

	/**
	 * Maps the draft's class to a label string; TextCommentDraft and any unknown type fall through
	 * to the comment label.
	 */
	private int kind(Draft draft) {
		if (draft instanceof TougaoDraft) {
			return R.string.draft_kind_tougao;
		} else if (draft instanceof PostDraft) {
			return R.string.draft_kind_post;
		} else if (draft instanceof ArticlePostDraft) {
			return R.string.draft_kind_publish;
		} else if (draft instanceof AudioCommentDraft) {
			return R.string.draft_kind_voice;
		}
		return R.string.draft_kind_comment;
	}

	/**
	 * Takes the title or text, falling back to the summary when it is blank; a voice comment shows
	 * its seconds. A blank result, or an unknown type that leaves text null, gives the no-text
	 * string.
	 */
	private String summary(Draft draft) {
		String text = null;
		if (draft instanceof TougaoDraft) {
			TougaoDraft tougao = (TougaoDraft) draft;
			text = StringUtils.isNotBlank(tougao.getTitle()) ? tougao.getTitle() : tougao.getPostText();
		} else if (draft instanceof PostDraft) {
			PostDraft post = (PostDraft) draft;
			text = StringUtils.isNotBlank(post.getText()) ? post.getText() : post.getSummary();
		} else if (draft instanceof ArticlePostDraft) {
			ArticlePostDraft publish = (ArticlePostDraft) draft;
			text = StringUtils.isNotBlank(publish.getTitle()) ? publish.getTitle() : publish.getSummary();
		} else if (draft instanceof TextCommentDraft) {
			text = ((TextCommentDraft) draft).getText();
		} else if (draft instanceof AudioCommentDraft) {
			AudioCommentDraft audio = (AudioCommentDraft) draft;
			text = getString(R.string.draft_voice_seconds, audio.getSeconds());
		}
		return StringUtils.isBlank(text) ? getString(R.string.draft_no_text) : text;
	}
}
