/*
 * Wraps a license key string and answers questions about it. The static factories build the string
 * with the 20170203 algorithm from a hardware identifier, optionally with an expiry date and a
 * feature set. The instance methods check the key against a hardware identifier at the current
 * time, read its expiry date and list its enabled features. The development and unlicensed marker
 * strings are handled before the algorithm is asked. The valid flag is separate: it changes only
 * through setValid, and validation never touches it.
 */
package com.quavelin.licensing;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.joda.time.DateTime;

public class LicenseKey
{
	@Deprecated
	/**
	 * the storage folder in the user's home directory
	 * 
	 */
	public static File getStorageFolder()
	{
		String homeDir = System.getProperty("user.home");
		File dir = new File(homeDir + "/.hyve3D");
		return dir;
	}

	public boolean isDevelopmentKey()
	{
		// Both sides are upper-cased, so the match ignores case; a null key string throws
		// NullPointerException here.
		return this.completeKeyString.toUpperCase().equals(LicenseKey.DevelopmentKey.toUpperCase());
	}

	public static String DevelopmentKey = "DevelopmentKey-PLACEHOLDER";
	public static String UnlicensedKey  = "Unlicensed";
	/**
	 * Shared instance built from the unlicensed marker: isValidForHardwareIDAtThisMoment returns
	 * false for it and getEnabledFeatures returns Feature.NONE.
	 */
	public static LicenseKey Unlicensed = new LicenseKey(LicenseKey.UnlicensedKey);

	public interface LicenceValidator
	{
		public boolean isValidKey(String licenseKey);
	}

	private enum LicensingKeyAlgorithm
	{
		LICENSEKEY_ALGORITHM_20150210, LICENSEKEY_ALGORITHM_20170203,
	}

	/**
	 * The field is final and set only here, so every instance uses 20170203 and each switch below
	 * takes its 20170203 case.
	 */
	private final LicensingKeyAlgorithm algorithm = LicensingKeyAlgorithm.LICENSEKEY_ALGORITHM_20170203;

	public LicenseKey(String completekey)
	{
		this.completeKeyString = completekey;
	}

	private String completeKeyString;
	/**
	 * Changed only by setValid; isValidForHardwareIDAtThisMoment does not update it.
	 */
	private boolean valid = false;

	/**
	 * Used only by the factories, which then fill completeKeyString themselves.
	 */
	private LicenseKey()
	{

	}

	public static LicenseKey createFromMacAddressAndDateAndFeatures(String hardwareuuid,
	        Date validUntil,
	        Set<Feature> features) throws Exception
	{
		LicenseKey newkey = new LicenseKey();
		switch (newkey.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				// The key string comes wholly from the algorithm, and any exception it throws
				// propagates to the caller.
				newkey.completeKeyString = Algorithms.LICENSEKEY_ALGORITHM_20170203.createWithHardwareIdentifierAndValidUntilDateAndFeatures(hardwareuuid,
				        validUntil,
				        features);
				return newkey;
			default:
				throw new Exception("Features not supported for key with type " + newkey.algorithm);
		}
	}

	public static LicenseKey createFromMacAddressAndFeatures(String hardwareuuid,
	        Set<Feature> features) throws Exception
	{
		LicenseKey newkey = new LicenseKey();
		switch (newkey.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				newkey.completeKeyString = Algorithms.LICENSEKEY_ALGORITHM_20170203.createWithHardwareIdentifierAndFeatures(hardwareuuid,
				        features);
				return newkey;
			default:
				throw new Exception("Features not supported for key with type " + newkey.algorithm);
		}
	}

	public static LicenseKey createFromMacAddressAndDate(String mac, Date validUntil) throws Exception
	{

		LicenseKey newkey = new LicenseKey();
		switch (newkey.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				break;
			default:
				newkey.completeKeyString = Algorithms.LICENSEKEY_ALGORITHM_20150210.createWithHardwareIdentifierAndValidUntilDate(mac,
				        validUntil);
				break;
		}

		// Whatever the switch did, the key string is finally set by the 20170203 algorithm.
		newkey.completeKeyString = Algorithms.LICENSEKEY_ALGORITHM_20170203.createWithHardwareIdentifierAndValidUntilDate(mac,
		        validUntil);
		return newkey;
	}

