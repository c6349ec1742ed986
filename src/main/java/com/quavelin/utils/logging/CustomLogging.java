/*
 * Reconfigures java.util.logging at startup. It clears existing handlers, limits one logger tree
 * to SEVERE, and sends another tree at FINEST to a console handler with a custom formatter. It
 * then logs the name of every registered logger.
 */
package com.quavelin.utils.logging;

import java.util.Enumeration;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class CustomLogging {
	public static void setupCustomLogging(){
		LogManager.getLogManager().reset();

		Logger.getLogger("de.lessvoid").setLevel(Level.SEVERE);
		Logger.getLogger("de.codemacher.his.jolly.network.interconnection").setLevel(Level.FINEST);

		ConsoleHandler h = new ConsoleHandler();
		h.setFormatter(new CustomConsoleFormatter());
		// ConsoleHandler defaults to INFO, so it is raised to FINEST to let the logger's FINEST
		// records through.
		h.setLevel(Level.FINEST);
		Logger.getLogger("de.codemacher.his.jolly.network.interconnection").addHandler(h);

		String loggernames = "";
		Enumeration<String> ss = LogManager.getLogManager().getLoggerNames();
		while(ss.hasMoreElements()){
			String s = ss.nextElement();
			loggernames += s + "\n";
		}
		Logger.getLogger("de.codemacher.his.jolly.network.interconnection").info("LogManager.getLogManager().getLoggerNames():\n" + loggernames );
	}
}
