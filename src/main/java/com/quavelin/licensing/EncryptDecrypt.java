package com.quavelin.licensing;

import java.util.Base64;

/**
 * Encoding of the tail of a licence key (see Algorithms). encode turns bytes into their Base64 text
 * (as ASCII bytes), decode is its inverse. This is a plain, reversible encoding: it hides nothing.
 */
public class EncryptDecrypt
{
	public static byte[] encode(byte[] data) throws Exception
	{
		return Base64.getEncoder().encode(data);
	}

	/**
	 * @throws Exception
	 *             (IllegalArgumentException) if the bytes are not Base64 text
	 */
	public static byte[] decode(byte[] data) throws Exception
	{
		return Base64.getDecoder().decode(data);
	}
}
