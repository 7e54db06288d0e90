// Stand-in for the Drive API's ParentReference model.
package com.google.api.services.drive.model;

public class ParentReference
{
	private String mId;

	public ParentReference setId(String id)
	{
		mId = id;
		return this;
	}

	public String getId()
	{
		return mId;
	}
}
