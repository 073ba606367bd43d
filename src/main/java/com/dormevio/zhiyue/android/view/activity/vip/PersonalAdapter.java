/*
 * Backs a list whose rows are all of one kind, fixed at construction. getView takes a row's
 * ItemHolder from its tag and switches on the type to a setter. The setter fills avatar, title,
 * time, source line and text or voice, and installs the row's click action. The list is raw, so
 * its elements must match the type (CommentMessage, Message or LikedArticle) or the casts fail.
 * Tapping a reply_comment row passes the comment to the shared CommentReservedView; the other
 * kinds open an article through one ArticleJumper.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.message.CommentBvoType;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.AudioView;

import java.util.List;

/**
 * 个人列表的行 (VipMessageActivity): comments replying to me (a tap picks the reply target),
 * messages to me, a user's comments and liked articles (a tap opens the article). Voice
 * comments play through the screen's AudioPlayMap.
 */
public class PersonalAdapter extends BaseAdapter {

	/** ordinal 0 is the screen's default */
	public enum Type {
		reply_comment, message, my_comment, user_comment, article
	}

	/**
	 * Out-of-range ordinals fall back to the first constant: with five constants, both 5 and -1
	 * give reply_comment.
	 */
	public static Type getType(int ordinal) {
		Type[] types = Type.values();
		return ordinal >= 0 && ordinal < types.length ? types[ordinal] : types[0];
	}

	final LoadMoreListView listView;
	/**
	 * Not final: setList replaces it and append adds to it in place, so the list passed in must
	 * accept addAll.
	 */
	List list;
	final LayoutInflater inflater;
	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Type type;
	final CommentReservedView commentReservedView;
	final AudioPlayMap audioPlayMap;
	final ArticleJumper articleJumper;

