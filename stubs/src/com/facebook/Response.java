// Stand-in for the Facebook SDK's Response: the graph object a request found, or its error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final GraphObject mGraphObject;
	private final FacebookException mError;

	Response(GraphObject graphObject, FacebookException error)
	{
		mGraphObject = graphObject;
		mError = error;
	}

	public FacebookException getError()
	{
		return mError;
	}

	public GraphObject getGraphObject()
	{
		return mGraphObject;
	}
}
