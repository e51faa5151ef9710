/*
 * Holds a compile-time constant flag, currently set to true.
 */
package com.obvitia.android.opensource.oauth2login.common;

public class LOGGING {

	public final static boolean DEBUG = true;
	
}
