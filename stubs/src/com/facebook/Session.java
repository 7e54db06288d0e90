// Stand-in for the Facebook SDK's Session; Facebook's sign-in service is not rebuilt. Opening signs
// in at once with a new access token and read permissions; asking for publish permissions grants
// them, and the session reports a token update. Every status callback arrives on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one static active session; each status change posts that moment's state to every
 * registered callback, in the order of the changes.
 */
public class Session
{
	private static Session sActiveSession;

	private final String mApplicationId;
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private final List<String> mPermissions = new ArrayList<String>();
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder
	{
		private String mApplicationId;

		public Builder(Context context)
		{
		}

		public Builder setApplicationId(String applicationId)
		{
			mApplicationId = applicationId;
			return this;
		}

		public Session build()
		{
			return new Session(mApplicationId);
		}
	}

	public static class OpenRequest
	{
		StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			mPermissions = permissions;
		}
	}

	private Session(String applicationId)
	{
		mApplicationId = applicationId;
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	public static void setActiveSession(Session session)
	{
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = sActiveSession;
		if (session == null || session.isClosed())
		{
			// A replacement keeps the closed session's application id; a first session gets null.
			session = new Session(session == null ? null : session.mApplicationId);
			setActiveSession(session);
		}
		// allowLoginUI goes unused: the session opens at once either way.
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed()
	{
		return mState == SessionState.CLOSED;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(mPermissions);
	}

	public void openForRead(OpenRequest openRequest)
	{
		addCallback(openRequest.mCallback);
		if (!isOpened())
		{
			mAccessToken = mApplicationId + "|" + UUID.randomUUID().toString().replace("-", "");
			mPermissions.add("public_profile");
			mState = SessionState.OPENED;
		}
		notifyCallbacks();
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		if (isOpened())
		{
			mPermissions.addAll(request.mPermissions);
			// The state reports a token update, yet the access token is unchanged; an unopened
			// session ignores the request.
			mState = SessionState.OPENED_TOKEN_UPDATED;
			notifyCallbacks();
		}
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		// Sign-in here starts no activity, so no result is this session's.
		return false;
	}

	public void addCallback(StatusCallback callback)
	{
		if (callback != null && !mCallbacks.contains(callback))
		{
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback)
	{
		mCallbacks.remove(callback);
	}

	public void closeAndClearTokenInformation()
	{
		mAccessToken = null;
		mPermissions.clear();
		mState = SessionState.CLOSED;
		notifyCallbacks();
	}

	private void notifyCallbacks()
	{
		final SessionState state = mState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					callback.call(Session.this, state, null);
				}
			});
		}
	}
}
