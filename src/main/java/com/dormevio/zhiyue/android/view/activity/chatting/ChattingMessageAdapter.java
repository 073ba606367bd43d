/*
 * Lists a conversation's messages with two row layouts, right for the viewer's own and left for
 * others. isMine chooses the side for each message, and getItemViewType keeps the two layouts
 * apart so recycled rows never switch sides. Each row's ViewHolder shows one body (text, image or
 * sticker, or audio) plus the time, the avatar, the sender name in groups and a sending or failed
 * status. A long press opens MessageDialog for that message with the action callback and the image
 * directory. All audio rows share one AudioPlayMap, which clearMessages recycles.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.AudioView;

import java.util.List;

/**
 * 会话里的消息: 自己的在右边，别人的在左边（群聊显示发送人）；文字、语音、图片、贴图；长按出菜单
 */
public class ChattingMessageAdapter extends BaseAdapter {

	/**
	 * These are item view types, so they must stay 0 and 1 to fit getViewTypeCount's 2.
	 */
	static final int VIEW_OTHER = 0;
	static final int VIEW_MINE = 1;

	final Activity activity;
	final MessageDialog.MessageActionCallback actionCallback;
	final ChattingTask.TaskType taskType;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final MessageDialog messageDialog;
	final String imageDir;
	/**
	 * Read once in the constructor, so a later change of user does not change which messages count
	 * as mine.
	 */
	final String myUserId;
	final AudioPlayMap players = new AudioPlayMap();
	/**
	 * May be null, in which case getCount reports 0.
	 */
	List<ChattingMessage> messages;
	/**
	 * The viewer's own avatar, used on every row that is mine; while it is null or blank, those
	 * rows show the default picture.
	 */
	String avatar;

	public ChattingMessageAdapter(Activity activity, MessageDialog.MessageActionCallback actionCallback,
			ChattingTask.TaskType taskType, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher,
			List<ChattingMessage> messages, MessageDialog messageDialog, String imageDir) {
		this.activity = activity;
		this.actionCallback = actionCallback;
		this.taskType = taskType;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		this.messages = messages;
		this.messageDialog = messageDialog;
		this.imageDir = imageDir;
		this.myUserId = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUserId();
	}

	/** 换成会话的消息列表（之后列表里的变化 notifyDataSetChanged 即可） */
	public void resetMessages(List<ChattingMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/** 自己的头像 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void clearMessages() {
		if (messages != null) {
			// Clears the shared list in place, so the caller's list is emptied too.
			messages.clear();
		}
		players.recycle();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the message's own id rather than its position.
		return messages.get(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isMine(messages.get(position)) ? VIEW_MINE : VIEW_OTHER;
	}

	boolean isMine(ChattingMessage message) {
		// A local message always counts as mine. Otherwise the user id must equal myUserId, and a
		// null myUserId makes every message that is not local someone else's.
		return message.isLocal() || (myUserId != null && myUserId.equals(message.getUserId()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChattingMessage message = messages.get(position);
		boolean mine = isMine(message);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when inflating; a recycled convertView already has the
			// right side, because the two view types are recycled separately.
			convertView = inflater.inflate(mine ? R.layout.chatting_item_right : R.layout.chatting_item_left, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(message, mine);
		// Set again on every bind, so a recycled row opens the dialog for the message it shows
		// now.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				messageDialog.show(message, actionCallback, imageDir);
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder extends AudioView {
		final ImageView avatarView;
		final TextView name;
		final TextView time;
		final TextView text;
		final ImageView image;
		final View audio;
		final TextView status;

		ViewHolder(View row) {
			avatarView = (ImageView) row.findViewById(R.id.chat_avatar);
			name = (TextView) row.findViewById(R.id.chat_name);
			time = (TextView) row.findViewById(R.id.chat_time);
			text = (TextView) row.findViewById(R.id.chat_text);
			image = (ImageView) row.findViewById(R.id.chat_image);
			audio = row.findViewById(R.id.voice_field);
			status = (TextView) row.findViewById(R.id.chat_status);
			// Looks up AudioView's own audio controls in the same row.
			findAudioViews(row);
		}

		void setData(ChattingMessage message, boolean mine) {
			time.setText(DateUtils.friendDate(message.getPostTime()));
			// 群聊里别人的消息显示发送人
			boolean showName = !mine && taskType == ChattingTask.TaskType.GROUP && StringUtils.isNotBlank(message.getUserName());
			name.setVisibility(showName ? View.VISIBLE : View.GONE);
			name.setText(message.getUserName());

			// Rows that are mine use the adapter's avatar, and other rows use the message's own
			// avatar.
			String avatarId = mine ? avatar : message.getAvatar();
			// The default goes in first, so a recycled row never keeps another message's avatar,
			// and a blank id leaves the default.
			avatarView.setImageResource(R.drawable.default_avatar_v1);
			if (StringUtils.isNotBlank(avatarId)) {
				imageFetcher.loadImage(avatarId, avatarView);
			}

			// All three bodies are hidden first and only the one for the type is shown; any type
			// other than audio, image or sticker shows as text.
			text.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			audio.setVisibility(View.GONE);
			switch (message.getType()) {
			case ChattingMessage.TYPE_AUDIO:
				audio.setVisibility(View.VISIBLE);
				setAudioLength(AudioRecorder.formatSecond(message.getSeconds()));
				if (message.isLocal()) {
					// Local audio is registered with its file path and true, remote audio with the
					// message's audio value and false.
					registePlayEvent(activity, players, null, message.getLocalPath(), true);
				} else {
					registePlayEvent(activity, players, null, message.getAudio(), false);
				}
				break;
			case ChattingMessage.TYPE_IMAGE:
			case ChattingMessage.TYPE_STICKER:
				image.setVisibility(View.VISIBLE);
				// Cleared before loading, so a recycled row does not show the old picture while
				// the new one loads.
				image.setImageDrawable(null);
				if (message.getType() == ChattingMessage.TYPE_IMAGE && message.isLocal()) {
					imageFetcher.loadImage("file://" + message.getLocalPath(), image);
				} else {
					imageFetcher.loadImage(message.getImage(), image);
				}
				break;
			default:
				text.setVisibility(View.VISIBLE);
				text.setText(message.getTextMessage());
			}

			// When both flags are set, sending wins over failed; with neither set, the status line
			// is hidden.
			if (message.isSending()) {
				status.setVisibility(View.VISIBLE);
				status.setText(R.string.chatting_sending);
			} else if (message.isFailed()) {
				status.setVisibility(View.VISIBLE);
				status.setText(R.string.chatting_send_failed);
			} else {
				status.setVisibility(View.GONE);
			}
		}
	}
}
