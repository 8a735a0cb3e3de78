// Stand-in for the Play Billing Library 1.x, which no registry here serves; billing is not rebuilt.
// It answers unpaid: every purchase flow is cancelled, unless a test calls completeNextFlow() first.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
	public interface SkuType {
		String INAPP = "inapp";
	}

	public interface BillingResponse {
		int OK = 0;
		int USER_CANCELED = 1;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_NOT_OWNED = 8;
	}

	private static boolean sCompleteNextFlow = false;

	private final Context mContext;
	private final PurchasesUpdatedListener mListener;
	private final List<Purchase> mPurchases = new ArrayList<>();

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mListener = listener;
	}

	// For tests only: lets the next purchase flow complete instead of being cancelled.
	public static void completeNextFlow() {
		sCompleteNextFlow = true;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context mContext;
		private PurchasesUpdatedListener mListener = null;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mContext, mListener);
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		// Reports OK at once, inside this call; the library binds to the Play service and answers
		// later.
		listener.onBillingSetupFinished(BillingResponse.OK);
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(new ArrayList<>(mPurchases));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.mSkus) {
			details.add(new SkuDetails(sku));
		}
		// Gives a detail for every SKU asked for, whatever the type, and answers before returning;
		// the library looks them up and answers later.
		listener.onSkuDetailsResponse(BillingResponse.OK, details);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!sCompleteNextFlow) {
			mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
			return BillingResponse.USER_CANCELED;
		}
		sCompleteNextFlow = false;
		Purchase purchase = new Purchase(params.mSkuDetails.getSku(), UUID.randomUUID().toString(),
				mContext.getPackageName(), System.currentTimeMillis());
		mPurchases.add(purchase);
		mListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
		return BillingResponse.OK;
	}

	public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
		boolean owned = mPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
		listener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
	}
}
