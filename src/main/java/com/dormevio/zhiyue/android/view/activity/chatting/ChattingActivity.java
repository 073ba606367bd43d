/*
 * Shows one private-message conversation and connects its input widgets to a list controller.
 * onCreate stops the app-wide message receiver, reads title, task id and type from the launching
 * intent, and builds ChattingListViewController only when a user is logged in. Text, audio and
 * image input reach that controller through the three poster callbacks, and stickers go to it
 * directly. onDestroy restarts the receiver if the controller is still chatting, and finish
 * reports the last message and a deletion flag to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * 私信详情
 */
public class ChattingActivity extends FrameActivityBase implements EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener,StickerGridFragment.OnStickerClickedListener {

	/**
	 * Static, so it needs no instance of this activity; the caller supplies the context for the
	 * notice and the menu action that opens chatting.
	 */
	public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {
		// A login opens chatting with no argument, no login shows a login-required notice, any
		// other code does nothing.
		if (resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
			menuAction.gotoChatting(null);
		} else if (resultCode == UserLoginActivityController.RESULT_CODE_UNLOGIN) {
			Notice.notice(context, "必须登录才允许进入");
		}
	}

	private static final String TAG = "ChattingActivity";

	/**
	 * Extra keys of the result intent built in finish, under which the caller reads the deletion
	 * flag, task id, last message text and its post time.
	 */
	static String TASK_DELETED = "taskdel";
	static String TASK_ID = "taskid";
	static String TASK_MSG = "taskmsg";
	static String MSG_TIME = "msgtime";

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	User user;

	/**
	 * Each poster forwards finished input to listViewController; they are registered in
	 * initInputView, which runs only after the controller has been assigned.
	 */
	KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {
		public void post(String text) {
			listViewController.postText(text);
		}
	};

	AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {
		public void post(String path, int len) {
			listViewController.postAudio(path, len);
		}
	};

	AddImageInputView.ImageMessagePoster imagePoster = new AddImageInputView.ImageMessagePoster() {
		public void post(String path, int rotate) {
			listViewController.postImage(path, rotate);
		}
	};

	ChattingInputView inputView;
	ChattingListViewController listViewController;

	/**
	 * Request codes handed to PictureDialogController and matched again in onActivityResult, where
	 * both take the same image path.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chatting);
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();

		// The receiver stays stopped while this screen is alive; onDestroy starts it again only if
		// the controller still reports chatting.
		application.stopChattingMessageReciver();

		String taskTitle = ChattingActivityFactory.getTitle(getIntent());
		String taskId = ChattingActivityFactory.getTaskId(getIntent());
		int type = ChattingActivityFactory.getType(getIntent());

		((TextView)findViewById(R.id.header_title)).setText(taskTitle);

		user = zhiyueModel.getUser();

		// With no user, neither the controller nor the input view is built, so listViewController
		// stays null and finish returns RESULT_CANCELED.
		if (user == null) {
			finish();
			notice("数据不完整");
		} else {
			listViewController = new ChattingListViewController(user.getId(), taskId, taskTitle, type, this, (ListView)findViewById(R.id.comment_list), (TextView)findViewById(R.id.notice_msg), (ProgressBar)findViewById(R.id.header_progress));
			initInputView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results share one branch: inputView turns the data into an
		// ImageDraftImpl, and when one is produced its path and rotation are posted like any image
		// message. Results other than RESULT_OK are dropped.
		switch (requestCode) {
		case TAKE_PICTURE_FLAG: // 图片
		case PEEK_PICTURE_FLAG:
			if (resultCode == RESULT_OK) {
				ImageDraftImpl result = inputView.onPictureActivityResult(requestCode, resultCode, data);
				if (result != null) {
					imagePoster.post(result.getPath(), result.getRotate());
				}
			}
			break;
		}
	}

	private void initInputView() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View commentInput = findViewById(R.id.footer);
		RelativeLayout vVoiceAnim = (RelativeLayout) findViewById(R.id.lay_start_record);
		RelativeLayout vVoiceCancel = (RelativeLayout) findViewById(R.id.lay_cancel_record);

		AudioRecorderView recorder = new AudioRecorderView(commentInput.findViewById(R.id.comment_voice), vVoiceAnim, vVoiceCancel);

		final LinearLayout emotionView = (LinearLayout) commentInput.findViewById(R.id.comment_emoticon_input_panel);
		KeyBoardInputView keyboardInput = new KeyBoardInputView(commentInput.findViewById(R.id.comment_keyboard), emotionView, inputManager);

		// Both picture request codes go to the dialog so its results come back to onActivityResult
		// with codes this activity recognizes.
		AddImageInputView imageInput = new AddImageInputView(this, (ImageButton) commentInput.findViewById(R.id.btn_add), new PictureDialogController(this, application.getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG));

		inputView = new ChattingInputView(recorder, keyboardInput, imageInput);
		inputView.registerTextInputEvent(this, user, textPoster);
		inputView.registRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(), audioPoster);
		inputView.registerImageInputEvent();

		// On ACTION_DOWN in the message list, the keyboard and emoticon panel are hidden;
		// returning false leaves the event to the list, so scrolling still works.
		findViewById(R.id.comment_list).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getActivity(), true);
					emotionView.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate stopped early for a missing user.
		if (listViewController != null) {
			if (listViewController.isChatting()) {
				application.startChattingMessageReciver();
			}
			listViewController.stopChatting();
		}
	}

	/**
	 * No controller, or no last message and nothing deleted, gives RESULT_CANCELED. Otherwise the
	 * result is RESULT_OK with the deletion flag, plus task id, text and post time when a last
	 * message exists. For example, a thread deleted before any message returns RESULT_OK carrying
	 * only TASK_DELETED = true. teminalChatting runs only on the controller path, after
	 * super.finish.
	 */
	@Override
	public void finish() {
		if (listViewController == null) {
			getActivity().setResult(RESULT_CANCELED);
			super.finish();
		} else {
			ChattingMessage lastMessage = listViewController.lastMessage();
			boolean deleted = listViewController.hasDeleted();
			if (lastMessage == null && !deleted) {
				getActivity().setResult(RESULT_CANCELED);
			} else {
				Intent data = new Intent();
				data.putExtra(TASK_DELETED, deleted);
				if (lastMessage != null) {
					data.putExtra(TASK_ID, lastMessage.getTaskid());
					data.putExtra(TASK_MSG, lastMessage.getMessage());
					data.putExtra(MSG_TIME, lastMessage.getPostTime());
				}

				getActivity().setResult(RESULT_OK, data);
			}
			super.finish();
			application.teminalChatting();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		listViewController.onActivityResume(application);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void clear() {
		listViewController.clear();
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Header right button clears the conversation through the controller.
	 */
	public void btnActionHeaderRight0(View v) {
		clear();
	}

	public void onEmojiconClicked(Emoticon emojicon) {
		inputView.onEmojiconClicked(emojicon);
	}

	/**
	 * Stickers bypass the input view and are posted straight to the controller as messages, while
	 * emoticons and backspace only edit the text being typed.
	 */
	public void onStickerClicked(Sticker sticker) {
		listViewController.postSticker(sticker);
	}

	public void onEmoticonBackspaceClicked(View v) {
		inputView.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker(){
		return true;
	}
}
