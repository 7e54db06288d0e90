// Stand-in for the Facebook SDK's Request; Facebook's graph is not reachable here. The graph is an
// in-memory store of JSON objects by path, empty until a test's own call or the start
// command's stubs/services.txt fills it (putGraphObject). A request for a path it lacks, or without an open session, answers with an
// error. Every answer arrives on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request
{
	private static final Map<String, JSONObject> sGraph = new HashMap<String, JSONObject>();

	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	/** Test call: stores an object at a graph path. */
	public static synchronized void putGraphObject(String graphPath, JSONObject object)
	{
		sGraph.put(graphPath, object);
	}

	/** Test call: empties the graph. */
	public static synchronized void clearGraph()
	{
		sGraph.clear();
	}

	public static void executeGraphPathRequestAsync(Session session, String graphPath, final Callback callback)
	{
		final Response response = execute(session, graphPath);
		post(new Runnable()
		{
			public void run()
			{
				callback.onCompleted(response);
			}
		});
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback)
	{
		final Response response = execute(session, "me");
		post(new Runnable()
		{
			public void run()
			{
				GraphUser user = response.getError() == null ? new GraphUser(response.getGraphObject().getInnerJSONObject()) : null;
				callback.onCompleted(user, response);
			}
		});
	}

	public static void executeMyFriendsRequestAsync(Session session, final GraphUserListCallback callback)
	{
		final Response response = execute(session, "me/friends");
		post(new Runnable()
		{
			public void run()
			{
				List<GraphUser> users = null;
				if (response.getError() == null)
				{
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++)
					{
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	private static synchronized Response execute(Session session, String graphPath)
	{
		if (session == null || !session.isOpened())
		{
			return new Response(null, new FacebookException("No open session for " + graphPath));
		}
		JSONObject object = sGraph.get(graphPath);
		if (object == null)
		{
			return new Response(null, new FacebookException("Unknown path components: " + graphPath));
		}
		return new Response(new GraphObject(object), null);
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
