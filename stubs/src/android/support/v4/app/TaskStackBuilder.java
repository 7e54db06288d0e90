// Stand-in for the support library's TaskStackBuilder (support-v4 r6 and r7 lack create()): only
// the members this project calls, handed on to android.app.TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder
{
	private final android.app.TaskStackBuilder mBuilder;

	private TaskStackBuilder(Context context)
	{
		// Requires API 16; the support class also runs earlier.
		mBuilder = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context)
	{
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addParentStack(Class<?> sourceActivityClass)
	{
		mBuilder.addParentStack(sourceActivityClass);
		return this;
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent)
	{
		mBuilder.addNextIntent(nextIntent);
		return this;
	}

	public PendingIntent getPendingIntent(int requestCode, int flags)
	{
		return mBuilder.getPendingIntent(requestCode, flags);
	}
}
