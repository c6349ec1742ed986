package com.quavelin.hyve3d.network.messages;

import com.jme3.network.serializing.Serializable;

/**
 * Raw message body. The FAB8 translators send it unchanged and hand back a frame whose type code
 * has no SerDes as a ByteMessage.
 */
@Serializable
public class ByteMessage extends AbstractHisMessage {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private byte[] data;

	/**
	 * Used by the serializer; the data starts empty.
	 */
	public ByteMessage() {
		super();
		data = new byte[0];
	}

	/**
	 * Keeps the given array itself, so later changes to it show in getData.
	 */
	public ByteMessage(byte[] data) {
		super();
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Two upper case hex digits per byte, with no separator: {0x0a, (byte) 0xff} gives "0AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			hex[i * 2] = HEX_DIGITS[v >>> 4];
			hex[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hex);
	}

	@Override
	public String toString() {
		return "ByteMessage(" + (data == null ? "null" : bytesToHex(data)) + ")";
	}
}
