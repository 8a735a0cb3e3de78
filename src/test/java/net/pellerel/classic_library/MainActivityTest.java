/*
 * Checks the activity's start and end and the screen settings the page drives. After setup the
 * page, the interface and the ad bar are up, and destroy shuts the speech engine down. Orientation
 * and keep-screen-on follow the page's calls once the main looper runs, night mode is logged under
 * STUDENT, and the application ID string is fixed.
 */
package net.pellerel.classic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends PageTestBase {
	@Test
	public void startShowsPageWithInterfaceAndAdThenCloses() {
		assertEquals("file:///android_asset/index.html", shadowOf(mWebView).getLastLoadedUrl());
		assertNotNull(mAndroid);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ad).getVisibility());

		mController.destroy();
		// mTts is read straight off the interface; destroying the activity must have shut it down.
		assertTrue(shadowOf(mAndroid.mTts).isShutdown());
	}

	@Test
	public void screenOrientationFollowsThePage() {
		mAndroid.setScreenOrientation("landscape");
		// Runs pending main-thread tasks before the requested orientation is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());

		mAndroid.setScreenOrientation("portrait");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
	}

	@Test
	public void keepScreenOnSetsAndClearsTheFlag() {
		mAndroid.enableKeepScreenOn();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(keepScreenOn());

		mAndroid.disableKeepScreenOn();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(keepScreenOn());
	}

	@Test
	public void nightModeIsLoggedAndApplicationIdGiven() {
		mAndroid.setNightMode(true);
		assertTrue(ShadowLog.getLogsForTag("STUDENT").stream().anyMatch(log -> log.msg.equals("setNightMode:true")));
		assertEquals("net.pellerel.classic_library.HUAWEI:62", mAndroid.getApplicationId());
	}

	private boolean keepScreenOn() {
		// Tests only this bit, since other window flags may be set too.
		return (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
