package com.quavelin.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The hardware id of this machine, which licence keys are bound to and the key window shows.
 */
public class Hardware4Mac
{
	private static final Logger logger = Logger.getLogger(Hardware4Mac.class.getName());

	/**
	 * On macOS the platform UUID (IOPlatformUUID from ioreg), on other systems the machine id
	 * (/etc/machine-id). An empty string when it cannot be read. Never throws.
	 */
	public static String getHardwareUUIDNumber()
	{
		try
		{
			if (System.getProperty("os.name", "").toLowerCase().contains("mac"))
			{
				return readPlatformUUIDFromIoreg();
			}
			return new String(Files.readAllBytes(Paths.get("/etc/machine-id")), StandardCharsets.US_ASCII).trim();
		} catch (Exception e)
		{
			logger.log(Level.WARNING, "could not read the hardware id of this machine", e);
			return "";
		}
	}

	/**
	 * The value of the line '"IOPlatformUUID" = "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX"'.
	 */
	private static String readPlatformUUIDFromIoreg() throws IOException, InterruptedException
	{
		Process p = new ProcessBuilder("ioreg", "-rd1", "-c", "IOPlatformExpertDevice").redirectErrorStream(true).start();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.contains("\"IOPlatformUUID\""))
				{
					// parts: [indent, IOPlatformUUID, " = ", value]
					return line.split("\"")[3].trim();
				}
			}
		} finally
		{
			p.destroy();
		}
		return "";
	}
}
