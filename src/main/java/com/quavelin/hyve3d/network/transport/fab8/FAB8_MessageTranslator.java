/*
 * Converts between in-memory message objects and the bytes sent over the network. Each message
 * class is registered with a short type code and a serializer/deserializer pair. To send, a
 * message is serialized, prefixed with its 2-byte type code, and then framed by
 * wrapBytesForAbstractHisMessageIntoFrame, which escapes control bytes, prepends an escaped length
 * and encloses everything in START and STOP. To receive, parseMessage looks up the deserializer by
 * type code and falls back to a raw ByteMessage. Binary payloads are big-endian and several kinds
 * are carried as UTF-8 JSON; the stroke deserializer keeps the current stroke id between calls.
 */
package com.quavelin.hyve3d.network.transport.fab8;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.core.commands.CommandFactory;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.ByteMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.JsonMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.SpaceMouseMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TextMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.satellitecenter.SessionID;
import com.quavelin.utils.ByteUtils;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two lookup maps filled in the constructor, so one instance can both encode and decode
 * every registered message kind. The stroke deserializer it owns keeps state across calls, so
 * stroke parts from one sender should pass through the same instance in order.
 */
public class FAB8_MessageTranslator {

	Logger logger = Logger.getLogger(FAB8_MessageTranslator.class.getSimpleName());

	/**
	 * Both directions use big-endian, and every ByteBuffer below is ordered with one of these two
	 * constants. Changing one side alone would break how multi-byte fields are read on the other
	 * side.
	 */
	public static final java.nio.ByteOrder BYTE_ORDER_RECEIVING = ByteOrder.BIG_ENDIAN;
	public static final java.nio.ByteOrder BYTE_ORDER_SENDING = ByteOrder.BIG_ENDIAN;


	public static final byte ENCODING_TYPE_SHORT = 2;

	/**
	 * These codes are the 2-byte type prefix written before each payload and the keys of
	 * serdesMap. Two registrations with the same code would leave only the later deserializer
	 * reachable.
	 */
	public static final short MESSAGE_CODE_BYTE_MESSAGE = 0;
	public static final short MESSAGE_CODE_SPACEMOUSE_MESSAGE =	1;
	public static final short MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE =	2;
	public static final short MESSAGE_CODE_TEXT_MESSAGE = 3;
	public static final short MESSAGE_CODE_JSON_MESSAGE = 4;
	public static final short MESSAGE_CODE_MOVE3D_MESSAGE = 5;
	public static final short MESSAGE_CODE_MOVE2D_MESSAGE = 6;
	public static final short MESSAGE_CODE_ZOOM_MESSAGE = 7;
	public static final short MESSAGE_CODE_POINTING_TRANSMISSION = 9;
	public static final short MESSAGE_CODE_STROKE_TRANSMISSION = 16;
	public static final short MESSAGE_CODE_TRANSFORM_MESSAGE = 17;
	public static final short MESSAGE_CODE_STROKE_INK_MESSAGE = 32;	
	public static final short MESSAGE_CODE_FRAMERECT_DEFINIITON_MESSAGE = 48;	
	public static final short MESSAGE_CODE_COMMAND_MESSAGE = 256;
	public static final short MESSAGE_CODE_PINCHPOINTS_MESSAGE = 291;
	
	
	//Encoding
	private ByteMessageSerDes bmserdes = new ByteMessageSerDes();
	/**
	 * Maps a type code to the deserializer used on receipt; parseMessage reads it and falls back
	 * to bmserdes when a code has no entry.
	 */
	private Map<Short,HisMessageSerDes> serdesMap = new HashMap<Short, FAB8_MessageTranslator.HisMessageSerDes>(); 
	/**
	 * Maps a message's exact runtime class to its type code for sending; lookups use getClass(),
	 * so an unregistered subclass of a registered message class finds no entry.
	 */
	private Map<Class, Short> classToMsgTypeMap = new HashMap<Class, Short>();

	
	//HisMessage Wrapping
	static final byte[] controlbytes = ByteUtils.hexToBytes("F8FAFE");
	/**
	 * Inside a frame, any payload byte equal to one of these three is written as SHIFT followed by
	 * its escape byte, so START and STOP appear unescaped only at the frame edges.
	 */
	public static final byte SHIFT = controlbytes[0];	// F8
	public static final byte START = controlbytes[1];	// FA
	public static final byte STOP = controlbytes[2];	// FE
	
	
	/**
	 * escapeTable maps a control byte to the byte written after SHIFT, and inverseEcapeTable
	 * reverses that mapping, e.g. START becomes SHIFT, 0x01 on the wire and 0x01 after SHIFT
	 * becomes START again. The two tables must stay exact inverses.
	 */
	Map<Byte,Byte> escapeTable = new HashMap<Byte,Byte>();
	Map<Byte,Byte> inverseEcapeTable = new HashMap<Byte,Byte>();

	
	
	

	public FAB8_MessageTranslator() {
		// This instance replaces the one from the field initializer before registration, so the
		// ByteMessage entry in serdesMap and the fallback in parseMessage are the same object.
		bmserdes = new  ByteMessageSerDes();


		//Einlesen
		register(ByteMessage.class, bmserdes, MESSAGE_CODE_BYTE_MESSAGE);
		// Each registration fills both maps, so a message kind becomes sendable and receivable at
		// once.
		register(SpaceMouseMessage.class, new SpaceMouseMessageSerDes(), MESSAGE_CODE_SPACEMOUSE_MESSAGE);
		register(SatelliteSessionSetupMessage.class, new SatelliteSessionSetupMessageSerDes(), MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE);
		register(TextMessage.class, new TextMessageSerDes(), MESSAGE_CODE_TEXT_MESSAGE);
		register(JsonMessage.class, new JsonMessageSerDes(), MESSAGE_CODE_JSON_MESSAGE);
		register(TransformMessage.class, new TransformMessageSerDes(), MESSAGE_CODE_TRANSFORM_MESSAGE);
		register(Stroke2DTransmissionPartMessage.class,	new Stroke2DTransmissionPartMessageSerDes(),	MESSAGE_CODE_STROKE_TRANSMISSION);
		register(Pointing2DTransmissionPartMessage.class, new Pointing2DTransmissionPartMessageSerDes(),	MESSAGE_CODE_POINTING_TRANSMISSION);
		register(Move2DMessage.class, new Move2DMessageSerDes(), MESSAGE_CODE_MOVE2D_MESSAGE);
		register(Move3DMessage.class, new Move3DMessageSerDes(), MESSAGE_CODE_MOVE3D_MESSAGE);
		register(StrokeInkMessage.class, new StrokeInkMessageSerDes(), MESSAGE_CODE_STROKE_INK_MESSAGE);
		register(ZoomMessage.class, new ZoomMessageSerDes(), MESSAGE_CODE_ZOOM_MESSAGE);
		register(FrameRectDefinitionMessage.class, new FrameRectDefinitionMessageSerDes(), MESSAGE_CODE_FRAMERECT_DEFINIITON_MESSAGE);
		
		register(CommandMessage.class, new CommandMessageSerDes(), MESSAGE_CODE_COMMAND_MESSAGE);
		register(PinchPointsMessage.class, new PinchPointsMessageSerDes(), MESSAGE_CODE_PINCHPOINTS_MESSAGE);	
		
		
		//HisMessage wrapping.
		//TODO: the Escape-Bytes are hardcoded yet
		escapeTable.put(SHIFT, (byte) 0x00);
		// A value of 0x00 after SHIFT stands for SHIFT itself, so a literal F8 in the payload
		// becomes F8 00.
		escapeTable.put(START, (byte) 0x01);
		escapeTable.put(STOP, (byte) 0x02);
		inverseEcapeTable.put((byte) 0x00, SHIFT);
		inverseEcapeTable.put((byte) 0x01, START);
		inverseEcapeTable.put((byte) 0x02, STOP);
	}

