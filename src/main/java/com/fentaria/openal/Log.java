/*
 * Writes each log message to standard output prefixed by its level; error overloads print the
 * exception's string form, after the message on a new line.
 */
package com.fentaria.openal;

public class Log {

	public static void error(String msg) {
		System.out.println("ERROR " + msg);
	}

	public static void error(Exception ex) {
		System.out.println("ERROR " + ex);
	}

	public static void error(String msg, Exception ex) {
		System.out.println("ERROR " + msg + "\n" + ex);
	}

	public static void info(String msg) {
		System.out.println("INFO " + msg);
	}

	public static void warn(String msg) {
		System.out.println("WARNING " + msg);
	}

}
