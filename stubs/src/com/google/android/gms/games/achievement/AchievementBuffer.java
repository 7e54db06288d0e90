// Stand-in for Play Games' AchievementBuffer: the achievements a load answered, until released.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer
{
	private List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements)
	{
		mAchievements = achievements;
	}

	public int getCount()
	{
		return mAchievements.size();
	}

	public Achievement get(int position)
	{
		return mAchievements.get(position);
	}

	public void release()
	{
		mAchievements = null;
	}
}
