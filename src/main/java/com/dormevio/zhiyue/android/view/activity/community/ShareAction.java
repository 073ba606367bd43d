/*
 * Builds the share dialog over `Vendors.SHARE`, with a title showing the share title and image.
 * Unbound vendors get a "not bound" label. On tap, an anonymous user gets a login notice, a bound
 * vendor opens `ShareActivity`, and an unbound one goes to the not-bound callback if one is set.
 * The static `gotoBindSns` and `onActivityResult` map vendor ids to caller-chosen request codes
 * and back, so a caller can bind a vendor and then go on to share.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.sns.SnsBindActivity;

/**
 * 分享到: the user's SNS vendors; a bound one opens the share composer, an unbound one is handed to
 * the not-bound callback (which starts the bind screen).
 */
public class ShareAction {

	public interface WeiboNotBindOnShareCallback {
		void onNotBind(ShareInfo shareInfo, String snsId);
	}

	final Activity activity;
	final ShareInfo shareInfo;
	final ZhiyueScopedImageFetcher imageFetcher;
	final ZhiyueModel zhiyueModel;
	final ArticleContentTransform articleContentTransform;
	final LayoutInflater inflater;
	/**
	 * Optional; while it is null, tapping an unbound vendor does nothing.
	 */
	WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

	public ShareAction(Activity activity, ShareInfo shareInfo, ZhiyueScopedImageFetcher imageFetcher,
			ZhiyueModel zhiyueModel, ArticleContentTransform articleContentTransform, LayoutInflater inflater) {
		this.activity = activity;
		this.shareInfo = shareInfo;
		this.imageFetcher = imageFetcher;
		this.zhiyueModel = zhiyueModel;
		this.articleContentTransform = articleContentTransform;
		this.inflater = inflater;
	}

	public void setWeiboNotBindOnShareCallback(WeiboNotBindOnShareCallback callback) {
		this.weiboNotBindOnShareCallback = callback;
	}

	/** the dialog, with the vendors' bound state as it is now */
	public Dialog getDialog() {
		// Read once, when the dialog is built. Both the labels and the bound check in the click
		// handler use this same object.
		final Vendors vendors = zhiyueModel.getVendors();
		String[] items = new String[Vendors.SHARE.length];
		for (int i = 0; i < items.length; i++) {
			String name = Vendors.getVenderName(Vendors.SHARE[i]);
			// With no vendors object, every entry is labelled as not bound.
			items[i] = vendors != null && vendors.isBound(Vendors.SHARE[i]) ? name
					: activity.getString(R.string.share_vender_not_bound, name);
		}
		return new AlertDialog.Builder(activity).setCustomTitle(titleView())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String venderId = Vendors.SHARE[which];
						// The anonymous check comes first, so even a bound vendor shows the login
						// notice.
						if (zhiyueModel.getUser().isAnonymous()) {
							Notice.notice(activity, R.string.share_need_login);
						} else if (vendors != null && vendors.isBound(venderId)) {
							share(activity, venderId, shareInfo);
						} else if (weiboNotBindOnShareCallback != null) {
							weiboNotBindOnShareCallback.onNotBind(shareInfo, venderId);
						}
					}
				}).create();
	}

	/** 去绑定: the bind screen of that vendor, for its request code */
	public static void gotoBindSns(Activity activity, String snsId, int sinaReq, int qqWeiboReq, int renrenReq) {
		// Any id other than SINA or QQ_WEIBO uses `renrenReq`.
		int requestCode = Vendors.SINA.equals(snsId) ? sinaReq : Vendors.QQ_WEIBO.equals(snsId) ? qqWeiboReq : renrenReq;
		SnsBindActivity.startForResult(activity, snsId, requestCode);
	}

	/** after a bind screen: bound (RESULT_OK) goes on to the share composer of that vendor */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
			ShareInfo shareInfo, int sinaReq, int qqWeiboReq, int renrenReq) {
		// An unknown request code gives null and nothing happens; if two codes are equal, the
		// earlier vendor in this chain wins.
		String venderId = requestCode == sinaReq ? Vendors.SINA : requestCode == qqWeiboReq ? Vendors.QQ_WEIBO
				: requestCode == renrenReq ? Vendors.RENREN : null;
		if (venderId != null && resultCode == Activity.RESULT_OK) {
			share(activity, venderId, shareInfo);
		}
	}

	static void share(Context context, String venderId, ShareInfo shareInfo) {
		// Null text becomes "".
		String text = shareInfo.getShareText() == null ? "" : shareInfo.getShareText();
		String url = shareInfo.getShareUrl();
		// The URL is added unless the text already contains it. "hello" becomes "hello " plus the
		// URL, and empty text becomes the URL alone.
		if (StringUtils.isNotBlank(url) && !text.contains(url)) {
			text = text.length() == 0 ? url : text + " " + url;
		}
		ShareActivity.start(context, venderId, shareInfo.getId(), text, shareInfo.getImageIndex(), shareInfo.getImages());
	}

	private View titleView() {
		// Inflated with no parent because the dialog takes it as its custom title.
		View view = inflater.inflate(R.layout.share_dialog_title, null);
		((TextView) view.findViewById(R.id.share_dialog_title)).setText(shareInfo.getTitle());
		ImageView image = (ImageView) view.findViewById(R.id.share_dialog_image);
		String imageUrl = shareInfo.getImageUrl();
		int index = shareInfo.getImageIndex();
		// An explicit image URL wins. Otherwise the image at `imageIndex` is used if the index is
		// within the list.
		if (StringUtils.isBlank(imageUrl) && shareInfo.getImages() != null && index >= 0
				&& index < shareInfo.getImages().size()) {
			ImageInfo info = shareInfo.getImages().get(index);
			imageUrl = articleContentTransform.getImageUrl(info.getImageId(), info);
		}
		if (StringUtils.isNotBlank(imageUrl)) {
			imageFetcher.loadImage(imageUrl, image);
		} else {
			// With no image, the view is hidden instead of left empty.
			image.setVisibility(View.GONE);
		}
		return view;
	}
}
