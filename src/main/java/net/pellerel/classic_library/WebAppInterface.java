/*
 * Bridges a WebView page to native Android services: screen orientation and keep-awake,
 * text-to-speech, book download and unzip, in-app billing, and full-text search over bundled
 * assets. Page script calls the annotated methods, which run off the UI thread, so UI work is
 * posted to the main looper or the WebView; results go back to the page as "javascript:" URLs that
 * name a callback the page supplied. Billing state is built up across calls: billingConnect
 * queries SKU details and owned purchases, and later billingHasPaid, isAdsFree and billingPay read
 * what those queries stored. Search runs on one worker thread at a time, and a shared volatile
 * callback field tells it to stop.
 */
package net.pellerel.classic_library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.unix4j.Unix4j;
import org.unix4j.unix.Grep;

public class WebAppInterface extends UtteranceProgressListener implements TextToSpeech.OnInitListener, PurchasesUpdatedListener {
	Context mContext;
	WebView mWebView;
	private static String mLastDownloadedFilename = "";
	
	public TextToSpeech mTts = null;
	private float mTtsSpeechRate = 1.0f;
	/**
	 * Set in onInit only when a Simplified or Traditional Chinese voice reports country-level
	 * availability; ttsHasChinese reports it as the string "true" or "false".
	 */
	private boolean mTtsHasChinese = false;
	/**
	 * Script run through the WebView when an utterance finishes; ttsStop and ttsPause null it so
	 * that onDone does not call back.
	 */
	private String mTtsCallback = null;
	private BillingClient mBillingClient = null;
	private WebAppInterface mSelf = null;
	/**
	 * SKUs reported as owned, filled by billingGetPurchases and extended by onPurchasesUpdated;
	 * null until the first purchase query has run.
	 */
	private String[] mBillingPurchased = null;
	/**
	 * Cleared only when setup reports BILLING_UNAVAILABLE; while it is true and mBillingPurchased
	 * is null, isAdsFree answers true.
	 */
	private boolean mBillingAvailable = true;
	/**
	 * SKU details from billingQuery; billingPay(String) can only start a purchase after these
	 * arrive.
	 */
	private List<SkuDetails> mSkuDetailsList = null;

	/**
	 * Creating the engine here passes this object as its init listener, so onInit runs later,
	 * after the engine is ready.
	 */
	WebAppInterface(Context c, WebView webview) {
		mContext = c;
		mWebView = webview;
		mTts = new TextToSpeech(c, this);
		mSelf = this;
	}

	// ************************************************************************
	// Screen lock
	// ************************************************************************
	
