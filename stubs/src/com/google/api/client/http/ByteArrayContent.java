// Stand-in for the Google HTTP client's ByteArrayContent: bytes and their type.
package com.google.api.client.http;

public class ByteArrayContent
{
	private final byte[] mBytes;

	public ByteArrayContent(String type, byte[] array)
	{
		// The type is dropped here; the real class keeps it for getType.
		mBytes = array.clone();
	}

	public byte[] getBytes()
	{
		return mBytes.clone();
	}
}
