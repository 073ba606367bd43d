/*
 * Shows every emoticon of Emoticon.ALL as a text cell in a grid, followed by one backspace cell,
 * and forwards each tap to the host activity. The backspace cell goes to the host's
 * EmotionInputFragment.OnEmoticonBackspaceClickedListener, and any other cell goes to its
 * OnEmojiconClickedListener as a new Emoticon of that cell's text. A host that implements neither
 * listener gets no callbacks.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情格子: 点表情交给宿主 activity，最后一格是退格
 */
public class EmoticonGridFragment extends Fragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emoticon emojicon);
	}

	static final String BACKSPACE = "\u232B";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = (GridView) inflater.inflate(R.layout.emoticon_grid, container, false);
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
		// reject the added backspace cell.
		final List<String> cells = new ArrayList<String>(Arrays.asList(Emoticon.ALL));
		cells.add(BACKSPACE);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.emoticon_grid_item, cells));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The backspace cell is always last, so with the 20 entries of ALL its position is
				// 20.
				if (position == cells.size() - 1) {
					if (getActivity() instanceof EmotionInputFragment.OnEmoticonBackspaceClickedListener) {
						((EmotionInputFragment.OnEmoticonBackspaceClickedListener) getActivity())
								.onEmoticonBackspaceClicked(view);
					}
				} else if (getActivity() instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(new Emoticon(cells.get(position)));
				}
			}
		});
		return grid;
	}
}
