// Stand-in for the Play billing helper's Base64: encodes and decodes for real, handing on to
// java.util.Base64.
package com.android.vending.billing.util;

public class Base64
{
	public static String encode(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s)
	{
		// Bad input throws IllegalArgumentException here, not the helper's Base64DecoderException.
		return java.util.Base64.getDecoder().decode(s);
	}
}
