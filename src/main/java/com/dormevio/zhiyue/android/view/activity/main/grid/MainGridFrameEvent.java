/*
 * Packs the list's atoms into rows of COLUMNS square cells. The row count is rounded up, and each
 * row view fills its cells from the atom at position times COLUMNS onward. Loading and paging come
 * unchanged from the list event. showTitle decides whether each cell shows its title.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 宫格栏目: the clip's articles as pictures, COLUMNS to a row, with or without their titles.
 */
public class MainGridFrameEvent extends MainListFrameEvent {

	private static final int COLUMNS = 3;

	private final boolean showTitle;

	public MainGridFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
			ViewGroup contentRoot, IMainFrameStatus frameStatus, boolean showTitle) {
		super(null, dataFetcher, metaData, context, contentRoot, frameStatus, SlidingMenu.TOUCHMODE_FULLSCREEN, 3);
		this.showTitle = showTitle;
	}

	@Override
	protected int getRowCount(CardLink cardLink) {
		// Rounds up. Example: 7 atoms give (7 + 2) / 3 = 3 rows, the last one holding a single
		// atom.
		return (cardLink.atomSize() + COLUMNS - 1) / COLUMNS;
	}

	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) (convertView != null ? convertView
				: context.getInflater().inflate(R.layout.main_grid_row, parent, false));
		// Each cell's image is requested square at a third of the screen width, which is 360 px on
		// a 1080 px screen.
		int size = context.getContext().getResources().getDisplayMetrics().widthPixels / COLUMNS;
		for (int i = 0; i < COLUMNS; i++) {
			// The main_grid_row layout must have at least COLUMNS children, one per cell in order.
			View cell = row.getChildAt(i);
			int index = position * COLUMNS + i;
			if (index >= cardLink.atomSize()) {
				// Cells past the last atom are made invisible, which keeps the other cells in
				// their columns. They also lose their listener, so a recycled row cannot open an
				// old article. Example: with 7 atoms, row 2 covers indexes 6 to 8, so only its
				// first cell shows.
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				continue;
			}
			final CardMetaAtom atom = cardLink.getAtom(index);
			Article article = atom.getArticle();
			cell.setVisibility(View.VISIBLE);
			TextView title = (TextView) cell.findViewById(R.id.grid_title);
			title.setText(atom.getArticleTitle());
			title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
			ImageView img = (ImageView) cell.findViewById(R.id.grid_img);
			img.setImageDrawable(null);
			if (article != null) {
				context.getImageFetcher().loadImage(article.getImageId(), size, size, img);
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoArticle(atom);
				}
			});
		}
		return row;
	}
}
