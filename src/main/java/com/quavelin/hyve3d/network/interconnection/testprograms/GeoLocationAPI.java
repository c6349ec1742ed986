/*
 * Prints one line with this machine's host name and the IP, city and country from a location
 * lookup of the IP that NetworkUtil reports; any failure ends in the catch, which prints the stack
 * trace.
 */
package com.quavelin.hyve3d.network.interconnection.testprograms;

import com.quavelin.utils.network.NetworkUtil;

import org.json.JSONObject;

public class GeoLocationAPI {
	
	public static void main(String[] args) {
		try {
			String hostname = NetworkUtil.getHostName();
			String ip = NetworkUtil.getIp();
			String json = NetworkUtil.getIpBasedLocationInfo(ip);		
			JSONObject info = new JSONObject(json);
			// getString throws when a key is absent, so a reply without "city", "ip" or
			// "country_name" prints a stack trace instead of the line.
			String city = info.getString("city");
			String ipaddress = info.getString("ip");
			String countryName = info.getString("country_name");			
			System.out.println(String.format("%s (%s) in %s, %s", hostname, ipaddress, city, countryName));			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
