package com.quavelin.licensing;

import com.quavelin.utils.ByteUtils;
import com.quavelin.utils.MD5Hash;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

public final class Algorithms {

	public static final class LICENSEKEY_ALGORITHM_20170203 {

		public static final byte featureSalt = 23;

		/**
		 * Creates a license key with features whose expiration date lies far in the future
		 */
		public static String createWithHardwareIdentifierAndFeatures(String hardwareuuid, Set<Feature> features) throws Exception {
			Date d = new Date(199, 12, 31);
			return createWithHardwareIdentifierAndValidUntilDateAndFeatures(hardwareuuid, d, features);
		}
	
		public static String createWithValidUntilDateAndFeatures(Date validUntil, Set<Feature> features) {
			return null;
		}

		/**
		 *
		 * This key is valid until a certain date. 
		 * 
		 * key-contents are encrypted and encoded 
		 *
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * <p>
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @return The generated license key for the respective associated
		 * hardware identifier.
		 * @param validUntil: valid until and including this Date.
		 * @param features: features that are active with this key
		 * <p>
		 * @throws Exception
		 */
		public static String createWithHardwareIdentifierAndValidUntilDateAndFeatures(String hardwareIdentifierAnyStyle, Date validUntil, Set<Feature> features) throws Exception {
			if (hardwareIdentifierAnyStyle == null) {
				throw new RuntimeException("illegal hardware identifier");
			}

			if (hardwareIdentifierAnyStyle.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");

			if (cleaned.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String uppercaseMac = cleaned.toUpperCase();
			long milliseconds = validUntil.getTime();

			String hextime = ByteUtils.fromLong(milliseconds);
			
			byte fb = Feature.toByte(features);
			byte saltedFB = (byte)(fb + featureSalt);
			String hexfb = ByteUtils.bytesToHex(new byte[]{saltedFB});
			
			String randomtail = MD5Hash.md5Java(UUID.randomUUID().toString()).toUpperCase();

			String tail = hextime + hexfb + randomtail.substring(18, 32);
			byte[] tailbytes = ByteUtils.hexToBytes(tail);

			String encryptedTail;
			try {
				byte[] encryptedtailbytes = EncryptDecrypt.encode(tailbytes);
				encryptedTail = ByteUtils.bytesToHex(encryptedtailbytes);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			String body = MD5Hash.md5Java("1").substring(0, 4).toUpperCase();
			String head = MD5Hash.md5Java(uppercaseMac + encryptedTail).toUpperCase();

			return head + body + encryptedTail;
		}

		/**
		 * Creates a license key without feature information
		 *
		 * This key is valid until a certain date. 
		 * 
		 * key-contents are encrypted and encoded 
		 *
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * <p>
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @return The generated license key for the respective associated
		 * hardware identifier.
		 * @param validUntil: valid until and including this Date.
		 * <p>
		 * @throws Exception
		 */		
		public static String createWithHardwareIdentifierAndValidUntilDate(String hardwareIdentifierAnyStyle, Date validUntil) throws Exception {
			if (hardwareIdentifierAnyStyle == null) {
				throw new RuntimeException("illegal hardware identifier");
			}

			if (hardwareIdentifierAnyStyle.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");

			if (cleaned.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String uppercaseMac = cleaned.toUpperCase();
			long milliseconds = validUntil.getTime();

			String hextime = ByteUtils.fromLong(milliseconds);
			
			String randomtail = MD5Hash.md5Java(UUID.randomUUID().toString()).toUpperCase();

			String tail = hextime + randomtail.substring(16, 32);
			byte[] tailbytes = ByteUtils.hexToBytes(tail);

			String encryptedTail;
			try {
				byte[] encryptedtailbytes = EncryptDecrypt.encode(tailbytes);
				encryptedTail = ByteUtils.bytesToHex(encryptedtailbytes);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			String body = MD5Hash.md5Java("1").substring(0, 4).toUpperCase();
			String head = MD5Hash.md5Java(uppercaseMac + encryptedTail).toUpperCase();

			return head + body + encryptedTail;
		}

		/**
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * <p>
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @return The generated license key for the respective associated
		 * hardware identifier.
		 *
		 */		
		public static String createWithHardwareIdentifier(String hardwareIdentifierAnyStyle) {
			if (hardwareIdentifierAnyStyle == null) {
				throw new RuntimeException("illegal hardware identifier");
			}

			if (hardwareIdentifierAnyStyle.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");

			if (cleaned.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String uppercaseMac = cleaned.toUpperCase();
			String randomtail = MD5Hash.md5Java(UUID.randomUUID().toString()).toUpperCase();

			String body = MD5Hash.md5Java("0").substring(0, 4).toUpperCase();
			String head = MD5Hash.md5Java(uppercaseMac + randomtail).toUpperCase();

			return head + body + randomtail;
		}

		/**
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param key
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @param timeMillis
		 *
		 * @return this method can only return 'true', if the key is valid in
		 * regards of its stored expiration date, the given client hardware, and
		 * the given time stamp.
		 * <p>
		 * @throws Exception
		 */		
		public static boolean isValidForHardwareIdentifierAndTimeStamp(String key, String hardwareIdentifierAnyStyle, long timeMillis) throws Exception {

			if (isKeyType(key, 0)) {
				String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");
				String uppercaseMac = cleaned.toUpperCase();

				String tail = key.substring(36, 68);
				String head = MD5Hash.md5Java(uppercaseMac + tail).toUpperCase();

				boolean valid = head.equals(key.substring(0, 32));

				return valid;
			} else if (isKeyType(key, 1)) {
				String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");
				String uppercaseMac = cleaned.toUpperCase();

				String encryptedtail = key.substring(36, key.length());
				String expectedhead = MD5Hash.md5Java(uppercaseMac + encryptedtail).toUpperCase();

				boolean validMac = expectedhead.equals(key.substring(0, 32));

				if (!validMac) {
					return false;
				}

				byte[] encryptedTailBytes = ByteUtils.hexToBytes(encryptedtail);
				String decryptedTail2;
				try {
					byte[] decryptedTail = EncryptDecrypt.decode(encryptedTailBytes);
					decryptedTail2 = ByteUtils.bytesToHex(decryptedTail);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

				String timehex = decryptedTail2.substring(0, 16);

				try {
					long milliseconds = ByteUtils.toLong(timehex);
					boolean valid = (timeMillis <= milliseconds);
					return valid;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param key
		 * @return the time stamp in milliseconds since Java epoch for this key.
		 * Will return -1 if the key does not have a time stamp assigned to it.
		 * <p>
		 * @throws Exception
		 */		
		public static long getTimeStamp(String key) throws Exception {

			if (isKeyType(key, 0)) {
				return -1;
			} else if (isKeyType(key, 1)) {
				String encryptedtail = key.substring(36, key.length());
				byte[] encryptedTailBytes = ByteUtils.hexToBytes(encryptedtail);

				String decryptedTail2;
				try {
					byte[] decryptedTail = EncryptDecrypt.decode(encryptedTailBytes);
					decryptedTail2 = ByteUtils.bytesToHex(decryptedTail);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

				String timehex = decryptedTail2.substring(0, 16);

				try {
					long milliseconds = ByteUtils.toLong(timehex);
					return milliseconds;
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
			} else {
				return -1;
			}
		}

		private static boolean isKeyType(String key, int type) {
			if (key == null) {
				return false;
			}
			if (key.length() < 68) {
				return false;
			}
			if (!(type == 0 || type == 1)) {
				return false;
			}
			return key.substring(32, 36).toUpperCase().equals(MD5Hash.md5Java(String.valueOf(type)).substring(0, 4).toUpperCase());
		}

		/**
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param key
		 * @return a set of features
		 * <p>
		 * @throws Exception
		 */			
		public static Set<Feature> getFeatures(String key) throws Exception {

			if (isKeyType(key, 1)) {
				String encryptedtail = key.substring(36, key.length());
				byte[] encryptedTailBytes = ByteUtils.hexToBytes(encryptedtail);

				try {
					byte[] decryptedTail = EncryptDecrypt.decode(encryptedTailBytes);
					String decryptedTail2 = ByteUtils.bytesToHex(decryptedTail);
					String fbhex = decryptedTail2.substring(16, 18);
					byte[] bb = ByteUtils.hexToBytes(fbhex);
					byte fb = (byte)(bb[0] - featureSalt);
					return Feature.fromByte(fb);
					
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception("Features could not be obtained from license key");
				}
			} else {
				throw new Exception("Features could not be obtained from license key");
			}
		}
		
	}

	/**
	 * Older license key algorithm without feature information in the key.
	 */
	public static final class LICENSEKEY_ALGORITHM_20150210 {

		/**
		 *
		 * Please, for compatibility reasons: use the latest version if you can!
		 *
		 * This key is valid until a certain date.
		 *
		 * ATTENTION: This method implements a licensing algorithm for the
		 * products "ihyve3d" and "connyct". Any failure in creating a valid
		 * license key for this algorithm can result in losing valid keys of
		 * customers!
		 *
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * <p>
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @return The generated license key for the respective associated
		 * hardware identifier.
		 * @param validUntil: valid until and including this Date.
		 * <p>
		 * @throws Exception
		 */		
		
		public static String createWithHardwareIdentifierAndValidUntilDate(String hardwareIdentifierAnyStyle, Date validUntil) throws Exception {
			if (hardwareIdentifierAnyStyle == null) {
				throw new RuntimeException("illegal hardware identifier");
			}

			if (hardwareIdentifierAnyStyle.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");

			if (cleaned.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String uppercaseMac = cleaned.toUpperCase();
			long milliseconds = validUntil.getTime();

			String hextime = ByteUtils.fromLong(milliseconds);
			String randomtail = MD5Hash.md5Java(UUID.randomUUID().toString()).toUpperCase();

			String tail = hextime + randomtail.substring(16, 32);
			byte[] tailbytes = ByteUtils.hexToBytes(tail);

			String encryptedTail;
			try {
				byte[] encryptedtailbytes = EncryptDecrypt.encode(tailbytes);
				encryptedTail = ByteUtils.bytesToHex(encryptedtailbytes);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			String body = MD5Hash.md5Java("1").substring(0, 4).toUpperCase();
			String head = MD5Hash.md5Java(uppercaseMac + encryptedTail).toUpperCase();

			return head + body + encryptedTail;
		}

		/**
		 * Please, for compatibility reasons: use the latest version if you can!
		 *
		 * This key has no expiration date.
		 *
		 * ATTENTION: Any failure in creating a valid license key for
		 * this algorithm can result in losing valid keys of customers!
		 *
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * <p>
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @return The generated license key for the respective associated
		 * hardware identifier.
		 */
		public static String createWithHardwareIdentifier(String hardwareIdentifierAnyStyle) {
			if (hardwareIdentifierAnyStyle == null) {
				throw new RuntimeException("illegal hardware identifier");
			}

			if (hardwareIdentifierAnyStyle.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");

			if (cleaned.isEmpty()) {
				throw new RuntimeException("illegal hardware identifier");
			}

			String uppercaseMac = cleaned.toUpperCase();
			String randomtail = MD5Hash.md5Java(UUID.randomUUID().toString()).toUpperCase();

			String body = MD5Hash.md5Java("0").substring(0, 4).toUpperCase();
			String head = MD5Hash.md5Java(uppercaseMac + randomtail).toUpperCase();

			return head + body + randomtail;
		}

		/**
		 * For a matching key without valid-until date this method returns 'true' regardless of the timeMillis-value.
		 *
		 * @param key
		 * @param hardwareIdentifierAnyStyle:
		 * Android: IMEI of "connyct" SoC
		 * Windows: DISK-UUID + MAC of first Network Card, any style
		 * MacOSX: DISK-UUID + MAC of first Network Card, any style
		 * The hardware identifier will be sanitized of every character except
		 * alphanumerics and whitespace!
		 * @param timeMillis
		 *
		 * @return this method can only return 'true', if the key is valid in
		 * regards of its stored expiration date, the given client hardware, and
		 * the given time stamp.
		 * <p>
		 * @throws Exception
		 */		
		public static boolean isValidForHardwareIdentifierAndTimeStamp(String key, String hardwareIdentifierAnyStyle, long timeMillis) throws Exception {

			if (isKeyType(key, 0)) {
				String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");
				String uppercaseMac = cleaned.toUpperCase();

				String tail = key.substring(36, 68);
				String head = MD5Hash.md5Java(uppercaseMac + tail).toUpperCase();

				boolean valid = head.equals(key.substring(0, 32));

				return valid;
			} else if (isKeyType(key, 1)) {
				String cleaned = hardwareIdentifierAnyStyle.replaceAll("[^A-Za-z0-9\\s]", "");
				String uppercaseMac = cleaned.toUpperCase();

				String encryptedtail = key.substring(36, key.length());
				String expectedhead = MD5Hash.md5Java(uppercaseMac + encryptedtail).toUpperCase();

				boolean validMac = expectedhead.equals(key.substring(0, 32));

				if (!validMac) {
					return false;
				}

				byte[] encryptedTailBytes = ByteUtils.hexToBytes(encryptedtail);
				String decryptedTail2;
				try {
					byte[] decryptedTail = EncryptDecrypt.decode(encryptedTailBytes);
					decryptedTail2 = ByteUtils.bytesToHex(decryptedTail);
				} catch (Exception e) {
					e.printStackTrace();

					throw e;
				}
				String timehex = decryptedTail2.substring(0, 16);

				try {
					long milliseconds = ByteUtils.toLong(timehex);
					boolean valid = (timeMillis <= milliseconds);
					return valid;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}

		private static boolean isKeyType(String key, int type) {
			if (key == null) {
				return false;
			}
			if (key.length() < 68) {
				return false;
			}
			if (!(type == 0 || type == 1)) {
				return false;
			}

			return key.substring(32, 36).toUpperCase().equals(MD5Hash.md5Java(String.valueOf(type)).substring(0, 4).toUpperCase());
		}

	}
}
