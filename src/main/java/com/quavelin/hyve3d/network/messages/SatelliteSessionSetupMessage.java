package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.satellitecenter.SessionID;
import com.jme3.network.serializing.Serializable;

/**
 * handshake message for the hub.
 * contains information about a client session.
 *
 */
@Serializable
public class SatelliteSessionSetupMessage extends AbstractHisMessage {
	
	  /**
	   * client session GUID
	   */
	SessionID sessionId;
	  /**
	   * client GUID 
	   */
	String satelliteDeviceId = null;
	
	/**
	 * if satellitedevice also submitts an optional name.
	 */
	String deviceName = "<UNKOWN>";
	
	/**
	 * if satellite is only showing a share then pass the recangle
	 * of that. if null on server side - show everyting.
	 */	
	FrameRect desiredFrameRect = null;
	/**
	 * trackingIdentifier and isTrackingEnabled count as tracking info only when both are set, see
	 * hasTrackingInfo.
	 */
	String trackingIdentifier = null;
	String satelliteVersion = null;

	/**
	 * A Boolean, not a boolean, so null means the flag was never set. jME's serializer cannot
	 * write a null Boolean, so a message sent over SpiderMonkey must have it set.
	 */
	Boolean isTrackingEnabled = null;
	
	/**
	 * Throws instead of returning null; hasFrameRect lets callers check first.
	 */
	public FrameRect getDesiredFrameRect() throws NoFrameRectException {
		if (null == desiredFrameRect) throw new NoFrameRectException();
		return desiredFrameRect;
	}

	public void setDesiredFrameRect(FrameRect desiredFrameRect) {
		this.desiredFrameRect = desiredFrameRect;
	}
	
	public SatelliteSessionSetupMessage(SessionID id) {
		super();
		setSessionId(id);		
	}
	
	/**
	 * Leaves sessionId and satelliteDeviceId null, so their getters throw until they are set.
	 */
	public SatelliteSessionSetupMessage() {
		super();
	}
	
	public String getVersion() {
		return satelliteVersion;
	}

	public void setVersion(String satelliteVersion) {
		this.satelliteVersion = satelliteVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean hasFrameRect() {
		return desiredFrameRect != null;
	}
	
	public boolean hasSatelliteDeviceId() {
		return satelliteDeviceId != null;
	}
	
	public boolean hasSessionId() {
		return sessionId != null;
	}
	
	/**
	 * Throws while unset; hasSatelliteDeviceId avoids the exception.
	 */
	public String getSatelliteDeviceId() throws NoSatelliteDeviceIdException {
		if (null == satelliteDeviceId) throw new NoSatelliteDeviceIdException();
		return satelliteDeviceId;
	}

	public void setSatelliteDeviceId(String satelliteDeviceId) {
		this.satelliteDeviceId = satelliteDeviceId;
	}
	
	/**
	 * Throws while unset; hasSessionId avoids the exception.
	 */
	public SessionID getSessionId() throws NoSessionIdException {
		if (sessionId == null) throw new NoSessionIdException();
		return sessionId;
	}
	
	public void setSessionId(SessionID id) {
		sessionId = id;
	}
	
      /**
       * The exceptions are inner classes, so each instance holds a reference to the message that
       * threw it.
       */
      public class NoFrameRectException extends Exception {
  		private static final long serialVersionUID = 126774173846462056L;}

      public class NoSatelliteDeviceIdException extends Exception {
  		private static final long serialVersionUID = -8453535757976184218L;}
      
      public class NoSessionIdException extends Exception {
  		private static final long serialVersionUID = -8329768808376378108L;}

		/**
		 * Version and tracking fields are not printed.
		 */
		@Override
		public String toString() {
			return super.toString() +
					String.format("sessionid: [%s], satelliteDeviceId: [%s], deviceName: [%s], framerect: [%s]",
					sessionId == null ? "no sessionid" : sessionId,
					satelliteDeviceId == null ? "no satelliteDeviceId":satelliteDeviceId.toString(),
					deviceName == null ? "no deviceName" : deviceName.toString(),
					desiredFrameRect == null ? "no desiredFrameRect" : desiredFrameRect.toString()
					);
		}

		public void setTrackingIdentifier(String tid) {
			trackingIdentifier=tid;
			
		}

		public void setIsTrackingEnabled(Boolean te) {
			isTrackingEnabled=te;
			
		}

		public Boolean getIsTrackingEnabled() {
			return isTrackingEnabled ;
		}
		
		/**
		 * An identifier with a null enabled flag still counts as no tracking info.
		 */
		public boolean hasTrackingInfo() {
			return trackingIdentifier!=null && isTrackingEnabled!=null;
		}

		public String getTrackingIdentifier() {
			return trackingIdentifier ;
		}
}
