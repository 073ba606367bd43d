/*
 * Shows the rows of STICKERS as a grid of icons, loaded by a ZhiyueScopedImageFetcher that the
 * application creates. When the host activity implements OnStickerClickedListener, a tapped
 * sticker is built from its row and handed to the host. The adapter builds every Sticker on demand
 * from the table and keeps none.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 贴图格子: 点一个贴图交给宿主 activity（直接发出去）
 */
public class StickerGridFragment extends Fragment {

	public interface OnStickerClickedListener {
		void onStickerClicked(Sticker sticker);
	}

	/** 贴图: id 与图标（服务器上的图片 id） */
	static final String[][] STICKERS = { { "1", "sticker_1" }, { "2", "sticker_2" }, { "3", "sticker_3" },
			{ "4", "sticker_4" }, { "5", "sticker_5" }, { "6", "sticker_6" }, { "7", "sticker_7" }, { "8", "sticker_8" } };

	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new fetcher is taken from the application on each view creation.
		imageFetcher = ((ZhiyueApplication) getActivity().getApplication()).createScopedImageFetcher();
		GridView grid = (GridView) inflater.inflate(R.layout.sticker_grid, container, false);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return STICKERS.length;
			}

			@Override
			public Object getItem(int position) {
				// A fresh Sticker is built on every call; the click handler below gets its value
				// through getItemAtPosition, which calls this method.
				Sticker sticker = new Sticker();
				sticker.setId(STICKERS[position][0]);
				sticker.setIcon(STICKERS[position][1]);
				return sticker;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as it is, so the item layout's root must be an
				// ImageView for the cast.
				ImageView view = (ImageView) (convertView != null ? convertView
						: getActivity().getLayoutInflater().inflate(R.layout.sticker_grid_item, parent, false));
				// The icon is an image id rather than a URL, so the fetcher's toUrl turns it into
				// an image URL with size 0,0.
				imageFetcher.loadImage(STICKERS[position][1], view);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof OnStickerClickedListener) {
					((OnStickerClickedListener) getActivity()).onStickerClicked((Sticker) parent.getItemAtPosition(position));
				}
			}
		});
		return grid;
	}
}
