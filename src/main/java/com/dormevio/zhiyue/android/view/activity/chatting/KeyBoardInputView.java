/*
 * Wires the text box, send button and emoticon toggle found under the given keyboard root. Sending
 * goes through a `TextMessagePoster` that is set later with `setTextMessagePoster`. The send
 * button is enabled only while the text is not blank. Clicking the text box hides the emoticon
 * panel. Showing the panel hides the soft keyboard first, and `EmotionInputFragment` is added only
 * the first time. `insertEmoticon` and `backspace` edit the text at the cursor.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

/**
 * 文字输入: 输入框、发送按钮、表情面板的开关
 */
public class KeyBoardInputView {

	public interface TextMessagePoster {
		void post(String text);
	}

	final LinearLayout emoticonPanel;
	final InputMethodManager inputManager;
	final EditText input;
	final View sendButton;

	public KeyBoardInputView(View keyboardRoot, LinearLayout emoticonPanel, InputMethodManager inputManager) {
		this.emoticonPanel = emoticonPanel;
		this.inputManager = inputManager;
		this.input = (EditText) keyboardRoot.findViewById(R.id.comment_input);
		this.sendButton = keyboardRoot.findViewById(R.id.btn_send);

		// 没有文字时不能发送
		sendButton.setEnabled(false);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit, including the clear after sending, which turns the button
				// off again.
				sendButton.setEnabled(StringUtils.isNotBlank(s.toString()));
			}
		});
		// 点输入框时收起表情面板
		input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emoticonPanel.setVisibility(View.GONE);
			}
		});
		keyboardRoot.findViewById(R.id.btn_emoticon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEmoticonPanel();
			}
		});
	}

	/**
	 * Until this is called, the send button has no click handler. After `post`, the text box is
	 * emptied.
	 */
	void setTextMessagePoster(final TextMessagePoster poster) {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				poster.post(text);
				input.setText("");
			}
		});
	}

	void toggleEmoticonPanel() {
		if (emoticonPanel.getVisibility() == View.VISIBLE) {
			emoticonPanel.setVisibility(View.GONE);
			return;
		}
		// Hides the soft keyboard so it does not cover the panel being shown.
		inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		// Assumes the panel was inflated with an Activity as its context; any other context makes
		// this cast fail.
		Activity activity = (Activity) emoticonPanel.getContext();
		// Adds the fragment only if the container is still empty, so toggling again does not stack
		// a second fragment.
		if (activity.getFragmentManager().findFragmentById(R.id.comment_emoticon_input_panel) == null) {
			activity.getFragmentManager().beginTransaction()
					.add(R.id.comment_emoticon_input_panel, new EmotionInputFragment()).commit();
		}
		emoticonPanel.setVisibility(View.VISIBLE);
	}

	/** 在光标处插入表情 */
	void insertEmoticon(Emoticon emoticon) {
		// A missing selection reports -1, which is clamped to 0 so the emoticon goes at the start.
		int start = Math.max(input.getSelectionStart(), 0);
		int end = Math.max(input.getSelectionEnd(), 0);
		// The selection can run backwards. For example, start 5 and end 2 replace the range 2..5
		// with the emoticon code.
		input.getText().replace(Math.min(start, end), Math.max(start, end), emoticon.getCode());
	}

	/** 删掉光标前的一个字（表情算一个） */
	void backspace() {
		// Sends a full down-and-up DEL to the text box, so it deletes just as a real key press
		// would.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
