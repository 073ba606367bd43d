/*
 * An abstract activity that shows one article card held in curAtom: the sharer's note, the
 * creator, the article body in a WebView, a comment preview, related-article lists and a footer.
 * onCreate builds the image loader, an optional ad view and an ArticleJumper, and then calls init.
 * init creates the inner view holders, which hide themselves, and show fills them from curAtom.
 * ArticleView loads the HTML and, after the page finishes, swaps remote images for downloaded
 * local files; it also routes links tapped in the page to in-app screens. finish reports deletion,
 * user blocking or new comments back to the caller through result codes.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticle;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.FontSizeMap;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.chatting.GroupInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.CommentItemViewFactoryBase;
import com.dormevio.zhiyue.android.view.commen.TribleCommentsView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ArticleActivityBase extends ArticleActivityFrame {

	static final String TAG = "ArticleActivityBase";

	/**
	 * View holders for each section; init creates them only when curAtom is non-null, and the
	 * lifecycle methods below use them without checking.
	 */
	protected NoteView noteView = null;
	protected CreatorView creatorView = null;
	protected ArticleView articleView = null;
	protected CommentView commentView = null;
	protected ScrollView body = null;
	/**
	 * Audio players shared with the comment item views; onPause recycles them.
	 */
	private AudioPlayMap players = new AudioPlayMap();

	/**
	 * Set by the MoreDialog delete callback when the server returns code 0; finish turns it into a
	 * DELETED result.
	 */
	private boolean deleted = false;
	/**
	 * Set only after the comment screen returns a non-empty list while curAtom is non-null;
	 * commentList then holds that list for finish.
	 */
	private boolean commented = false;
	List<ArticleComment> commentList = null;
	/**
	 * Set by the MoreDialog block callback; finish combines it with deleted to pick the result
	 * code.
	 */
	private boolean blockUser = false;

	/**
	 * Image URLs of the current page that have not yet been replaced by local files.
	 * onPageFinished fills it, each successful download removes its URL, and loadRestImage retries
	 * whatever is left.
	 */
	protected HashSet<String> restImageUrls;

	/**
	 * Looked up from the same R.id.body as body.
	 */
	ScrollView bodyScrollView;

	/**
	 * Exists only when the app shows ads, the intent asks for an ad and the application has an ad
	 * fetcher.
	 */
	private UmengAdView umengAdView;

	protected FontsizeDialog fontsizeDialog;

	protected ArticleImageLoader imageLoader;

	private ArticleJumper articleJumper;

	/**
	 * Order id remembered when an anonymous user taps an order link, so the order can be opened
	 * after the login result.
	 */
	private String orderId;

	/**
	 * fontsizeDialog is created in init, so this relies on init having succeeded.
	 */
	public void onFontsizeClick(final View v) {
		fontsizeDialog.show();
	}

	public void onFinishClick(final View v) {
		this.finish();
	}

	/**
	 * Opens the article's own URL in the internal browser, with the article title as the page
	 * title.
	 */
	public void onLinkClick(final View v) {
		if (curAtom != null) {
			InternalBrowserFactory.start(this, curAtom.getArticleTitle(), curAtom.getArticle().getUrl(), false, true, null, true);
		}
	}

	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	/**
	 * Share-binding results go to the share helper. A comment result carries a ZhiyueBundle id for
	 * the new list, and a login result may resume a pending order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BIND_SINA_FOR_SHARE_FLAG:
		case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
		case BIND_RENREN_FOR_SHARE_FLAG:
			onShareBindActivityResult(requestCode, resultCode, data, getArticle());
			break;
		case REQUEST_COMMENTS:
			if (resultCode == RESULT_OK) {
				// Defaults to id 0 when the extra is missing; a null or empty list from the bundle
				// leaves the screen unchanged.
				long commentsId = data.getLongExtra(CommentActivityFactory.RESULT_COMMENT_LIST, 0);
				commentList = (List<ArticleComment>) ZhiyueBundle.getInstance().peek(commentsId);
				if (commentList != null && commentList.size() > 0) {
					commentView.setData(commentList, true);
					footer.setCommentCount(commentList.size());
					if (curAtom != null) {
						// Writes the new list and count into the article so that later redraws and
						// resetState see it.
						curAtom.getArticle().setComment(commentList);
						curAtom.getArticle().getStat().setCommentCount(commentList.size());
						commented = true;
					}
				}
			}
			break;
		case REQUEST_LOGIN_FOR_ORDER:
			// Opens the order only after a successful login that started from an order link, with
			// orderId still set.
			if (resultCode == UserLoginActivityController.RESULT_CODE_LOGIN && orderId != null) {
				OrderPlacedDetailActivity.startForConfirmedOrder(getActivity(), orderId);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts downloads for any page images whose loading onPause cancelled.
		articleView.loadRestImage();
	}

	@Override
	protected void onPause() {
		// Stops background work before pausing: image downloads, audio players, the comment audio
		// state, and video playback in the page through JS.
		Log.d(TAG, "onPause(), cancel all image load task");
		imageLoader.cancelAll();
		players.recycle();
		commentView.resetState();
		articleView.pauseVideo();
		super.onPause();
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish()");
		// Chooses the result code. With deleted true, BOTH_DELETED_BLOCKE_USER or DELETED is set;
		// otherwise BLOCK_USER may be set first. A later COMMENTED result replaces it, so with
		// both blockUser and commented true the caller receives only COMMENTED.
		if (deleted) {
			if (this.blockUser) {
				setResult(BOTH_DELETED_BLOCKE_USER);
			} else {
				setResult(DELETED);
			}
		} else {
			if (this.blockUser) {
				setResult(BLOCK_USER);
			}
			if (commented) {
				Intent intent = new Intent();
				// Only an id goes into the intent; the list itself is kept in ZhiyueBundle for the
				// caller to fetch.
				long commentListId = ZhiyueBundle.getInstance().put(commentList);
				intent.putExtra(BUNDLE_COMMENT_LIST, commentListId);
				intent.putExtra(ARTICLE_ID, this.getArticle().getId());
				setResult(COMMENTED, intent);
			}
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		// articleView is null when init returned false, hence the check.
		if (articleView != null) {
			articleView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be in place before init, because the view holders look up their views
		// when they are constructed.
		setContentView(R.layout.article_standard);

		super.initSlidingMenu();

		setTitleView(ArticleActivityFactory.getInputTitle(getIntent()));

		imageLoader = new ArticleImageLoader(imageFetcher);

		// The ad needs both the app-wide ad switch and the per-launch flag from the intent.
		if (zhiyueApplication.showAd() && ArticleActivityFactory.getInputNeedAd(getIntent())) {
			UmengAdFetcher umengAdFetcher = zhiyueApplication.getUmengAdFetcher();
			if (umengAdFetcher != null) {
				umengAdView = new UmengAdView(this, umengAdFetcher, getResources(), imageFetcher);
				umengAdView.initAdView(umengAdFetcher.getNext());
			}
		}

		articleJumper = new ArticleJumper(this, ArticleActivityFactory.getInputNeedAd(getIntent()));

		// init works from curAtom; when curAtom is null it builds nothing and returns false.
		init(curAtom);
		// A failure to generate the local CSS file is only printed, and the screen still opens.
		try {
			zhiyueApplication.getZhiyueModel().genLocalCssFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs after init so curAtom is settled; it adds nothing when there are no related lists.
		showRelatedArticles();
	}

	/**
	 * For each related list that has items, inflates a header view, adds it to the relateds
	 * container, and then adds one row plus a separator line per item. A row click goes to
	 * articleJumper with the item's id and action.
	 */
	private void showRelatedArticles() {
		if (curAtom != null) {
			Article article = curAtom.getArticle();
			if (article != null) {
				List<RelatedArticleList> relatedArticleList = article.getRelated();
				if (relatedArticleList != null && !relatedArticleList.isEmpty()) {
					ViewGroup relateds = (ViewGroup) findViewById(R.id.relateds);
					relateds.setVisibility(View.VISIBLE);
					LayoutInflater inflater = getLayoutInflater();
					for (final RelatedArticleList relatedArticle : relatedArticleList) {
						ViewGroup currentRelateView = (ViewGroup) inflater.inflate(R.layout.article_related,
								null);
						List<RelatedArticle> items = relatedArticle.getItems();
						if (items != null && !items.isEmpty()) {
							TextView listHead = (TextView) currentRelateView.findViewById(R.id.related_list_head);
							listHead.setText(relatedArticle.getTitle());
							// The group view is added before its rows, so rows are appended inside
							// an attached view.
							relateds.addView(currentRelateView);
							for (final RelatedArticle currentArticle : items) {
								View view = inflater.inflate(R.layout.article_related_item, null);
								TextView comment = (TextView) view.findViewById(R.id.comment_text);
								comment.setText(currentArticle.getTitle());
								// Action 0 hides the picture hint on the row.
								if (currentArticle.getAction() == 0) {
									view.findViewById(R.id.pic_hint_text).setVisibility(View.GONE);
								}
								currentRelateView.addView(view);
								ImageView sepImageView = new ImageView(getApplicationContext());
								// A 1-pixel-high, full-width ImageView tinted with the border
								// colour serves as the divider after each row.
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 1);
								sepImageView.setLayoutParams(param);
								sepImageView.setImageResource(R.color.shape_border);
								currentRelateView.addView(sepImageView);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										articleJumper.gotoArticleAction(currentArticle.getId(),
												currentArticle.getAction());
									}
								});
							}
						} else {
							// Lists with no items are hidden and never added to the container.
							currentRelateView.setVisibility(View.GONE);
							continue;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the three-way font size dialog with the button matching the stored size preselected.
	 * Positive means large (index 2), neutral means normal (index 1) and negative means small
	 * (index 0), the same indices that getFontsizeIndex uses. Each button applies the size to the
	 * WebView, records a trace event and stores the size string in user settings.
	 */
	private void initFontsizeDialog() {
		FontsizeDialog.initFontSize(this);
		String storedFontSize = zhiyueApplication.getUserSettings().getArticleFontSize();
		Log.d(TAG, "storedFontSize = " + storedFontSize);
		int selectedIndex = FontsizeDialog.matchIndex(storedFontSize);
		Log.d(TAG, "selectedIndex = " + selectedIndex);
		fontsizeDialog = new FontsizeDialog.Builder(this).setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String articleFontSize = FontsizeDialog.getFontSize(2);
				articleView.setFontSize(WebSettings.TextSize.LARGER);
				ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "large");
				zhiyueApplication.getUserSettings().setArticleFontSize(articleFontSize);
			}
		}).setNeutralButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				articleView.setFontSize(WebSettings.TextSize.NORMAL);
				ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "normal");
				zhiyueApplication.getUserSettings().setArticleFontSize(
						FontsizeDialog.getFontSize(1));
			}
		}).setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				articleView.setFontSize(WebSettings.TextSize.SMALLER);
				ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "small");
				zhiyueApplication.getUserSettings().setArticleFontSize(
						FontsizeDialog.getFontSize(0));
			}
		}).setMarginTop(50).setSelectedBtn(selectedIndex).create();
	}

	/**
	 * Reads curAtom rather than its argument. The font dialog is built first, then each holder,
	 * which hides its section, and finally the footer, before show fills everything.
	 */
	protected boolean init(CardMetaAtom metaAtom) {
		if (curAtom == null)
			return false;
		initFontsizeDialog();
		bodyScrollView = (ScrollView) findViewById(R.id.body);
		noteView = new NoteView(zhiyueApplication.showNoteUser());
		creatorView = new CreatorView();
		articleView = new ArticleView();
		commentView = new CommentView();
		body = (ScrollView) findViewById(R.id.body);
		footer = new FooterView();
		// The first draw passes no owner bitmap and does not reset the comment list.
		show(curAtom, null, false);
		return true;
	}

	/**
	 * These getters dereference curAtom directly, so they need a non-null card.
	 */
	@Override
	protected Article getArticle() {
		return this.curAtom.getArticle();
	}

	@Override
	protected CardMetaAtom.ArticleType getArticleType() {
		return this.curAtom.getArticleType();
	}

	@Override
	protected Clip getClip() {
		return this.curAtom.getClip();
	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	/**
	 * Replaces curAtom first, so later WebView callbacks and link handling use the new card. A
	 * null card only shows a notice that the article data is incomplete.
	 */
	protected void show(CardMetaAtom metaAtom, Bitmap ownerImageBitMap, boolean reDawList) {
		curAtom = metaAtom;
		if (metaAtom != null) {
			Article article = metaAtom.getArticle();
			noteView.setData(metaAtom.getNote(), ownerImageBitMap, article.getCreator());
			ArticleStat stat = article.getStat();
			creatorView.setData(article.getCreator());
			articleView.setData(article, article.getContent(), stat);
			commentView.setData(article.getComment(), reDawList);
			initFooter();
		} else {
			notice("文章数据不完整");
		}
	}

	protected class ArticleView {

		/**
		 * Cleared once the page reaches 100 percent progress; at that point automatic image
		 * loading is switched on a single time.
		 */
		boolean blockLoadingNetworkImage = true;
		boolean fontSizeSeted = false;
		/**
		 * These fields call findViewById during construction, so an ArticleView can only be built
		 * after setContentView.
		 */
		final TextView articleTitle = (TextView) findViewById(R.id.article_title_field);
		final TextView articleTime = (TextView) findViewById(R.id.publish_date);
		final TextView articleSource = (TextView) findViewById(R.id.article_source);
		WebView webView = (WebView) findViewById(R.id.article_content_field);
		final Button articleLink = (Button) findViewById(R.id.article_link_btn);

		/**
		 * Calls the page script's ZY.load only once; playingVideo blocks repeats until pauseVideo
		 * clears it.
		 */
		public void loadVideo(WebView view) {
			if (!playingVideo && view != null) {
				view.loadUrl("javascript:ZY.load()");
				playingVideo = true;
			}
		}

		boolean playingVideo = false;

		public void pauseVideo() {
			if (playingVideo && webView != null) {
				webView.loadUrl("javascript:ZY.pause()");
				playingVideo = false;
			}
		}

		/**
		 * Sets webView to null so that the null checks in the progress and image callbacks skip
		 * any work after destruction.
		 */
		public void destroy() {
			if (webView != null) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.stopLoading();
				webView.destroy();
			}
			webView = null;
		}

		/**
		 * Maps SMALLER to 0, NORMAL to 1 and LARGER to 2; any other size, such as LARGEST, falls
		 * back to 1.
		 */
		private int getFontsizeIndex(WebSettings.TextSize textSize) {
			int newIndex = 1;

			switch (textSize) {
			case NORMAL:
				newIndex = 1;
				break;
			case LARGER:
				newIndex = 2;
				break;
			case SMALLER:
				newIndex = 0;
				break;
			default:
				break;
			}
			return newIndex;
		}

		/**
		 * Compares the chosen size with the application's current article font size and runs the
		 * script only when they differ. For example, from NORMAL (1) to LARGER (2) it runs the
		 * script for index 2, while choosing NORMAL again does nothing.
		 */
		public void setFontSize(WebSettings.TextSize textSize) {

			int oldIndex = getFontsizeIndex(zhiyueApplication.getArticleFontSize());
			int newIndex = getFontsizeIndex(textSize);

			if (oldIndex != newIndex) {
				if (oldIndex > newIndex) {
					setFontSizeViaJS(articleView.webView, getFontsizeIndex(textSize));
				} else {
					setFontSizeViaJS(articleView.webView, getFontsizeIndex(textSize));
				}
			}
		}

		private void setFontSizeViaJS(WebView webView, int size) {
			// The script for the given index comes from FontSizeMap and runs as a javascript: URL.
			webView.loadUrl(FontSizeMap.getScript(size));
		}

		/**
		 * Configures the WebView so the page can run scripts: the video calls, the font scripts
		 * and the image-swap script all rely on JavaScript being enabled. The page also gets a
		 * "video_play" object whose start(url) launches the native video player. The section ends
		 * hidden until setData runs.
		 */
		private ArticleView() {
			if (showLink) {
				Log.d(TAG, "need link");
				articleLink.setVisibility(View.VISIBLE);
			} else {
				Log.d(TAG, "not need link");
				articleLink.setVisibility(View.GONE);
			}
			webView.setPadding(0, 0, 0, 0);
			webView.setInitialScale(0);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setJavaScriptEnabled(true);

			webView.addJavascriptInterface(new Object() {
				public void start(String video_url) {
					VideoPlayer.startPlay(video_url, ArticleActivityBase.this);
				}
			}, "video_play");

			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Any exception from enabling zoom is swallowed, and setup continues.
			try {
				webView.getSettings().setSupportZoom(true);
			} catch (Exception e) {
			}
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.getSettings().setLoadsImagesAutomatically(true);

			// Hardware acceleration is requested for the whole window, and only from API 11
			// onward.
			if (SystemManagers.sdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			// 开启 DOM storage API 功能, 允许 Local Storage.
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					Log.d(TAG, "webView - newProgress = " + newProgress);
					if (newProgress >= 100 && blockLoadingNetworkImage && webView != null
							&& webView.getSettings() != null) {
						webView.getSettings().setLoadsImagesAutomatically(true);
						blockLoadingNetworkImage = false;
					}
				}
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
					Log.d(TAG, "webView - onLoadResource - :" + url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d(TAG, "webView - onPageFinished - :" + url);
					// Reapplies the stored font size each time a page finishes, because a fresh
					// page starts at its default size.
					setFontSizeViaJS(view,
							getFontsizeIndex(zhiyueApplication.getArticleFontSize()));
					// Copies the article's image URLs into the pending set and starts downloading
					// them; the URLs come from curAtom, which must have content.
					List<String> imageUrls = curAtom.getArticle().getContent().getImageUrls();
					if (imageUrls != null && imageUrls.size() > 0) {
						restImageUrls = new HashSet<String>(imageUrls);
						asyncLoadPageImage(imageUrls);
					}
					// Video starts only on API 11 or higher, matching the hardware acceleration
					// check.
					if (SystemManagers.sdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						articleView.loadVideo(view);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.d(TAG, "webView - onPageStarted - :" + url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					Log.d(TAG, "webView - shouldOverrideUrlLoading - :" + url);
					boolean result = false;

					if (url.startsWith(ZhiyueUrl.viewImageUrlBase())) {
						boolean imageAllowed = ((ZhiyueApplication) getApplication())
								.isArticleNeedImage();
						// When the image setting is off, the tap is still consumed but no gallery
						// opens.
						if (imageAllowed) {
							boolean enableShare = curAtom.getArticle().getShare() != 0;
							String imageHint = HtmlBuilder.getImageHint(url);
							// Finds the tapped image's position among the article's image infos
							// using the hint taken from the URL, so the gallery opens at that
							// image.
							int viewPointInt = HtmlBuilder.findPos(imageHint, curAtom
									.getArticle().getContent().getImageInfos());
							ArticleGallaryActivity.start(ArticleActivityBase.this,
									curAtom.getArticle(), viewPointInt, enableShare);
						}
						result = true;
					} else if (url.startsWith("tel:")) {
						ViewUtils.startTelephone(ArticleActivityBase.this, url);
						// Takes the number after the scheme, for example "tel:12345" becomes
						// "12345", and reports it with the article id.
						String telephone = url.substring("tel:".length());
						new UserClickCommiter(zhiyueModel).commitTel(telephone,
								getArticle().getId(), null);
						result = true;
					} else if (url.startsWith("file://")) {
						result = true;
					} else if (url.startsWith("local:")){
						String htmlUrl = url.substring("local:".length());
						InternalBrowserFactory.start(ArticleActivityBase.this," ", htmlUrl, false,true, null, true);
						result = true;
					} else {
						String domain = ZhiyueUrl.domain();
						// in-app links look like <domain><type char>/<object id>
						if (url.startsWith(domain) && url.length() >= domain.length() + 2) {
							// Example: for a URL of domain followed by "i/42/more", ch is 'i', the
							// character after it is '/', objId starts as "42/more" and is cut at
							// the slash to "42".
							char ch = url.charAt(domain.length());
							if (url.charAt(domain.length() + 1) == '/') { //判断第二个字符是不是/
								String objId = url.substring(domain.length() + 2);
								int slashIndex = objId.indexOf("/");
								// A slash at index 0 would give an empty id, so the cut happens
								// only for a positive index.
								if (slashIndex > 0) {
									objId = objId.substring(0, slashIndex);
								}
								switch (ch) {
								case 'i': //i:文章id
									articleJumper.gotoArticleAction(objId, 0);
									return true;
								case 'p': //p:评论id
									articleJumper.gotoArticleAction(objId, 1);
									return true;
								case 'u': { //u:用户id; 跳入用户主页
									// Passes the avatar and name from the article's users map when
									// that user is there; otherwise it opens the profile with the
									// id alone.
									Map<String, User> users = getArticle().getUsers();
									if (users != null) {
										User user = users.get(objId);
										if (user != null) {
											UserInfoActivityFactory.start(getActivity(), objId, user.getAvatar(), user.getName(), false);
											return true;
										}
									}
									UserInfoActivityFactory.start(getActivity(), objId, false);
									return true;
								}
								case 'g': //g：group id
									GroupInfoActivityFactory.start(ArticleActivityBase.this.getActivity(), objId);
									return true;
								case 'f': //f:订单id
									// An anonymous user is asked to log in, and orderId is kept so
									// that onActivityResult can open the order once login
									// succeeds.
									if (zhiyueModel.getUser().isAnonymous()) {
										orderId = objId;
										CuttDialog.createConfirmDialog(ArticleActivityBase.this.getActivity(),
												getLayoutInflater(),
												getString(R.string.ask_login),
												getString(R.string.action_ask_login),
												getString(R.string.btn_login),
												new CuttDialog.ConfirmCallback() {
													@Override
													public void onClick(View v) {
														UserLoginActivity.startForResult(ArticleActivityBase.this.getActivity(), REQUEST_LOGIN_FOR_ORDER);
													}
												});
									} else {
										OrderPlacedDetailActivity.startForConfirmedOrder(getActivity(), objId);
									}
									return true;
								}
							}
							// Site links with any other type character still open in the internal
							// browser, and the click is reported. Site URLs that are too short or
							// lack the slash fall through to result false.
							if (url.length() >= domain.length() + 2
									&& url.charAt(domain.length() + 1) == '/') {
								InternalBrowserFactory.start(ArticleActivityBase.this, " ", url, false,
										true, null, true);
								new UserClickCommiter(zhiyueModel)
								.commitUrlClick(url, getArticle().getId());
								return true;
							}
						} else if (!url.startsWith(domain) && url.startsWith("http")) {
							// 站外链接在内置浏览器中打开, 不在挂着 video_play 的这个 WebView 里
							InternalBrowserFactory.start(ArticleActivityBase.this, " ", url, false, true, null, true);
							return true;
						}
						Log.d(TAG, "webView - not need overrideUrlLoading - :" + url);
					}
					return result;
				}

			});
			hide();
		}

		/**
		 * Copies the pending set into a fresh list before loading; the download callbacks then
		 * remove finished URLs from the set only.
		 */
		public void loadRestImage() {
			Log.d(TAG, "loadRestImage()");
			if (restImageUrls != null && restImageUrls.size() > 0) {
				Log.d(TAG, "loadRestImage() size = " + restImageUrls.size());
				List<String> imageUrls = new ArrayList<String>(restImageUrls.size());
				imageUrls.addAll(restImageUrls);
				webView.getSettings().setLoadsImagesAutomatically(true);
				asyncLoadPageImage(imageUrls);
			}
		}

		/**
		 * Does nothing when the app disallows article images. Otherwise it posts the download 100
		 * ms later on a Handler bound to the calling thread. Each success removes the URL from the
		 * pending set and runs a script that is given the MD5 of the local file URL together with
		 * that URL. Failed downloads stay pending for the next onResume.
		 */
		private void asyncLoadPageImage(final List<String> imageUrls) {
			Log.d(TAG, "asyncLoadPageImage");
			if (zhiyueApplication.isArticleNeedImage() && imageUrls != null
					&& imageUrls.size() > 0) {
				Log.d(TAG, "asyncLoadPageImage size = " + imageUrls.size());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageLoader.load(imageUrls, new ArticleImageLoader.Callback() {
							@Override
							public void finished(boolean success, String url, File localFile) {
								// webView is null after destroy, so late callbacks are ignored.
								if (success && webView != null) {
									webView.getSettings().setLoadsImagesAutomatically(true);
									restImageUrls.remove(url);
									String localImageUrl = "file://" + localFile.getAbsolutePath();
									String localImageHash = MD5String.getMD5(localImageUrl);
									webView.loadUrl(HtmlBuilder.buildchangeImageSrcScript(
											localImageHash, localImageUrl));
								}
							}
						});
					}
				}, 100);
			} else {
				Log.d(TAG, "asyncLoadPageImage = " + imageUrls);
			}
		}

		private void loadArticle(String html) {
			// The transform's image base is used as the base URL for transformed or raw content.
			webView.loadDataWithBaseURL(articleContentTransform.imageUrlBase(), html,
					"text/html", "UTF-8", null);
		}

		public void setData(ArticleMeta articleMeta, ArticleContent articleContent,
				ArticleStat stat) {
			// Nothing is shown unless both meta and content are present. TRANSFORMED_HTML is
			// loaded as it is, the raw types are converted first, and any other type goes through
			// transformFromHtml with the site domain as the base URL.
			if (articleMeta != null && articleContent != null) {

				articleTime.setText(DateUtils.friendDate(articleMeta.getArticleTime()));

				articleTitle.setText(articleMeta.getTitle());
				articleSource.setText(articleMeta.getSourceName());

				ArticleContent.Type type = articleContent.getType();
				Log.d(TAG, "type: " + type);
				switch (type) {
				case TRANSFORMED_HTML:
					loadArticle(articleContent.getHtmlContent());
					break;
				case RAW_WITH_IMAGE:
				case RAW_WITH_NOIMAGE:
					tranformToHtml(articleContent);
					loadArticle(articleContent.getHtmlContent());
					break;
				default:
					transformFromHtml(articleContent);
					webView.loadDataWithBaseURL(ZhiyueUrl.domain(),
							articleContent.getHtmlContent(), "text/html", "UTF-8", null);
					break;
				}
				visible();
				// The source line is hidden when the article has a creator, since the creator view
				// shows the author instead.
				if (articleMeta.getCreator() != null) {
					articleSource.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Converts raw content to HTML for a width in dp minus a 40 dp margin. For example, 1080
		 * px at density 3.0 gives 360 − 40 = 320. The transform fills imageUrls, which is stored
		 * on the content with the HTML.
		 */
		public void tranformToHtml(ArticleContent content) {
			ArrayList<String> imageUrls = new ArrayList<String>(content.getImages().size());
			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			DisplayMetrics displayMetrics = application.getDisplayMetrics();
			final int margin = 40;
			int clientWidth = (int) (displayMetrics.widthPixels / displayMetrics.density) - margin;
			String transformed_html = articleContentTransform.transform(content, imageUrls,
					clientWidth);
			content.setImageUrls(imageUrls);
			content.setHtmlContent(transformed_html);
		}

		public void transformFromHtml(ArticleContent content) {
			// Remote image URLs are generated from the image infos only when the content does not
			// already carry any.
			List<String> imageUrls = content.getImageUrls();
			if (imageUrls == null || imageUrls.size() == 0) {
				imageUrls = articleContentTransform.genRemoteImageUrls(content.getImageInfos());
				Log.d("articleContent", "remoteImageUrls.size = " + imageUrls.size());
				content.setImageUrls(imageUrls);
			}
			String transformHtml = articleContentTransform.transformHtml(content);
			content.setHtmlContent(transformHtml);
		}

		private void hide() {
			articleLink.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			articleTime.setVisibility(View.GONE);
			articleTitle.setVisibility(View.GONE);
			articleSource.setVisibility(View.GONE);
		}

		private void visible() {
			if (showLink) {
				articleLink.setVisibility(View.VISIBLE);
			} else {
				articleLink.setVisibility(View.GONE);
			}
			webView.setVisibility(View.VISIBLE);
			articleTime.setVisibility(View.VISIBLE);
			articleTitle.setVisibility(View.VISIBLE);
			articleSource.setVisibility(View.VISIBLE);
		}
	}

	protected class CommentView {

		/**
		 * Built when the holder is created, so players, imageFetcher and inflater must already
		 * exist.
		 */
		final CommentItemViewFactoryBase itemViewFactoryBase = new ArticleCommentItemViewFactory(
				ArticleActivityBase.this, zhiyueModel, imageFetcher, players, inflater);
		final TribleCommentsView tribleCommentsView;

		private CommentView() {
			View rootView = findViewById(R.id.comment);
			// The same listener serves the comment area and its "view more" link; both open the
			// comment screen.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCommentActivity();
				}
			};
			this.tribleCommentsView = new TribleCommentsView(itemViewFactoryBase, rootView,
					onClickListener);
			tribleCommentsView.setViewMoreOnClickListener(onClickListener);
			hide();
		}

		/**
		 * comments must be non-null, because its size is read directly.
		 */
		public void setData(List<ArticleComment> comments, boolean resetDrawlist) {
			tribleCommentsView.setComments(comments.size(), comments);
		}

		private void hide() {
			tribleCommentsView.hide();
		}

		public void resetState() {
			// Uses the comment list from curAtom's article, which onActivityResult keeps up to
			// date.
			tribleCommentsView.ressetCommentsAudioState(curAtom.getArticle().getComment());
		}
	}

	protected class NoteView {

		final View ownerView = findViewById(R.id.owner_field);
		final TextView ownerName = (TextView) findViewById(R.id.ownerName);
		final TextView note = (TextView) findViewById(R.id.ownerComment);

		/**
		 * When false, the note user's name is never shown, even for a note with text.
		 */
		final boolean showNoteUser;

		private NoteView(boolean showNoteUser) {
			this.showNoteUser = showNoteUser;
			hide();
		}

		public void setData(ArticleNote articleNote, Bitmap ownerBitmap, UserInfo creator) {
			// The note appears only when it has non-empty text; the name gets a full-width colon
			// suffix.
			if (articleNote != null && articleNote.getNoteText() != null
					&& articleNote.getNoteText().length() > 0) {
				note.setText(articleNote.getNoteText());
				if (articleNote.getNoteUserName() != null) {
					ownerName.setText(articleNote.getNoteUserName() + "：");
				}
				visible();
				// Runs after visible(), so the name stays hidden when the note user is the
				// article's creator.
				if (creator != null
						&& StringUtils.equals(creator.getName(), articleNote.getNoteUserName())) {
					ownerName.setVisibility(View.GONE);
				}
			}
		}

		private void hide() {
			ownerView.setVisibility(View.GONE);
			ownerName.setVisibility(View.GONE);
			note.setVisibility(View.GONE);
		}

		private void visible() {
			ownerView.setVisibility(View.VISIBLE);
			if (showNoteUser) {
				ownerName.setVisibility(View.VISIBLE);
			}
			note.setVisibility(View.VISIBLE);
		}
	}

	protected class CreatorView {

		final View creatorView = findViewById(R.id.creator_field);
		final TextView name = (TextView) findViewById(R.id.creatorName);
		final ImageView avatar = (ImageView) findViewById(R.id.creatorAvatar);

		private CreatorView() {
			hide();
		}

		public void setData(final UserInfo userInfo) {
			// A null userInfo leaves the creator section hidden, as the constructor set it.
			if (userInfo != null) {
				if (userInfo.getName() != null) {
					name.setText(userInfo.getName());
				}
				if (StringUtils.isNotBlank(userInfo.getAvatar())) {
					imageFetcher.loadCroppedImage(userInfo.getAvatar(), 0, 0, avatar);
				}
				// Tapping the creator opens their profile with the known avatar and name.
				creatorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoActivityFactory.start(getActivity(), userInfo.getUserId(),
								userInfo.getAvatar(), userInfo.getName(), false);
					}
				});
				visible();
			}
		}

		private void hide() {
			creatorView.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			avatar.setVisibility(View.GONE);
		}

		private void visible() {
			creatorView.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
		}
	}

	protected class FooterView extends ArticleActivityFrame.FooterViewBase {

		ImageButton more;

		FooterView() {
			super();
			// needLike, needShare and needComment come from ArticleActivityFrame.
			setNeedLikeAndShare(needLike, needShare, needComment);
			boolean needLineMargin = setMore();
			// The whole footer is hidden only when like, share, comment and the more button are
			// all off.
			if (!(needLike | needLineMargin | needShare | needComment)) {
				findViewById(R.id.footer).setVisibility(View.GONE);
			}
		}

		/**
		 * Returns whether the more button is shown. When the intent turns it off, the button's
		 * parent container is hidden as well.
		 */
		private boolean setMore() {
			boolean visible;
			more = (ImageButton) findViewById(R.id.footer_more);
			if (!ArticleActivityFactory.getInputNeedMore(getIntent())) {
				((View) more.getParent()).setVisibility(View.GONE);
				visible = false;
			} else {
				more.setVisibility(View.VISIBLE);
				visible = true;
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Article article = getArticle();
						String contribId = article.getId();
						String creater = article.getCreater();
						String content = article.getContent().getRawText();
						// The clip id stays an empty string when there is no clip or the clip has
						// no meta.
						String clipId = "";
						Clip clip = getClip();
						if (clip != null && clip.getMeta() != null) {
							clipId = clip.getMeta().getId();
						}
						MoreDialog moreDialog = new MoreDialog(getActivity(), zhiyueModel,
								article.getItemId(), clipId, contribId, creater, content, article
								.getContent().getImageInfos(), getArticleType(),
								new DestoryPostAsyncTask.Callback() {
							@Override
							public void handle(ActionMessage message) {
								// Code 0 marks a successful delete, and deleted makes finish
								// report DELETED; any other code shows the server's message.
								if (message.getCode() == 0) {
									deleted = true;
									Notice.notice(getActivity(), "删除成功");
								} else {
									Notice.notice(getActivity(),
											message.getMessage());
								}
							}
						}, new MoreDialog.BlockUserCallback() {
							@Override
							public void onBlockUser(String blocedUserId) {
								// Only the flag is kept; finish reports BLOCK_USER or the combined
								// code.
								blockUser = true;
							}
						});
						moreDialog.show();
					}
				});
			}
			return visible;
		}

	}

}