	@JavascriptInterface
	public void setScreenOrientation(final String type) {
		Log.d("STUDENT", "setScreenOrientation: " + type);
		// Orientation changes must happen on the UI thread, so the request is posted to the main
		// looper; any type other than "portrait" or "landscape" is ignored.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run() {
				Log.d("STUDENT", "setScreenOrientation " + type);
				if (type.equals("portrait")) {
					Log.d("STUDENT", "setScreenOrientation portrait");
					((MainActivity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (type.equals("landscape")) {
					Log.d("STUDENT", "setScreenOrientation landscape");
					((MainActivity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		});
	}
 
	/**
	 * Adds the keep-screen-on window flag on the UI thread; disableKeepScreenOn clears the same
	 * flag.
	 */
	@JavascriptInterface
	public void enableKeepScreenOn() {
		Log.d("STUDENT", "enableKeepScreenOn");
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run() {
				Log.d("STUDENT", "enableKeepScreenOn done");
				((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
 
	@JavascriptInterface
	public void disableKeepScreenOn() {
		Log.d("STUDENT", "disableKeepScreenOn");
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run() {
				Log.d("STUDENT", "disableKeepScreenOn done");
				((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	// ************************************************************************
	// Text To Speech Service
	// ************************************************************************
	
	public void onInit(int status) {
		// A rate set through ttsSetSpeechRate before initialisation finished is held in
		// mTtsSpeechRate and applied here; the default of 1 is left alone.
		if (mTts != null) {
		    if (mTts.isLanguageAvailable(Locale.SIMPLIFIED_CHINESE) == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
		       mTts.isLanguageAvailable(Locale.TRADITIONAL_CHINESE) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
		       	mTtsHasChinese = true;
		    }	
		    mTts.setOnUtteranceProgressListener(this);
		    if (mTtsSpeechRate != 1) {
		    	mTts.setSpeechRate(mTtsSpeechRate);
		    }
	        Log.d("STUDENT", "mHasChineseTts=" + ((mTtsHasChinese) ? "true" : "false"));
		}
	}
	
	@JavascriptInterface
	public String ttsHasChinese() {
		return (mTtsHasChinese) ? "true" : "false";
	}
	
	/**
	 * QUEUE_FLUSH drops whatever is being spoken, and the text itself serves as the utterance id.
	 * The callback is stored after speak() is called, and only onDone reads it.
	 */
	@JavascriptInterface
	public void ttsSpeak(final String text, final String callback) {
		Log.d("STUDENT", "ttsSpeak: " + text);
		if (mTts != null) {
			mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
			mTtsCallback = callback;
		}
	}

	/**
	 * Float.parseFloat throws NumberFormatException for text that is not a number, for example
	 * "fast"; "1.5" gives a rate of 1.5.
	 */
	@JavascriptInterface
	public void ttsSetSpeechRate(String text) {
		Log.d("STUDENT", "ttsSetSpeechRate: " + text);
		if (mTts != null) {
			mTtsSpeechRate = Float.parseFloat(text);
			mTts.setSpeechRate(mTtsSpeechRate);
		}
	}


	@Override
	public void onStart(String utteranceId) {
		Log.d("STUDENT", "onStart");
	}

	@Override
	public void onError(String utteranceId) {
		Log.d("STUDENT", "onError");
	}
	
	/**
	 * Progress events arrive on a speech engine thread, so the callback is posted to the main
	 * looper before loadUrl. The runnable reads mTtsCallback when it runs, not when it is posted.
	 */
	@Override
	public void onDone(String utteranceId) {
		Log.d("STUDENT", "onDone");
		if (mTtsCallback != null && !mTtsCallback.isEmpty()) {
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				public void run() {
					mWebView.loadUrl("javascript:" + mTtsCallback);
				}
			});
		}
	}
	
	@JavascriptInterface
	public void ttsStop() {
		Log.d("STUDENT", "ttsStop");
		if (mTts != null) {
			mTts.stop();
			mTtsCallback = null;
		}
	}

	/**
	 * Speech is not stopped here; only the completion callback is dropped, so the current
	 * utterance plays to its end without telling the page.
	 */
	@JavascriptInterface
	public void ttsPause() {
		Log.d("STUDENT", "ttsPause");
		mTtsCallback = null;
	}
		
	// ************************************************************************
	// HTML5 Storage API (downloading of books)
	// ************************************************************************
	
	BroadcastReceiver mDownloadCompleteHandler = null;

        /**
         * Unregisters the download receiver if one was set, then stops and shuts down the speech
         * engine; the engine cannot speak again after shutdown.
         */
        public void close() {
            if (mDownloadCompleteHandler != null) {
		        mContext.unregisterReceiver(mDownloadCompleteHandler);
            }
            if (mTts != null) {
                mTts.stop(); 
                mTts.shutdown(); 
            }
        }

	// args: { "name": "xxxxxxx", "url": "http://xxxxxxx", "callback": "callbackFunc" }
	// callback:
	// CallbackFunc(name, true); // download success
	// CallbackFunc(name, false); // download fail

	@JavascriptInterface
	public boolean downloadBook(String name, String url, String callback) {
		// Every download writes to the same tmp.zip in the app's private directory. The call
		// returns true at once, and success or failure reaches the page later through the
		// callback.
		String tmpfile = mContext.getDir ("", 0).getAbsolutePath() + "/tmp.zip";
		new DownloadFile().execute(url, tmpfile, name, callback);
		return true;
	}

	/**
	 * Arguments are positional: url, temp file path, book name, callback name. The background step
	 * only downloads; onPostExecute, which runs on the UI thread, unzips and reports.
	 */
	class DownloadFile extends AsyncTask<String, String, String> {
		private String mName = null;
		private String mCallback = null;
		private String mTmpfile = null;

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    /**
	     * The content length comes from the first connection, while the bytes are read through
	     * url.openStream(), which opens a connection of its own. Any exception is logged and
	     * swallowed, so onPostExecute runs whether or not the download succeeded.
	     */
	    @Override
	    protected String doInBackground(String... args) {
	        int count;
			mTmpfile = args[1];
			mName = args[2];
			mCallback = args[3];
			try {
                URL url = new URL(args[0]);
				Log.i("STUDENT", "开始下载："+url+"到"+mTmpfile);
                URLConnection connection = url.openConnection();
                connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				final int lengthOfFile = connection.getContentLength();
		
			    // download the file
			    InputStream input = new BufferedInputStream(url.openStream(), 8192);
			  
			    // Output stream to write file
			    OutputStream output = new FileOutputStream(mTmpfile);
			  
			    byte data[] = new byte[1024];
		
			    long total = 0;
			  
			    while ((count = input.read(data)) != -1) {
			      	total += count;
			      	final long downloaded = total;
			      	// Progress is posted only when the server gave a length. For example, 512000
			      	// of 1024000 bytes gives 512000*100/1024000 = 50, which is sent to
			      	// set_download_progress(50) after each chunk of at most 1024 bytes.
			      	if (lengthOfFile > 0)
			        new Handler(Looper.getMainLooper()).post(new Runnable(){
			        public void run() {
						mWebView.loadUrl("javascript:" + "set_download_progress(" + (int)(downloaded*100/lengthOfFile) + ");");
					}});
			      	output.write(data, 0, count);
				}
			  
				output.flush();
				output.close();
				input.close();
				Log.i("STUDENT", "下载完毕："+url+"到"+mTmpfile);
			} catch (Exception e) {
	        	Log.e("STUDENT", e.getMessage());
			}
	        return null;
	    }
	    /**
	     * Unzips into html5/books2 and then deletes the temp file. A failed download leaves a
	     * missing or partial zip, unzip then returns false, and the page gets (name, false).
	     */
	    @Override
	    protected void onPostExecute(String dummy) {
			Log.i("STUDENT", "解压："+mName);
			File internalStorage = mContext.getDir("html5", Context.MODE_PRIVATE);
			File books = new File(internalStorage, "books2");
			books.mkdir();
			boolean result = unzip(mTmpfile, books.getAbsolutePath());
			new File(mTmpfile).delete();
			
			if (result) {
				mWebView.loadUrl("javascript:" + mCallback + "('" + mName + "', true);");
			} else {
				mWebView.loadUrl("javascript:" + mCallback + "('" + mName + "', false);");
			}
        }
	    @Override
	    protected void onProgressUpdate(String... str) {
        }
	}

	/**
	 * Children are deleted before their parent because File.delete removes only empty directories.
	 */
	public void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Removes html5/books2/<name>, the folder that unzip filled for that book, together with
	 * everything inside it.
	 */
	@JavascriptInterface
	public void deleteBook(String name) {
		Log.d("STUDENT", "删除" + name);
		File filesDir = mContext.getDir("html5", Context.MODE_PRIVATE);
		File books = new File(filesDir, "books2");
		File book = new File(books, name);
		deleteRecursive(book);
	}
	
	/**
	 * Each entry is resolved through zipEntryTarget. Any IOException, including an entry that
	 * resolves outside desdir, stops extraction and returns false, leaving files already written
	 * in place.
	 */
	private boolean unzip(String zipname, String desdir) {
		Log.d("STUDENT", "解压到：" + desdir);
		try {
			FileInputStream fileInputStream = new FileInputStream(zipname);
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String filename = zipEntry.getName();
				File target = zipEntryTarget(desdir, filename);
				if (zipEntry.isDirectory()) {
					target.mkdirs();
				} else {
					FileOutputStream fileOutputStream = new FileOutputStream(target);
					while ((length = zipInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, length);
					}
					fileOutputStream.close();
					zipInputStream.closeEntry();
				}
			}
			zipInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Both paths are made canonical, so ".." and symlinks are resolved before comparing. With
	 * desdir "/d/books2", the entry "a/b.html" gives "/d/books2/a/b.html", which is accepted,
	 * while "../x" gives "/d/x" and throws. Appending the separator also rejects a sibling such as
	 * "/d/books2x/f".
	 */
	private File zipEntryTarget(String desdir, String filename) throws IOException {
		File base = new File(desdir).getCanonicalFile();
		File target = new File(desdir + "/" + filename).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside destination directory: " + filename);
		}
		return target;
	}

	// ************************************************************************
	// Google Play In-App Billing Library
	// ************************************************************************

	public void billingGetPurchases() {
		// Every owned SKU is recorded, including ones consumed just now, so billingHasPaid reports
		// them until the array is rebuilt. Ads start only when isAdsFree, which reads this fresh
		// array, says false.
		Log.i("STUDENT", "billingGetPurchases");
		Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		mBillingPurchased = new String[purchasesResult.getPurchasesList().size()];
		int index = 0;
		for (Purchase purchase : purchasesResult.getPurchasesList()) {
			mBillingPurchased[index] = purchase.getSku();
			if (!mBillingPurchased[index].equals("adsfree_forever") && !mBillingPurchased[index].equals("all_books")) {
				// Consume everything except the permanent products
				billingConsume(purchase.getPurchaseToken());
			}
			Log.i("STUDENT", "purchased: " + purchase.getSku());
			index++;
		}
		if (!isAdsFree()) {
                        ((MainActivity)mContext).initAds();
		}
	}
	
	/**
	 * Setup is asynchronous. On OK it loads SKU details and owned purchases; on
	 * BILLING_UNAVAILABLE it marks billing as absent and starts ads. Other results and disconnects
	 * are only logged.
	 */
	public void billingConnect() {
		mBillingClient = BillingClient.newBuilder(mContext)
				.setListener(this)
				.build();
         
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int result) {
				Log.i("STUDENT", "billingConnect: " + result);
				if (result == BillingClient.BillingResponse.OK) {
					mSelf.billingQuery();
					mSelf.billingGetPurchases();
				} else if (result == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
					mBillingAvailable = false;
					((MainActivity)mContext).initAds();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				Log.i("STUDENT", "onBillingServiceDisconnected");
			}
		});
	}
	
	/**
	 * Only the first purchase in the list is examined. "one_month" is consumed,
	 * "adsfree_one_season" stores its purchase time and is consumed, and "adsfree_forever" is
	 * appended to mBillingPurchased; every SKU then triggers the page notification.
	 */
	@Override
	public void onPurchasesUpdated(int responseCode, final List<Purchase> purchases) {
		Log.i("STUDENT", "onPurchasesUpdated: " + responseCode);
		if (responseCode == BillingClient.BillingResponse.OK) {
			final Purchase purchase = purchases.get(0);
			Log.i("STUDENT", "onPurchasesUpdated: sku=" + purchase.getSku() + ", orderId=" + purchase.getOrderId() + ", token=" + purchase.getPurchaseToken()
				+ ", json=" + purchase.getOriginalJson() + ", packageName=" + purchase.getPackageName() + ", time=" + purchase.getPurchaseTime()
				+ ", signature=" + purchase.getSignature());
			if (purchase.getSku().equals("one_month")) {
				billingConsume(purchase.getPurchaseToken());
			} else if (purchase.getSku().equals("adsfree_one_season")) {
                                SharedPreferences settings = mContext.getSharedPreferences("ads", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The stored millisecond time starts the 90-day window that billingHasPaid checks.
				editor.putLong("adsfree_one_season", Calendar.getInstance().getTime().getTime());
				editor.commit();
				billingConsume(purchase.getPurchaseToken());
			} else if (purchase.getSku().equals("adsfree_forever")) {
				String[] copy;
				if (mBillingPurchased != null) {
					copy = new String[mBillingPurchased.length + 1];
					for (int i = 0; i < mBillingPurchased.length; i++) {
						copy[i] = mBillingPurchased[i];
					}
				} else {
					copy = new String[1];
				}
				copy[copy.length - 1] = "adsfree_forever";
				mBillingPurchased = copy;
			}
			// The page's paid() is called only if it is defined, and CS.updatePayItems() always
			// runs.
			mWebView.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:if (typeof paid != 'undefined') {paid('" + purchase.getSku() + "');} CS.updatePayItems();");
				}
			});
		} else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
			Log.i("STUDENT", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
		} else {
			Log.w("STUDENT", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
		}
	}
 
	/**
	 * Requests details for four in-app SKUs; the listener stores the list whenever it is non-null,
	 * whatever the response code.
	 */
	public void billingQuery() {
		Log.i("STUDENT", "billingQuery");
		List<String> skuList = new ArrayList<> ();
		skuList.add("all_books");
		skuList.add("one_month");
		skuList.add("adsfree_one_season");
		skuList.add("adsfree_forever");
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(params.build(),
		    new SkuDetailsResponseListener() {
		        @Override
		        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
					if (skuDetailsList != null) {
						mSkuDetailsList = skuDetailsList;
						for (SkuDetails skuDetails : skuDetailsList) {
    					 	Log.i("STUDENT", "Got sku details: sku=" + skuDetails.getSku() + ", title=" + skuDetails.getTitle() + ", price=" + skuDetails.getPrice() + ", description=" + skuDetails.getDescription());
						}
					}
		        }
		    }
		);
	}
	
	/**
	 * Opens the purchase screen for the given SKU; the result arrives later in onPurchasesUpdated.
	 */
	public void billingPay(SkuDetails skuDetails) {
		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
			.setSkuDetails(skuDetails)
			.build();
		mBillingClient.launchBillingFlow((MainActivity)mContext, flowParams);
	}
	
	/**
	 * Consuming lets the user buy the same SKU again; the result is only logged.
	 */
	public void billingConsume(String purchaseToken) {
		Log.i("STUDENT", "billingConsume:" + purchaseToken);
		ConsumeResponseListener listener = new ConsumeResponseListener() {
    		@Override
    		public void onConsumeResponse(int responseCode, String outToken) {
				Log.i("STUDENT", "billingConsume onConsumeResponse:" + responseCode + "," + outToken);
    		}
		};
 
		mBillingClient.consumeAsync(purchaseToken, listener);
	}

	/**
	 * Checks the owned list first. The one-season product is consumed on purchase, so it is
	 * checked against the stored purchase time instead.
	 */
	@JavascriptInterface
	public boolean billingHasPaid(String type) {
		Log.i("STUDENT", "billingHasPaid:" + type);
		if (mBillingPurchased != null) {
			for (int i = 0; i < mBillingPurchased.length; i++) {
				if (mBillingPurchased[i].equals(type)) {
					return true;
				}
			}
		}

		if (type.equals("adsfree_one_season")) {
			// 90 days in milliseconds
                        SharedPreferences settings = mContext.getSharedPreferences("ads", Context.MODE_PRIVATE);
			Long oldtime = settings.getLong("adsfree_one_season", 0);
			Long nowtime = Calendar.getInstance().getTime().getTime();
			Long delta = (nowtime - oldtime);
			// 90L*24*3600*1000 is 7,776,000,000 ms, which needs the long suffix. If no time was
			// ever stored, oldtime is 0, the delta is the whole current epoch time, and the check
			// fails.
			if (delta < 90L * 24 * 3600 * 1000) {
				return true;	
			}
		}
		
		return false;
	}

	/**
	 * Before purchases are known, billing is assumed to be available, so this answers true and no
	 * ads are shown until the query or setup result says otherwise.
	 */
	public boolean isAdsFree() {
		if (mBillingAvailable && mBillingPurchased == null) {
			Log.i("STUDENT", "isAdsFree:true");
			return true;
		}
		if (billingHasPaid("adsfree_forever") || billingHasPaid("adsfree_one_season")) {
			Log.i("STUDENT", "isAdsFree:true");
			return true;
		}
		Log.i("STUDENT", "isAdsFree:false");
		return false;
	}

	/**
	 * Starts a purchase for each SKU detail whose id matches the type. It returns true once
	 * details are loaded, whether or not any SKU matched, and false before they arrive.
	 */
	@JavascriptInterface
	public boolean billingPay(String type) {
		Log.i("STUDENT", "billingPay:" + type);
		if (mSkuDetailsList != null) {
			for (final SkuDetails skuDetails : mSkuDetailsList) {
				if (type.equals(skuDetails.getSku())) {
					mSelf.billingPay(skuDetails);
				}
			}
			return true;
		}
		return false;
	}

	
	// ************************************************************************
	// Search API
	// ************************************************************************
	
	// 1. CALL: searchText(keyword, callback)
	// 2. callback receives each result:
	// <div class='search-result-item'>
	// 	<a href='file:///android_asset/{path}#search={keyword}'>{result}</a>
	// </div>
	// then 'FINISH' when done, or 'CLEAR' when a previous search is cancelled.

        private volatile String mSearchTextCallback = null;
	/**
	 * Worker thread of the current search; it is replaced by each new searchText call.
	 */
	private Thread mSearchTextThread = null;
        
	/**
	 * Nulling the callback makes the worker's grepAssetsDirectory loop stop at its next entry and
	 * suppresses FINISH.
	 */
	@JavascriptInterface
	public void stopSearchText() {
		Log.d("STUDENT", "stopSearchText");
		mSearchTextCallback = null;
	}
        
	/**
	 * A running search is cancelled first, by nulling its callback, waiting for its thread, and
	 * then sending CLEAR to its old callback, so that at most one worker sends results at a time.
	 */
	@JavascriptInterface
	public void searchText(final String keyword, final String callback) {
                if (mSearchTextThread != null) {
			final String lastCallback = mSearchTextCallback;
                        mSearchTextCallback = null;
			try {
                        	// join blocks the calling bridge thread until the previous grep
                        	// notices the null callback and returns.
                        	mSearchTextThread.join();
                        	mWebView.post(new Runnable() {
                        		public void run() {
                                		if (lastCallback != null) {
                                			mWebView.loadUrl("javascript:" + lastCallback + "('CLEAR');");
                                			Log.d("STUDENT", "CLEAR");
                                		}
                        		}
                        	});
			} catch (Exception e) {
				e.printStackTrace();
			}
                        mSearchTextThread = null;
                }
                        
                mSearchTextCallback = callback;
                mSearchTextThread = new Thread(new Runnable() {
                        public void run() {
                                long begin = System.currentTimeMillis();
				String result = grepAssetsDirectory("books2", keyword);
                                long end = System.currentTimeMillis() ;
                                Log.d("STUDENT", "time=" + (end - begin)); 
                                Log.d("STUDENT", result);
                                // The callback is checked twice, once before posting and once on
                                // the UI thread, so a search stopped in between does not report
                                // FINISH.
                                if (mSearchTextCallback != null) {
                                	mWebView.post(new Runnable() {
                                		public void run() {
                                			if (mSearchTextCallback != null) {
                                				mWebView.loadUrl("javascript:" + mSearchTextCallback + "('FINISH');");
						}
					}
				});
			}
                        }
                });
                mSearchTextThread.start();
	}

	/**
	 * Treats any path that cannot be opened as a stream as a directory, which also covers
	 * directory entries in assets; a missing file counts as a directory too.
	 */
	public boolean isAssetsDirectory (String path) {
		AssetManager assetManager = mContext.getAssets();
	  InputStream stream = null;
	  try{
	    stream = assetManager.open(path);
	    return false;
	  } catch (IOException e) {
	     return true;
	  } finally{
	    if(stream != null) {
	      try {
	        stream.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	  }
	}
	
	/**
	 * Walks the asset tree depth-first and appends each file's result. It checks the shared
	 * callback before each entry so a cancelled search returns early with what it has.
	 */
	public String grepAssetsDirectory(String path, String keyword) {
		AssetManager assetManager = mContext.getAssets();
		String[] files = null;
		
		String result = "";
		
		try {
			 files = assetManager.list(path);
		     for (int i = 0; i < files.length; i++) {
                        if (mSearchTextCallback == null) {
                                break;
                        }
 		        String relativePath = path + "/" + files[i];
		        if (isAssetsDirectory(relativePath)) {
					result = result + grepAssetsDirectory(relativePath, keyword);
		        } else {
					result = result + grepAssetsFile(relativePath, keyword);
		        }
		    }
		} catch (IOException e) {
			Log.e("STUDENT", "Failed to open asset file: " + path, e);
		}
		
		return result;
	}

	/**
	 * The grep output is stripped of HTML by Jsoup. A file with no match in the text, for example
	 * one where the keyword was only in markup, returns that text without posting anything.
	 */
	public String showGrepAssetsResult(String path, String keyword, String result) {
		if (result.isEmpty()) {
			return result;
		}
		String txt = Jsoup.parse(result).text();
		if (txt.indexOf(keyword) < 0) {
			return txt;
		}
		// Builds a snippet of at most 120 characters that starts 50 before the first hit. A hit at
		// index 200 makes the text start at 150, so the keyword sits at offset 50 of the snippet.
		int first = txt.indexOf(keyword);
		if (first > 50) {
			txt = txt.substring(first - 50);
		}
		if (txt.length() > 120) {
			txt = txt.substring(0, 120);
		}
		// The snippet is sent inside a double-quoted JavaScript string, so its double quotes
		// become &quot;.
		txt = txt.replaceAll("\"", "&quot;");
		String highlight = txt.replace(keyword, "<span class='search-keyword'>" + keyword + "</span>");
		// The callback is captured now so the posted result goes to the search that produced it.
		final String callback = mSearchTextCallback;
		final String ret = "<div class='search-result-item'><a href='file:///android_asset/" + path + "#search=" + keyword + "'>" + highlight + "</a></div>";
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:" + callback + "(\"" + ret + "\");");
			}
		});
		return ret;
	}
	
	/**
	 * Returns the formatted match for one asset file, or "" when it cannot be opened.
	 */
	public String grepAssetsFile(String path, String keyword) {
		AssetManager assetManager = mContext.getAssets();
		InputStream stream = null;
		
		try{
		    stream = assetManager.open(path);
		    // fixedStrings makes grep match the keyword literally instead of as a regular
		    // expression; the matching lines are joined into one string and passed on for
		    // formatting.
		    return showGrepAssetsResult(path, keyword, Unix4j.from(stream).grep(Grep.Options.fixedStrings, keyword).toStringResult());
		} catch (IOException e) {
		   Log.e("STUDENT", "Failed to open asset file: " + path, e);
		   return "";
		} finally{
		    if(stream != null) {
		      try {
		        stream.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    }
		}
	}

	// ************************************************************************
	// Other functions
	// ************************************************************************
    
	@JavascriptInterface
	public void exit() {
		// Sends the task to the background and then kills the process; System.exit runs only if
		// the process is still alive after killProcess.
		Log.d("STUDENT", "exit");
		((MainActivity)mContext).moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
	
	@JavascriptInterface
	public void setNightMode(boolean isNight) {
		Log.d("STUDENT", "setNightMode:" + ((isNight) ? "true" : "false"));
	}

	@JavascriptInterface
	public String getApplicationId() {
		return "net.pellerel.classic_library.HUAWEI:62";
	}

	/**
	 * Reads books_info/<id>.js from the assets in 10 KB chunks and returns its whole text, or ""
	 * if it cannot be read.
	 */
	@JavascriptInterface
	public String getBookInfo(String id) {
		AssetManager assetManager = mContext.getAssets();
        InputStream stream = null;
    	String filename = "books_info/" + id + ".js";
        String output = "";
        try {
            int size = 10240;
            stream = assetManager.open(filename);
            byte[] buffer = new byte[size];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read = 0;
            while ((read = stream.read(buffer)) != -1) {
            	bytes.write(buffer, 0, read);
            }
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            output = bytes.toString();
        } catch (IOException e) {
            Log.e("STUDENT", "Failed to copy asset file: " + filename, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
        return output;
	}

}
