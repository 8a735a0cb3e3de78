/*
 * Drives purchases through the page's `Android` interface against the billing stub, which cancels
 * each flow unless completeNextFlow arms it. Unpaid flows leave every SKU unpaid and the ad bar
 * visible, and either ads-free SKU removes ads. The season pass ends by a purchase time stored in
 * the `ads` preferences, and one_month is consumed once purchases are reloaded.
 */
package net.pellerel.classic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.junit.Test;

public class BillingTest extends PageTestBase {
	private static final String[] SKUS = { "all_books", "one_month", "adsfree_one_season", "adsfree_forever" };

	/**
	 * Lets the stub complete one flow, pays, and runs the looper until the page is told to refresh
	 * its pay items; that same call must also mark the SKU paid.
	 */
	private void buy(String sku) throws Exception {
		BillingClient.completeNextFlow();
		assertTrue(mAndroid.billingPay(sku));
		List<String> calls = pageCallsUntil("CS.updatePayItems()");
		assertTrue(calls.get(calls.size() - 1).contains("paid('" + sku + "');"));
	}

	@Test
	public void unpaidPurchaseLeavesNothingPaid() {
		for (String sku : SKUS) {
			assertTrue(mAndroid.billingPay(sku));
			assertFalse(sku, mAndroid.billingHasPaid(sku));
		}
		assertFalse(mAndroid.isAdsFree());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void adsFreeForeverIsPaidOnceBought() throws Exception {
		buy("adsfree_forever");
		assertTrue(mAndroid.billingHasPaid("adsfree_forever"));
		assertTrue(mAndroid.isAdsFree());
	}

	@Test
	public void adsFreeSeasonLastsNinetyDays() throws Exception {
		buy("adsfree_one_season");
		assertTrue(mAndroid.isAdsFree());

		long day = 24L * 3600 * 1000;
		// With day = 86,400,000 ms, a purchase 89 days back still counts and one 91 days back does
		// not.
		setSeasonBought(System.currentTimeMillis() - 89 * day);
		assertTrue(mAndroid.billingHasPaid("adsfree_one_season"));
		setSeasonBought(System.currentTimeMillis() - 91 * day);
		assertFalse(mAndroid.billingHasPaid("adsfree_one_season"));
		assertFalse(mAndroid.isAdsFree());
	}

	@Test
	public void oneMonthIsConsumed() throws Exception {
		buy("one_month");
		mAndroid.billingGetPurchases();
		assertFalse(mAndroid.billingHasPaid("one_month"));
	}

	private void setSeasonBought(long time) {
		// commit() writes at once, so the next billingHasPaid call sees the backdated time.
		mActivity.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putLong("adsfree_one_season", time).commit();
	}
}
