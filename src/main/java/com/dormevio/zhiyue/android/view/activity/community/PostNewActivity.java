/*
 * Composes a community post from text and images, optionally starting from a draft passed as JSON
 * in the intent. A draft with a non-blank contribId switches to edit mode: a different header
 * title, and `updateContrib` in place of `postContrib`. The header's send button checks the input,
 * then runs a `HeaderActionTask` that uploads the images, joins their paths and posts or updates.
 * When it is done, the activity sets RESULT_OK and finishes.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.HeaderActionTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖: a new community post ({@code buildContribPost}), or the edit of one's own post when the
 * draft carries its contribId ({@code buildContribUpdate}). Text and images; RESULT_OK once sent.
 */
public class PostNewActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	private static final String TAG = "PostNewActivity";

	/**
	 * Request codes handed to `DraftImageController`; `onActivityResult` routes replies with these
	 * codes back to it.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	/**
	 * Limit in characters, checked on the untrimmed text.
	 */
	static final int MAX_TEXT_LENGTH = 10000;

	ZhiyueModel zhiyueModel;
	PostDraft draft;
	AutoHideSoftInputEditView textInput;
	DraftImageController imageController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_new_community);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();

		// An unparsable draft is only logged; `draft` stays null and the screen acts as a new
		// post.
		String json = PostNewActivityBaseFactory.getDraftJson(getIntent());
		if (json != null) {
			try {
				draft = JsonParser.getValueEx(json, PostDraft.class);
			} catch (Exception e) {
				Log.d(TAG, "draft unreadable: " + e);
			}
		}
		// Edit mode depends only on a non-blank contribId in the draft.
		boolean edit = draft != null && StringUtils.isNotBlank(draft.getContribId());
		initHeader2BtnSP(edit ? R.string.btn_edit_post : R.string.title_post_new, R.drawable.ico_arrowleft,
				R.string.btn_post);
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
		imageController = new DraftImageController(this, application.getSystemManager(),
				application.createScopedImageFetcher(), (LinearLayout) findViewById(R.id.post_img_holder),
				findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false);
		if (draft != null) {
			// an edit starts from the post's text (its summary) when the draft has none
			textInput.setText(StringUtils.isNotBlank(draft.getText()) ? draft.getText() : draft.getSummary());
			// Existing images from the draft are loaded into the controller, so editing keeps
			// them.
			imageController.resetImageInfos(draft.getImages());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two picture request codes are forwarded.
		if (requestCode == TAKE_PICTURE_FLAG || requestCode == PEEK_PICTURE_FLAG) {
			imageController.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		final String text = textInput.getText().toString();
		// Blank text is allowed when at least one image is attached.
		if (StringUtils.isBlank(text) && imageController.isEmpty()) {
			notice("内容为空");
			return;
		}
		if (text.length() > MAX_TEXT_LENGTH) {
			notice("内容长度不能大于1万字");
			return;
		}
		// The image list and contribId are read on the main thread before the task starts.
		final List<ImageDraftImpl> images = imageController.getImageInfos();
		final String contribId = draft == null ? null : draft.getContribId();
		new HeaderActionTask(this, R.string.error_network_connection_fail) {
			@Override
			protected ActionMessage call() throws Exception {
				// A non-null message from the upload step is returned as the result, and nothing
				// is posted.
				ActionMessage failed = new DraftImageUploadHelper().uploadAndGenText(zhiyueModel, images);
				if (failed != null) {
					return failed;
				}
				List<String> ids = new ArrayList<String>();
				for (ImageDraftImpl image : images) {
					// The path each image holds after upload is sent; two images give "a,b".
					ids.add(image.getPath());
				}
				String image = StringUtils.join(ids, ",");
				// A blank contribId creates a new post; otherwise it updates that post.
				return StringUtils.isBlank(contribId) ? zhiyueModel.postContrib(text, image, null, null)
						: zhiyueModel.updateContrib(contribId, text, image, null, null);
			}

			@Override
			protected void done(ActionMessage result) {
				// Shows the success notice and returns RESULT_OK to the caller before closing.
				notice(R.string.draft_upload_succeed);
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
