/*
 * Screen for sharing either an article or the app itself to a target account string, with a fixed
 * share text, a preview image and a user comment. onCreate loads the article id, fixed text,
 * candidate image list (as JSON), chosen image, QR URL and mode flag from saved state if present,
 * otherwise from the launching Intent via BundleReader, then fills the views through setShareInfo.
 * The comment box drives a 140-character counter that counts comment plus fixed text. The header
 * right button runs one of two AsyncTasks, picked by shareApp, which post and then finish or show
 * a failure notice.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.io.File;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 文章分享界面
 * 
 */
public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	static final String TAG = "ShareActivity";

	/**
	 * Limit on comment length plus fixed share text; used by both the live counter and the check
	 * in onShare.
	 */
	public static final int MAX_SHARE_TEXT_LENGTH = 140;

	/**
	 * Keys for onSaveInstanceState; they differ from the Intent extra keys read by BundleReader.
	 */
	private static final String BUNDLE_SHARE_ARTICLE_ID = "bundle_share_article_id";
	private static final String BUNDLE_SHARE_TEXT = "bundle_share_text";
	private static final String BUNDLE_SHARE_APP = "bundle_share_app";
	private static final String BUNDLE_SHARE_QR = "bundle_share_qr";
	private static final String BUNDLE_SHARE_IMAGE_OFFSET = "bundle_share_image_offset";
	private static final String BUNDLE_SHARE_IMAGE_JSON = "bundle_share_image_json";

	public static void start(Context context, String venderId, String articleId, String shareText, int shareImageIndex, List<ImageInfo> imageInfos) {
		context.startActivity(buildIntent(context, venderId, articleId, shareText, shareImageIndex, imageInfos));
	}

	/**
	 * Launches with plain startActivity, as start does, but with shareApp set true, a QR URL and
	 * image index 0.
	 */
	public static void startForAppShareResult(Context context, String venderId, String shareText, String shareQr, List<ImageInfo> imageInfos) {
		context.startActivity(buildShareAppIntent(context, venderId, shareText, shareQr, imageInfos));
	}

	String articleId;
	/**
	 * On a fresh launch BundleReader gives this a leading space (" " when blank), so it is never
	 * null on that path.
	 */
	String shareText;
	/**
	 * Image id sent with an article share; set from the candidate list, the icon fallback, or a
	 * tap in the picker.
	 */
	String shareImageId;
	String shareQr;

	/**
	 * Comma-terminated vendor id from the Intent, e.g. "12,"; onShare refuses to post while it is
	 * blank.
	 */
	String target;

	boolean shareApp = false;
	Vendors vendors;
	List<ImageInfo> candidateImages;

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	View select_view;
	DisplayMetrics displayMetrics;

	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		super.initHeader2BtnSP(R.string.title_activity_share, R.drawable.ico_arrowleft, R.string.btn_post);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		displayMetrics = zhiyueApplication.getSystemManager().getDisplayMetrics();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		imageFetcher = zhiyueApplication.createScopedImageFetcher();

		// The saved bundle holds the chosen image only as an offset into the saved list, so the id
		// is rebuilt from the parsed list; this branch has no icon fallback, so shareImageId stays
		// null if the list is empty.
		if (savedInstanceState != null) {// recover.

			shareApp = savedInstanceState.getBoolean(BUNDLE_SHARE_APP);
			articleId = savedInstanceState.getString(BUNDLE_SHARE_ARTICLE_ID);
			// finish() only asks for the activity to close; onCreate keeps running the steps
			// below.
			if (StringUtils.isBlank(articleId) && !shareApp) {
				this.finish();
			}
			shareText = savedInstanceState.getString(BUNDLE_SHARE_TEXT);
			String imagesJson = savedInstanceState.getString(BUNDLE_SHARE_IMAGE_JSON);
			if (StringUtils.isNotBlank(imagesJson)) {
				MetaParser metaParser = new MetaParser(new JsonParser());
				try {
					// A parse failure leaves candidateImages null, so no image id is taken from
					// the list.
					candidateImages = metaParser.toImageList(imagesJson);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
			if (candidateImages != null && !candidateImages.isEmpty()) {
				shareImageId = candidateImages.get(savedInstanceState.getInt(BUNDLE_SHARE_IMAGE_OFFSET)).getImageId();
				Log.d(TAG, "shareImageId = " + shareImageId);
			}
			shareQr = savedInstanceState.getString(BUNDLE_SHARE_QR);
		} else {

			BundleReader bundleReader = new BundleReader(getIntent());

			shareApp = bundleReader.getShareApp();
			articleId = bundleReader.getArticleId();
			if (StringUtils.isBlank(articleId) && !shareApp) {
				this.finish();
			}
			shareText = bundleReader.getShareText();
			String imagesJson = bundleReader.getImagesJson();
			if (StringUtils.isNotBlank(imagesJson)) {
				MetaParser metaParser = new MetaParser(new JsonParser());
				try {
					candidateImages = metaParser.toImageList(imagesJson);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
			if (candidateImages != null && !candidateImages.isEmpty()) {
				// The index comes from the launcher, 0 for app shares.
				shareImageId = candidateImages.get(bundleReader.getImageOffset()).getImageId();
				Log.d(TAG, "shareImageId = " + shareImageId);
			}
			if (StringUtils.isBlank(shareImageId)) {
				// Fresh launches with no usable candidate fall back to the app icon id.
				shareImageId = zhiyueApplication.getAppParams().getIcon();
			}
			shareQr = bundleReader.getShareQr();
		}

		// Needs shareText, shareImageId and shareQr set by the branches above.
		setShareInfo();

		vendors = zhiyueModel.getVendors();
		if (null == vendors)
			this.finish();

		// Read from the Intent in both branches because the saved bundle does not hold the target;
		// getIntent still returns the launching Intent after a restore.
		target = new BundleReader(getIntent()).getTarget();

		AutoHideSoftInputEditView input = (AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment);
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts comment plus fixed text, e.g. 130 typed characters plus " hello" (6)
				// gives 136, leaving 4.
				resetRestInputChar(s.length() + shareText.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetRestInputChar(s.length() + shareText.length());
			}
		});
		
		// Hides the keyboard on a press in the body; returning false lets the touch continue to
		// other handlers.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which clears this flag again.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		String userId = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId();
		// Stores the target for the current user so it is kept after the screen closes.
		if (!StringUtils.isBlank(target)) {
			zhiyueApplication.getUserSettings().setPostTargets(userId, target);
		}
		super.onDestroy();
	}

	/**
	 * Shows remaining characters in black or the overflow in red, e.g. total 150 gives rest -10
	 * and shows "10" with the over-limit label.
	 */
	private void resetRestInputChar(int total) {
		TextView textCount = (TextView) findViewById(R.id.count_num);
		TextView textDesc = (TextView) findViewById(R.id.count_desc);
		int rest = MAX_SHARE_TEXT_LENGTH - total;
		if (rest >= 0) {
			textDesc.setText(R.string.char_sheng);
			textCount.setText("" + rest);
			textCount.setTextColor(getResources().getColor(R.color.font_black));
		} else if (rest < 0) {
			textDesc.setText(R.string.char_chaochu);
			textCount.setText("" + -rest);

			textCount.setTextColor(getResources().getColor(R.color.font_red));
		}

	}

	private void setShareInfo() {
		if (null != shareText) {
			TextView staticContent = (TextView) findViewById(R.id.static_content);
			staticContent.setText(shareText);
			resetRestInputChar(shareText.length());
		}

		final ImageView shareImageView = (ImageView) findViewById(R.id.share_img);
		final View share_holderView = findViewById(R.id.share_holder);
		// The preview gets a click handler only when an image id is present.
		if (StringUtils.isNotBlank(shareImageId)) {
			loadImageView(shareImageView, shareImageId);

			shareImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker opens only when there are at least two candidates to choose from.
					if (null == candidateImages || candidateImages.size() < 2)
						return;

					// A ViewStub inflates once, so the inflated picker is cached in select_view
					// and reused.
					if (null == select_view) {
						ViewStub selector_holder = (ViewStub) findViewById(R.id.selector_holder);
						selector_holder.setLayoutResource(R.layout.share_img_selector);
						select_view = selector_holder.inflate();
						select_view.setMinimumHeight(135);
					}
					select_view.setVisibility(View.VISIBLE);
					share_holderView.setVisibility(View.INVISIBLE);

					LinearLayout share_image_list = (LinearLayout) select_view.findViewById(R.id.share_image_list);
					// Cleared on each open so thumbnails are not added twice.
					share_image_list.removeAllViews();
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(135, 135);
					imageLayoutParams.setMargins(2, 0, 2, 0);
					for (ImageInfo imageInfo : candidateImages) {
						ImageView currentImageView = new ImageView(getApplicationContext());
						currentImageView.setLayoutParams(imageLayoutParams);
						currentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						final String imageId = imageInfo.getImageId();

						loadImageView(currentImageView, imageId);

						currentImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								select_view.setVisibility(View.INVISIBLE);
								share_holderView.setVisibility(View.VISIBLE);
								loadImageView(shareImageView, imageId);
								// Updates the id that the article commiter sends and
								// onSaveInstanceState turns into an offset.
								shareImageId = imageId;
							}
						});

						share_image_list.addView(currentImageView);
					}

				}
			});
		}

		// The QR URL is requested into the same preview view, after the image id load.
		if (StringUtils.isNotBlank(shareQr)) {
			imageFetcher.loadImage(shareQr, shareImageView);
		}
	}

	/**
	 * 从缓存或网络加载图片
	 */
	private void loadImageView(ImageView imageView, String imageId) {
		// Builds a screen-sized image URL and maps it to a local file name; a cached file is
		// decoded sampled to 100x100, and if it is missing or fails to decode the fetcher loads
		// the id at 100x100.
		String remoteUrl = ZhiyueUrl.genImageUrl0(imageId, displayMetrics.widthPixels, displayMetrics.heightPixels);
		String imageLocalImageFileName = zhiyueApplication.getArticleContentTransform().getLocalImageFileName(remoteUrl);
		File file = new File(imageLocalImageFileName);
		if (file.exists()) {
			Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), 100, 100);
			if (null != bitmap) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageFetcher.loadImage(imageId, 100, 100, imageView);
			}
		} else {
			imageFetcher.loadImage(imageId, 100, 100, imageView);
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		this.finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onShare();
	}

	/**
	 * Needs a target; the posted text is comment followed by fixed text, and the length is checked
	 * again here because the counter only displays it.
	 */
	private void onShare() {
		if (StringUtils.isBlank(target)) {
			this.notice(R.string.select_share_target);
		} else {
			AutoHideSoftInputEditView input = (AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment);
			String text = input.getText().toString() + shareText;
			if (text.length() <= MAX_SHARE_TEXT_LENGTH) {
				if (!shareApp) {
					new ArticleShareCommiter(text).execute();
				} else {
					new AppShareCommiter(text).execute();
				}
				// The progress indicator replaces the post button until a task's onPostExecute
				// swaps them back, so a second tap cannot start another post meanwhile.
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
			} else
				onShareFailed(getText(R.string.text_too_many_words).toString());

		}
	}

	/**
	 * Posts the article share with the article id, target, text and the currently chosen image id.
	 */
	private class ArticleShareCommiter extends AsyncTask<Void, Void, ActionMessage> {
		final String text;

		private ArticleShareCommiter(String text) {
			this.text = text;
		}

		@Override
		protected ActionMessage doInBackground(Void... paras) {
			ActionMessage actionMessage;
			try {
				actionMessage = zhiyueModel.shareArticle(articleId, target, text, shareImageId);

			} catch (HttpException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(R.string.error_network_connection_fail).toString());
			} catch (DataParserException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(R.string.error_server_return_data_fail).toString());
			}
			return actionMessage;
		}

		@Override
		protected void onPostExecute(ActionMessage result) {
			super.onPostExecute(result);

			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
			// A null result is reported as an unknown error.
			if (null != result) {
				if (result.getCode() == 0) {
					onShareSuccess();
				} else {
					onShareFailed(result.getMessage());
				}
			} else {
				onShareFailed(getText(R.string.error_unknown).toString());
			}
		}
	}

	/**
	 * App share sends only the text and target; the chosen image and QR URL are not passed to
	 * shareApp.
	 */
	private class AppShareCommiter extends AsyncTask<Void, Void, ActionMessage> {
		final String text;

		private AppShareCommiter(String text) {
			this.text = text;
		}

		@Override
		protected ActionMessage doInBackground(Void... paras) {
			ActionMessage actionMessage;
			try {
				actionMessage = zhiyueModel.shareApp(text, target);

			} catch (HttpException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(R.string.error_network_connection_fail).toString());
			} catch (DataParserException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(R.string.error_server_return_data_fail).toString());
			}
			return actionMessage;
		}

		@Override
		protected void onPostExecute(ActionMessage result) {
			super.onPostExecute(result);

			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
			if (null != result) {
				if (result.getCode() == 0) {
					onShareSuccess();
				} else {
					onShareFailed(result.getMessage());
				}
			} else {
				onShareFailed(getText(R.string.error_unknown).toString());
			}
		}
	}

	private void onShareSuccess() {
		this.notice(R.string.text_share_succeed);
		// Closes the screen only on success; on failure the user can edit and post again.
		this.finish();
	}

	private void onShareFailed(String message) {
		this.notice(R.string.text_share_fail);
	}

	private static Intent buildIntent(Context context, String venderId, String articleId, String shareText, int shareImageIndex, List<ImageInfo> imageInfos) {
		Intent intent = new Intent(context, ShareActivity.class);
		// The target is the vendor id with a trailing comma, e.g. "12" becomes "12,".
		intent.putExtra("target", venderId + ",");
		intent.putExtra("articleId", articleId);
		intent.putExtra("shareImageIndex", shareImageIndex);
		if (StringUtils.isNotBlank(shareText))
			intent.putExtra("shareText", shareText);

		if (imageInfos != null) {
			// If serialization fails an empty string is sent, which onCreate treats as no image
			// list.
			String imagesJson = "";
			try {
				imagesJson = JsonWriter.writeValue(imageInfos);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra("imagesJson", imagesJson);
		}
		intent.putExtra("shareApp", false);
		return intent;
	}

	private static Intent buildShareAppIntent(Context context, String venderId, String shareText, String shareQr, List<ImageInfo> imageInfos) {
		Intent intent = new Intent(context, ShareActivity.class);
		if (StringUtils.isNotBlank(shareText))
			intent.putExtra("shareText", shareText);
		intent.putExtra("target", venderId + ",");
		intent.putExtra("shareApp", true);
		intent.putExtra("shareQr", shareQr);
		intent.putExtra("shareImageIndex", 0);
		if (imageInfos != null) {
			String imagesJson = "";
			try {
				imagesJson = JsonWriter.writeValue(imageInfos);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra("imagesJson", imagesJson);
		}
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_SHARE_ARTICLE_ID, articleId);
		outState.putString(BUNDLE_SHARE_TEXT, shareText);
		outState.putBoolean(BUNDLE_SHARE_APP, shareApp);
		outState.putString(BUNDLE_SHARE_QR, shareQr);
		// Offset is the index of the first candidate whose id equals shareImageId, e.g. ids [a, b,
		// c] with "b" chosen give 1; it stays 0 when none match, such as with the icon fallback,
		// so a restore then picks the first candidate.
		int offset = 0;
		String imagesJson = "";
		if (candidateImages != null) {
			for (int i = 0; i < candidateImages.size(); i++) {
				if (candidateImages.get(i).getImageId().equals(shareImageId)) {
					offset = i;
					break;
				}
			}
			try {
				imagesJson = JsonWriter.writeValue(candidateImages);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
		}
		// An empty string is saved when there is no list, and onCreate skips parsing it.
		outState.putString(BUNDLE_SHARE_IMAGE_JSON, imagesJson);
		outState.putInt(BUNDLE_SHARE_IMAGE_OFFSET, offset);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the Intent extras under the same keys that buildIntent and buildShareAppIntent write.
	 */
	private class BundleReader {
		final Intent intent;

		public BundleReader(Intent intent) {
			this.intent = intent;
		}

		public String getArticleId() {
			String articleId = intent.getStringExtra("articleId");
			// Null or blank becomes "", which onCreate treats as missing unless shareApp is set.
			if (StringUtils.isBlank(articleId))
				articleId = "";
			return articleId;
		}

		public int getImageOffset() {
			return intent.getIntExtra("shareImageIndex", 0);
		}

		public String getShareText() {
			String shareText = intent.getStringExtra("shareText");
			// Prefixes a space, e.g. "hello" becomes " hello", so onShare's comment + shareText is
			// space-separated; a blank extra gives " ".
			return StringUtils.isBlank(shareText) ? " " : " " + shareText;
		}

		public boolean getShareApp() {
			return intent.getBooleanExtra("shareApp", false);
		}

		public String getImagesJson() {
			return intent.getStringExtra("imagesJson");
		}

		public String getShareQr() {
			return intent.getStringExtra("shareQr");
		}

		public String getTarget() {
			return intent.getStringExtra("target");
		}
	}

}
