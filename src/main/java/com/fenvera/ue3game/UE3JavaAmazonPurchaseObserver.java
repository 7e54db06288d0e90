/*
 * Receives Amazon in-app purchasing callbacks and passes their results back to the game. When the
 * SDK becomes available, it marks the store connected and asks for the user id. The user id,
 * purchase and item data responses are each handed to an AsyncTask, whose doInBackground does the
 * work, so native callbacks on UE3JavaApp and store updates run off the callback thread. Purchase
 * results reach NativeCallback_PurchaseComplete, product lists reach
 * NativeCallback_ProcessProductList, and the user id goes to the UE3JavaAmazonStore given to the
 * constructor.
 */
package com.fenvera.ue3game;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UE3JavaAmazonPurchaseObserver extends BasePurchasingObserver
{

	private final UE3JavaApp JavaApp;
	private final UE3JavaAmazonStore mStore;
	
	public UE3JavaAmazonPurchaseObserver(UE3JavaApp app, UE3JavaAmazonStore store)
	{
		// The app is passed to the base observer as its context and is also kept for the native
		// callbacks.
		super(app);
		JavaApp = app;
		mStore = store;
	}
	
	@Override
	public void onSdkAvailable( boolean isSandboxMode )
	{
		if( !isSandboxMode )
			Logger.LogOut("*********Connected to Amazon Live servers!");
		else
			Logger.LogOut("*********Connected to SDK Tester!");
		
        mStore.SetConnectionStatus(true);
		// The answer arrives later in onGetUserIdResponse.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void onGetUserIdResponse( GetUserIdResponse userIdResponse )
	{
		new GetUserIdAsyncTask().execute(userIdResponse);
	}
	
	@Override
	public void onPurchaseResponse( PurchaseResponse response )
	{
		Logger.LogOut("onPurchaseResponse received");
		Logger.LogOut("PurchaseRequestStatus:" + response.getPurchaseRequestStatus());
		new PurchaseAsyncTask().execute(response);
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse)
	{
		Logger.LogOut("onItemDataResponse received");
		Logger.LogOut("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Logger.LogOut("ItemDataRequestId" + itemDataResponse.getRequestId());
		
		new ItemDataAsyncTask().execute(itemDataResponse);
	}
	
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
		
			PurchaseResponse response = params[0];
			boolean result = false;
			
			switch (response.getPurchaseRequestStatus())
			{
			case SUCCESSFUL:
			{
				result = true;
				
				String sku = response.getReceipt().getSku();
				
				// Purchase data as JSON: user id and purchase token
				String purchaseData = "{\n\t\"userId\" : \"" + response.getUserId() + "\",\n\t\"purchaseToken\" : \"" + response.getReceipt().getPurchaseToken() + "\"\n}";
				
				
				// Only this case reports success with a SKU and purchase data; for example, user
				// u1 and token t1 give the two-field object {"userId" : "u1", "purchaseToken" :
				// "t1"}, laid out with newlines and tabs.
				JavaApp.NativeCallback_PurchaseComplete(true, sku, purchaseData);
			}
				break;
			
			case ALREADY_ENTITLED:

				// Counted as a handled result, yet native code still receives a failure with an
				// empty SKU and empty data.
				result = true;
				
				Logger.LogOut("AmazonIAP Error: Item already owned!");
				JavaApp.NativeCallback_PurchaseComplete(false, "", "");
				break;
			
			case INVALID_SKU:
				
				Logger.LogOut("AmazonIAP Error: Invalid SKU!");

				JavaApp.NativeCallback_PurchaseComplete(false, "", "");
				break;
			
			case FAILED:
				
				Logger.LogOut("AmazonIAP Error: Purchase failed!");

				JavaApp.NativeCallback_PurchaseComplete(false, "", "");
				break;
			}
			
			return result;
		}
	}
	
	
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void>
	{
		@Override
		protected Void doInBackground(ItemDataResponse... params) {
		
			 ItemDataResponse itemDataResponse = params[0];
			 
			 switch (itemDataResponse.getItemDataRequestStatus())
			 {
			 
			 case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:

				 //Get unavailable SKUs: requested SKUs whose item data could not be retrieved
				 Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
				 for (String unvaliableSKU : unavailableSkus)
				 {
					 Logger.LogOut("Unavailable SKU:" + unvaliableSKU);
				 }
				 
			 //Falls through to report the available items
			 case SUCCESSFUL:
				 
				 //Get list of purchasable products and pass back.
				 Map<String, Item> itemList = itemDataResponse.getItemData();
				 
				 // All four arrays are sized to the map, so index ends equal to the item count
				 // with every slot filled.
				 String[] skus = new String[itemList.size()];
				 String[] titles = new String[itemList.size()];
				 String[] descriptions = new String[itemList.size()];
				 String[] prices = new String[itemList.size()];
				 
				 int index = 0;
	
				 // Entries are written in the map's key order, and one index keeps each SKU,
				 // title, description and price aligned across the arrays.
				 Iterator<String> skuIterator = itemList.keySet().iterator();
				 while (skuIterator.hasNext())
				 {
					 String sku = skuIterator.next();
	
					 Item item = itemList.get(sku);
	
					 //Store the properties of a given product in UE3.
					 skus[index] = sku;
					 titles[index] = item.getTitle();
					 descriptions[index] = item.getDescription();
					 prices[index] = item.getPrice();
	
					 index++;
				 }
					 
				 // For example, two items yield an index of 2 and four parallel arrays of length
				 // 2.
				 JavaApp.NativeCallback_ProcessProductList(index, skus, titles, descriptions, prices);
				 
				 break;
					 
			 case FAILED:
				 
				 Logger.LogOut("ERROR: Failed to build list of purchasable products!");
				 // A zero count with null arrays tells native code that no product list is
				 // available.
				 JavaApp.NativeCallback_ProcessProductList(0, null, null, null, null);
				 
				 break;
			 }	 
			 return null;
		}
	}
	
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params)
		{
			GetUserIdResponse userIdResponse = params[0];
			boolean result = false;
			
			// Only a SUCCESSFUL status leads to SetUserID; any other status just logs.
			if ( userIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL )
			{		
				// Get User Id and set in UE3
				String userId = userIdResponse.getUserId();
				
				Logger.LogOut("*********User ID Response: " + userId);
				
	            mStore.SetUserID( userId );
	            
	            result = true;
	        }
			else
			{
				Logger.LogOut("onGetUserIdResponse: Unable to get user ID.");
			}
			
			return result;
		}
	}
}
