package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * The content of a clip page of one kind (list, cards, grid, community, shops, special topic).
 */
public abstract class IMainFrameEvent {

	/** 加载第一页; sameShowType: the same event shows the page again */
	public abstract void load(boolean sameShowType, boolean remote);

	/** force: only show the refreshing state, whose listener then calls refresh(false) */
	public abstract void refresh(boolean force);

	/**
	 * Fetches the next page after the data already shown.
	 */
	public abstract void loadMore();

	/**
	 * sameType true keeps this event's view attached, so the next event of the same kind can reuse
	 * it.
	 */
	public abstract void destroy(boolean sameType);

	public abstract void onArticleStatChanged();

	public abstract void gotoArticle(CardMetaAtom cardMetaAtom);
}
