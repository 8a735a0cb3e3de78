/*
 * Checks read-aloud on the `Android` interface against Robolectric's text-to-speech shadow, firing
 * the engine's init callback by hand. Chinese is reported only once a zh_CN voice is added, and
 * spoken text reaches the engine. Its done callback reaches the page as a javascript: URL, and
 * stopping drops that callback.
 */
package net.pellerel.classic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ReadAloudTest extends PageTestBase {
	private void engineReady() {
		// Calls the listener mTts was built with, as the engine would once ready; calling it again
		// reruns the language check.
		shadowOf(mAndroid.mTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	@Test
	public void chineseVoiceIsFoundOnlyWhenTheEngineHasIt() {
		engineReady();
		assertEquals("false", mAndroid.ttsHasChinese());

		// A voice of zh_CN with a variant: asked for zh_CN, the engine answers LANG_COUNTRY_AVAILABLE.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("zh", "CN", "mandarin"));
		engineReady();
		assertEquals("true", mAndroid.ttsHasChinese());
	}

	@Test
	public void speechIsSpokenAndCallsBackWhenDone() throws Exception {
		engineReady();
		mAndroid.ttsSetSpeechRate("1.5");
		mAndroid.ttsSpeak("子曰：学而时习之", "spoken()");
		assertEquals("子曰：学而时习之", shadowOf(mAndroid.mTts).getLastSpokenText());
		assertEquals("javascript:spoken()", pageCallsUntil("spoken()").get(0));
	}

	@Test
	public void noCallbackAfterStop() {
		engineReady();
		mAndroid.ttsSpeak("子曰", "spoken()");
		mAndroid.ttsStop();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("javascript:spoken()", shadowOf(mWebView).getLastLoadedUrl());
	}
}
