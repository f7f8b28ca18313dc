/*
 * Keeps the device's game-center accounts in the SDK preferences: each account as JSON under
 * "open.sd_token_<uid>", and the list of those keys, joined by ";", under "open.sd_tokens". The
 * single token an older SDK version kept under "open.sd_token" is read by getOldVersionToken.
 */
package com.nearme.gamecenter.open.core.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.model.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultAccountHelper {

	private SharedPreferences mPreferences;

	/**
	 * When true, adding an account whose uid is already stored replaces the stored one; when
	 * false, the stored one is kept.
	 */
	private boolean mSaveAccountNeedOverride = false;

	public DefaultAccountHelper(Context context) {
		mPreferences = context.getSharedPreferences(Configuration.PRE_TAG, Context.MODE_PRIVATE);
	}

	public void setSaveAccountNeedOverride(boolean override) {
		mSaveAccountNeedOverride = override;
	}

	private String keyOf(String uid) {
		return Configuration.PRE_DATA_SD_TOKEN + "_" + uid;
	}

	private List<String> getKeys() {
		List<String> keys = new ArrayList<String>();
		String all = mPreferences.getString(Configuration.PRE_DATA_SD_TOKENS, "");
		for (String key : all.split(";")) {
			if (key.length() > 0) {
				keys.add(key);
			}
		}
		return keys;
	}

	private void saveKeys(List<String> keys) {
		mPreferences.edit().putString(Configuration.PRE_DATA_SD_TOKENS, TextUtils.join(";", keys)).commit();
	}

	private AccountInfo read(String key) {
		try {
			return new AccountInfo(mPreferences.getString(key, null));
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized List<AccountInfo> getAllAccounts() {
		List<AccountInfo> accounts = new ArrayList<AccountInfo>();
		for (String key : getKeys()) {
			AccountInfo accountInfo = read(key);
			if (accountInfo != null) {
				accounts.add(accountInfo);
			}
		}
		return accounts;
	}

	public synchronized AccountInfo getAccount(String uid) {
		return read(keyOf(uid));
	}

	public synchronized void updateAccount(AccountInfo accountInfo) {
		String key = keyOf(accountInfo.getUid());
		if (getKeys().contains(key)) {
			mPreferences.edit().putString(key, accountInfo.toJson()).commit();
		}
	}

	public synchronized void deleteAccount(String uid) {
		String key = keyOf(uid);
		List<String> keys = getKeys();
		keys.remove(key);
		saveKeys(keys);
		mPreferences.edit().remove(key).commit();
	}

	/**
	 * Stores the account. With isLastLogin it becomes the last login user, dated now, and every
	 * other account loses that mark.
	 */
	public synchronized void addAccount(AccountInfo accountInfo, boolean isLastLogin) {
		String key = keyOf(accountInfo.getUid());
		List<String> keys = getKeys();
		if (keys.contains(key) && !mSaveAccountNeedOverride) {
			return;
		}
		if (isLastLogin) {
			for (AccountInfo other : getAllAccounts()) {
				if (other.isLastLoginUser() && !other.getUid().equals(accountInfo.getUid())) {
					other.setLastLoginUser(false);
					mPreferences.edit().putString(keyOf(other.getUid()), other.toJson()).commit();
				}
			}
			accountInfo.setLastLoginUser(true);
			accountInfo.setLastLoginDate(new Date());
		}
		if (!keys.contains(key)) {
			keys.add(key);
			saveKeys(keys);
		}
		mPreferences.edit().putString(key, accountInfo.toJson()).commit();
	}

	/**
	 * The account marked as last login user, else the one with the latest login date.
	 */
	public synchronized AccountInfo getLatestLoginAccount() {
		AccountInfo latest = null;
		for (AccountInfo accountInfo : getAllAccounts()) {
			if (accountInfo.isLastLoginUser()) {
				return accountInfo;
			}
			if (latest == null || (accountInfo.getLastLoginDate() != null && (latest.getLastLoginDate() == null
					|| accountInfo.getLastLoginDate().after(latest.getLastLoginDate())))) {
				latest = accountInfo;
			}
		}
		return latest;
	}

	public synchronized AccountInfo getRandomExistedAccount() {
		List<AccountInfo> accounts = getAllAccounts();
		return accounts.isEmpty() ? null : accounts.get((int) (Math.random() * accounts.size()));
	}

	/**
	 * Drops every stored account that can no longer be read or has no token.
	 */
	public synchronized void checkAllAccountInfo() {
		List<String> keys = getKeys();
		List<String> good = new ArrayList<String>();
		for (String key : keys) {
			AccountInfo accountInfo = read(key);
			if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getTokenKey())
					&& !TextUtils.isEmpty(accountInfo.getTokenSecret())) {
				good.add(key);
			} else {
				mPreferences.edit().remove(key).commit();
			}
		}
		if (good.size() != keys.size()) {
			saveKeys(good);
		}
	}

	public String getOldVersionToken() {
		String token = mPreferences.getString(Configuration.PRE_DATA_SD_TOKEN, null);
		return TextUtils.isEmpty(token) ? null : token;
	}
}
