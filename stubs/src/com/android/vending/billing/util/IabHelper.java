// Stand-in for the Play billing helper together with the Play Store's billing service, which are
// not rebuilt: an in-memory catalog and the user's owned purchases. Both start empty; a test's
// own call or the start command's stubs/services.txt adds products (addProduct), and only a test's
// own call makes the store pay (setPaying). Every answer
// reaches its listener on the main looper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, SkuDetails> sCatalog = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static boolean sPaying = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored; the real helper verifies each purchase signature with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	/** Test call: puts a product in the store's catalog. */
	public static synchronized void addProduct(String sku, String title, String description, String price)
	{
		sCatalog.put(sku, new SkuDetails(title, description, price));
	}

	/** Test call: whether purchases are paid. */
	public static synchronized void setPaying(boolean paying)
	{
		sPaying = paying;
	}

	/** Test call: empties the catalog and the owned purchases, and stops paying. */
	public static synchronized void reset()
	{
		sCatalog.clear();
		sOwned.clear();
		sPaying = false;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class)
		{
			inventory.mPurchaseMap.putAll(sOwned);
			// A null moreSkus throws here, while the real helper treats it as none.
			for (String sku : moreSkus)
			{
				if (querySkuDetails && sCatalog.containsKey(sku))
				{
					inventory.mSkuMap.put(sku, sCatalog.get(sku));
				}
			}
		}
		post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData)
	{
		final IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class)
		{
			if (!sPaying)
			{
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
			}
			else
			{
				try
				{
					String json = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("packageName", act.getPackageName())
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
							.put("developerPayload", extraData).toString();
					// The signature is a SHA-256 digest of the JSON, which no Play public key
					// verifies.
					byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
					purchase = new Purchase(sku, extraData, json, Base64.encode(digest));
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
				sOwned.put(sku, purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
		}
		final Purchase paid = purchase;
		post(new Runnable()
		{
			public void run()
			{
				listener.onIabPurchaseFinished(result, paid);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final IabResult result;
		synchronized (IabHelper.class)
		{
			result = sOwned.remove(purchase.getSku()) != null
					? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
					: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** The stand-in starts no purchase activity, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose()
	{
		mDisposed = true;
	}

	private void post(final Runnable answer)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (!mDisposed)
				{
					answer.run();
				}
			}
		});
	}
}
