// Stand-in for the Play Billing Library 1.x, which no registry here serves; billing is not rebuilt.
// It knows no titles, prices or descriptions: the title is the SKU, the others are empty.
package com.android.billingclient.api;

public class SkuDetails {
	private final String mSku;

	SkuDetails(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mSku;
	}

	public String getPrice() {
		return "";
	}

	public String getDescription() {
		return "";
	}
}
