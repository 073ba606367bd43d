/*
 * Reuses all of the list's loading, refreshing and paging and changes only how one atom is drawn.
 * Each card shows its title and, when the article names an image, a picture as wide as the screen
 * and half as tall. A tap opens the article through the shared gotoArticle.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 卡片栏目: the clip's articles as cards, a wide picture above the title; loading as the list does.
 */
public class MainCardFrameEvent extends MainListFrameEvent {

	public MainCardFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
			ViewGroup contentRoot, IMainFrameStatus frameStatus) {
		// No sliding menu is passed, so the list skips its touch-mode calls for this page.
		super(null, dataFetcher, metaData, context, contentRoot, frameStatus, SlidingMenu.TOUCHMODE_FULLSCREEN, 3);
	}

	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		View card = convertView != null ? convertView
				: context.getInflater().inflate(R.layout.main_card_item, parent, false);
		final CardMetaAtom atom = cardLink.getAtom(position);
		Article article = atom.getArticle();
		((TextView) card.findViewById(R.id.card_title)).setText(atom.getArticleTitle());
		ImageView img = (ImageView) card.findViewById(R.id.card_img);
		// The drawable is cleared first so a recycled card does not show the previous article's
		// picture while the new one loads.
		img.setImageDrawable(null);
		if (article != null && StringUtils.isNotBlank(article.getImageId())) {
			img.setVisibility(View.VISIBLE);
			int width = context.getContext().getResources().getDisplayMetrics().widthPixels;
			// Example: on a 1080 px wide screen the image is requested at 1080 by 540.
			context.getImageFetcher().loadImage(article.getImageId(), width, width / 2, img);
		} else {
			img.setVisibility(View.GONE);
		}
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoArticle(atom);
			}
		});
		return card;
	}
}