	/**
	 * Writes both directions of the class/code association; calling it again with the same class
	 * or code overwrites the earlier entry.
	 */
	void register(Class c, HisMessageSerDes serDes, short messageCode) {
		classToMsgTypeMap.put(c, messageCode);
		serdesMap.put(messageCode, serDes);
	}

	/**
	 * Turns the byte that follows a SHIFT back into the control byte it stands for. Only 0x00,
	 * 0x01 and 0x02 are accepted; any other value throws FrameReceiveErrorException, naming the
	 * offending byte in hex.
	 */
	public byte getControlByteForEscapeByte(byte escapeByte) throws FrameReceiveErrorException {
		if (!inverseEcapeTable.containsKey(escapeByte)) {
			throw new FrameReceiveErrorException("No substitution for escape byte "
					+ ByteMessage.bytesToHex(new byte[]{escapeByte}) + " found!");
		}
		return inverseEcapeTable.get(escapeByte).byteValue();
	}

	/**
	 * Payload: a short subtype, four doubles x, y, z, w of a quaternion and, for the two
	 * points-carrying subtypes, a short count followed by that many float pairs.
	 */
	private class TransformMessageSerDes implements HisMessageSerDes<TransformMessage> {

		@Override
		public TransformMessage fromByteArray(byte[] messagebytes)
				throws MessageDeSerializationException {

			// The wrapped array is this payload without the type prefix, so reading starts at the
			// subtype short.
			ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

			short subTypeValue = bytes.getShort();
			TransformMessage.SubType subType = TransformMessage.SubType.getFromShort(subTypeValue);

			// The plain and global variants are decoded the same way, and nothing from the subtype
			// beyond the layout choice is passed to the TransformMessage constructor.
			switch (subType) {
			case ROTATION_QUATERNION:
			case GLOBAL_ROTATION_QUATERNION:
				// Components travel as 8-byte doubles and are narrowed to float, so values outside
				// float precision lose digits.
				float x = (float) bytes.getDouble();
				float y = (float) bytes.getDouble();
				float z = (float) bytes.getDouble();
				float w = (float) bytes.getDouble();

				Quaternion q = new Quaternion(x, y, z, w);

				TransformMessage deSerialized = new TransformMessage(q);

				return deSerialized;

			case ROTATION_QUATERNION_AND_ROTATION_POINTS:
			case GLOBAL_ROTATION_QUATERNION_AND_ROTATION_POINTS:
				x = (float) bytes.getDouble();
				y = (float) bytes.getDouble();
				z = (float) bytes.getDouble();
				w = (float) bytes.getDouble();

				q = new Quaternion(x, y, z, w);

				deSerialized = new TransformMessage(q);

				// Pivot points use 4-byte floats, unlike the quaternion's doubles, so each pivot
				// takes 8 bytes. A count of 0 yields an empty array.
				short numpivots = bytes.getShort();
				Vector2f[] pivots = new Vector2f[numpivots];

				for (short i = 0; i < numpivots; i++) {
					float px = bytes.getFloat();
					float py = bytes.getFloat();
					pivots[i] = new Vector2f(px, py);
				}
				deSerialized.setPivotPoints(pivots);

				return deSerialized;

			// Any subtype not listed, including those with no switch case here, ends in a
			// MessageDeSerializationException.
			default:
				throw new MessageDeSerializationException("no valid subtype given for TransformMessage");
			}
		}

		/**
		 * Only ROTATION_QUATERNION gets a body; for every other subtype this prints a stack trace
		 * and returns an empty array instead of throwing, so callers receive a zero-length
		 * payload.
		 */
		@Override
		public byte[] serialize(TransformMessage m) {
			ByteBuffer buf = null;
			switch (m.getType()) {
			case ROTATION_QUATERNION:
				// 2 bytes for the subtype code plus 4 doubles of 8 bytes each gives 34 bytes,
				// exactly what putShort and the four putDouble calls fill.
				buf = ByteBuffer.allocate(2 + 32)
				.order(BYTE_ORDER_SENDING);
				buf.putShort(m.getType().getCode());
				Quaternion q = m.getQuaternion();
				buf.putDouble(q.getX()).putDouble(q.getY()).putDouble(q.getZ()).putDouble(q.getW());
				return buf.array();

			default:
				new Exception("Serialization for Subtype missing in "
						+ m.getClass().getSimpleName() + ".")
				.printStackTrace();
				return new byte[0];
			}
		}
	}

	/**
	 * Digit lookup table for bytesToHex, indexed by a 4-bit nibble value from 0 to 15.
	 */
	protected final static char[] hexArray = "0123456789ABCDEF"
			.toCharArray();

