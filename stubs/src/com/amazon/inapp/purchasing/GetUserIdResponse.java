// Stand-in for Amazon's in-app purchasing GetUserIdResponse.
package com.amazon.inapp.purchasing;

/**
 * Carries a status and user id, set once.
 */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus
	{
		SUCCESSFUL,
		FAILED
	}

	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	public GetUserIdResponse(GetUserIdRequestStatus status, String userId)
	{
		mStatus = status;
		mUserId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return mStatus;
	}

	public String getUserId()
	{
		return mUserId;
	}
}
