/*
 * Turns a community post into a column article. onCreate reads an ArticlePostDraft from the JSON
 * extra written by PublishActivityFactory and leaves at once when there is no post id. Otherwise
 * it fills the inputs from the draft. The column spinner drives the tag spinner through its
 * selection listener, so the tags follow the chosen column. The header's right button checks the
 * column and title, then sends the draft's contrib id with the chosen column, title, text, note
 * and tag through confirmContrib on a HeaderActionTask, and closes the screen in done.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.HeaderActionTask;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * 发布为文章: an admin publishes a community post as an article of a column, with a title, the
 * post's text, a tag and a note ({@code buildConfirmContrib}). Sets no result.
 */
public class PublishActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	private static final String TAG = "PublishActivity";

	ZhiyueModel zhiyueModel;
	/**
	 * Set once in onCreate; later methods rely on it being non-null with a non-blank contrib id,
	 * because onCreate finishes otherwise.
	 */
	ArticlePostDraft draft;
	ClipSpinner clipSpinner;
	ClipTagSpinner clipTagSpinner;
	EditText titleInput;
	EditText textInput;
	EditText noteInput;

	/** 1: signed in, open this screen; 2: must sign in first */
	public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {
		// Any result code other than the two handled ones is ignored, so the user stays where they
		// are with no notice.
		switch (resultCode) {
		case UserLoginActivityController.RESULT_CODE_LOGIN:
			context.startActivity(new Intent(context, PublishActivity.class));
			break;
		case UserLoginActivityController.RESULT_CODE_UNLOGIN:
			Notice.notice(context, "必须登录才允许进入");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_article);
		initHeader2BtnSP(R.string.title_publish, R.drawable.ico_arrowleft, R.string.btn_publish);
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		try {
			// A missing extra or bad JSON lands in the catch and leaves draft null, which the
			// check below turns into a notice and finish.
			draft = JsonParser.getValueEx(PublishActivityFactory.getJson(getIntent()), ArticlePostDraft.class);
		} catch (Exception e) {
			Log.d(TAG, "no draft: " + e);
		}
		if (draft == null || StringUtils.isBlank(draft.getContribId())) {
			// 没有帖子可发布 (e.g. opened after a login)
			notice(R.string.publish_no_post);
			finish();
			// Returning here keeps the rest of onCreate from touching views and spinners of a
			// screen that is closing.
			return;
		}

		Spinner clipSpin = (Spinner) findViewById(R.id.post_clip);
		clipSpinner = new ClipSpinner(clipSpin, zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {
			@Override
			public boolean filter(ClipMeta clip) {
				// 只发布到普通栏目
				return !ClipMeta.toSubType(clip.getSub()).equals(ClipMeta.SubType.NO_SUB) || clip.isShop();
			}
		});
		clipSpinner.setAdapter(new ClipSpinAdapter(this, android.R.layout.simple_spinner_item,
				clipSpinner.getClipArray(), getLayoutInflater(), getResources(), clipSpin));
		clipTagSpinner = new ClipTagSpinner(this, (Spinner) findViewById(R.id.post_clip_tag), zhiyueModel.getAppClips());
		// Registered before setClipPos so the selection that call makes reaches this listener and
		// loads the tags of the draft's column; a later pick reloads them for the new column.
		clipSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				clipTagSpinner.setClipId(clipSpinner.getClipId(), true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				clipTagSpinner.clear();
			}
		});
		clipSpinner.setClipPos(draft.getClipId());

		titleInput = (EditText) findViewById(R.id.post_title);
		textInput = (EditText) findViewById(R.id.post_content);
		noteInput = (EditText) findViewById(R.id.post_note);
		titleInput.setText(draft.getTitle());
		textInput.setText(draft.getSummary());

		if (draft.getImages() != null) {
			ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
			LinearLayout holder = (LinearLayout) findViewById(R.id.post_img_holder);
			// Thumbnails are square, 64 dp converted to pixels, with a 4 dp gap on their right;
			// the same pixel size is passed to the fetcher as the requested width and height.
			int size = DensityUtil.dp2px(this, 64);
			for (ImageInfo image : draft.getImages()) {
				ImageView view = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.setMargins(0, 0, DensityUtil.dp2px(this, 4), 0);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.addView(view, params);
				imageFetcher.loadImage(image.getImageId(), size, size, view);
			}
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		final String clipId = clipSpinner.getClipId();
		// Values are read when the button is pressed and held in finals for the task; only the
		// title is trimmed, while text and note go as typed.
		final String title = titleInput.getText().toString().trim();
		final String text = textInput.getText().toString();
		final String note = noteInput.getText().toString();
		final String tagId = clipTagSpinner.getClipTagId();
		if (StringUtils.isBlank(clipId)) {
			notice("未选择栏目");
			return;
		}
		if (StringUtils.isBlank(title)) {
			notice("标题为空");
			return;
		}
		// The limit counts Java chars of the trimmed title: 50 characters pass, and 51 are refused
		// before any request.
		if (title.length() > 50) {
			notice("标题长度不能大于50字");
			return;
		}
		new HeaderActionTask(this, R.string.publish_failed) {
			@Override
			protected ActionMessage call() throws Exception {
				// The draft's contrib id names the post being published; the remaining arguments
				// are the values captured at the click.
				return zhiyueModel.confirmContrib(draft.getContribId(), clipId, title, text, note, tagId);
			}

			@Override
			protected void done(ActionMessage result) {
				notice(R.string.publish_succeed);
				finish();
			}
		}.execute();
	}
}