	/**
	 * Each byte produces two characters, so the result is twice the input length. For 0xFA, v is
	 * 250, v >>> 4 is 15 ('F') and v & 0x0F is 10 ('A'), giving "FA". An empty array yields an
	 * empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF removes sign extension; without it a byte like 0xFA would become
			// -6, and the shift would produce an index outside the table.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Decodes stroke parts in four layouts selected by the subtype short. Only COMPLETE and BEGIN
	 * carry a 16-byte stroke id and an optional ink block; ADD and END reuse the id stored by the
	 * last BEGIN.
	 */
	private class Stroke2DTransmissionPartMessageSerDes 
	implements HisMessageSerDes<Stroke2DTransmissionPartMessage> {

		/**
		 * Set only by a BEGIN message and read by later ADD and END messages on this instance. It
		 * stays null until the first BEGIN, and a new BEGIN replaces it, so interleaved strokes
		 * from one instance attach to the most recent id.
		 */
		private StrokeId currentStrokeId = null;

		@Override
		public Stroke2DTransmissionPartMessage fromByteArray(byte[] messagebytes)
				throws MessageDeSerializationException {
			ByteBuffer bytes = ByteBuffer
					.wrap(messagebytes)
					.order(BYTE_ORDER_RECEIVING);

			// Payload layout after the subtype, for COMPLETE and BEGIN: 16 uuid bytes, a short ink
			// length, that many ink bytes, then points. Each point is a short pressure followed by
			// float x and y, 10 bytes per point.
			short subTypeValue = bytes.getShort();
			Stroke2DTransmissionPartMessage.SubType subType = 
					Stroke2DTransmissionPartMessage.SubType.getFromShort(subTypeValue);

			// Placeholder only; COMPLETE and BEGIN overwrite it with the id read from the bytes,
			// and ADD and END use currentStrokeId instead.
			StrokeId sid = new StrokeId();

			short numPoints = 0;

			short inkStringLength = 0;
			StrokeInk ink = null;

			switch (subType){
			// A COMPLETE stroke is self-contained: id, ink and all points in one payload, with no
			// effect on currentStrokeId.
			case COMPLETE:

				byte[] uuidbytes = new byte[16];
				bytes.get(uuidbytes);
				sid = StrokeId.fromUUIDBytes(uuidbytes);

				// An ink length of 0 or less means no ink block follows, and the message is built
				// without ink. A positive length must match what StrokeInkMessageSerDes accepts,
				// which is exactly 15 bytes.
				inkStringLength = bytes.getShort();
				if (inkStringLength>0){

					byte[] inkBytes = new byte[inkStringLength];
					bytes.get(inkBytes);

					StrokeInkMessageSerDes inkserdes = new StrokeInkMessageSerDes();
					StrokeInkMessage msg = inkserdes.fromByteArray(inkBytes);
					ink = StrokeInkMessage.toStrokeInk(msg);
				}	

				// For example, 3 points occupy 2 bytes of count plus 3 × 10 bytes; a count of 0
				// gives empty arrays.
				numPoints = bytes.getShort();
				Vector2f[] points = new Vector2f[numPoints];
				short[] pressures = new short[numPoints];

				for (int i = 0; i < numPoints; i++) {
					short pressure = bytes.getShort();
					pressures[i] = pressure;

					float x = bytes.getFloat();
					float y = bytes.getFloat();
					points[i] = new Vector2f(x, y);
				}

				Stroke2DTransmissionPartMessage deSerialized ;
				if (ink !=null){
					deSerialized  = new Stroke2DTransmissionPartMessage(
							sid, 
							points,
							pressures,
							subType, 
							ink);
				}else{
					deSerialized  = new Stroke2DTransmissionPartMessage(
							sid, 
							points,
							pressures,
							subType);
				}
				return deSerialized;

			// Same header as COMPLETE, but always exactly one point with no count field on the
			// wire.
			case BEGIN:
				uuidbytes = new byte[16];
				bytes.get(uuidbytes);
				sid = StrokeId.fromUUIDBytes(uuidbytes);
				// Stored so that the following ADD and END parts can be attributed to this stroke.
				currentStrokeId = sid;


				inkStringLength = bytes.getShort();
				if (inkStringLength>0){

					byte[] inkBytes = new byte[inkStringLength];
					bytes.get(inkBytes);

					StrokeInkMessageSerDes inkserdes = new StrokeInkMessageSerDes();
					StrokeInkMessage msg = inkserdes.fromByteArray(inkBytes);
					ink = StrokeInkMessage.toStrokeInk(msg);
				}	

				// The one-iteration loop below reads a single pressure/x/y group.
				numPoints = 1;
				points = new Vector2f[numPoints];
				pressures = new short[numPoints];

				for (int i = 0; i < numPoints; i++) {
					short pressure = bytes.getShort();
					pressures[i] = pressure;

					float x = bytes.getFloat();
					float y = bytes.getFloat();
					points[i] = new Vector2f(x, y);
				}

				if (ink !=null){
					deSerialized  = new Stroke2DTransmissionPartMessage(
							sid, 
							points,
							pressures,
							subType, 
							ink);
				}else{
					deSerialized  = new Stroke2DTransmissionPartMessage(
							sid, 
							points,
							pressures,
							subType);
				}
				return deSerialized;

			// ADD has no id or ink, only a short count and points; its id comes from the last
			// BEGIN and is null if none was seen.
			case ADD:
				numPoints = bytes.getShort();
				points = new Vector2f[numPoints];
				pressures = new short[numPoints];

				for (int i = 0; i < numPoints; i++) {
					short pressure = bytes.getShort();
					pressures[i] = pressure;

					float x = bytes.getFloat();
					float y = bytes.getFloat();
					points[i] = new Vector2f(x, y);
				}

				deSerialized = new Stroke2DTransmissionPartMessage(
						currentStrokeId,
						points,
						pressures,
						subType);
				return deSerialized;

			// END carries one point with no count and no id, and like ADD it takes
			// currentStrokeId.
			case END:
				numPoints = 1;
				points = new Vector2f[numPoints];
				pressures = new short[numPoints];

				for (int i = 0; i < numPoints; i++) {
					short pressure = bytes.getShort();
					pressures[i] = pressure;

					float x = bytes.getFloat();
					float y = bytes.getFloat();
					points[i] = new Vector2f(x, y);
				}

				deSerialized = new Stroke2DTransmissionPartMessage(
						currentStrokeId,
						points,
						pressures,
						subType);
				return deSerialized;

			// Reached for any subtype outside the four handled above, and throws an unchecked
			// exception rather than MessageDeSerializationException.
			default:
				throw new RuntimeException();
			}
		}

		/**
		 * Only COMPLETE is encoded, mirroring the COMPLETE reader: subtype, 16 id bytes, ink
		 * length, ink bytes, point count and pressure/x/y per point. Other subtypes print a stack
		 * trace and return an empty array.
		 */
		@Override
		public byte[] serialize(
				Stroke2DTransmissionPartMessage m) 
						throws MessageSerializationException 
		{
			Vector2f[] points = m.getPoints();
			short[] pressures = m.getPressures();
			ByteBuffer byteBuffer = null;

			switch (m.getType()) {
			case COMPLETE:
				// Buffer size is built up field by field. With 3 points and ink present: 2 subtype
				// + 2 count + 3 × 10 points + 16 id + 2 ink length + 15 ink bytes = 67.
				int messageLength = 2;
				messageLength += 2; //numPoints 
				messageLength += (2 + 4 + 4) * points.length ; 
				// 2 × 4 + 8 is 16 bytes, matching the 16 id bytes the reader takes; getUuidBytes
				// must return exactly that many or the buffer overflows or is left short.
				messageLength += 2 * 4 + 8; //strokeId 
				messageLength += 2; //ink length
				StrokeInk ink = m.getInk();
				byte[] inkMessageLength = null;
				short inkMesageInt = 0;
				// inkMessageLength holds the serialized ink bytes and inkMesageInt their count.
				// Without ink the count stays 0, so a 0 length is written and no ink block
				// follows, as the reader expects.
				if (ink!=null){
					StrokeInkMessage msg = StrokeInkMessage.fromStrokeInk(ink);
					StrokeInkMessageSerDes des = new StrokeInkMessageSerDes();
					inkMessageLength = des
							.serialize(msg);
					inkMesageInt = (short) inkMessageLength.length;
					messageLength += inkMesageInt;
				}
				// Writes follow the reader's order exactly; swapping the ink block and the point
				// count would make a receiver misread every following field.
				byteBuffer = ByteBuffer.allocate(messageLength)
						.order(BYTE_ORDER_SENDING);
				byteBuffer.putShort(m.getType().getCode());
				byteBuffer.put(m.getStrokeId().getUuidBytes());
				byteBuffer.putShort(inkMesageInt);
				if (inkMesageInt>0){
					byteBuffer.put(inkMessageLength);
				}
				// The point count is narrowed to short, and pressures must have at least as many
				// entries as points, since both are indexed by the same i.
				byteBuffer.putShort((short) points.length);

				for (int i = 0; i < points.length; i++) {	
					byteBuffer.putShort(pressures[i]);
					Vector2f p = points[i];
					byteBuffer.putFloat(p.x).putFloat(p.y);
				}
				return byteBuffer.array();

			// BEGIN, ADD and END fall through to the default branch, which returns an empty
			// payload instead of throwing.
			case BEGIN: //nothing implemented yet
			case ADD:   //nothing implemented yet
			case END:   //nothing implemented yet
			default:
				new Exception("Serialization for Subtype missing in "
						+ m.getClass().getSimpleName() + ".")
				.printStackTrace();
				return new byte[0];
			}
		}
	}

