/*
 * A full-screen activity with no title bar whose single WebView loads the address passed in the
 * intent extra.
 */
package com.elleria.folk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the "com.elleria.folk.url" extra. Links tapped in the page open in
 * the same view.
 */
public class ShowURL extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showurl);
		WebView page = (WebView) findViewById(R.id.webView);
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(getIntent().getStringExtra("com.elleria.folk.url"));
	}
}
