/*
 * Stand-in for OpenIAB's IabHelper, which is not served here: the three listeners that
 * OpenIabHelper (also a stand-in) answers.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
