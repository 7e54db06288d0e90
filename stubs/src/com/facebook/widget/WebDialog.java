// Stand-in for the Facebook SDK's WebDialog; Facebook's dialogs are not rebuilt. A feed dialog
// shown for an open session completes without error and gives the new post's id; otherwise it
// completes with a FacebookException. Completion arrives on the main looper.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog
{
	private final Session mSession;
	private final OnCompleteListener mListener;

	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder
	{
		private final Session mSession;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			mSession = session;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(mSession, mListener);
		}
	}

	private WebDialog(Session session, OnCompleteListener listener)
	{
		mSession = session;
		mListener = listener;
	}

	public void show()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				// Never reports a cancel, unlike the real dialog, which the user can close.
				if (mSession != null && mSession.isOpened())
				{
					Bundle values = new Bundle();
					values.putString("post_id", UUID.randomUUID().toString());
					mListener.onComplete(values, null);
				}
				else
				{
					mListener.onComplete(null, new FacebookException("The dialog needs an open session"));
				}
			}
		});
	}
}
