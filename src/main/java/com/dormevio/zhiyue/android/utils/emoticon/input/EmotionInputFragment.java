/*
 * Hosts the emoticon panel: a tab row plus a page container whose content the child fragment
 * manager swaps between an EmoticonGridFragment and a StickerGridFragment. The sticker tab is
 * shown only when the host activity implements OnEmoticonBackspaceClickedListener and its
 * needSticker() returns true.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;

/**
 * 表情面板: 表情页，宿主需要时还有贴图页
 */
public class EmotionInputFragment extends Fragment {

	public interface OnEmoticonBackspaceClickedListener {
		void onEmoticonBackspaceClicked(View v);

		/** 宿主要不要贴图页 */
		boolean needSticker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emotion_input, container, false);
		boolean needSticker = getActivity() instanceof OnEmoticonBackspaceClickedListener
				&& ((OnEmoticonBackspaceClickedListener) getActivity()).needSticker();
		View stickerTab = view.findViewById(R.id.tab_sticker);
		stickerTab.setVisibility(needSticker ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.tab_emoticon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new EmoticonGridFragment());
			}
		});
		stickerTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new StickerGridFragment());
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only a fresh creation sets the first page; after recreation the child fragment manager
		// restores the page that was showing, and replacing it here would switch back to the
		// emoticons.
		if (savedInstanceState == null) {
			show(new EmoticonGridFragment());
		}
	}

	private void show(Fragment page) {
		// replace removes whatever page sits in emotion_input_page, so each tap leaves one page,
		// built anew.
		getChildFragmentManager().beginTransaction().replace(R.id.emotion_input_page, page).commit();
	}
}
