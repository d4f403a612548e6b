/*
 * Derives a purchase's expected payload from the device's Google accounts and checks purchases
 * against it. getPayload is recomputed on every check, so adding or removing an account changes
 * which purchases pass.
 */
package com.elleria.folk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The developer payload of a purchase is the user's e-mail, the name of the device's first Google
 * account; a purchase counts only when its payload is that e-mail. Also hands out the stores'
 * public keys.
 */
public class UserEmailFetcher {
	public static String getPayload(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// With no Google account the payload is the empty string, not null.
		return accounts.length > 0 ? accounts[0].name : "";
	}

	public static boolean verifyDeveloperPayload(Context context, Purchase purchase) {
		// equals is called on the computed payload, so a purchase whose payload is null simply
		// fails.
		return getPayload(context).equals(purchase.getDeveloperPayload());
	}

	// The publisher's Google Play public key (base64) belongs here; this code ships none.
	public static String getEncodedPublicKey() {
		return "";
	}

	// The publisher's Yandex.Store public key belongs here; this code ships none.
	public static String getYandexPublicKey() {
		return "";
	}
}
