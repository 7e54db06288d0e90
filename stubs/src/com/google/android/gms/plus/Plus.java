// Stand-in for Play Services' Plus entry point: its API and scope names.
package com.google.android.gms.plus;

public final class Plus
{
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
