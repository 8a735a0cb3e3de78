// Stand-in for the Play Billing Library 1.x, which no registry here serves; billing is not rebuilt.
package com.android.billingclient.api;

public class BillingFlowParams {
	SkuDetails mSkuDetails = null;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams mParams = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			mParams.mSkuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return mParams;
		}
	}
}
