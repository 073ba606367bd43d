/*
 * Groups the three input parts of a chat bar and wires the hosting activity's callbacks into them.
 * Text and emoticon edits go to KeyBoardInputView, hold-to-talk goes to AudioRecorderView and
 * picture results go to AddImageInputView. The image part may be null, in which case registering
 * it does nothing and picture results come back null.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

import java.io.File;

/**
 * 聊天/回复的输入栏: 文字与表情、按住说话、发图片（可以没有）
 */
public class ChattingInputView {

	final AudioRecorderView recorderView;
	final KeyBoardInputView keyBoardInputView;
	final AddImageInputView addImageInputView;

	public ChattingInputView(AudioRecorderView recorderView, KeyBoardInputView keyBoardInputView,
			AddImageInputView addImageInputView) {
		this.recorderView = recorderView;
		this.keyBoardInputView = keyBoardInputView;
		this.addImageInputView = addImageInputView;
	}

	public void registerTextInputEvent(Activity activity, User user, KeyBoardInputView.TextMessagePoster poster) {
		keyBoardInputView.setTextMessagePoster(poster);
	}

	/** 录音存到 audioDir，文件名带上用户 id */
	public void registRecordingEvent(Activity activity, User user, File audioDir, AudioRecorderView.AudioMessagePoster poster) {
		// The prefix is the user's id followed by an underscore, so id 42 gives 42_; with no user
		// it is only an underscore.
		String prefix = (user == null ? "" : user.getId()) + "_";
		recorderView.setAudioMessagePoster(audioDir, prefix, poster);
	}

	public void registerImageInputEvent() {
		if (addImageInputView != null) {
			addImageInputView.registerEvent();
		}
	}

	public void onEmojiconClicked(Emoticon emoticon) {
		keyBoardInputView.insertEmoticon(emoticon);
	}

	public void onEmoticonBackspaceClicked(View v) {
		keyBoardInputView.backspace();
	}

	public ImageDraftImpl onPictureActivityResult(int requestCode, int resultCode, Intent data) {
		return addImageInputView == null ? null : addImageInputView.onActivityResult(requestCode, resultCode, data);
	}
}
