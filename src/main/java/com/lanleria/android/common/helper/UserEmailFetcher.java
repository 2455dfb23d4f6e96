package com.lanleria.android.common.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class UserEmailFetcher {

	/** E-mail of the device's first Google account, null when there is none. */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// Account order is whatever AccountManager returns; an empty array gives null.
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
