/*
 * Stand-in for OpenIAB's OpenIabHelper, which is not served here: a store that answers unpaid.
 * Setup succeeds, the inventory owns nothing, and every purchase flow fails with no purchase.
 * Only a test's own call to placeOwnedPurchase can put an owned purchase in the inventory.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	public OpenIabHelper(Context context, Options options) {
	}

	/** For tests alone: the inventory owns this purchase from now on; null empties it. */
	public static void placeOwnedPurchase(Purchase purchase) {
		owned.clear();
		if (purchase != null)
			owned.put(purchase.getSku(), purchase);
	}

	public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
		// This stub reports success at once, while the real helper first searches for an available
		// store.
		listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful"));
	}

	public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		// This stub answers on the calling thread, while the real call queries on a background
		// thread.
		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed"),
				new Inventory(new HashMap<String, Purchase>(owned)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
		listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
				"No store here: " + sku + " was not bought"), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This stub always returns false, so no activity result is ever handled.
		return false;
	}

	public void dispose() {
	}

	public static class Options {
		public static class Builder {
			public Builder setStoreSearchStrategy(int strategy) {
				return this;
			}

			public Builder setCheckInventory(boolean check) {
				return this;
			}

			public Builder addPreferredStoreName(String storeName) {
				return this;
			}

			public Builder setVerifyMode(int mode) {
				return this;
			}

			public Builder addStoreKeys(Map<String, String> storeKeys) {
				return this;
			}

			public Options build() {
				return new Options();
			}
		}
	}
}
