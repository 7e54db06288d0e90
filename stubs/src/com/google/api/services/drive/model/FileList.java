// Stand-in for the Drive API's FileList model: one page of a listing.
package com.google.api.services.drive.model;

import java.util.List;

public class FileList
{
	private final List<File> mItems;
	private final String mNextPageToken;

	public FileList(List<File> items, String nextPageToken)
	{
		mItems = items;
		mNextPageToken = nextPageToken;
	}

	public List<File> getItems()
	{
		return mItems;
	}

	public String getNextPageToken()
	{
		return mNextPageToken;
	}
}
