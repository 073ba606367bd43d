/*
 * Lists one user's posts with offset paging and opens a tapped post as an article. `load(true)`
 * starts at offset 0 and replaces `items`. `load(false)`, fired by tapping the footer, uses
 * `items.size()` as the offset and appends. `loading` blocks overlapping requests. `noMore` stops
 * further pages once the intent disables paging or a page comes back short. The header's right
 * button starts the post composer that the application is configured with.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;

import java.util.List;

/**
 * 帖子列表: one user's community posts ({@code buildContribByUser}), newest first; a tap opens the
 * post as an article. More pages load from the footer.
 */
public class CommunityActivity extends TougaoListActivity<ContribBvo> {

	private static final String TAG = "CommunityActivity";

	/**
	 * Used both as the request limit and as the short-page test that sets `noMore`.
	 */
	static final int PAGE_SIZE = 20;

	ZhiyueModel zhiyueModel;
	HtmlParser htmlParser;
	String userId;
	/**
	 * From the intent; when false, `noMore` is set after the first page, so the footer never
	 * offers more.
	 */
	boolean loadMore;
	TextView footer;
	/**
	 * Set and cleared only in `onPreExecute`/`onPostExecute`, which both run on the main thread.
	 */
	boolean loading = false;
	boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.string.title_community, R.string.title_post_new, CommunityActivityFactory.getPost(getIntent()));
		String title = CommunityActivityFactory.getTitle(getIntent());
		if (StringUtils.isNotBlank(title)) {
			((TextView) findViewById(R.id.header_title)).setText(title);
		}
		findViewById(R.id.btn_header_left).setVisibility(
				CommunityActivityFactory.getBack(getIntent()) ? View.VISIBLE : View.INVISIBLE);
		((TextView) findViewById(R.id.list_empty)).setText(R.string.community_empty);

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		htmlParser = application.getHtmlParserImpl();
		userId = CommunityActivityFactory.getUserId(getIntent());
		loadMore = CommunityActivityFactory.getLoadMore(getIntent());

		// Inflated with the list for layout params but not attached; `addFooterView` adds it.
		// Older Android releases require that call before `setAdapter`.
		footer = (TextView) getLayoutInflater().inflate(R.layout.tougao_list_footer, list, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(false);
			}
		});
		list.addFooterView(footer);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past `items.size()` are the footer, which has its own click
				// handler.
				if (position < items.size()) {
					openPost(items.get(position));
				}
			}
		});
		load(true);
	}

	void load(final boolean first) {
		// A first load ignores `noMore`, so a reload can start over; only `loading` blocks it.
		if (loading || !first && noMore) {
			return;
		}
		// With 40 posts loaded, the next page asks for offset "40".
		final String offset = first ? "0" : String.valueOf(items.size());
		new AsyncTask<Void, Void, List<ContribBvo>>() {
			@Override
			protected void onPreExecute() {
				loading = true;
				footer.setText(R.string.list_footer_loading);
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected List<ContribBvo> doInBackground(Void... params) {
				try {
					return zhiyueModel.getContribByUser(userId, offset, String.valueOf(PAGE_SIZE));
				} catch (Exception e) {
					Log.d(TAG, "posts not loaded: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ContribBvo> result) {
				loading = false;
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// On failure `items` and `noMore` stay as they were, and the footer shows the
				// failure text and can be tapped to retry.
				if (result == null) {
					footer.setText(R.string.community_load_failed);
					return;
				}
				if (first) {
					// Cleared only once the first page has arrived, so the old list stays visible
					// while the request runs.
					items.clear();
				}
				items.addAll(result);
				// With paging on, a full page of 20 means more may follow, and 13 means the end.
				noMore = !loadMore || result.size() < PAGE_SIZE;
				footer.setText(noMore ? R.string.list_footer_no_more : R.string.list_footer_more);
				adapter.notifyDataSetChanged();
				findViewById(R.id.list_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				// When there are no posts, the empty text is shown and the footer is hidden.
				footer.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}.execute();
	}

	void openPost(ContribBvo post) {
		// A missing user or a missing name/avatar becomes "".
		String name = post.getUser() == null || post.getUser().getName() == null ? "" : post.getUser().getName();
		String avatar = post.getUser() == null || post.getUser().getAvatar() == null ? "" : post.getUser().getAvatar();
		Article article = ContribItem.build(post, htmlParser, name, avatar, 0, 0).toArticle();
		// If the post cannot be turned into an article, the tap does nothing.
		if (article != null) {
			CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.COMMUNITY);
			ArticleActivityFactory.start(this, article.getTitle(), atom, article.getLikeAble() == 1,
					article.getShare() == 1, false, true, false, true, article.getAction());
		}
	}

	/** 发帖 */
	@Override
	public void btnActionHeaderRight0(View v) {
		// Started without a result, so the list does not reload after posting.
		startActivity(new Intent(this, ((ZhiyueApplication) getApplication()).getPostNewActivity()));
	}

	@Override
	protected void bind(View view, ContribBvo post) {
		// The HTML body is turned into plain text and stands in for a blank title.
		String text = htmlParser.toText(post.getText());
		((TextView) view.findViewById(R.id.item_title)).setText(StringUtils.isNotBlank(post.getTitle())
				? post.getTitle() : text);
		int imageCount = post.getImageIds() == null ? 0 : post.getImageIds().size();
		// With 3 images, the line is the friendly date, two spaces, then `community_images`
		// formatted with 3.
		String desc = DateUtils.friendDate(post.getCreateTime());
		if (imageCount > 0) {
			desc += "  " + getString(R.string.community_images, imageCount);
		}
		((TextView) view.findViewById(R.id.item_desc)).setText(desc);
		((TextView) view.findViewById(R.id.item_state)).setText("");
	}
}
