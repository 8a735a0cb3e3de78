// Stand-in for the Play Billing Library 1.x, which no registry here serves; billing is not rebuilt.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	List<String> mSkus = new ArrayList<>();

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final SkuDetailsParams mParams = new SkuDetailsParams();

		public Builder setSkusList(List<String> skus) {
			mParams.mSkus = skus;
			return this;
		}

		/**
		 * Drops the type the library keeps.
		 */
		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return mParams;
		}
	}
}
