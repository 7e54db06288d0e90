// Stand-in for the Google HTTP client's GsonFactory: the in-memory Drive stand-in parses no JSON.
package com.google.api.client.json.gson;

public class GsonFactory
{
}
