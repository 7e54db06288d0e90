// Stand-in for Play Games' Achievements; the Play Games service is not rebuilt. Achievements live
// in an in-memory table that starts empty and that a test's own call or the start
// command's stubs/services.txt fills (put).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements
{
	private final Map<String, Achievement> mTable = new LinkedHashMap<String, Achievement>();

	public interface LoadAchievementsResult
	{
		AchievementBuffer getAchievements();
	}

	/** Test call: puts an achievement in the table. */
	public synchronized void put(String id, String name, String description, int state)
	{
		mTable.put(id, new Achievement(id, name, description, state));
	}

	/** Test call: empties the table. */
	public synchronized void clear()
	{
		mTable.clear();
	}

	public synchronized void unlock(GoogleApiClient client, String id)
	{
		Achievement achievement = mTable.get(id);
		if (achievement != null)
		{
			put(id, achievement.getName(), achievement.getDescription(), Achievement.STATE_UNLOCKED);
		}
	}

	/**
	 * forceReload is ignored; every load copies the table as it stands then.
	 */
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(mTable.values()));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
		{
			public AchievementBuffer getAchievements()
			{
				return buffer;
			}
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
