// Stand-in for Amazon's in-app purchasing service, which is not rebuilt: an in-memory catalog and
// the user's entitlements, answering each request through the registered observer on the main
// looper. The catalog starts empty and purchases go unpaid; a test's own call or the start
// command's stubs/services.txt fills the catalog (addItem), and only a test's own call makes it pay
// (setPaying).
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager
{
	private static final String USER_ID = "amzn1.account.user";
	private static final Map<String, Item> sCatalog = new LinkedHashMap<String, Item>();
	private static final Set<String> sEntitled = new HashSet<String>();
	private static boolean sPaying = false;
	private static BasePurchasingObserver sObserver;

	/** Test call: puts an item in the catalog. */
	public static synchronized void addItem(String sku, String title, String description, String price)
	{
		sCatalog.put(sku, new Item(title, description, price));
	}

	/** Test call: whether purchases are paid. */
	public static synchronized void setPaying(boolean paying)
	{
		sPaying = paying;
	}

	/** Test call: empties the catalog and the entitlements, and stops paying. */
	public static synchronized void reset()
	{
		sCatalog.clear();
		sEntitled.clear();
		sPaying = false;
	}

	public static void registerObserver(final BasePurchasingObserver observer)
	{
		sObserver = observer;
		post(new Runnable()
		{
			public void run()
			{
				// Always reports sandbox mode; Amazon's service reports false in production.
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest()
	{
		final GetUserIdResponse response = new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
		post(new Runnable()
		{
			public void run()
			{
				sObserver.onGetUserIdResponse(response);
			}
		});
		return UUID.randomUUID().toString();
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus)
	{
		String requestId = UUID.randomUUID().toString();
		Map<String, Item> items = new LinkedHashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus)
		{
			if (sCatalog.containsKey(sku))
			{
				items.put(sku, sCatalog.get(sku));
			}
			else
			{
				unavailable.add(sku);
			}
		}
		ItemDataResponse.ItemDataRequestStatus status = items.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.FAILED
				: unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		final ItemDataResponse response = new ItemDataResponse(requestId, status, unavailable, items);
		post(new Runnable()
		{
			public void run()
			{
				sObserver.onItemDataResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseRequest(String sku)
	{
		String requestId = UUID.randomUUID().toString();
		PurchaseResponse.PurchaseRequestStatus status;
		Receipt receipt = null;
		if (!sCatalog.containsKey(sku))
		{
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		}
		else if (sEntitled.contains(sku))
		{
			// Every sku counts as an entitlement here, so buying it again gives ALREADY_ENTITLED
			// even where Amazon's service would sell a consumable again.
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		else if (!sPaying)
		{
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		else
		{
			sEntitled.add(sku);
			receipt = new Receipt(sku, UUID.randomUUID().toString());
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		}
		final PurchaseResponse response = new PurchaseResponse(USER_ID, status, receipt);
		post(new Runnable()
		{
			public void run()
			{
				sObserver.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
