package com.fenvera.ue3game;

/** GameCircle SDK initialization class */
public class UE3JavaGameCircle 
{
	/** Constructor */
	public UE3JavaGameCircle(UE3JavaApp GameActivity)
	{	
	}	
	
	public void OnPause()
	{
	}
	
	public void OnResume()
	{
	}
	
	public void OnDestroy()
	{
	}
	
	/** Initializes the GameCircle SDK */
	public boolean Initialize(String APIKey, String ProductId, boolean EnableAds, boolean EnableAchievements, boolean EnableLeaderboards)
	{
		// This reports success regardless of the arguments, and the lifecycle hooks do nothing.
		return true;
	}
	
}
