// Stand-in for the Google API client's GoogleAccountCredential (the real one needs Play Services):
// keeps the selected account name and gives the account picker's intent.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class GoogleAccountCredential
{
	private String mAccountName;

	public static GoogleAccountCredential usingOAuth2(Context context, String scope)
	{
		// The context and scope are ignored here.
		return new GoogleAccountCredential();
	}

	public Intent newChooseAccountIntent()
	{
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
				.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
	}

	public void setSelectedAccountName(String accountName)
	{
		mAccountName = accountName;
	}

	public String getSelectedAccountName()
	{
		return mAccountName;
	}
}
