package com.quavelin.utils.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.quavelin.utils.ByteUtils;

public class NetworkUtil
{
	private static final Logger	logger		= Logger.getLogger(NetworkUtil.class.getName());

	/**
	 * The all-zero UUID, used by messages and data objects as "no id" instead of null (the network
	 * UUID serializer in Registry reads it back as null).
	 */
	public static final UUID	NULL_UUID	= new UUID(0L, 0L);

	/**
	 * The name of this machine; the COMPUTERNAME / HOSTNAME environment variable if the name cannot
	 * be resolved, and "localhost" if neither is there.
	 */
	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e)
		{
			logger.log(Level.FINE, "local host name cannot be resolved", e);
		}
		String name = System.getenv("COMPUTERNAME");
		if (name == null || name.isEmpty())
			name = System.getenv("HOSTNAME");
		if (name == null || name.isEmpty())
			name = "localhost";
		return name;
	}

	/**
	 * The IPv4 address of this machine in the local network: the first address of an interface that
	 * is up and not a loopback, preferring site-local (private) addresses. Falls back to the address
	 * the host name resolves to, then to the loopback address.
	 */
	public static String getIp()
	{
		InetAddress fallback = null;
		for (NetworkInterface ni : getInterfaces())
		{
			try
			{
				if (!ni.isUp() || ni.isLoopback())
					continue;
			} catch (SocketException e)
			{
				continue;
			}
			for (InetAddress address : Collections.list(ni.getInetAddresses()))
			{
				if (!(address instanceof Inet4Address) || address.isLoopbackAddress() || address.isLinkLocalAddress())
					continue;
				if (address.isSiteLocalAddress())
					return address.getHostAddress();
				if (fallback == null)
					fallback = address;
			}
		}
		if (fallback != null)
			return fallback.getHostAddress();

		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e)
		{
			logger.log(Level.FINE, "local host cannot be resolved", e);
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * A readable summary of all network interfaces: per interface its name, display name, state,
	 * MAC address and addresses with prefix length and broadcast address.
	 */
	public static String getInterfaceInfos()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Host: ").append(getHostName()).append('\n');
		for (NetworkInterface ni : getInterfaces())
		{
			sb.append(ni.getName()).append(" (").append(ni.getDisplayName()).append(")");
			try
			{
				sb.append(ni.isUp() ? " up" : " down");
				if (ni.isLoopback())
					sb.append(" loopback");
				if (ni.isVirtual())
					sb.append(" virtual");
				if (ni.isPointToPoint())
					sb.append(" point-to-point");
				if (ni.supportsMulticast())
					sb.append(" multicast");
				sb.append(" mtu ").append(ni.getMTU());
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0)
					sb.append(" mac ").append(formatMac(mac));
			} catch (SocketException e)
			{
				sb.append(" (state unavailable: ").append(e.getMessage()).append(')');
			}
			sb.append('\n');
			for (InterfaceAddress ia : ni.getInterfaceAddresses())
			{
				sb.append("    ").append(ia.getAddress().getHostAddress()).append('/').append(ia.getNetworkPrefixLength());
				if (ia.getBroadcast() != null)
					sb.append(" broadcast ").append(ia.getBroadcast().getHostAddress());
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Location information for an IP address as a JSON string with the keys "ip", "city" and
	 * "country_name", as the IP geolocation service answers it for http://ADDRESS/json/IP, where
	 * ADDRESS (host[:port]) is the setting hyve.geolocation.address.
	 * 
	 * Without the setting, or when the service cannot be asked, the failure is logged and "ip" is
	 * the given address and "city" and "country_name" are empty strings.
	 */
	public static String getIpBasedLocationInfo(String ip)
	{
		String address = System.getProperty("hyve.geolocation.address");
		if (address == null)
			logger.log(Level.WARNING, "no IP geolocation service set (setting hyve.geolocation.address)");
		else
		{
			try (InputStream in = new URL("http://" + address + "/json/" + ip).openStream())
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e)
			{
				logger.log(Level.WARNING, "IP geolocation service at " + address + " cannot be asked", e);
			}
		}
		JSONObject info = new JSONObject();
		info.put("ip", ip == null ? "" : ip);
		info.put("city", "");
		info.put("country_name", "");
		return info.toString();
	}

	private static List<NetworkInterface> getInterfaces()
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null)
				return Collections.list(interfaces);
		} catch (SocketException e)
		{
			logger.log(Level.WARNING, "network interfaces cannot be listed", e);
		}
		return new ArrayList<NetworkInterface>();
	}

	private static String formatMac(byte[] mac)
	{
		String hex = ByteUtils.bytesToHex(mac);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2)
		{
			if (i > 0)
				sb.append(':');
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}
}
