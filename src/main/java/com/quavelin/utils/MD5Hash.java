package com.quavelin.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash
{
	/**
	 * The MD5 digest of the text's UTF-8 bytes as 32 lower case hex digits (leading zeros kept).
	 * Callers that compare hashes upper-case them first.
	 */
	public static String md5Java(String message)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(message.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e)
		{
			// every Java platform is required to provide MD5
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
