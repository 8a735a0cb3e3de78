/*
 * Runs book storage and search through the `Android` interface. Zips from a file URI unpack into
 * books2 under the html5 dir, with progress and a result sent to a named page function. Delete
 * removes one book, search streams highlighted hits then FINISH, and book info comes from the
 * assets.
 */
package net.pellerel.classic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class BooksTest extends PageTestBase {
	private File books() {
		return new File(mActivity.getDir("html5", Context.MODE_PRIVATE), "books2");
	}

	@Test
	public void downloadUnpacksTheBookAndReportsProgress() throws Exception {
		File zip = new File(mActivity.getCacheDir(), "mengzi.zip");
		// The zip holds a mengzi/ folder entry and then one chapter file, so unpacking must make
		// the folder before writing the file in it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("mengzi/"));
			out.putNextEntry(new ZipEntry("mengzi/1.html"));
			out.write("<p>孟子见梁惠王。</p>".getBytes("UTF-8"));
		}
		assertTrue(mAndroid.downloadBook("mengzi", zip.toURI().toString(), "downloaded"));

		List<String> calls = pageCallsUntil("downloaded(");
		assertTrue(calls.contains("javascript:set_download_progress(100);"));
		// The result call is the last one, after progress reaches 100, and passes the quoted book
		// id with true.
		assertEquals("javascript:downloaded('mengzi', true);", calls.get(calls.size() - 1));
		assertTrue(new File(books(), "mengzi/1.html").isFile());
	}

	@Test
	public void downloadFailsForAMissingFileAndAnEmptyUrl() throws Exception {
		mAndroid.downloadBook("missing", new File(mActivity.getCacheDir(), "none.zip").toURI().toString(), "downloaded");
		// Each failure comes as the very first page call after the request.
		assertEquals("javascript:downloaded('missing', false);", pageCallsUntil("downloaded(").get(0));

		mAndroid.downloadBook("empty", "", "downloaded");
		assertEquals("javascript:downloaded('empty', false);", pageCallsUntil("downloaded(").get(0));
	}

	@Test
	public void deleteRemovesTheBookFolder() throws Exception {
		File book = new File(books(), "mengzi");
		new File(book, "chapter").mkdirs();
		new File(book, "chapter/1.html").createNewFile();

		mAndroid.deleteBook("mengzi");
		assertFalse(book.exists());
		assertTrue(books().exists());
	}

	@Test
	public void searchSendsHighlightedHitsThenFinish() throws Exception {
		mAndroid.searchText("子曰", "found");
		List<String> calls = pageCallsUntil("found('FINISH')");

		// Two hits in lunyu plus the FINISH call; each hit is a result item linking into that
		// book.
		assertEquals(3, calls.size());
		for (String hit : calls.subList(0, 2)) {
			assertTrue(hit, hit.startsWith("javascript:found(\"<div class='search-result-item'><a href='file:///android_asset/books2/lunyu/"));
			assertTrue(hit, hit.contains("<span class='search-keyword'>子曰</span>"));
		}
	}

	@Test
	public void searchTakesABracketAsPlainText() throws Exception {
		mAndroid.searchText("子曰[", "found");
		// A lone `[` is not a valid Java regex; matched as text it finds nothing, so FINISH is the
		// first call.
		assertEquals("javascript:found('FINISH');", pageCallsUntil("found(").get(0));
	}

	@Test
	public void newSearchClearsThePreviousOne() throws Exception {
		mAndroid.searchText("子曰", "first");
		pageCallsUntil("first('FINISH')");

		mAndroid.searchText("温故", "second");
		List<String> calls = pageCallsUntil("second('FINISH')");
		// The old search's callback gets CLEAR before the new one's first hit, which links to
		// lunyu 2.html with the query in its fragment.
		assertEquals("javascript:first('CLEAR');", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).contains("books2/lunyu/2.html#search=温故"));
	}

	@Test
	public void bookInfoIsReadFromTheAssets() {
		assertTrue(mAndroid.getBookInfo("lunyu").contains("\"title\": \"论语\""));
		assertEquals("", mAndroid.getBookInfo("unknown"));
	}
}
