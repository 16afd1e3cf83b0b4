/*
 * Builds the screen in onCreate in a fixed order: theme and layout, then the custom bar that
 * supplies the title view, then the WebView with its progress and title callbacks and the three
 * buttons, and only then the page load. The WebView is the one state the buttons share, so back,
 * forward and copy always act on the page on screen now.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

/**
 * In-app browser for links in feeds: opens the "URL" extra in a WebView, with back, forward and
 * copy-URL buttons and a progress bar while a page loads. The title shows the page's title.
 */
public class WebBrowserActivity extends Activity {

	private WebView mWebView;
	private ProgressBar progressBar;
	private TMITextView textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_web_browser);
		// Must run before the page loads, since onReceivedTitle writes to the textViewTitle this
		// call finds.
		setupTitleActionBar();

		mWebView = (WebView) findViewById(R.id.mWebView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Pages that need scripts would otherwise load without them.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links followed inside the page stay in this browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress below 100 keeps the bar shown: 40 shows it at 40, and 100 hides it
				// until the next load starts.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				textViewTitle.setText(title);
			}
		});

		findViewById(R.id.btn_browser_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page there is no history, so back does nothing here; leaving the
				// screen is the bar's left button.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		findViewById(R.id.btn_browser_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});

		findViewById(R.id.btn_copy_url).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the URL on screen now, which after followed links or redirects may differ
				// from the "URL" extra.
				clipboard.setPrimaryClip(ClipData.newPlainText("url", mWebView.getUrl()));
				ToastUtil.show(WebBrowserActivity.this, "复制成功");
			}
		});

		// Loaded last, so the clients above are attached and the first page's progress and title
		// reach the views.
		mWebView.loadUrl(getIntent().getStringExtra("URL"));
	}

	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonRight);
		textViewTitle = (TMITextView) getActionBar().getCustomView().findViewById(R.id.textViewTitle);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space in the bar's layout.
		buttonRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish(): the screen leaves with scale_out and no enter animation for
		// the one beneath.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
