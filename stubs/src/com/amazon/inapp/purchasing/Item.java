// Stand-in for Amazon's in-app purchasing Item: one catalog entry of the billing stand-in.
package com.amazon.inapp.purchasing;

public class Item
{
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public Item(String title, String description, String price)
	{
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getPrice()
	{
		return mPrice;
	}
}
