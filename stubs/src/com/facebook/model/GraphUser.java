// Stand-in for the Facebook SDK's GraphUser: a user object of the in-memory graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject
{
	public GraphUser(JSONObject object)
	{
		super(object);
	}

	public String getId()
	{
		// A missing field gives an empty string here; the SDK's GraphUser gives null.
		return getInnerJSONObject().optString("id");
	}

	public String getName()
	{
		return getInnerJSONObject().optString("name");
	}
}