	public PersonalAdapter(LoadMoreListView listView, List list, LayoutInflater inflater, Activity activity,
			ZhiyueScopedImageFetcher imageFetcher, ZhiyueApplication application, Type type,
			CommentReservedView commentReservedView, AudioPlayMap audioPlayMap) {
		this.listView = listView;
		this.list = list;
		this.inflater = inflater;
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.type = type;
		this.commentReservedView = commentReservedView;
		this.audioPlayMap = audioPlayMap;
		// showAd() is read once here and its value passed to the jumper.
		this.articleJumper = new ArticleJumper(activity, application.showAd());
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void append(List more) {
		list.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Called on the recycled row before it is refilled, and before the null check, so it also
		// receives null when no row is recycled.
		ImageWorker.recycleImageViewChilds(convertView);
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.personal_item, parent, false);
			// The holder is kept in the view's tag, so a recycled row skips the findViewById
			// lookups.
			view.setTag(new ItemHolder(view));
		}
		ItemHolder holder = (ItemHolder) view.getTag();
		Object item = getItem(position);
		// my_comment and user_comment render alike. Each setter resets avatar, title, time, source
		// line, the text/voice pair and the click listener, because a recycled row still carries
		// the previous item's state.
		switch (type) {
		case reply_comment:
			holder.setReplyComment((CommentMessage) item, position);
			break;
		case message:
			holder.setMessage((Message) item);
			break;
		case my_comment:
		case user_comment:
			holder.setMyComment((CommentMessage) item);
			break;
		case article:
			holder.setLikedArticle((LikedArticle) item);
			break;
		}
		return view;
	}

	/**
	 * Extends AudioView, which supplies the audio fields assigned below and the registePlayEvent
	 * call used for voice comments.
	 */
	class ItemHolder extends AudioView {
		final View view;
		final ImageView avatar;
		final TextView title;
		final TextView time;
		final TextView text;
		final TextView from;
		final View voice;

		ItemHolder(View view) {
			this.view = view;
			avatar = (ImageView) view.findViewById(R.id.user_avatar);
			title = (TextView) view.findViewById(R.id.item_title);
			time = (TextView) view.findViewById(R.id.item_time);
			text = (TextView) view.findViewById(R.id.item_text);
			from = (TextView) view.findViewById(R.id.item_from);
			voice = view.findViewById(R.id.voice_field);
			audioSecond = (TextView) view.findViewById(R.id.comment_length);
			playButton = (Button) view.findViewById(R.id.btn_play);
			pauseButton = (Button) view.findViewById(R.id.btn_pause);
			continueButton = (Button) view.findViewById(R.id.btn_continue);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		}

		void setReplyComment(final CommentMessage comment, final int position) {
			showAvatar(comment.getAvatar());
			title.setText(comment.getDisplayName());
			time.setText(DateUtils.friendDate(comment.getTime()));
			showFrom(comment.getArticleTitle());
			showTextOrVoice(comment.getType(), comment.getText(), comment.getAudioId(), comment.getSeconds());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commentReservedView.show(comment);
					// Selecting the tapped position on the inner list view scrolls that row into
					// view.
					listView.getRefreshableView().setSelection(position);
				}
			});
		}

		void setMessage(final Message message) {
			// A message without a user keeps the placeholder avatar and gets an empty title.
			showAvatar(message.getUser() == null ? null : message.getUser().getAvatar());
			title.setText(message.getUser() == null ? "" : message.getUser().getName());
			time.setText(DateUtils.friendDate(message.getTime()));
			showFrom(message.getArticle() == null ? null : message.getArticle().getName());
			// Messages pass type 0 and no audio id, so they show as text.
			showTextOrVoice(0, message.getMsg(), null, 0);
			// With no article the listener is set to null, so a recycled row drops the previous
			// message's jump.
			view.setOnClickListener(message.getArticle() == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					articleJumper.gotoArticleAction(message.getArticle().getId());
				}
			});
		}

		void setMyComment(final CommentMessage comment) {
			avatar.setVisibility(View.GONE);
			// The heading is the article title, so the avatar is hidden and no separate source
			// line is shown.
			title.setText(activity.getString(R.string.msg_article, comment.getArticleTitle()));
			time.setText(DateUtils.friendDate(comment.getTime()));
			showFrom(null);
			showTextOrVoice(comment.getType(), comment.getText(), comment.getAudioId(), comment.getSeconds());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The numeric article id is turned into the String form gotoArticleAction
					// takes.
					articleJumper.gotoArticleAction("" + comment.getArticleId());
				}
			});
		}

		void setLikedArticle(LikedArticle liked) {
			final Article article = liked.getArticle();
			avatar.setVisibility(View.GONE);
			title.setText(article.getTitle());
			time.setText(DateUtils.friendDate(article.getArticleTime()));
			showFrom(null);
			showTextOrVoice(0, activity.getString(R.string.vip_hot_count, liked.getHotCount()), null, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					articleJumper.gotoArticleAction(article.getId());
				}
			});
		}

		private void showAvatar(String url) {
			avatar.setVisibility(View.VISIBLE);
			// The placeholder is set first, so a recycled row shows neither the previous user's
			// picture while loading nor any picture when the url is blank.
			avatar.setImageResource(R.drawable.vip_avatar_placeholder);
			if (StringUtils.isNotBlank(url)) {
				imageFetcher.loadImage(url, avatar);
			}
		}

		private void showFrom(String articleTitle) {
			if (StringUtils.isNotBlank(articleTitle)) {
				from.setText(activity.getString(R.string.msg_article, articleTitle));
				from.setVisibility(View.VISIBLE);
			} else {
				from.setVisibility(View.GONE);
			}
		}

		private void showTextOrVoice(int commentType, String content, String audioId, int seconds) {
			// Both conditions are needed: a VOICE comment without an audio id falls back to
			// showing its text.
			if (CommentBvoType.getByCode(commentType) == CommentBvoType.VOICE && StringUtils.isNotBlank(audioId)) {
				text.setVisibility(View.GONE);
				voice.setVisibility(View.VISIBLE);
				setAudioLength(AudioRecorder.formatSecond(seconds));
				registePlayEvent(activity, audioPlayMap, null, audioId, false);
			} else {
				voice.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(content);
			}
		}
	}
}