	public static LicenseKey createFromMacAddress(String mac)
	{
		LicenseKey newkey = new LicenseKey();
		switch (newkey.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				break;
			default:
				newkey.completeKeyString = Algorithms.LICENSEKEY_ALGORITHM_20150210.createWithHardwareIdentifier(mac);
				break;
		}

		newkey.completeKeyString = Algorithms.LICENSEKEY_ALGORITHM_20170203.createWithHardwareIdentifier(mac);
		return newkey;
	}

	public boolean isValidForHardwareIDAtThisMoment(String mac) throws Exception
	{
		// The development key passes for any hardware identifier and any time, and it is checked
		// before the unlicensed marker.
		if (this.completeKeyString.toUpperCase().equals(LicenseKey.DevelopmentKey.toUpperCase()))
			return true;

		if (this.completeKeyString.equalsIgnoreCase(LicenseKey.UnlicensedKey))
			return false;

		switch (this.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				// The current wall-clock time, in milliseconds since the epoch, is the moment the
				// key must cover.
				boolean isValid = Algorithms.LICENSEKEY_ALGORITHM_20170203.isValidForHardwareIdentifierAndTimeStamp(this.completeKeyString,
				        mac,
				        System.currentTimeMillis());
				return isValid;
			case LICENSEKEY_ALGORITHM_20150210:
				isValid = Algorithms.LICENSEKEY_ALGORITHM_20150210.isValidForHardwareIdentifierAndTimeStamp(this.completeKeyString,
				        mac,
				        System.currentTimeMillis());
				return isValid;
			default:
				return false;
		}
	}

	/*----------------------------
	 * Nicer getter for Key data |
	 * --------------------------/
	 * */

	public DateTime getValidUntil()
	{
		switch (this.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				try
				{
					// The extracted timestamp is read as epoch milliseconds; if parsing fails the
					// stack trace is printed and null is returned.
					long validUntil = Algorithms.LICENSEKEY_ALGORITHM_20170203.getTimeStamp(this.completeKeyString);
					DateTime d = new DateTime(validUntil);
					return d;
				} catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			case LICENSEKEY_ALGORITHM_20150210:
				// Keys of the older algorithm carry no expiry date here, so the result is null.
				return null;
			default:
				return null;
		}
	}

	/**
	 * @return the licence key as string
	 */
	public String toLicenseKeyString()
	{
		return this.completeKeyString;
	}

	@Override
	public String toString()
	{
		return String.format("LicenseKey %s",
		        this.completeKeyString != null ? this.completeKeyString : "null");
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	/**
	 * @return true if this license key has been set valid by setValid
	 */
	public boolean hasBeenMarkedValid()
	{
		return this.valid;
	}

	private Set<Feature> features = null;

	public Set<Feature> getEnabledFeatures()
	{
		// After the first algorithm lookup the result is cached; results for the development and
		// unlicensed markers are never cached and are found again on each call.
		if (this.features != null)
			return this.features;

		if (this.completeKeyString.toUpperCase()
		        .equals(LicenseKey.DevelopmentKey.toUpperCase()))
		{
			return Feature.ALL;
		}
		if (this.completeKeyString.equalsIgnoreCase(LicenseKey.UnlicensedKey))
			return Feature.NONE;
		switch (this.algorithm)
		{
			case LICENSEKEY_ALGORITHM_20170203:
				try
				{
					this.features = Algorithms.LICENSEKEY_ALGORITHM_20170203.getFeatures(this.completeKeyString);
				} catch (Exception e)
				{
					e.printStackTrace();
					// A key that fails to parse caches an empty set, so later calls do not retry
					// the parse.
					this.features = Collections.emptySet();
				}
				return this.features;
			case LICENSEKEY_ALGORITHM_20150210:
				// Keys of the older algorithm grant every feature.
				return Feature.ALL;
			default:
				this.features = Collections.emptySet();
				return this.features;
		}
	}

}
