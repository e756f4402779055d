/*
 * Stand-in for the conferencing host's framework, written from its callers: the log, on standard
 * error.
 */
package com.zenvotro.util.misc;

public class LogManager {
	public static void log(String source,String message) {
		System.err.println("["+source+"] "+message);
	}

	public static void err(String source,String message) {
		System.err.println("ERROR ["+source+"] "+message);
	}

	public static void err(String source,String message,Throwable t) {
		err(source,message+": "+t);
	}
}
