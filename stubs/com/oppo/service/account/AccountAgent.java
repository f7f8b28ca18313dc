/*
 * Stand-in for the phone's account service: the token of the phone's "com.oppo" account, read
 * from the Android account manager; null when the phone has no such account.
 */
package com.oppo.service.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountAgent {

	public static String getTokenByProvider(Context context) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.oppo");
		return accounts.length == 0 ? null : am.peekAuthToken(accounts[0], "com.oppo");
	}
}
