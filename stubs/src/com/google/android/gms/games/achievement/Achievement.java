// Stand-in for Play Games' Achievement: one row of the in-memory achievements table.
package com.google.android.gms.games.achievement;

/**
 * A plain class here, unlike Play Games, where Achievement is an interface.
 */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String mId;
	private final String mName;
	private final String mDescription;
	private final int mState;

	public Achievement(String id, String name, String description, int state)
	{
		mId = id;
		mName = name;
		mDescription = description;
		mState = state;
	}

	public String getAchievementId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public int getState()
	{
		return mState;
	}

	@Override
	public String toString()
	{
		return mId + " (" + mName + ", state " + mState + ")";
	}
}
