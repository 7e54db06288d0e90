// Stand-in for Amazon's in-app purchasing ItemDataResponse.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Holds request id, status, unavailable skus and items; getters return the passed collections
 * themselves.
 */
public class ItemDataResponse
{
	public enum ItemDataRequestStatus
	{
		SUCCESSFUL,
		SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
		FAILED
	}

	private final String mRequestId;
	private final ItemDataRequestStatus mStatus;
	private final Set<String> mUnavailableSkus;
	private final Map<String, Item> mItemData;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> itemData)
	{
		mRequestId = requestId;
		mStatus = status;
		mUnavailableSkus = unavailableSkus;
		mItemData = itemData;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return mStatus;
	}

	public Set<String> getUnavailableSkus()
	{
		return mUnavailableSkus;
	}

	public Map<String, Item> getItemData()
	{
		return mItemData;
	}
}
