// Stand-in for the pay SDK's sign-in account cache (the SDK cannot be had): kept in memory.
package com.fentenix.openid;

import android.content.Context;

import java.util.ArrayList;

public class AccountCacheHelper
{
	private static final AccountCacheHelper INSTANCE = new AccountCacheHelper();
	private final ArrayList<AccountBean> accounts = new ArrayList<AccountBean>();

	public static AccountCacheHelper getInstance()
	{
		return INSTANCE;
	}

	/** Cached accounts, newest first. */
	public synchronized ArrayList<AccountBean> getAcccountList(Context context)
	{
		return new ArrayList<AccountBean>(accounts);
	}

	public synchronized void addAccount(Context context, AccountBean account)
	{
		accounts.add(0, account);
	}
}
