// Stand-in for Play Games' Games entry point: its API and scope names, players, achievements,
// leaderboards and sign-out.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static String getCurrentAccountName(GoogleApiClient client)
	{
		return client.getAccountName();
	}

	/** Signs the player out; the result's callback fires once that is done. */
	public static PendingResult<Status> signOut(GoogleApiClient client)
	{
		return new PendingResult<Status>(new Status());
	}
}
