package net.pellerel.classic_library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Starts the app as it starts itself and plays the page: calls go to the registered `Android`
// interface, and what the Java calls back on the page is read off the WebView.
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
	ActivityController<MainActivity> mController;
	MainActivity mActivity;
	WebView mWebView;
	WebAppInterface mAndroid;

	@Before
	public void startApp() {
		// setup() runs create, start and resume, so the page is loaded and billing connected
		// before each test.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mWebView = mActivity.findViewById(R.id.webview);
		mAndroid = (WebAppInterface) shadowOf(mWebView).getJavascriptInterface("Android");
	}

	// Runs the main looper's tasks one at a time, waiting for other threads, and returns each page call
	// until one contains `until`. Each call is a new String, so a repeated call is told apart by identity.
	List<String> pageCallsUntil(String until) throws InterruptedException {
		List<String> calls = new ArrayList<>();
		String last = shadowOf(mWebView).getLastLoadedUrl();
		// 2000 rounds with 5 ms sleeps allow roughly 10 s of idle waiting before the test fails.
		for (int i = 0; i < 2000; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
				continue;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			String url = shadowOf(mWebView).getLastLoadedUrl();
			if (url != last) {
				calls.add(url);
				last = url;
				if (url.contains(until)) {
					return calls;
				}
			}
		}
		// fail throws, so this return is never reached.
		fail("no page call with " + until + " in " + calls);
		return calls;
	}
}
