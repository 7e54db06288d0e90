/*
 * Connects the game to Google Play in-app billing through IabHelper and reports each outcome to
 * the game activity's native callbacks. CreateStore builds the helper and starts setup; on success
 * it marks the store connected and queries inventory for the given product IDs. The query reports
 * the products that have store details and consumes any owned consumables still unconsumed.
 * RequestPurchase launches the purchase flow only once connected, and its result arrives through
 * OnAppActivityResult, which has to forward activity results to the helper. Non-consumable
 * purchases report at once, and consumables report once consumed, each with a JSON payload holding
 * the signature and the base64 purchase data.
 */
package com.fenvera.ue3game;

import android.content.Intent;

import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class UE3JavaGoogleStore extends UE3JavaStore
{
	/**
	 * Assigned in CreateStore; it is null before that and after onDestroy, which is why
	 * OnAppActivityResult checks it.
	 */
	private IabHelper mBillingHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_CONSUMABLE = 10001;
	static final int RC_NONCONSUMABLE = 10002;
	
	private static final boolean UseTestSku = false;

	final String TestSku = "android.test.purchased";
	private String ActualRequestedSku = "";
	/**
	 * Set true only by the setup-success callback; RequestPurchase refuses purchases while it is
	 * false, and onDestroy disposes the helper only when it is true.
	 */
	private boolean mIsConnected;

	public UE3JavaGoogleStore()
	{
		mIsConnected = false;
	}

	private String GeneratePayload(String productID)
	{
		// For product "sword01" this gives "USERNAME.sword01"; the purchase listener compares the
		// returned developer payload against this exact string.
		String payload = "USERNAME." + productID;
		
		Logger.LogOut("Generated Payload: " + payload );
		return payload;
	}
	
	/**
	 * Used both for new consumable purchases and for leftover ones found by the inventory query;
	 * success sends the JSON payload, failure sends an empty one.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedCallback = new IabHelper.OnConsumeFinishedListener() 
	{

	    @Override
	    public void onConsumeFinished(Purchase purchase, IabResult result) 
	    {
	    	if(result.isSuccess())
	    	{
	    		Logger.LogOut("INFO: Consume request success. Item available for purchase again.");
	    		String payload = GetPurchasePayload(purchase);
	    		mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(), payload);
	    	}
	    	else
	    	{
	    		Logger.LogOut("ERROR: Could not successfully consume item. Will attempt again on next inventory update.");
	    		mGameActivity.NativeCallback_PurchaseComplete(false, purchase.getSku(), "");
	    	}
	    }
	};
	
	/*
	 * Builds a json payload holding the purchase signature and the base64 encoded
	 * purchase data, for validation on the developer backend.
	 */
	private String GetPurchasePayload(Purchase purchase)
	{
		StringBuilder PayloadJsonBuilder = new StringBuilder();
		PayloadJsonBuilder.append("{\n\t");
		//Json String constant for google receipt signature
		String DigestJson = "\"digest\" : \"";
		PayloadJsonBuilder.append(DigestJson);
		PayloadJsonBuilder.append(purchase.getSignature());
		PayloadJsonBuilder.append("\",\n\t");

		//Json String constant for the purchase data
		String Base64JsonString = "\"base64Json\" : \"";
		PayloadJsonBuilder.append(Base64JsonString);
		// Base64 output has no quote characters, so the purchase JSON can sit inside the string
		// value without escaping; the result looks like {"digest" : "<signature>", "base64Json" :
		// "<base64>"} with newlines and tabs.
		PayloadJsonBuilder.append(Base64.encode(purchase.getOriginalJson().getBytes()));
		PayloadJsonBuilder.append("\"");
		PayloadJsonBuilder.append("\n}");
		
		String payload = PayloadJsonBuilder.toString();
		
		return payload;
	}
	
	/*
	 * Queries the store for the given products and consumes any unconsumed consumables.
	 */
	private void UpdateProductList( final String [] skuArray, final boolean [] bConsumable)
	{
		// The listener walks this list by index and reads bConsumable at the same index, so both
		// arrays must have the same length and order.
		List <String> theSkuList= new ArrayList<String>();
		for(int i =0; i < skuArray.length; i++)
		{
			theSkuList.add(skuArray[i]);		// Add the SKU to the master list
		}
		
		IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener()
		{

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				if( result.isFailure() )
				{
					Logger.LogOut("ERROR: Failed to build list of purchasable products!" );
					// On a failed query, native receives a count of 0 and null arrays.
					mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null);
					return;
				}
				else
				{
					// buildList only the ones which have details listed
					String [] skuJavaArray = new String[theSkuList.size()];
					// All four arrays are sized for every requested SKU, but only the first
					// countValidSKUs slots are filled; with 3 SKUs requested and details for 2,
					// the count is 2 and the third slot stays null.
					String [] skuIntlNameArray = new String[theSkuList.size()];
					String [] skuIntlDescArray = new String[theSkuList.size()];
					String [] skuPriceArray = new String[theSkuList.size()];
					int countValidSKUs = 0;

					

					Logger.LogOut("INFO: Product inventory received from store:");
					for(int i = 0; i < theSkuList.size(); i++ )
					{
						String sku = theSkuList.get(i);
						if(inventory.hasDetails(sku))
						{
							// add to our actual list only if there is details
							skuJavaArray[countValidSKUs] = sku;
							skuIntlNameArray[countValidSKUs] = inventory.getSkuDetails(sku).getTitle();
							skuIntlDescArray[countValidSKUs] = inventory.getSkuDetails(sku).getDescription();
							skuPriceArray[countValidSKUs] = inventory.getSkuDetails(sku).getPrice();
							Logger.LogOut("***********Product: " + skuJavaArray[countValidSKUs] + ", " + "Name: " + skuIntlNameArray[countValidSKUs]
									+ ", Cost: " + skuPriceArray[countValidSKUs]);
							countValidSKUs++;
						}
						
						// Consumption is checked for every requested SKU, whether or not it had
						// details, using the request index i rather than countValidSKUs.
						if(bConsumable[i] && inventory.hasPurchase(sku))
						{
							Logger.LogOut("Found unconsumed consumable. Attempting to consume: " + sku);
							mBillingHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedCallback);
						}//End if has purchase
					}//End for loop through sku's on local list
					
					mGameActivity.NativeCallback_ProcessProductList(countValidSKUs, skuJavaArray, skuIntlNameArray,
																skuIntlDescArray, skuPriceArray);
				}
			}
			
		};

		// Tell the billing service to query the list of products, given the client list
		mBillingHelper.queryInventoryAsync(true, theSkuList, queryListener);
	}

	@Override
	public boolean CanMakePurchases()
	{
		// Returns true even before setup finishes; RequestPurchase does the real connection check.
		return true;
	}


	@Override
	public void CreateStore(String base64PublicKey, final String [] ProductIDs, final boolean [] bConsumable)
	{
		IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener()
		{
		   public void onIabSetupFinished(IabResult result)
		   {
		      // On failure mIsConnected stays false, no product list is sent, and later purchase
		      // requests fail immediately.
		      if (!result.isSuccess())
		      {
		         // There was a problem.
		         Logger.LogOut("Problem setting up In-app Billing: " + result);
		      }
		      else
		      {
			      Logger.LogOut("Successfully connected to the In-App Billing service!");
			      mIsConnected = true;
			      
			      UpdateProductList(ProductIDs, bConsumable);	 
		      }
		   }
		};
		 // Create the helper, passing it our context and the public key to verify signatures with
	      mBillingHelper = new IabHelper(mGameActivity, base64PublicKey);
	      // Setup runs asynchronously; the listener fires later and starts the product query.
	      mBillingHelper.startSetup(setupListener);
	}

	@Override
	public void Init(UE3JavaApp parentApp)
	{
		super.Init(parentApp);
		//Nothing specific to do here
	}

	@Override
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The null check covers results that arrive before CreateStore or after onDestroy.
		if(mBillingHelper != null)
			mBillingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void RequestPurchase(final String Product, final boolean bConsume)
	{
		final int requestCode = bConsume ? RC_CONSUMABLE : RC_NONCONSUMABLE;

		//Build the DevPayload.
		final String DevPayload = GeneratePayload(Product);
		
		IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if(result.isFailure())
				{
					// Handle error
					Logger.LogOut("Error purchasing: " + result);
					// Reports the requested product ID instead of reading the purchase object.
					mGameActivity.NativeCallback_PurchaseComplete(false, Product, "");
					Logger.LogOut("After call to NativeCallback_PurchaseComplete.");
					return;
				}
				else if (DevPayload.equals(purchase.getDeveloperPayload()) )
				{
					// Consumables are not reported here; mConsumeFinishedCallback reports them
					// once consumption finishes.
					if(bConsume)
					{
						//Need to handle consume callback for consumables
						Logger.LogOut("INFO: Purchase Success. Requesting Item be consumed.");
						mBillingHelper.consumeAsync(purchase, mConsumeFinishedCallback);
					}
					else
					{
						Logger.LogOut("INFO: Purchase Successful!");
			    		String payload = GetPurchasePayload(purchase);
			    		
			    		mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(), payload);
					}
					return;
				}
				else
				{
					// A mismatched payload is reported as a failure even though the store
					// succeeded, and the item is not consumed.
					Logger.LogOut("ERROR: Developer payload returned incorrect!*****" );
					Logger.LogOut("Expected DevPayload: " + DevPayload);
					Logger.LogOut("Received DevPayload: " + purchase.getDeveloperPayload());
					mGameActivity.NativeCallback_PurchaseComplete(false, purchase.getSku(), "");
					return;
				}
			}

		};
		
		// The listener is built first but is only used if the store is connected at this moment.
		if(mIsConnected)
		{
			Logger.LogOut("Requesting purchase of item " + Product);
			mBillingHelper.launchPurchaseFlow(mGameActivity, Product, requestCode, purchaseListener, DevPayload);
		}
		else
		{
			Logger.LogOut("No connection to In App Service. Cannot complete UE3JavaIabPurchase request!");
			mGameActivity.NativeCallback_PurchaseComplete(false, Product, "");
		}
	}
	
	@Override
	public void onDestroy()
	{
		if (mIsConnected && mBillingHelper != null)
		{
			mBillingHelper.dispose();
			mBillingHelper = null;
			// Clearing both makes RequestPurchase refuse later requests and OnAppActivityResult
			// ignore later results.
			mIsConnected = false;
		}
	}

}
