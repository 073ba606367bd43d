/*
 * Builds and launches the intent that opens an article card atom, and reads that intent's extras
 * back on the receiving side. buildIntent picks the target: a direct article with a non-blank
 * original URL goes to the internal browser; otherwise the mode chooses the article screen, an
 * order preview for a sell item, or the gallery screen. The atom is not put into the intent
 * itself. It is stored in the ZhiyueBundle singleton, and only the returned id travels as a long
 * extra, which getInputAtom passes to peek to get the atom back.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;

import java.util.List;

public class ArticleActivityFactory {

	/**
	 * Public, unlike the other keys; its extra holds the bundle id as a long, never the atom
	 * object.
	 */
	public static final String KEY_ATOM = "atom";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SHOW_LINK = "showLink";
	private static final String KEY_NEED_LIKE = "needLike";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_NEED_COMMENT = "needComment";
	private static final String KEY_NEED_AD = "needAd";
	private static final String KEY_NEED_MORE = "needMore";

	/**
	 * Same as the full overload with needMore fixed to true.
	 */
	public static boolean start(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			int mode) {
		return start(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, true, mode);
	}

	/**
	 * Returns false and starts nothing when buildIntent yields null, for example in mode 1 with no
	 * usable images; overridePendingTransition must come right after startActivity for the
	 * push_right_in/fade_out pair to apply.
	 */
	public static boolean start(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int mode) {
		Intent intent = buildIntent(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, mode);
		if (intent == null)
			return false;
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	/**
	 * The requestCode comes back to the caller's onActivityResult; the null handling and
	 * transition work as in start.
	 */
	public static boolean startForResult(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int mode, int requestCode) {
		Intent intent = buildIntent(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, mode);
		if (intent == null)
			return false;
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	/**
	 * Same as the overload above with needMore fixed to true; mode and requestCode are both ints,
	 * so swapping them still compiles.
	 */
	public static boolean startForResult(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd, int mode,
			int requestCode) {
		Intent intent = buildIntent(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, true, mode);
		if (intent == null)
			return false;
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedLike(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}
	
	public static boolean getInputNeedAd(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_AD, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		// Unlike the other flags, a missing comment flag reads as true.
		return intent.getBooleanExtra(KEY_NEED_COMMENT, true);
	}
	
	public static boolean getInputNeedMore(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_MORE, false);
	}


	/**
	 * A missing extra gives -1, which is still passed to peek; the result is cast to CardMetaAtom.
	 */
	public static CardMetaAtom getInputAtom(Intent intent) {
		long atomId = intent.getLongExtra(KEY_ATOM, -1);
		return (CardMetaAtom) ZhiyueBundle.getInstance().peek(atomId);
	}

	/**
	 * The atom must be non-null, and modes 0 and 1 call atom.getArticle() without a null check. A
	 * null return is what makes start and startForResult return false.
	 */
	private static Intent buildIntent(Context context, String title,
			final CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int mode) {
		// This check runs before the mode switch, so a direct article with a URL opens the browser
		// in every mode, using the article's own title instead of the title argument; none of the
		// need* flags are passed on.
		if (atom.getArticle() != null) {
			// Only a getDirect() value of exactly 1 counts as direct; any other value goes on to
			// the mode switch.
			Boolean isDirect = atom.getArticle().getDirect() == 1;
			String orgUrl = atom.getArticle().getOrgUrl();
			if (isDirect && StringUtils.isNotBlank(orgUrl)) {
				return InternalBrowserFactory.buildIntent(context, atom
						.getArticle().getTitle(), orgUrl, false, true, null,
						null, true, false);
			}
		}

		Class<?> cls = null;
		switch (mode) {
		case 0:
			cls = ArticleActivity.class;
			// 商品类型，进去进行判断
			if (atom.getArticle().getSellItem() != null) {
				// The sell item's numeric type becomes a string, e.g. type 2 becomes "2".
				// OrderPreviewActivityFactory returns null for any type except "1" and "2", and
				// start then returns false.
				String itemId = atom.getArticle().getSellItem().getItemId();
				return OrderPreviewActivityFactory.buildIntent(context, "",
						itemId, Integer.toString(atom.getArticle()
								.getSellItem().getType()));
			}
			break;
		case 1:
			// The gallery is accepted only with at least one image where every image id is
			// non-blank; e.g. three images with a blank id on the second give null.
			List<ImageInfo> imageInfos = atom.getArticle().getContent()
					.getImageInfos();
			if (imageInfos == null || imageInfos.size() == 0) {
				return null;
			}
			for (ImageInfo imageInfo : imageInfos) {
				if (StringUtils.isBlank(imageInfo.getImageId())) {
					return null;
				}
			}
			cls = ArticleGallaryActivity.class;
			break;
		case 2:
			// Mode 2 opens the gallery without checking the images.
			cls = ArticleGallaryActivity.class;
			break;
		default:
			// Any other mode, e.g. 3 or -1, falls back to the plain article screen.
			cls = ArticleActivity.class;
			break;
		}
		if (cls == null)
			return null;
		Intent intent = new Intent(context, cls);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_NEED_COMMENT, needComment);
		intent.putExtra(KEY_NEED_AD, needAd);
		intent.putExtra(KEY_NEED_MORE, needMore);

		// The atom is stored only once the intent is really built, so the early returns above
		// leave nothing in the bundle.
		long atomId = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra(KEY_ATOM, atomId);
		return intent;
	}
}
