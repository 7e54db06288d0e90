// Stand-in for Play Games' Leaderboards; the Play Games service is not rebuilt. Submitted scores
// are kept in memory, the best one per board.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards
{
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	private final Map<String, Long> mScores = new HashMap<String, Long>();

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		Long best = mScores.get(leaderboardId);
		// A higher score always wins here; Play Games can also rank a board smaller-is-better.
		if (best == null || score > best)
		{
			mScores.put(leaderboardId, score);
		}
	}

	/** Test call: the best score submitted to a board, or null. */
	public synchronized Long getScore(String leaderboardId)
	{
		return mScores.get(leaderboardId);
	}
}