	/**
	 * Decodes pointer positions without pressure or stroke id. Encoding always throws
	 * MessageSerializationException.
	 */
	private class Pointing2DTransmissionPartMessageSerDes implements
	HisMessageSerDes<Pointing2DTransmissionPartMessage> {

		/**
		 * Incremented once per BEGIN received by this instance; nothing else in this class reads
		 * it.
		 */
		private int dummyStrokeCounter = 0;

		/**
		 * Layout: short subtype, then for ADD a short count followed by that many float x/y pairs;
		 * every other subtype carries exactly one pair with no count.
		 */
		@Override
		public Pointing2DTransmissionPartMessage fromByteArray(byte[] messagebytes) {
			ByteBuffer bytes = ByteBuffer
					.wrap(messagebytes)
					.order(BYTE_ORDER_RECEIVING);

			short subTypeValue = bytes.getShort();
			Pointing2DTransmissionPartMessage.SubType subType = Pointing2DTransmissionPartMessage.SubType.getFromShort(subTypeValue);

			short numPoints = 0;
			// Comparing with equals puts subType on the left, so a null from getFromShort would
			// throw NullPointerException here.
			if (subType.equals(Pointing2DTransmissionPartMessage.SubType.ADD)){
				numPoints = bytes.getShort();
			}else{
				numPoints = 1;
			}
			Vector2f[] points = new Vector2f[numPoints];

			for (int i = 0; i < numPoints; i++) {
				float x = bytes.getFloat();
				float y = bytes.getFloat();
				points[i] = new Vector2f(x, y);
			}

			if (subType.equals(Pointing2DTransmissionPartMessage.SubType.BEGIN)){
				dummyStrokeCounter++;
			}
			if (subType.equals(Pointing2DTransmissionPartMessage.SubType.END)){
			}

			Pointing2DTransmissionPartMessage deSerialized = new Pointing2DTransmissionPartMessage(points, subType);

			return deSerialized;
		}

		@Override
		public byte[] serialize(Pointing2DTransmissionPartMessage message)
				throws MessageSerializationException {
			throw new MessageSerializationException("Serialization of " + 
					Pointing2DTransmissionPartMessage.class.getName() + " not supperted yet.");
		}



	}

	/**
	 * Fixed 32-byte payload: an int message id, three floats of translation, three floats of
	 * rotation and an int button state (4 + 12 + 12 + 4).
	 */
	private class SpaceMouseMessageSerDes implements HisMessageSerDes<SpaceMouseMessage> {
		/**
		 * Used only when sending; the reader does not check the length and just reads the same
		 * fields in order.
		 */
		final int msgLength = 32;

		@Override
		public SpaceMouseMessage fromByteArray(byte[] messagebytes){
			// Vector3f.ZERO is a shared jME constant, so it is cloned before its fields are
			// assigned; writing into ZERO itself would change it everywhere.
			Vector3f translation = Vector3f.ZERO.clone();
			Vector3f rotation = Vector3f.ZERO.clone();
			int buttonstate = 0;

			ByteBuffer bytes = ByteBuffer
					.wrap(messagebytes)
					.order(BYTE_ORDER_RECEIVING);

			// The leading int is consumed only to advance past it; its value is not used.
			bytes.getInt(); //message id
			translation.x = bytes.getFloat();
			translation.y = bytes.getFloat();
			translation.z = bytes.getFloat();
			rotation.x = bytes.getFloat();
			rotation.y = bytes.getFloat();
			rotation.z = bytes.getFloat();
			buttonstate = bytes.getInt();

			SpaceMouseMessage deSerialized = new SpaceMouseMessage(translation, rotation, buttonstate);
			return deSerialized;
		}

		@Override
		public byte[] serialize(SpaceMouseMessage m) {
			// The byte 1 is widened to a 4-byte int by putInt, so the id field is 00 00 00 01.
			byte msgId=1;
			Vector3f translation = m.getTranslation();
			Vector3f rotation = m.getRotation();
			int buttonstate = m.getButtonstate();

			// All 32 bytes are filled in one chain, in the same order the reader consumes them.
			byte[] data = ByteBuffer.allocate(msgLength)
					.order(BYTE_ORDER_SENDING)
					.putInt(msgId)
					.putFloat(translation.x).putFloat(translation.y).putFloat(translation.z)
					.putFloat(rotation.x).putFloat(rotation.y).putFloat(rotation.z)
					.putInt(buttonstate)
					.array();
			return data;
		}

	}

	

	/**
	 * JSON text travels as raw UTF-8 bytes with no length or type field of its own. The other
	 * JSON-based message kinds delegate to it for the byte conversion.
	 */
	private class JsonMessageSerDes implements HisMessageSerDes<JsonMessage> {

		private Logger logger = Logger.getLogger(JsonMessageSerDes.class.getSimpleName());

		/**
		 * Both directions must use this same charset, or non-ASCII characters would not survive a
		 * round trip.
		 */
		final Charset encoding = Charset.forName("UTF-8");

		@Override
		public JsonMessage fromByteArray(byte[] messagebytes)
				throws MessageDeSerializationException {
			// The string is not parsed here; JSON errors only show up later when a caller asks the
			// JsonMessage for its JSONObject.
			byte[] txtBytes = messagebytes;
			String txt = new String(txtBytes, encoding);
			return new JsonMessage(txt);
		}

		@Override
		public byte[] serialize(JsonMessage message)
				throws MessageSerializationException {
			// Wrapping and setting the order leave the bytes as they are; array() returns the
			// UTF-8 encoded array itself.
			byte[] data = ByteBuffer.wrap(message.getJsonString().getBytes(encoding))
					.order(BYTE_ORDER_SENDING)
					.array();
			return data;
		}
	}
	
	/**
	 * Session setup is a JSON object. Only the session id is required; the other fields are read
	 * if present and otherwise left unset, except the version, which gets a fixed fallback.
	 */
	private class SatelliteSessionSetupMessageSerDes implements HisMessageSerDes<SatelliteSessionSetupMessage> {

		final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();
		
		/**
		 * These key strings are the field names on the wire and must match the peer's JSON
		 * exactly.
		 */
		final static String KEY_SESSION_ID = "sidstr";
		final static String KEY_SATELLITE_DEVICE_ID = "didstr";
		final static String KEY_SATELLITE_DEVICE_NAME = "deviceName";
		final static String KEY_SATELLITE_VERSION = "satelliteVersion";
		final static String KEY_SATELLITE_DESIRED_FRAMERECT = "framerect";
		final static String KEY_SATELLITE_IS_TRACKING_ENABLED = "isTrackingEnabled";
		final static String KEY_SATELLITE_TRACKING_IDENTIFIER = "trackingIdentifier";

		@Override
		public SatelliteSessionSetupMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
			// UTF-8 decoding comes first; parsing happens in getJsonObject, whose JSONException
			// becomes a MessageDeSerializationException.
			JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
			JSONObject jo;

			try {
				jo = jsonMessage.getJsonObject();
			} catch (JSONException e1) {
				throw new MessageDeSerializationException("JSONException while analyzing SatelliteSessionSetupMessage", e1);
			}

			SatelliteSessionSetupMessage deSerialized;

			try {
				// A missing or non-string session id aborts deserialization, because the message
				// cannot be built without one.
				SessionID sid = new SessionID(jo.getString(KEY_SESSION_ID));
				deSerialized = new SatelliteSessionSetupMessage(sid);
			} catch (JSONException e) {
				throw new MessageDeSerializationException("No Session Id found while analyzing SatelliteSessionSetupMessage", e);
			}


			// Each optional field has its own try block, so one missing field does not stop the
			// remaining ones from being read.
			try {
				String deviceID = jo.getString(KEY_SATELLITE_DEVICE_ID);
				deSerialized.setSatelliteDeviceId(deviceID);
			} catch (JSONException e) {
			}

			try {
				String deviceName = jo.getString(KEY_SATELLITE_DEVICE_NAME);
				deSerialized.setDeviceName(deviceName);
			} catch (JSONException e) {
			}

