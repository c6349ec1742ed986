package com.quavelin.utils;

/**
 * Conversions between bytes, longs and hexadecimal text. Hex text is written in upper case and
 * read in either case.
 */
public class ByteUtils
{
	private final static char[] HEXDIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Reads two hex digits per byte, e.g. "F8FAFE" gives {0xF8, 0xFA, 0xFE}.
	 * 
	 * @throws IllegalArgumentException
	 *             for an odd number of digits or a character that is not a hex digit
	 */
	public static byte[] hexToBytes(String hex)
	{
		int len = hex.length();
		if (len % 2 != 0)
			throw new IllegalArgumentException("hex string has an odd number of digits: " + hex);

		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not a hex string: " + hex);
			bytes[i / 2] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}

	/**
	 * Two upper case hex digits per byte, e.g. {0xF8, 0x0A} gives "F80A".
	 */
	public static String bytesToHex(byte[] bytes)
	{
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int v = bytes[i] & 0xFF;
			hex[i * 2] = HEXDIGITS[v >>> 4];
			hex[i * 2 + 1] = HEXDIGITS[v & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * The eight bytes of the value, most significant first, as 16 upper case hex digits.
	 */
	public static String fromLong(long value)
	{
		return String.format("%016X", value);
	}

	/**
	 * Inverse of fromLong: reads up to 16 hex digits as the 64 bits of a long.
	 * 
	 * @throws NumberFormatException
	 *             if the text is not hex or longer than 16 digits
	 */
	public static long toLong(String hex)
	{
		return Long.parseUnsignedLong(hex, 16);
	}

	/**
	 * The byte read as unsigned, 0 to 255.
	 */
	public static int unsignedToBytes(byte b)
	{
		return b & 0xFF;
	}
}
