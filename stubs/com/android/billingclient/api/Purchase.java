// Stand-in for the Play Billing Library 1.x, which no registry here serves; billing is not rebuilt.
// It signs nothing: the signature is empty.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private final String mSku;
	private final String mPurchaseToken;
	private final String mPackageName;
	private final long mPurchaseTime;

	Purchase(String sku, String purchaseToken, String packageName, long purchaseTime) {
		mSku = sku;
		mPurchaseToken = purchaseToken;
		mPackageName = packageName;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * Returns the purchase token as order ID; in the library the order ID is a value separate from
	 * the token.
	 */
	public String getOrderId() {
		return mPurchaseToken;
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}

	public String getOriginalJson() {
		return "{\"productId\":\"" + mSku + "\",\"purchaseToken\":\"" + mPurchaseToken + "\",\"packageName\":\""
				+ mPackageName + "\",\"purchaseTime\":" + mPurchaseTime + "}";
	}

	public String getPackageName() {
		return mPackageName;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getSignature() {
		return "";
	}

	public static class PurchasesResult {
		private final List<Purchase> mPurchasesList;

		PurchasesResult(List<Purchase> purchasesList) {
			mPurchasesList = purchasesList;
		}

		public List<Purchase> getPurchasesList() {
			return mPurchasesList;
		}
	}
}
