/*
 * Abstract in-app store bridge: a subclass receives the game activity through Init, then sets up
 * products, checks whether purchases are possible, requests them and handles activity results.
 */
package com.fenvera.ue3game;

import android.content.Intent;

public abstract class UE3JavaStore
{
	/**
	 * Static slot for the active store implementation, which nothing in this class assigns.
	 */
	public static UE3JavaStore StoreSupport;
	
	protected UE3JavaApp mGameActivity = null;
	
	public void Init( UE3JavaApp AppContext )
	{
		mGameActivity = AppContext;
	}
	
	abstract public void OnAppActivityResult( int requestCode, int resultCode, Intent data );
	abstract public void onDestroy();

	
	abstract public boolean CanMakePurchases();
	abstract public void CreateStore( String appKey, String[] productsList, boolean[] consumables );
	abstract public void RequestPurchase( String productId, boolean ForceRefresh );
}