			// Unlike the other optional fields, a missing version is not left unset: the catch
			// assigns the fixed fallback string.
			try {
				String version = jo.getString(KEY_SATELLITE_VERSION);
				deSerialized.setVersion(version);
			} catch (JSONException e) {
				//setup-messages without a version get the fallback version
				deSerialized.setVersion("pre A l b e r t i 0 . 3 . 13");
			}

			try {
				String tid = jo.getString(KEY_SATELLITE_TRACKING_IDENTIFIER);
				deSerialized.setTrackingIdentifier(tid);
			} catch (JSONException e) {
			}

			try {
				Boolean te = jo.getBoolean(KEY_SATELLITE_IS_TRACKING_ENABLED);
				deSerialized.setIsTrackingEnabled(te);
			} catch (JSONException e) {
			}

			// A missing frame rect key is ignored, but a present one that FrameRect.fromJSONObject
			// rejects aborts the whole message.
			JSONObject jFrameRect = null;
			try {
				jFrameRect = jo.getJSONObject(KEY_SATELLITE_DESIRED_FRAMERECT);
			} catch (JSONException e) {
			}

			if(jFrameRect != null){
				try {
					FrameRect r = FrameRect.fromJSONObject(jFrameRect);
					deSerialized.setDesiredFrameRect(r);
				} catch (JSONException e) {
					throw new MessageDeSerializationException("JSONException while parsing FrameRect in SatelliteSessionSetupMessage", e);
				}
			}


			return deSerialized;
		}

		/**
		 * Builds the JSON with messageToJson and encodes it as UTF-8 through the shared JSON
		 * serializer.
		 */
		@Override
		public byte[] serialize(SatelliteSessionSetupMessage m) throws MessageSerializationException {
			JSONObject j = messageToJson(m);
			byte[] data = jsonSerDes.serialize(new JsonMessage(j));
			return data;
		}
		
