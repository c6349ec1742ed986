package com.quavelin.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The hardware id of this machine, which licence keys are bound to and the key window shows.
 */
public class Hardware4Mac
{
	private static final Logger logger = Logger.getLogger(Hardware4Mac.class.getName());

	/**
	 * On macOS the platform UUID (IOPlatformUUID from ioreg), on Windows the MachineGuid of the
	 * registry, on other systems the machine id (/etc/machine-id, /var/lib/dbus/machine-id or
	 * the DMI product uuid). If none of these can be read, the MAC address of the first network
	 * card with one (12 hex digits), and an empty string when there is none either. Never throws.
	 */
	public static String getHardwareUUIDNumber()
	{
		String os = System.getProperty("os.name", "").toLowerCase();
		String id = null;
		try
		{
			if (os.contains("mac"))
			{
				id = readPlatformUUIDFromIoreg();
			} else if (os.contains("win"))
			{
				id = readMachineGuidFromRegistry();
			} else
			{
				id = readMachineIdFile();
			}
		} catch (Exception e)
		{
			logger.log(Level.WARNING, "could not read the hardware id of this machine", e);
		}

		if (id == null || id.isEmpty())
		{
			id = readFirstNetworkCardAddress();
		}
		if (id == null)
		{
			logger.warning("this machine has no readable hardware id");
			id = "";
		}
		return id;
	}

	/**
	 * The value of the line '"IOPlatformUUID" = "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX"'.
	 */
	private static String readPlatformUUIDFromIoreg() throws IOException, InterruptedException
	{
		for (String line : runCommand("ioreg", "-rd1", "-c", "IOPlatformExpertDevice"))
		{
			if (line.contains("\"IOPlatformUUID\""))
			{
				String[] parts = line.split("\"");
				// parts: [indent, IOPlatformUUID, " = ", value]
				if (parts.length >= 4)
					return parts[3].trim();
			}
		}
		return null;
	}

	/**
	 * The value of the line "MachineGuid    REG_SZ    xxxxxxxx-xxxx-...".
	 */
	private static String readMachineGuidFromRegistry() throws IOException, InterruptedException
	{
		for (String line : runCommand("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid"))
		{
			String trimmed = line.trim();
			if (trimmed.startsWith("MachineGuid"))
			{
				String[] parts = trimmed.split("\\s+");
				if (parts.length >= 3)
					return parts[parts.length - 1];
			}
		}
		return null;
	}

	private static String readMachineIdFile()
	{
		String[] candidates = { "/etc/machine-id", "/var/lib/dbus/machine-id", "/sys/class/dmi/id/product_uuid" };
		for (String candidate : candidates)
		{
			Path path = Paths.get(candidate);
			try
			{
				if (Files.isReadable(path))
				{
					String id = new String(Files.readAllBytes(path), StandardCharsets.US_ASCII).trim();
					if (!id.isEmpty())
						return id;
				}
			} catch (IOException e)
			{
				logger.log(Level.FINE, "could not read " + candidate, e);
			}
		}
		return null;
	}

	/**
	 * The MAC address of the non-loopback network card with the lowest index, as upper case hex.
	 */
	private static String readFirstNetworkCardAddress()
	{
		try
		{
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			if (all == null)
				return null;
			List<NetworkInterface> interfaces = Collections.list(all);
			interfaces.sort(Comparator.comparingInt(NetworkInterface::getIndex));
			for (NetworkInterface ni : interfaces)
			{
				if (ni.isLoopback() || ni.isVirtual())
					continue;
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0)
					return ByteUtils.bytesToHex(mac);
			}
		} catch (Exception e)
		{
			logger.log(Level.WARNING, "could not read the network cards of this machine", e);
		}
		return null;
	}

	/**
	 * Runs the command and returns its output lines. Waits at most ten seconds.
	 */
	private static List<String> runCommand(String... command) throws IOException, InterruptedException
	{
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				lines.add(line);
			}
		}
		if (!p.waitFor(10, TimeUnit.SECONDS))
		{
			p.destroy();
		}
		return lines;
	}
}
