/*
 * Reads the url, the title and the button flags from the starting intent through
 * InternalBrowserFactory, sets up the header, then loads the url in a WebView with JavaScript, DOM
 * storage and zoom turned on. The chrome client drives the progress bar and fills the header from
 * the page title when no title was given. The view client keeps http, https and file links inside
 * the WebView and hands every other scheme to the system. Share and open-in-browser use the
 * WebView's current URL and fall back to the starting url, and onDestroy stops and destroys the
 * WebView.
 */
package com.dormevio.zhiyue.android.view.activity.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * 内置浏览器: one web page with the title in the header; back goes back in the page history first.
 */
public class InternalBrowserActivity extends FrameActivityBase {

	private static final String TAG = "InternalBrowserActivity";

	WebView webView;
	ProgressBar progressBar;
	/**
	 * Starting url from the intent, kept as the fallback for when webView.getUrl() returns null.
	 */
	String url;
	/**
	 * Title from the intent; while it is blank, the page's own title fills the header.
	 */
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_browser);
		Intent intent = getIntent();
		url = InternalBrowserFactory.getInputUrl(intent);
		title = InternalBrowserFactory.getInputTitle(intent);

		((TextView) findViewById(R.id.header_title)).setText(StringUtils.isBlank(title) ? "" : title.trim());
		// INVISIBLE rather than GONE keeps the back button's space in the header layout.
		findViewById(R.id.btn_header_left).setVisibility(
				InternalBrowserFactory.getInputNeedBack(intent) ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.btn_browser_share).setVisibility(
				InternalBrowserFactory.getInputNeedShare(intent) ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_browser_open).setVisibility(
				InternalBrowserFactory.getInputOpenInBrowser(intent) ? View.VISIBLE : View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.browser_progress);
		webView = (WebView) findViewById(R.id.browser_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden once progress reaches 100, and shown again when a new load reports less.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// 没有标题时显示网页的标题
				if (StringUtils.isBlank(title) && pageTitle != null) {
					((TextView) findViewById(R.id.header_title)).setText(pageTitle);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// 网页以外的链接（电话、邮件…）交给系统
				if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("file://")) {
					return false;
				}
				// Returning true stops the WebView from also trying to load a link it has handed
				// off.
				openOutside(link);
				return true;
			}
		});
		Log.d(TAG, "load " + url);
		// A blank url loads nothing and leaves the WebView empty.
		if (StringUtils.isNotBlank(url)) {
			webView.loadUrl(url);
		}
	}

	public void onFinishClick(View v) {
		finish();
	}

	/** 在系统浏览器中打开 */
	public void onOpenInBrowserClick(View v) {
		openOutside(webView.getUrl() != null ? webView.getUrl() : url);
	}

	/** 分享网址 */
	public void onShareClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The subject is the title as given, untrimmed and possibly null.
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text is the trimmed title plus a space, then the address; a blank title leaves only
		// the address. For example, the title " News " gives "News " followed by the address.
		send.putExtra(Intent.EXTRA_TEXT, (StringUtils.isBlank(title) ? "" : title.trim() + " ")
				+ (webView.getUrl() != null ? webView.getUrl() : url));
		startActivity(Intent.createChooser(send, getString(R.string.browser_share)));
	}

	private void openOutside(String link) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			notice(getString(R.string.browser_no_app));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the activity only when there is no history
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops any load still running and frees the WebView before the activity itself is torn
		// down.
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}
}
