// Stand-in for Play Services' Status: the result of a call that answers nothing else.
package com.google.android.gms.common.api;

/**
 * Has no status code or isSuccess, unlike Play Services' Status.
 */
public class Status
{
}
