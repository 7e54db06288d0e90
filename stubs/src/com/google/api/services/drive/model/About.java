// Stand-in for the Drive API's About model: the user the Drive stand-in answers for.
package com.google.api.services.drive.model;

public class About
{
	private final String mUser;

	public About(String user)
	{
		mUser = user;
	}

	@Override
	public String toString()
	{
		return "About{user=" + mUser + "}";
	}
}
