/*
 * Helpers for finding this machine's network addresses. scanForLocalInetAdresses gathers address
 * literals from interfaces that are neither loopback nor point-to-point. searchPeers takes the
 * first IPv4 literal from that list and logs every other host address in the same three-octet
 * prefix. getMYIP reports the local host through InetAddress.
 */
package com.quavelin.hyve3d.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetUtils {

	/**
	 * Scans the local network adapters for addresses with are not loop back
	 * or point-to-point interfaces
	 * 
	 * @return the found host addresses
	 */
	static public List<String> scanForLocalInetAdresses() {
		List<String> ipAddresses = new ArrayList<String>();

		try {
			// lets restrict to ipv4
			System.setProperty("java.net.preferIPv4Stack", "true");
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while (networks.hasMoreElements()) {
				NetworkInterface netInterface = networks.nextElement();

				// skip loop back and point-to-point devices
				if (netInterface.isLoopback() || netInterface.isPointToPoint())
					continue;

				Enumeration<InetAddress> addresses = netInterface.getInetAddresses();

				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();

					String hostaddress = address.getHostAddress();

					Logger.getLogger(NetUtils.class.getSimpleName()).log(Level.INFO, "network address: " + hostaddress);

					// Every address the interface reports is added. A SocketException ends the
					// scan and returns whatever was collected before it.
					ipAddresses.add(hostaddress);
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return ipAddresses;
	}

	static String getMYIP() {
		String hostname = null;
		try {
			InetAddress ip = InetAddress.getLocalHost();
			// InetAddress.toString gives the host name and the literal separated by a slash; the
			// result stays null if the lookup throws.
			hostname = ip.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hostname;
	}

	public static void searchPeers() {

		String myIPv4 = null;
		for (String address : scanForLocalInetAdresses()) {
			// IPv6 literals contain a colon, so the first entry without one is taken as this
			// host's IPv4 address; with none, the method returns early.
			if (address.indexOf(':') < 0) {
				myIPv4 = address;
				break;
			}
		}
		if (myIPv4 == null)
			return;
		String[] parts = myIPv4.split("\\.");
		// Keeps the first three octets plus a trailing dot. For an address ending in .7, myself is
		// 7, so hosts 1 to 254 except 7 are logged with that prefix.
		String subnetIP = parts[0] + "." + parts[1] + "." + parts[2] + ".";
		int myself = Integer.valueOf(parts[3]);

		for (int i = 1; i < 255; i++) {
			if (i != myself) {
				try {
					String peerAddress = subnetIP + i;
					Logger.getLogger(NetUtils.class.getSimpleName()).log(Level.INFO, "peers: " + peerAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}
}
