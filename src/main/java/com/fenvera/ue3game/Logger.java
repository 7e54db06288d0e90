/*
 * Sends debug messages and exception reports to the Android log under one tag, with static
 * switches that SuppressLogs turns off for the rest of the process; nothing here turns them back
 * on.
 */
package com.fenvera.ue3game;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class Logger
{
	private static final String TextTag = "UE3";
	private static boolean bAllowLogging = true;
	private static boolean bAllowExceptionLogging = true;
	
	/** Output a log message */
	public static void LogOut(String outString)
    {
		if (bAllowLogging)
		{
			Log.d(TextTag, outString);
		}
    }
	
	public static void ReportException(String outString, Exception e)
	{
		if (bAllowExceptionLogging)
		{
			Log.d(TextTag, "EXCEPTION: " + outString + " : " + e.getMessage());
			
			StringWriter stackTraceWriter = new StringWriter();
			// Captures the whole stack trace as one string so it can be logged in a single call.
			e.printStackTrace(new PrintWriter(stackTraceWriter));
			String stackTrace = stackTraceWriter.toString();
			Log.d(TextTag, "StackTrace:");
			Log.d(TextTag, stackTrace);
		}
	}
	
	/** Suppresses all logging */
	public static void SuppressLogs()
	{
		bAllowExceptionLogging = false;
		bAllowLogging = false;
	}
}
