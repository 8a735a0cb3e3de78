/*
 * Shows the bundled index.html in a WebView with JavaScript and DOM storage on, lets its scripts
 * call a WebAppInterface named `Android`, and connects billing right after the load starts;
 * initAds reveals the ad bar.
 */
package net.pellerel.classic_library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class MainActivity extends Activity {
	private WebAppInterface mWebAppInterface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		WebView webview = findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		mWebAppInterface = new WebAppInterface(this, webview);
		// Registered before loadUrl, since an added interface only shows up on pages loaded after
		// it.
		webview.addJavascriptInterface(mWebAppInterface, "Android");
		webview.loadUrl("file:///android_asset/index.html");
		mWebAppInterface.billingConnect();
	}

	// The ad service is not rebuilt: this plain "Ad" bar is its stand-in, hidden until here.
	public void initAds() {
		findViewById(R.id.ad).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		mWebAppInterface.close();
		super.onDestroy();
	}
}
