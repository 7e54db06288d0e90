/*
 * Declares three package types and fixes this build's packaging to GOOGLE.
 */
package com.fenvera.ue3game;

public class UE3JavaBuildSettings
{
	public enum PackageType
	{
		AMAZON,
		GOOGLE,
		DEVELOPMENT
	}
	
	/**
	 * As a static final constant, changing it means rebuilding.
	 */
	public static final PackageType PACKAGING = PackageType.GOOGLE;
}
