// Stand-in for Play Services' GoogleApiClient; Play Games sign-in is not rebuilt. connect() reports
// onConnected on the main looper for the device's signed-in player, which a test's own call or the
// start command's stubs/services.txt sets (setSignedInPlayer), or onConnectionFailed with the failure a test's own call arranged for the
// next connect (failNextConnect); with no player it fails as sign-in required, with no resolution.
// A connected client's connect does nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	private static String sPlayerId;
	private static String sAccountName;
	private static ConnectionResult sNextFailure;

	private final ConnectionCallbacks mConnectionCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnected = false;

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final ConnectionCallbacks mConnectionCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener)
		{
			mConnectionCallbacks = connectedListener;
			mFailedListener = connectionFailedListener;
		}

		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		public Builder addApi(String api)
		{
			return this;
		}

		public Builder addScope(String scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(mConnectionCallbacks, mFailedListener);
		}
	}

	private GoogleApiClient(ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener)
	{
		mConnectionCallbacks = connectionCallbacks;
		mFailedListener = failedListener;
	}

	/** Test call: the player signed in on the device, or null for none. */
	public static synchronized void setSignedInPlayer(String playerId, String accountName)
	{
		sPlayerId = playerId;
		sAccountName = accountName;
	}

	/** Test call: the next connect fails with this result. */
	public static synchronized void failNextConnect(ConnectionResult result)
	{
		sNextFailure = result;
	}

	public void connect()
	{
		// Only a finished connect is checked here, so a second call before the posted attempt runs
		// posts another; Play Services ignores a client already connecting.
		if (mConnected)
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				ConnectionResult failure;
				synchronized (GoogleApiClient.class)
				{
					failure = sNextFailure != null ? sNextFailure
							: sPlayerId == null ? new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null) : null;
					sNextFailure = null;
				}
				if (failure != null)
				{
					mFailedListener.onConnectionFailed(failure);
				}
				else
				{
					mConnected = true;
					mConnectionCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public synchronized String getPlayerId()
	{
		return mConnected ? sPlayerId : null;
	}

	public synchronized String getAccountName()
	{
		return mConnected ? sAccountName : null;
	}
}
