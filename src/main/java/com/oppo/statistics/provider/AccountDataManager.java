/*
 * Finds the device account of a fixed type whose main-account user-data flag reads "true", and
 * reports login state, that account's uid and the full list of accounts of the type.
 * initMainAccount rescans the accounts and stores the first flagged one in a shared static. getUid
 * and isLogin call it first, so each answer reflects the accounts as they are at call time.
 * hasMainAccount runs the same scan but leaves the cached account alone.
 */
package com.oppo.statistics.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountDataManager {
	/**
	 * Shared cache written only by initMainAccount and read right after it by getUid and isLogin.
	 */
	private static Account sMainAccount = null;

	public static final String ACCOUNT_TYPE = "com.oppo";

	public static final String USERDATA_MAIN_ACCOUNT = "SystemAccount";

	public static final String USERDATA_UID = "user.data.uid";


	public static final String FLAG_USERDATA_MAIN_ACCOUNT = "true";
	public static final String FLAG_USERDATA_SUB_ACCOUNT = "false";

	public static void initMainAccount(Context context) {
		AccountManager am = AccountManager.get(context);    
		Account accounts[] = am.getAccountsByType(ACCOUNT_TYPE);
		// Cleared before the scan so a null list or an account that has since been removed leaves
		// no stale value behind.
		sMainAccount = null;

		if (accounts == null) {
			return;
		}
        
		// Only the first account flagged "true" is taken; "false", a missing flag or any other
		// value is skipped.
		for (Account account: accounts) {
			String flag = am.getUserData(account, USERDATA_MAIN_ACCOUNT);
            
			if (flag != null && FLAG_USERDATA_MAIN_ACCOUNT.equals(flag)) {
				sMainAccount = account;
				break;
			} 
		}
	}

	public static boolean hasMainAccount(Context context) {
		AccountManager am = AccountManager.get(context);
		Account accounts[] = am.getAccountsByType(ACCOUNT_TYPE);
        
		if (accounts == null) {
			return false;
		}

		for (Account account: accounts) {
			String flag = am.getUserData(account, USERDATA_MAIN_ACCOUNT);

			if (flag != null && FLAG_USERDATA_MAIN_ACCOUNT.equals(flag)) {
				return true;
			} 
		}
        
		return false;
	}

	public static String getUid(Context context) {
		initMainAccount(context);
        
		if (sMainAccount == null) {
			// An empty string, not "0", signals that no main account was found; callers map it
			// themselves.
			return "";
		}

		AccountManager am = AccountManager.get(context);
		return am.getUserData(sMainAccount, USERDATA_UID);
	}

	public static boolean isLogin(Context context) {
		initMainAccount(context);

		return sMainAccount != null;
	}

	public static Account[] getLoginAllAccounts(Context context) {
		AccountManager am = AccountManager.get(context);
		Account accounts[] = am.getAccountsByType(ACCOUNT_TYPE);

		return accounts;
	}

}
