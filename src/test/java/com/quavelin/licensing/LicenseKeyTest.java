package com.quavelin.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.utils.Hardware4Mac;
import com.quavelin.utils.MD5Hash;

import org.junit.jupiter.api.Test;

/**
 * The licence check as the programs run it at start: the entered key, trimmed and upper-cased,
 * checked against this machine's hardware id. Only refusals are shown here.
 */
class LicenseKeyTest {

	private static final String HARDWARE = Hardware4Mac.getHardwareUUIDNumber();

	@Test
	void unlicensedMalformedAndWrongKeysAreRefusedAndEnableNothing() throws Exception {
		String zeros = "0".repeat(32);
		String[] keys = { LicenseKey.UnlicensedKey, "ABCD-1234", "0".repeat(68),
				// keys of both kinds whose head does not match this hardware
				zeros + MD5Hash.md5Java("0").substring(0, 4) + zeros,
				zeros + MD5Hash.md5Java("1").substring(0, 4) + zeros };
		for (String entered : keys) {
			LicenseKey key = new LicenseKey(entered.trim().toUpperCase());
			assertFalse(key.isValidForHardwareIDAtThisMoment(HARDWARE), entered);
			assertFalse(key.isDevelopmentKey(), entered);
			assertTrue(key.getEnabledFeatures().isEmpty(), entered);
		}
	}
}
