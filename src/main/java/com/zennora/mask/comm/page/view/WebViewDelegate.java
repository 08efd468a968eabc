/*
 * The view half of the web page screen. It inflates a layout holding a WebView, sets the toolbar
 * title and loads the given address, then destroys the WebView when the screen ends.
 */
package com.zennora.mask.comm.page.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.page.contract.WebViewContract;

public class WebViewDelegate extends BaseToolbarView<WebViewContract.Presenter> implements WebViewContract.View {
	WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.comm_activity_web_view;
	}

	@Override
	public void initViews(android.view.View root) {
		super.initViews(root);
		webView = findViewById(R.id.web_view);
		// Links open in this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void load(String url, String title) {
		setToolbarTitle(title);
		// A missing url still sets the title but leaves the page blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources; the view must not be used after this.
		webView.destroy();
	}
}
