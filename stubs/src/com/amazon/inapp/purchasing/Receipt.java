// Stand-in for Amazon's in-app purchasing Receipt: the sku and purchase token of a paid purchase.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String mSku;
	private final String mPurchaseToken;

	public Receipt(String sku, String purchaseToken)
	{
		mSku = sku;
		mPurchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}
}
