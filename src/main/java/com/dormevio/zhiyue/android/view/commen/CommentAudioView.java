package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 语音评论的文字: the text that may come with a voice comment, under its play controls.
 */
public class CommentAudioView {

	final TextView voiceText;

	public CommentAudioView(View row) {
		voiceText = (TextView) row.findViewById(R.id.comment_voice_text);
	}

	public void setTextVoiceReply(String text) {
		if (StringUtils.isBlank(text)) {
			voiceText.setVisibility(View.GONE);
		} else {
			voiceText.setText(text);
			voiceText.setVisibility(View.VISIBLE);
		}
	}
}
