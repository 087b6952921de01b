/*
 * Gives the library one static entry point for severe messages; a handler added to that logger
 * receives them.
 */
package com.briritro.utils.java.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging for the library, through java.util.logging under this class's name.
 */
public class TeaLogging {

	/**
	 * Log a message at SEVERE level
	 * @param message
	 */
	public static void teaLogSevere(String message) {
		Logger.getLogger(TeaLogging.class.getName()).log(Level.SEVERE, message);
	}
}
