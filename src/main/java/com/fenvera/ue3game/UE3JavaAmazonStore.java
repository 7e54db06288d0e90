package com.fenvera.ue3game;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

//Amazon Store support
public class UE3JavaAmazonStore extends UE3JavaStore
{
	// A reference to the observer
	private UE3JavaAmazonPurchaseObserver 	mObserver;
	
	// Flag Indicating whether we are connected to the Amazon IAP service
	private boolean mIsConnected = false;
	
	// The Amazon user whom the in-app purchases will be registered under.
	private String mUserID = "";
	
	/**
	 * The observer registered here is where the SDK sends item data and purchase replies, so Init
	 * must run before CreateStore or RequestPurchase.
	 */
	@Override
	public void Init(UE3JavaApp InActivity)
	{
		Logger.LogOut("*********Initing UE3JavaAmazonStore!");
		
		//Init the default stuff
		super.Init(InActivity);

		//Create a new AMazon purchase observer
		mObserver = new UE3JavaAmazonPurchaseObserver(InActivity, this);
		
		//Init the Amazon sdk
		PurchasingManager.registerObserver(mObserver);

	}
	
	@Override
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		//Nothing to do here
	}
	
	@Override
	public void onDestroy()
	{
		if (mIsConnected)
		{
			//Disconnect from Amazon and reset flags
			mIsConnected = false;
			mUserID = "";
			//TODO How to disconnect from Amazon??
		}
	}
	
	@Override
	public void CreateStore(final String Target, final String[] ProductIDs, final boolean[] consumable)
	{
		// mIsConnected is read when the runnable runs on the UI thread, not when CreateStore is
		// called.
		mGameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Don't create the store if the user has not logged in! 		
				if (mIsConnected)
				{
					// Fill in a set with all the product IDs
					Set<String> productIDs = new HashSet<String>();

					// Duplicate IDs collapse in the set, so each product is requested once.
					for (int i = 0; i < ProductIDs.length; ++i)
					{
						productIDs.add(ProductIDs[i]);
					}
					
					// Ask Amazon for the list of products for this app
					Logger.LogOut("*********Retrieving list of products in UE3JavaAmazonStore!"); 
					// The product list comes back asynchronously through the observer registered
					// in Init.
					PurchasingManager.initiateItemDataRequest(productIDs);            
				}
				else
				{
					Logger.LogOut("Not connected to Amazon IAP! Cannot create store!");
				}
			}
		});
	}
	
	/**
	 * This ignores mIsConnected, because RequestPurchase handles the unconnected case itself.
	 */
	@Override
	public boolean CanMakePurchases()
	{
		//Amazon store is availabele automatically on the Amazon platform
		//So it should always return true
		return true;
	}
	
	@Override
	public void RequestPurchase(final String Product, boolean consumable)
	{
		//Need to run this on the UI thread
		mGameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mIsConnected)
				{
					Logger.LogOut("Requesting Amazon purchase of " + Product);
					PurchasingManager.initiatePurchaseRequest(Product);
				}
				else
				{
					// The failure is reported right away, so the game gets an answer even though
					// no request was sent.
					Logger.LogOut("Not connected to Amazon IAP! Cannot make purchase!");
					
					//Fire event
					mGameActivity.NativeCallback_PurchaseComplete(false, Product, "");
				}
			}
		});
	}
	
	/**
	 * CreateStore and RequestPurchase only act while this is true.
	 */
	public void SetConnectionStatus(boolean IsConnected)
	{
		mIsConnected = IsConnected;
	}
	
	public void SetUserID(String UserID)
	{
		mUserID = UserID;
	}
	
}
