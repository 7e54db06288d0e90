// Stand-in for Amazon's in-app purchasing PurchaseResponse.
package com.amazon.inapp.purchasing;

/**
 * Holds user id, purchase status and receipt, fixed at construction.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL,
		FAILED,
		INVALID_SKU,
		ALREADY_ENTITLED
	}

	private final String mUserId;
	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(String userId, PurchaseRequestStatus status, Receipt receipt)
	{
		mUserId = userId;
		mStatus = status;
		mReceipt = receipt;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return mStatus;
	}

	public Receipt getReceipt()
	{
		return mReceipt;
	}
}