		/**
		 * Always writes the session id, and writes the device id, frame rect and tracking pair
		 * only when the message reports having them. A getter exception raised despite its
		 * has-check is turned into a MessageSerializationException.
		 */
		public JSONObject messageToJson(SatelliteSessionSetupMessage m) throws MessageSerializationException {
			JSONObject j = new JSONObject();
			try {
				SessionID sid = m.getSessionId();
				j.put(KEY_SESSION_ID, sid.toString());
				
				if ( m.hasSatelliteDeviceId() ){
					j.put(KEY_SATELLITE_DEVICE_ID, m.getSatelliteDeviceId());
				}
				
				if ( m.hasFrameRect() ){
					j.put(KEY_SATELLITE_DESIRED_FRAMERECT, m.getDesiredFrameRect().asJSONObject());
				}
				
				// Tracking enabled and tracking identifier are written together under one check,
				// so the receiver finds either both keys or neither.
				if ( m.hasTrackingInfo()) {
					j.put(KEY_SATELLITE_IS_TRACKING_ENABLED, m.getIsTrackingEnabled());
					j.put(KEY_SATELLITE_TRACKING_IDENTIFIER, m.getTrackingIdentifier());
				}
				return j;
			} catch (SatelliteSessionSetupMessage.NoSessionIdException e) {
				throw new MessageSerializationException("No SessionId defined during SatelliteSessionSetupMessage Serialization", e);
			} catch (JSONException e) {
				throw new MessageSerializationException("JSONException during SatelliteSessionSetupMessage Serialization", e);
			} catch (SatelliteSessionSetupMessage.NoSatelliteDeviceIdException e) {
				throw new MessageSerializationException("No SatelliteDeviceId defined during SatelliteSessionSetupMessage Serialization but necessary", e);
			} catch (SatelliteSessionSetupMessage.NoFrameRectException e) {
				throw new MessageSerializationException("No FrameRect defined during SatelliteSessionSetupMessage Serialization but necessary", e);
			}
		}

	}

	/**
	 * Plain text is carried as UTF-8 bytes with no length prefix; the payload ends where the frame
	 * ends.
	 */
	private class TextMessageSerDes implements HisMessageSerDes<TextMessage> {

		final Charset encoding = Charset.forName("UTF-8");

		@Override
		public TextMessage fromByteArray(byte[] messagebytes) {
			byte[] txtBytes = messagebytes;
			String txt = new String(txtBytes, encoding);
			TextMessage deSerialized = new TextMessage(txt);
			return deSerialized;
		}

		@Override
		public byte[] serialize(TextMessage m) {
			// As with JSON, setting the order does not change the bytes; the encoded array is
			// returned unchanged.
			byte[] data = ByteBuffer.wrap(m.getMessage()
					.getBytes(encoding))
					.order(BYTE_ORDER_SENDING)
					.array();
			return data;
		}
	}

	/**
	 * Pass-through for raw bytes. parseMessage also uses the same instance for type codes that
	 * have no registered deserializer.
	 */
	private class ByteMessageSerDes implements HisMessageSerDes<ByteMessage> {

		@Override
		public ByteMessage fromByteArray(byte[] messagebytes) {
			// The received array is handed to the message as it is, with no copy made here.
			return new ByteMessage(messagebytes);
		}

		@Override
		public byte[] serialize(ByteMessage message) {
			return ByteBuffer.wrap(message.getData())
					.order(BYTE_ORDER_SENDING)
					.array();
		}

	}

	/**
	 * Carries a single frame rect as JSON of the form {"framerect": {...}}, converted through
	 * FrameRect's JSON methods.
	 */
	public class FrameRectDefinitionMessageSerDes implements HisMessageSerDes<FrameRectDefinitionMessage> {

		final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();

		/**
		 * Only KEY_FRAMERECT is used here; how the inner object is read and written is decided by
		 * FrameRect.fromJSONObject and asJSONObject.
		 */
		static final String KEY_FRAMERECT = "framerect";
		static final String KEY_BOTTOM = "bottom";
		static final String KEY_LEFT = "left";
		static final String KEY_RIGHT = "right";
		static final String KEY_TOP = "top";


		@Override
		public FrameRectDefinitionMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
			try {
				// A missing "framerect" key, malformed JSON or a frame rect that FrameRect rejects
				// all come out as one MessageDeSerializationException.
				JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
				JSONObject jo = jsonMessage.getJsonObject();
				JSONObject frameRectObject = jo.getJSONObject(KEY_FRAMERECT);

				FrameRectDefinitionMessage frmess = new FrameRectDefinitionMessage(FrameRect.fromJSONObject(frameRectObject));
				return frmess;
			} catch (JSONException e1) {
				throw new MessageDeSerializationException("JSONException while analyzing " + FrameRectDefinitionMessage.class.getName(), e1);
			}
		}

		@Override
		public byte[] serialize(FrameRectDefinitionMessage message) throws MessageSerializationException {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_FRAMERECT, message.getFrameRect().asJSONObject());

				byte[] data = jsonSerDes.serialize(new JsonMessage(json));
				return data;

			} catch (JSONException e) {
				throw new MessageSerializationException("JSONException during " + FrameRectDefinitionMessage.class.getName() + " Serialization", e);
			}

		}
	}

	/**
	 * Serializer and deserializer for the ZoomMessage
	 */
	public class ZoomMessageSerDes  implements HisMessageSerDes<ZoomMessage> {

		/**
		 * Zoom events are JSON objects with id, type, subtype, absoluteZoomValue and, for begin
		 * and end, a framerect.
		 */
		final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();

		/**
		 * These key strings are the field names on the wire; both directions depend on them
		 * matching the peer.
		 */
		static final String KEY_ID = "id";
		static final String KEY_TYPE = "type";
		static final String KEY_SUBTYPE = "subtype";
		static final String KEY_FRAMERECT = "framerect";
		static final String KEY_ABOLUTE_ZOOM_VALUE = "absoluteZoomValue";

		/**
		 * Subtype codes on the wire: 0 for begin, 1 for change and 0x11 (17) for end. 1 is the
		 * only accepted type code.
		 */
		static final short ZOOM_BEGIN = 0;
		static final short ZOOM_CHANGE = 1;
		static final short ZOOM_END = 0x11;
		static final short ZOOM_TYPE_1D = 1;

		@Override
		public ZoomMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
			try {
				JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
				JSONObject jo = jsonMessage.getJsonObject();

				// The id is optional and defaults to -1; every other key read below throws
				// JSONException when it is missing.
				int id = jo.optInt(KEY_ID, -1);

				// Any type other than 1 falls to the outer default and throws, so only the 1D zoom
				// can be received.
				short type = (short) jo.getInt(KEY_TYPE);
				ZoomMessage z;

				switch (type) {
				case ZOOM_TYPE_1D:
					ZoomMessage.Type t = ZoomMessage.Type.ZOOM_1D;

					FrameRect fr = null;
					// Begin and end require a framerect and change does not, so a change message
					// never gets a frame rect set.
					short subtype = (short) jo.getInt(KEY_SUBTYPE);
					ZoomMessage.SubType st;
					switch (subtype) {
					case ZOOM_BEGIN:
						st = ZoomMessage.SubType.ZOOM_BEGIN;
						fr = FrameRect.fromJSONObject(jo.getJSONObject(KEY_FRAMERECT));
						break;
					case ZOOM_CHANGE:
						st = ZoomMessage.SubType.ZOOM_CHANGE;
						break;
					case ZOOM_END:
						st = ZoomMessage.SubType.ZOOM_END;
						fr = FrameRect.fromJSONObject(jo.getJSONObject(KEY_FRAMERECT));
						break;
					default:
						throw new MessageDeSerializationException("unknown type while analyzing " + ZoomMessage.class.getName());
					}
					z = new ZoomMessage(id, t, st);
					// Every subtype requires absoluteZoomValue; it is read as a double and
					// narrowed to float.
					z.setZoomValue((float) jo.getDouble(KEY_ABOLUTE_ZOOM_VALUE));
					if (null!=fr){
						z.setFrameRect(fr);
					}
					break;
				default:
					throw new MessageDeSerializationException("unknown type while analyzing " + ZoomMessage.class.getName());
				}
				return z;
			} catch (JSONException e1) {
				throw new MessageDeSerializationException("JSONException while analyzing " + ZoomMessage.class.getName(), e1);
			}
		}

		@Override
		public byte[] serialize(ZoomMessage message) throws MessageSerializationException {
			try {
				JSONObject json = new JSONObject();
				json.put(KEY_ID, message.getId());				

				// Mirrors the reader: type 1, then per subtype the same keys the reader requires.
				// A frame rect is written only for begin and end, and getFrameRect must not be
				// null for those.
				switch (message.getType()) {
				case ZOOM_1D:
					json.put(KEY_TYPE, ZOOM_TYPE_1D);
					switch (message.getSt()) {
					case ZOOM_BEGIN:
						json.put(KEY_SUBTYPE, ZOOM_BEGIN);
						json.put(KEY_FRAMERECT, message.getFrameRect().asJSONObject());
						json.put(KEY_ABOLUTE_ZOOM_VALUE, message.getZoomValue());
						break;
					case ZOOM_END:
						json.put(KEY_SUBTYPE, ZOOM_END);
						json.put(KEY_FRAMERECT, message.getFrameRect().asJSONObject());
						json.put(KEY_ABOLUTE_ZOOM_VALUE, message.getZoomValue());
						break;
					case ZOOM_CHANGE:
						json.put(KEY_SUBTYPE, ZOOM_CHANGE);
						json.put(KEY_ABOLUTE_ZOOM_VALUE, message.getZoomValue());
						break;
					default:
						throw new MessageSerializationException("unknown type while analyzing " + ZoomMessage.class.getName());
					}
					
					// The JSON is converted to UTF-8 bytes only after a subtype branch has filled
					// it, so an unknown subtype throws before anything is produced.
					byte[] data = jsonSerDes.serialize(new JsonMessage(json));
					return data;
				default:
					throw new MessageSerializationException("unknown type while serializing " + ZoomMessage.class.getName(), null);
				}

			} catch (JSONException e) {
				throw new MessageSerializationException("JSONException during " + ZoomMessage.class.getName() + " Serialization", e);
			}
		}
	}

	/**
	 * Commands travel as JSON; CommandFactory decides which Command to build from the object, and
	 * Command.toJSON produces the object when sending.
	 */
	public class CommandMessageSerDes implements HisMessageSerDes<CommandMessage> {
		
		final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();
		
		

		@Override
		public CommandMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
			JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
			try {
				JSONObject cmdJsonObject = jsonMessage.getJsonObject();
				// Any JSONException from parsing or from CommandFactory is reported as a
				// MessageDeSerializationException.
				Command cmd = CommandFactory.create(cmdJsonObject);
				
				CommandMessage deSerialized = new CommandMessage(cmd);
				return deSerialized;
			} catch (JSONException e) {
				throw new MessageDeSerializationException("JSONException while analyzing "+CommandMessage.class.getName(), e);
			}
		}

		@Override
		public byte[] serialize(CommandMessage message) throws MessageSerializationException {
			try {
				Command cmd = message.getCommand();
				// Both directions must agree on the JSON shape; it is defined by the Command
				// classes, not here.
				JSONObject json = cmd.toJSON();

				byte[] data = jsonSerDes.serialize(new JsonMessage(json));
				return data;

			} catch (JSONException e) {
				throw new MessageSerializationException("JSONException during " + CommandMessage.class.getName() + " Serialization", e);
			}

		}
		
	}
	
	/**
	 * Fixed 15-byte ink block: short subtype, red, green, blue and alpha bytes, float width, float
	 * pressure factor and a style byte (2 + 4 + 4 + 4 + 1). The stroke serializer embeds these
	 * same bytes inside COMPLETE and BEGIN payloads.
	 */
	public class StrokeInkMessageSerDes implements HisMessageSerDes<StrokeInkMessage> {
		@Override
		public StrokeInkMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
			ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
			// Any length other than 15 is rejected before reading, so a truncated or padded ink
			// block fails here instead of misreading fields.
			if (bytes.capacity()!=15) {
				throw new MessageDeSerializationException("Wrong size of StrokeInkMessage");
			}

			// The subtype is stored as the raw short and not mapped to an enum.
			short subTypeValue = bytes.getShort();
			byte red = bytes.get();
			byte green = bytes.get();
			byte blue = bytes.get();
			byte alpha = bytes.get();
			float width = bytes.getFloat();
			float pressurefactor = bytes.getFloat();
			byte style = bytes.get();

			StrokeInkMessage msg = new StrokeInkMessage();
			msg.subType = subTypeValue;
			// Each channel is converted by ByteUtils.unsignedToBytes and divided by 255f, giving a
			// float color component.
			msg.red = ByteUtils.unsignedToBytes(red)/255f;
			msg.green = ByteUtils.unsignedToBytes(green)/255f;
			msg.blue = ByteUtils.unsignedToBytes(blue)/255f;
			msg.alpha = ByteUtils.unsignedToBytes(alpha)/255f;
			msg.thickness = width;
			msg.pressurefactor = pressurefactor;
			// 0 selects TriangleStrokeTube and 1 selects Line; any other byte leaves msg.style as
			// StrokeInkMessage initializes it.
			if (style == 0){
				msg.style = StrokeInk.StrokeStyle.TriangleStrokeTube;
			}
			if (style == 1){
				msg.style = StrokeInk.StrokeStyle.Line;
			}

			return msg;
		}

		@Override
		public byte[] serialize(StrokeInkMessage message) throws MessageSerializationException {
			// Writes the same 15 bytes in the reader's order; the buffer is sized exactly, so
			// adding a field means changing both this size and the reader's check.
			ByteBuffer byteBuffer = ByteBuffer.allocate(15).order(BYTE_ORDER_SENDING);

			byteBuffer.putShort(message.subType);
			// Components are scaled by 255 and cast. For example, 0.5 gives 127.5, which becomes
			// byte 127, and 1.0 gives 255, stored as byte 0xFF.
			byteBuffer.put((byte)(message.red*255));
			byteBuffer.put((byte)(message.green*255));
			byteBuffer.put((byte)(message.blue*255));
			byteBuffer.put((byte)(message.alpha*255));
			byteBuffer.putFloat(message.thickness);
			byteBuffer.putFloat(message.pressurefactor);

			// Line is written as 1; TriangleStrokeTube and any other style are written as 0.
			switch (message.style) {
			case Line:
				byteBuffer.put((byte)1);
				break;
			case TriangleStrokeTube:
			default:
				byteBuffer.put((byte)0);
				break;
			}

			return byteBuffer.array();
		}
	}
	
	/**
	 * Wraps the given bytes of an {@link AbstractHisMessage} into a frame:
	 * control bytes are escaped, the escaped length is prepended and the
	 * whole is enclosed by the START and STOP bytes.
	 */
	public byte[] wrapBytesForAbstractHisMessageIntoFrame(
			byte[] bytesOfHisMessage){
		// Two passes: first count the control bytes so the escaped buffer can be allocated
		// exactly, then copy while replacing each control byte with SHIFT plus its escape byte.
		// For example, a 5-byte payload holding one FA becomes 6 bytes.
		short numextra = 0;
		//first we go through the message and check how may bytes have to be
		//changed, because they are control bytes
		for (byte b : bytesOfHisMessage){
			if (b== SHIFT || b== START || b == STOP){
				numextra++;
			}
		}
		//now write the complete message, replace them with 2 bytes
		ByteBuffer completeEscapedHisMessage = ByteBuffer.allocate(bytesOfHisMessage.length + numextra); 
		// The order of the checks does not matter, since the three control values differ; each one
		// adds exactly one byte, matching the count from the first pass.
		for (byte b: bytesOfHisMessage){
			if (b==SHIFT){
				completeEscapedHisMessage.put(SHIFT).put(escapeTable.get(SHIFT));
			}else if (b==START){
				completeEscapedHisMessage.put(SHIFT).put(escapeTable.get(START));
			}else if (b==STOP){
				completeEscapedHisMessage.put(SHIFT).put(escapeTable.get(STOP));
			}else{
				completeEscapedHisMessage.put(b);
			}
		}

		// The length field is the escaped payload length plus one, written as a big-endian short.
		// For a 6-byte escaped payload the field is 7, i.e. bytes 00 07.
		byte[] completeEscapedHisMessageArray = completeEscapedHisMessage.array();

		//now we prepend the length of the escaped byte-message
		byte[] framelengthBytes =  ByteBuffer.allocate(2)
				.order(BYTE_ORDER_SENDING)
				.putShort((short) (completeEscapedHisMessageArray.length + 1))
				.array();

		//now we write the Length-Section ESCAPED, because it might also 
		//contain control bytes
		byte[] escapedFramelengthUpper;
		// Each length byte is escaped on its own, so the length section takes 2, 3 or 4 bytes. For
		// instance, a length of 250 is 00 FA, and its low byte FA is written as F8 01.
		byte[] escapedFramelengthLower;
		// escapeTable.get returns a non-null value here because this branch is entered only for
		// the three keys in the table.
		if (framelengthBytes[0] == SHIFT || framelengthBytes[0] == START || framelengthBytes[0] == STOP){
			escapedFramelengthUpper = new byte[2];
			escapedFramelengthUpper[0] = SHIFT;
			escapedFramelengthUpper[1] = escapeTable.get(framelengthBytes[0]);
			
		}else{
			escapedFramelengthUpper = new byte[1];
			escapedFramelengthUpper[0] = framelengthBytes[0];
		}
		
		if (framelengthBytes[1] == SHIFT || framelengthBytes[1] == START || framelengthBytes[1] == STOP){
			escapedFramelengthLower = new byte[2];
			escapedFramelengthLower[0] = SHIFT;
			escapedFramelengthLower[1] = escapeTable.get(framelengthBytes[1]);
			
		}else{
			escapedFramelengthLower = new byte[1];
			escapedFramelengthLower[0] = framelengthBytes[1];
		}

		// Total size: START + escaped length bytes + escaped payload + STOP. For the 6-byte
		// example with an unescaped length that is 1 + 2 + 6 + 1 = 10.
		ByteBuffer completeFrame = ByteBuffer.allocate(
				completeEscapedHisMessage.limit() 
				+ escapedFramelengthUpper.length 
				+ escapedFramelengthLower.length  
				+ 2);
		// START is first and STOP is last; because every inner occurrence of these values was
		// escaped, a receiver can treat them as the only frame boundaries.
		byte[] result = completeFrame
				.order(BYTE_ORDER_SENDING)
				.put(START)
				.put(escapedFramelengthUpper)
				.put(escapedFramelengthLower)
				.put(completeEscapedHisMessageArray)
				.put(STOP)
				.array();

		return result;
	}
	
	/**
	 * converts the given message to a byte-Array using the {@link HisMessageSerDes}
	 * that matches the type of the {@link AbstractHisMessage}. Afterwards the bytes are
	 * wrapped by {@link HisNetworkMessageWrapperUnWrapper#wrapMessageBytes(byte[], short)}.
	 */
	public byte[] getBytesForAbstractHisMessage(AbstractHisMessage message) throws Exception {
		//look up the serializer
		short msgCode = classToMsgTypeMap.get(message.getClass());

		// The unchecked cast depends on register pairing each class with a serializer for that
		// same class. The result carries only the type prefix; framing is a separate step through
		// wrapBytesForAbstractHisMessageIntoFrame.
		@SuppressWarnings("unchecked")
		HisMessageSerDes<AbstractHisMessage> serdes = 
				(HisMessageSerDes<AbstractHisMessage>) 
				serdesMap.get(msgCode);

		//now serialize
		byte[] data = serdes.serialize(message);
		//now prepend the message type
		byte[] msg = HisNetworkMessageWrapperUnWrapper.wrapMessageBytes(data, msgCode);
		
		return msg;
	}
	
	/**
	 * Takes the type code and the payload that follows it, both already taken out of the frame and
	 * unescaped. Registered codes go to their deserializer, whose exceptions pass through to the
	 * caller.
	 */
	public AbstractHisMessage parseMessage(short messageType, byte[] array) throws Exception{
		
		@SuppressWarnings("unchecked")
		HisMessageSerDes<AbstractHisMessage> serdes = 
			(HisMessageSerDes<AbstractHisMessage>) 
			serdesMap.get(messageType);

		// An unknown code is not an error: the bytes come back as a ByteMessage, so callers must
		// be ready for that type.
		if (serdes != null) {
			AbstractHisMessage parsedMessage = serdes.fromByteArray(array);
			return parsedMessage;
		}else{
			return (AbstractHisMessage) bmserdes.fromByteArray(array);						
		}
	}

	/**
	 * Receive-only: serialize always throws MessageSerializationException.
	 */
	public class PinchPointsMessageSerDes implements HisMessageSerDes<PinchPointsMessage> {

		/**
		 * Layout: a type byte, a phase byte, then four float x/y pairs for the two initiating and
		 * the two current touch positions, 2 + 32 = 34 bytes.
		 */
		@Override
		public PinchPointsMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {

			ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

			PinchPointsMessage msg = new PinchPointsMessage();
			// Type and phase are single bytes here, unlike the short subtypes of the other binary
			// messages.
			byte subTypeValue = bytes.get();
			byte phase = bytes.get();
			msg.setType(PinchPointsMessage.Type.getFromByte(subTypeValue));
			msg.setPhase(PinchPointsMessage.Phase.getFromByte(phase));
			
			// The four pairs are assigned in wire order: initiating touch 1, initiating touch 2,
			// current touch 1, current touch 2.
			float x = bytes.getFloat();
			float y = bytes.getFloat();
			Vector2f v = new Vector2f(x,y);
			msg.initiatingTouch1Position = v;
			
			x = bytes.getFloat();
			y = bytes.getFloat();
			v = new Vector2f(x,y);
			msg.initiatingTouch2Position = v;
			
			x = bytes.getFloat();
			y = bytes.getFloat();
			v = new Vector2f(x,y);
			msg.currentTouch1Position = v;
			
			x = bytes.getFloat();
			y = bytes.getFloat();
			v = new Vector2f(x,y);
			msg.currentTouch2Position = v;

			return msg;
		}

		@Override
		public byte[] serialize(PinchPointsMessage message) throws MessageSerializationException {
			throw new MessageSerializationException("not yet implemented!");
		}

	}	
	
	/**
	 * Payload: a short subtype followed by three doubles x, y, z, for 26 bytes in total; both
	 * listed subtypes share this layout.
	 */
	private class Move3DMessageSerDes implements HisMessageSerDes<Move3DMessage> {

		@Override
		public Move3DMessage fromByteArray(byte[] messagebytes)
				throws MessageDeSerializationException {

			ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
			
			// Any subtype other than the two handled cases throws MessageDeSerializationException.
			short subTypeValue = bytes.getShort();
			Move3DMessage.Type subType = Move3DMessage.Type.getFromShort(subTypeValue);

			switch (subType) {
			case TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER:
			case TYPE_RELATIVE_HYDRA_BASED:

				// Doubles are narrowed to float on receipt, while serialize widens the float
				// components back to doubles, so a round trip keeps float precision.
				float x = (float) bytes.getDouble();
				float y = (float) bytes.getDouble();
				float z = (float) bytes.getDouble();

				Vector3f v = new Vector3f(x, y, z);

				Move3DMessage deSerialized = new Move3DMessage(subType, v);

				return deSerialized;

			default:
				throw new MessageDeSerializationException("no valid subtype given for "
						+ Move3DMessage.class.getSimpleName());
			}
		}

		@Override
		public byte[] serialize(Move3DMessage m) {
			ByteBuffer buf = null;
			switch (m.getType()) {

			case TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER:
			case TYPE_RELATIVE_HYDRA_BASED:
				// 2 bytes of subtype plus 3 doubles of 8 bytes gives the 26 bytes filled below;
				// other subtypes print a stack trace and return an empty array.
				buf = ByteBuffer.allocate(2 + 24)
				.order(BYTE_ORDER_SENDING);
				buf.putShort(m.getType().getCode());
				Vector3f v = m.getVector();
				buf.putDouble(v.getX()).putDouble(v.getY()).putDouble(v.getZ());
				return buf.array();

			default:
				new Exception("Serialization for Subtype missing in "
						+ m.getClass().getSimpleName() + ".").printStackTrace();
				return new byte[0];
			}
		}
	}
	
	/**
	 * Payload: a short type, two doubles x and y, and an optional trailing state byte.
	 */
	private class Move2DMessageSerDes implements HisMessageSerDes<Move2DMessage> {

		@Override
		public Move2DMessage fromByteArray(byte[] messagebytes)
				throws MessageDeSerializationException {

			ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
			
			short subTypeValue = bytes.getShort();
			Move2DMessage.Type subType = Move2DMessage.Type.getFromShort(subTypeValue);

			// Doubles are narrowed to float, matching the Vector2f that stores them.
			float x = (float) bytes.getDouble();
			float y = (float) bytes.getDouble();

			Vector2f v = new Vector2f(x, y);

			// Presence of the state byte is decided only by leftover bytes, so an 18-byte payload
			// gives a null state and a 19-byte payload reads the state from its last byte.
			if (bytes.hasRemaining()) {
				Move2DMessage.State state = Move2DMessage.State.getFromByte(bytes.get());
				Move2DMessage deSerialized = new Move2DMessage(subType, v, state);
				return deSerialized;
			} else {
				Move2DMessage deSerialized = new Move2DMessage(subType, v, null);
				return deSerialized;
			}
		}

		@Override
		public byte[] serialize(Move2DMessage m) {
			ByteBuffer buf = null;

			// 2 bytes of type plus 2 doubles gives 18 bytes with no state byte, so reading this
			// output back yields a null state.
			buf = ByteBuffer.allocate(2 + 16)
			.order(BYTE_ORDER_SENDING);
			buf.putShort(m.getType().getCode());
			Vector2f v = m.getVector();
			buf.putDouble(v.getX()).putDouble(v.getY());

			return buf.array();
		}
	}
	

	
	
	/**
	 * Contract shared by every message codec in this class: the payload bytes exclude the type
	 * prefix and frame, and each implementation's byte layout must be read in the same order it is
	 * written.
	 */
	interface HisMessageSerDes <T extends AbstractHisMessage> {

		/**
		 * Implementations signal bad input with MessageDeSerializationException; some also let
		 * unchecked exceptions such as RuntimeException or buffer underflow escape.
		 */
		public T fromByteArray(byte[] messagebytes) throws MessageDeSerializationException;

		/**
		 * Returns only the payload; the caller adds the type prefix and frame.
		 */
		public byte[] serialize(T message) throws MessageSerializationException;
	}


	/**
	 * provides methods to prepend the type of the message to the bytes
	 * representing an {@link AbstractHisMessage}.
	 */
	abstract static class HisNetworkMessageWrapperUnWrapper{


		/**
		 * Starts with the short MessageType, followed by the actual message payload. <br>
		 * Does not set the start and stop bytes.
		 */
		public static byte[] wrapMessageBytes(byte[] messageDataWithoutHeaderInfosBytes, short messageType){
			// The header is just the 2-byte type code, so the output is always two bytes longer
			// than the payload. For type 17 with a 34-byte payload the result is 00 11 followed by
			// those 34 bytes, 36 bytes in all.
			byte headLength = 2;
			short type = messageType;
			int messageLength = messageDataWithoutHeaderInfosBytes.length;

			// The buffer is sized exactly, so the single putShort and put fill it completely and
			// array() returns no trailing zeros.
			byte[] completeMessage = ByteBuffer.allocate(headLength + messageLength)
					.order(BYTE_ORDER_SENDING)
					.putShort(type)
					.put(messageDataWithoutHeaderInfosBytes)
					.array();

			return completeMessage;
		}
	}

	
}
