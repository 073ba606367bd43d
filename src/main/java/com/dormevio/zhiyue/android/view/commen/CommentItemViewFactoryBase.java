package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.AudioView;

/**
 * 评论行: builds one comment row (avatar, author, time, and the text or the voice with its play
 * controls) from article_comment_item.
 */
public abstract class CommentItemViewFactoryBase {

	protected final Activity activity;
	protected final ZhiyueModel zhiyueModel;
	protected final ZhiyueScopedImageFetcher imageFetcher;
	protected final AudioPlayMap players;
	protected final LayoutInflater inflater;

	public CommentItemViewFactoryBase(Activity activity, ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher,
			AudioPlayMap players, LayoutInflater inflater) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		this.imageFetcher = imageFetcher;
		this.players = players;
		this.inflater = inflater;
	}

	/** a row for the comment, reusing convertView when it is one of ours */
	public View getView(ArticleComment comment, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null || !(view.getTag() instanceof CommentViewHolder)) {
			view = inflater.inflate(R.layout.article_comment_item, parent, false);
			view.setTag(new CommentViewHolder(view));
		}
		((CommentViewHolder) view.getTag()).setData(comment);
		return view;
	}

	/** puts the voice controls of a row back to "not playing" */
	public void resetAudioState(View row) {
		if (row != null && row.getTag() instanceof CommentViewHolder) {
			((CommentViewHolder) row.getTag()).resetAudioState();
		}
	}

	class CommentViewHolder extends AudioView {
		final ImageView avatar;
		final TextView userName;
		final TextView time;
		final TextView text;
		final LinearLayout voice;
		final CommentAudioView commentAudioView;

		CommentViewHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.comment_avatar);
			userName = (TextView) view.findViewById(R.id.comment_user_name);
			time = (TextView) view.findViewById(R.id.comment_time);
			text = (TextView) view.findViewById(R.id.comment_text);
			voice = (LinearLayout) view.findViewById(R.id.voice_field);
			audioSecond = (TextView) view.findViewById(R.id.comment_length);
			playButton = (Button) view.findViewById(R.id.btn_play);
			pauseButton = (Button) view.findViewById(R.id.btn_pause);
			continueButton = (Button) view.findViewById(R.id.btn_continue);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			commentAudioView = new CommentAudioView(view);
		}

		void setData(ArticleComment comment) {
			userName.setText(comment.getUserName());
			time.setText(DateUtils.friendDate(comment.getTime()));
			avatar.setImageResource(R.drawable.default_avatar_v1);
			if (StringUtils.isNotBlank(comment.getAvatar())) {
				imageFetcher.loadImage(comment.getAvatar(), avatar);
			}
			String reply = StringUtils.isNotBlank(comment.getReplyName())
					? activity.getString(R.string.comment_reply_to, comment.getReplyName()) : "";
			if (comment.getType() == ArticleComment.TYPE_VOICE && StringUtils.isNotBlank(comment.getAudioId())) {
				text.setVisibility(StringUtils.isBlank(reply) ? View.GONE : View.VISIBLE);
				text.setText(reply);
				voice.setVisibility(View.VISIBLE);
				setAudioLength(AudioRecorder.formatSecond(comment.getSeconds()));
				registePlayEvent(activity, players, null, comment.getAudioId(), false);
				commentAudioView.setTextVoiceReply(comment.getText());
			} else {
				voice.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(reply + (comment.getText() == null ? "" : comment.getText()));
			}
		}

		void resetAudioState() {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}
}
