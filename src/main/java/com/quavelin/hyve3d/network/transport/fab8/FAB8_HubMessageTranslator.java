/*
 * Converts in-memory message objects to and from a byte protocol, and wraps them in escaped frames
 * for the hub connection. To send, getBytesForAbstractHisMessage finds the message code for the
 * object's exact class and lets the matching serializer produce the body. It then prefixes the
 * 2-byte code, and wrapBytesForAbstractHisMessageIntoFrame escapes control bytes and adds START,
 * an escaped length and STOP. To receive, parseMessage takes a code and a body with all header
 * bytes removed and picks the serializer from the same registry; getControlByteForEscapeByte maps
 * an escaped byte back to its control byte. The constructor fills both registries and the escape
 * tables, and every multi-byte value is big-endian. The stroke serializer keeps the current stroke
 * id between calls, so stroke parts must be parsed in arrival order by one translator.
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

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FAB8_HubMessageTranslator {
    
    Logger logger = Logger.getLogger(FAB8_HubMessageTranslator.class.getSimpleName());
    /*
     * Constants
     */
    public static final ByteOrder BYTE_ORDER_RECEIVING = ByteOrder.BIG_ENDIAN;
    /**
     * Both directions use big-endian order, so every short, int, float and double in the bodies,
     * and the frame length, travel most significant byte first.
     */
    public static final ByteOrder BYTE_ORDER_SENDING = ByteOrder.BIG_ENDIAN;
    
    /*
     * Internal variables
     */
    public static final byte ENCODING_TYPE_SHORT = 2;

    
    /*
     * MESSAGE CODES FOR KNOWN MESSAGE TYPES
     * 
     */
    public static final short MESSAGE_CODE_BYTE_MESSAGE = 0; //0x0000
    /**
     * Each code is written as the first 2 bytes of a message by wrapMessageBytes and selects the
     * serializer in parseMessage. Codes must stay unique, since register keeps only the last
     * serializer given for a code.
     */
    public static final short MESSAGE_CODE_SPACEMOUSE_MESSAGE = 1; // 0x0001
    public static final short MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE = 2; // 0x0002
    public static final short MESSAGE_CODE_TEXT_MESSAGE = 3;
    public static final short MESSAGE_CODE_JSON_MESSAGE = 4;
    public static final short MESSAGE_CODE_MOVE3D_MESSAGE = 5;
    public static final short MESSAGE_CODE_MOVE2D_MESSAGE = 6;
    public static final short MESSAGE_CODE_ZOOM_MESSAGE = 7;
    /**
     * The later codes are hex literals: 0x9 is 9, 0x10 is 16, 0x11 is 17, 0x20 is 32, 0x30 is 48
     * and 0x100 is 256, so no code here is 8.
     */
    public static final short MESSAGE_CODE_POINTING_TRANSMISSION = 0x9;
    public static final short MESSAGE_CODE_STROKE_TRANSMISSION = 0x10;
    public static final short MESSAGE_CODE_TRANSFORM_MESSAGE = 0x11;
    public static final short MESSAGE_CODE_STROKE_INK_MESSAGE = 0x20;
    public static final short MESSAGE_CODE_FRAMERECT_DEFINIITON_MESSAGE = 0x30;
    public static final short MESSAGE_CODE_COMMAND_MESSAGE = 0x100;
    public static final short MESSAGE_CODE_PINCHPOINTS_MESSAGE = 0x123; /* 291 */
    
    

    /*
     * Serialization/Deserialization classes depending on Message Classes
     */    
    private ByteMessageSerDes bmserdes = new ByteMessageSerDes();
    /**
     * Maps a wire code to its serializer for parseMessage; a code with no entry is decoded as a
     * raw ByteMessage instead of failing.
     */
    private Map<Short, HisMessageSerDes> serdesMap = new HashMap<Short, HisMessageSerDes>();
    /**
     * Maps the exact runtime class of a message to its code for sending; the lookup uses
     * getClass(), so an unregistered subclass gets no code even when its parent class is
     * registered.
     */
    private Map<Class, Short> classToMsgTypeMap = new HashMap<Class, Short>();
    

    /*
     * Control Bytes
     */
    static final byte[] controlbytes = ByteUtils.hexToBytes("F8FAFE");
    /**
     * The three control bytes are taken in order from the decoded hex string: first SHIFT, then
     * START, then STOP. Any of them inside a body must be escaped, or a receiver would see a frame
     * boundary or an escape where data was meant.
     */
    public static final byte SHIFT = controlbytes[0];
    public static final byte START = controlbytes[1];
    public static final byte STOP = controlbytes[2];

    /*
     * Escaping Tables for Control Bytes
     */
    Map<Byte, Byte> escapeTable = new HashMap<Byte, Byte>();
    /**
     * escapeTable maps each control byte to the small index written after SHIFT, and
     * inverseEcapeTable undoes that on receipt; the two must stay exact inverses or escaped bytes
     * come back wrong.
     */
    Map<Byte, Byte> inverseEcapeTable = new HashMap<Byte, Byte>();

    /**
     * Registers each known message type with its serializer and code, then fills the escape
     * tables. The same ByteMessageSerDes instance is registered under code 0 and also kept in
     * bmserdes as the fallback that parseMessage uses.
     */
    public FAB8_HubMessageTranslator() {
        bmserdes = new ByteMessageSerDes();
        this.register(ByteMessage.class, bmserdes, MESSAGE_CODE_BYTE_MESSAGE);
        this.register(SpaceMouseMessage.class, new SpaceMouseMessageSerDes(), MESSAGE_CODE_SPACEMOUSE_MESSAGE);
        this.register(SatelliteSessionSetupMessage.class, new SatelliteSessionSetupMessageSerDes(), MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE);
        this.register(TextMessage.class, new TextMessageSerDes(), MESSAGE_CODE_TEXT_MESSAGE);
        this.register(JsonMessage.class, new JsonMessageSerDes(), MESSAGE_CODE_JSON_MESSAGE);
        this.register(TransformMessage.class, new TransformMessageSerDes(), MESSAGE_CODE_TRANSFORM_MESSAGE);
        this.register(Stroke2DTransmissionPartMessage.class, new Stroke2DTransmissionPartMessageSerDes(), MESSAGE_CODE_STROKE_TRANSMISSION);
        this.register(Pointing2DTransmissionPartMessage.class, new Pointing2DTransmissionPartMessageSerDes(), MESSAGE_CODE_POINTING_TRANSMISSION);
        this.register(Move2DMessage.class, new Move2DMessageSerDes(), MESSAGE_CODE_MOVE2D_MESSAGE);
        this.register(Move3DMessage.class, new Move3DMessageSerDes(), MESSAGE_CODE_MOVE3D_MESSAGE);
        this.register(StrokeInkMessage.class, new StrokeInkMessageSerDes(), MESSAGE_CODE_STROKE_INK_MESSAGE);
        this.register(ZoomMessage.class, new ZoomMessageSerDes(), MESSAGE_CODE_ZOOM_MESSAGE);
        this.register(FrameRectDefinitionMessage.class, new FrameRectDefinitionMessageSerDes(), MESSAGE_CODE_FRAMERECT_DEFINIITON_MESSAGE);
        this.register(CommandMessage.class, new CommandMessageSerDes(), MESSAGE_CODE_COMMAND_MESSAGE);
        this.register(PinchPointsMessage.class, new PinchPointsMessageSerDes(), MESSAGE_CODE_PINCHPOINTS_MESSAGE);

        // SHIFT, START and STOP become SHIFT 0, SHIFT 1 and SHIFT 2 on the wire; for example, a
        // body byte equal to STOP is sent as the two bytes SHIFT, 2.
        escapeTable.put(SHIFT, (byte) 0);
        escapeTable.put(START, (byte) 1);
        escapeTable.put(STOP, (byte) 2);
        inverseEcapeTable.put((byte) 0, SHIFT);
        inverseEcapeTable.put((byte) 1, START);
        inverseEcapeTable.put((byte) 2, STOP);
    }

    /**
     * Reads a 2 byte element count and checks it against the bytes left in the buffer.
     */
    private static short readCount(ByteBuffer bytes, int bytesPerEntry) throws MessageDeSerializationException {
        // Shared guard for variable-length lists: the count must be non-negative and fit in the
        // bytes that remain. Example: with 30 bytes left and 10 bytes per entry, a count of 3
        // passes and 4 is rejected because 30 / 10 is 3. A corrupt count thus fails with a clear
        // exception before an array is sized from it.
        short count = bytes.getShort();
        if (count < 0 || count > bytes.remaining() / bytesPerEntry) {
            throw new MessageDeSerializationException("Invalid element count " + count);
        }
        return count;
    }

    /**
     * A second call with the same class or code replaces the earlier entry in that map, so
     * registrations later in the constructor win.
     */
    void register(Class c, HisMessageSerDes serDes, short messageCode) {
        classToMsgTypeMap.put(c, messageCode);
        serdesMap.put(messageCode, serDes);
    }

    

    /**
     * returns control byte for a byte which is prefixed by escape byte (SHIFT)
     * 
     * @throws FrameReceiveErrorException
     */
    public byte getControlByteForEscapeByte( byte escapeByte ) throws FrameReceiveErrorException {

        // Only the bytes 0, 1 and 2 are valid after SHIFT; any other value means the frame is
        // corrupt, and it is reported instead of guessed.
        if ( ! inverseEcapeTable.containsKey( escapeByte )) {
            throw new FrameReceiveErrorException("No substitution for escape byte " + ByteMessage.bytesToHex(new byte[]{escapeByte}) +" found!");
        }
        return inverseEcapeTable.get( escapeByte ).byteValue();
    }
    
    /**
     * Wrapping a byte Array (Return Value of getBytesForAbstractHisMessage) into a complete frame.
     * 
     * [START] [2 Byte Length] [MessageDataWithHeaderInfosBytes] [STOP]
     * 
     * @param bytesOfHisMessage
     * @return
     */
    public byte[] wrapBytesForAbstractHisMessageIntoFrame(byte[] bytesOfHisMessage) {

        /*
         * Escaping all control bytes of the message.
         */
        short numextra = 0;
        // The first pass only counts control bytes, so the output buffer can be sized exactly:
        // each one grows the body by one byte.
        for (byte b : bytesOfHisMessage) {
            if (b == this.SHIFT || b == START || b == STOP) {
                numextra++;
            }
        }
        // allocate enough space for all bytes and the escape-values
        ByteBuffer completeEscapedHisMessage = ByteBuffer.allocate(bytesOfHisMessage.length + numextra);
        // The second pass copies the body and replaces each control byte by SHIFT plus its table
        // index. Example: a 4-byte body with one START byte becomes 5 bytes.
        for (byte b : bytesOfHisMessage) {
            if (b == this.SHIFT) {
                completeEscapedHisMessage.put(this.SHIFT).put(this.escapeTable.get(this.SHIFT));
            } else if (b == START) {
                completeEscapedHisMessage.put(this.SHIFT).put(this.escapeTable.get(this.START));
            } else if (b == STOP) {
                completeEscapedHisMessage.put(this.SHIFT).put(this.escapeTable.get(this.STOP));
            } else {
                completeEscapedHisMessage.put(b);
            }
        }

        // array() returns the whole backing array, which is completely filled here because the
        // buffer was sized to the exact escaped length.
        byte[] completeEscapedHisMessageArray = completeEscapedHisMessage.array();
        /****
         * Building HIS Message
         */
        /*
         * Calculating Frame Length for Transmission
         */
        byte[] framelengthBytes = ByteBuffer.allocate(2).order(BYTE_ORDER_SENDING).putShort((short) (completeEscapedHisMessageArray.length + 1)).array();
        /*
         * Escaping possibly control bytes in Length Value
         */
        byte[] escapedFramelengthUpper;
        // The length value is one more than the escaped body size; for example, a 5-byte escaped
        // body gives 6, sent as the bytes 0 and 6. Each length byte is escaped on its own, because
        // a length byte equal to a control byte would otherwise read as a boundary or an escape.
        if (framelengthBytes[0] == SHIFT || framelengthBytes[0] == START || framelengthBytes[0] == STOP) {
            escapedFramelengthUpper = new byte[2];
            escapedFramelengthUpper[0] = SHIFT;
            escapedFramelengthUpper[1] = escapeTable.get(framelengthBytes[0]);
        } else {
            escapedFramelengthUpper = new byte[1];
            escapedFramelengthUpper[0] = framelengthBytes[0];
        }

        byte[] escapedFramelengthLower;
        // Same escaping for the low byte, so each length byte takes one or two bytes on the wire.
        if (framelengthBytes[1] == SHIFT || framelengthBytes[1] == START || framelengthBytes[1] == STOP) {
            escapedFramelengthLower = new byte[2];
            escapedFramelengthLower[0] = SHIFT;
            escapedFramelengthLower[1] = escapeTable.get(framelengthBytes[1]);
        } else {
            escapedFramelengthLower = new byte[1];
            escapedFramelengthLower[0] = framelengthBytes[1];
        }

        // The frame size is the escaped body, plus one or two bytes per length byte, plus 2 for
        // START and STOP. Example: a 5-byte escaped body whose length bytes need no escaping gives
        // 5 + 1 + 1 + 2 = 9 bytes.
        ByteBuffer completeFrame = ByteBuffer.allocate(completeEscapedHisMessage.limit() + escapedFramelengthUpper.length + escapedFramelengthLower.length
                + 2);
        // Written in order: START, escaped high length byte, escaped low length byte, escaped
        // body, STOP.
        byte[] result = completeFrame.order(BYTE_ORDER_SENDING).put(START).put(escapedFramelengthUpper).put(escapedFramelengthLower)
                .put(completeEscapedHisMessageArray).put(STOP).array();
        return result;
    }

    /**
     * Serializes an AbstractHisMessage into its byte representation. NO trailing escaping value. MessageType prefix included.
     * Wrap this returned value with {@link #wrapBytesForAbstractHisMessageIntoFrame(byte[])}.
     * 
     * @param message
     * @return
     * @throws Exception
     */
    public byte[] getBytesForAbstractHisMessage(AbstractHisMessage message) throws Exception {
        // A class that was never registered yields null from the map, and unboxing it to a short
        // throws NullPointerException. Otherwise the serializer is taken by code from serdesMap,
        // and its body gets the 2-byte code prefix.
        short msgCode = classToMsgTypeMap.get(message.getClass());
        @SuppressWarnings("unchecked")
        HisMessageSerDes<AbstractHisMessage> serdes = serdesMap.get(msgCode);
        // Serializers for subtypes they cannot write may return an empty array, and the result is
        // then only the 2-byte code.
        byte[] data = serdes.serialize(message);
        byte[] msg = HisNetworkMessageWrapperUnWrapper.wrapMessageBytes(data, msgCode);
        
        return msg;
    }
    
    /**
     * Call this after all header bytes have been removed.
     * 
     * @throws Exception
     */
    public AbstractHisMessage parseMessage(short messageType, byte[] array) throws Exception {
        // messageType must be the 2-byte code, and array the body that follows it. An unknown code
        // does not fail: the whole body is kept in a ByteMessage, so the caller still gets the
        // bytes.
        HisMessageSerDes<AbstractHisMessage> serdes = serdesMap.get(messageType);
        if (serdes != null) {
            return serdes.fromByteArray(array);
        } else {
            // If no other serdes is known, the message is returned as raw ByteMessage
            return (AbstractHisMessage) bmserdes.fromByteArray(array);
        }
    }

    /**
     * The contract every message serializer meets: fromByteArray reads a body without the code
     * prefix, and serialize returns a body without one, because the translator adds and strips the
     * prefix.
     */
    interface HisMessageSerDes<T extends AbstractHisMessage> {
        public T fromByteArray(byte[] messagebytes) throws MessageDeSerializationException;

        public byte[] serialize(T message) throws MessageSerializationException;
    }

    /**
     * Wraps bytes into complete HIS Messages, setting the header information.
     */
    abstract static class HisNetworkMessageWrapperUnWrapper {
        /**
         * Creates the byte array corresponding to a HisNetworkMessage, which can be send by the network interface. Contains
         * header-information.
         * 
         * @param messageDataWithoutHeaderInfosBytes
         * @param messageType
         * @return
         */
        public static byte[] wrapMessageBytes(byte[] messageDataWithoutHeaderInfosBytes, short messageType) {
            // The result is 2 + body length bytes: the code as a big-endian short, then the
            // unchanged body. Example: code 0x10 with a 20-byte body gives 22 bytes that start
            // 0x00 0x10.
            byte headLength = 2;
            short type = messageType;
            int messageLength = messageDataWithoutHeaderInfosBytes.length;

            byte[] completeMessage = ByteBuffer.allocate(headLength + messageLength).order(BYTE_ORDER_SENDING).putShort(type)
                    .put(messageDataWithoutHeaderInfosBytes).array();
            return completeMessage;
        }
        
        
    }

   

    /**
     * Body layout: a 2-byte subtype, x and y as doubles, then an optional 1-byte state, so 18 or
     * 19 bytes.
     */
    private class Move2DMessageSerDes implements HisMessageSerDes<Move2DMessage> {

        @Override
        public Move2DMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            // The subtype short is mapped through Move2DMessage.Type.getFromShort, which decides
            // what happens to unknown values.
            short subTypeValue = bytes.getShort();
            Move2DMessage.Type subType = Move2DMessage.Type.getFromShort(subTypeValue);
            // Coordinates travel as doubles but are narrowed to float for Vector2f, so any
            // precision beyond float is lost on receipt.
            float x = (float) bytes.getDouble();
            float y = (float) bytes.getDouble();
            Vector2f v = new Vector2f(x, y);

            // check if some data (like a state) is left
            if (bytes.hasRemaining()) {
                // state is appended
                Move2DMessage.State state = Move2DMessage.State.getFromByte(bytes.get());
                // A 19th byte is read as the state, and any bytes after it are ignored. A body of
                // exactly 18 bytes gives a message with a null state.
                Move2DMessage deSerialized = new Move2DMessage(subType, v, state);
                return deSerialized;
            } else {
                // state is not appended
                Move2DMessage deSerialized = new Move2DMessage(subType, v, null);
                return deSerialized;
            }
        }

        @Override
        public byte[] serialize(Move2DMessage m) {
            ByteBuffer buf = null;
            // 18 bytes: 2 for the subtype code and 8 for each coordinate. No state byte is
            // written, so decoding this output gives a null state.
            buf = ByteBuffer.allocate(18).order(BYTE_ORDER_SENDING);
            buf.putShort(m.getType().getCode());
            Vector2f v = m.getVector();
            buf.putDouble(v.getX()).putDouble(v.getY());

            return buf.array();
        }
    }

    private class Move3DMessageSerDes implements HisMessageSerDes<Move3DMessage> {

        @Override
        public Move3DMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            short subTypeValue = bytes.getShort();
            Move3DMessage.Type subType = Move3DMessage.Type.getFromShort(subTypeValue);

            // Only the two listed subtypes carry a vector, read from 26 bytes: 2 for the subtype
            // and 8 each for x, y and z. Any other subtype is rejected.
            if (subType.equals(Move3DMessage.Type.TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER)
                    || (subType.equals( Move3DMessage.Type.TYPE_RELATIVE_HYDRA_BASED)) ) {
                
                // parse message content.
                float x = (float) bytes.getDouble();
                float y = (float) bytes.getDouble();
                float z = (float) bytes.getDouble();
                Vector3f v = new Vector3f(x, y, z);

                Move3DMessage deSerialized = new Move3DMessage(subType, v);
                return deSerialized;

            } else {
                throw new MessageDeSerializationException("no valid subtype given for "+Move3DMessage.class.getSimpleName());
            }
        }

        @Override
        public byte[] serialize(Move3DMessage m) {
            ByteBuffer buf = null;
            // A subtype without a layout here prints a stack trace and returns an empty body
            // instead of throwing, so the caller still sends a message that holds only its code.
            switch (m.getType()) {
            case TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER:
            case TYPE_RELATIVE_HYDRA_BASED:
                // 2 bytes type + 3 doubles
                buf = ByteBuffer.allocate(26).order(BYTE_ORDER_SENDING);
                // 26 bytes = 2 + 3 × 8.
                buf.putShort(m.getType().getCode());
                Vector3f v = m.getVector();
                buf.putDouble(v.getX()).putDouble(v.getY()).putDouble(v.getZ());
                break;
            default:
                new Exception("Serialization for Subtype missing in " + m.getClass().getSimpleName() + ".").printStackTrace();
                return new byte[0];
            }
            return buf.array();
        }
    }

    /**
     * Body layout: a 2-byte subtype, then the quaternion x, y, z and w as doubles. The subtypes
     * with rotation points then add a 2-byte count and that many pairs of floats.
     */
    private class TransformMessageSerDes implements HisMessageSerDes<TransformMessage> {

        @Override
        public TransformMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            short subTypeValue = bytes.getShort();
            TransformMessage.SubType subType = TransformMessage.SubType.getFromShort(subTypeValue);

            // Both quaternion-only subtypes decode the same 34 bytes and build the message from
            // the quaternion alone.
            switch (subType) {
            case GLOBAL_ROTATION_QUATERNION:
            case ROTATION_QUATERNION:

                // parse message content.
                float x = (float) bytes.getDouble();
                float y = (float) bytes.getDouble();
                float z = (float) bytes.getDouble();
                float w = (float) bytes.getDouble();

                Quaternion q = new Quaternion(x, y, z, w);

                TransformMessage deSerialized = new TransformMessage(q);
                return deSerialized;

            // These subtypes add pivots after the 32 quaternion bytes. Each pivot is two 4-byte
            // floats, hence 8 bytes per entry in readCount. Example: 3 pivots need 2 + 24 bytes
            // after the quaternion.
            case GLOBAL_ROTATION_QUATERNION_AND_ROTATION_POINTS:    
            case ROTATION_QUATERNION_AND_ROTATION_POINTS:
                // parse message content.
                x = (float) bytes.getDouble();
                y = (float) bytes.getDouble();
                z = (float) bytes.getDouble();
                w = (float) bytes.getDouble();
                
                q = new Quaternion(x, y, z, w);
                
                deSerialized = new TransformMessage(q);
                
                short numpivots = readCount(bytes, 8);
                Vector2f[] pivots = new Vector2f[numpivots];
                for (short i=0; i< numpivots; i++) {
                    float px = bytes.getFloat();
                    float py = bytes.getFloat();
                    pivots[i] = new Vector2f(px,py);
                }
                deSerialized.setPivotPoints(pivots);
               return deSerialized;
            default:
                throw new MessageDeSerializationException("no valid subtype given for TransformMessage");
            }

        }

        @Override
        public byte[] serialize(TransformMessage m) {
            ByteBuffer buf = null;
            switch (m.getType()) {
            case ROTATION_QUATERNION:
                // 34 bytes = a 2-byte subtype + 4 doubles. Only ROTATION_QUATERNION can be sent;
                // the other subtypes fall to the default branch.
                buf = ByteBuffer.allocate(34).order(BYTE_ORDER_SENDING);
                buf.putShort(m.getType().getCode());
                Quaternion q = m.getQuaternion();
                buf.putDouble(q.getX()).putDouble(q.getY()).putDouble(q.getZ()).putDouble(q.getW());
                break;
            default:
                new Exception("Serialization for Subtype missing in " + m.getClass().getSimpleName() + ".").printStackTrace();
                return new byte[0];
            }
            return buf.array();
        }
    }

    /**
     * Hex digits indexed by nibble value, 0 to 15.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0..255, so the shift reads the right
            // nibble. For example, byte -1 becomes 255 and is written FF, and 0x3C is written 3C,
            // high nibble first.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    /**
     * Stroke parts arrive as BEGIN, any number of ADD parts and then END, or as a single COMPLETE
     * part. Each point takes 10 bytes: a 2-byte pressure followed by x and y as floats.
     */
    private class Stroke2DTransmissionPartMessageSerDes implements HisMessageSerDes<Stroke2DTransmissionPartMessage> {

        /**
         * Set by BEGIN and reused by ADD and END, which carry no id of their own. It is shared by
         * all strokes this translator decodes, so every ADD or END belongs to the most recent
         * BEGIN, and the field stays null until the first BEGIN.
         */
        private StrokeId currentStrokeId=null;
        
        @Override
        public Stroke2DTransmissionPartMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            short subTypeValue = bytes.getShort();
            Stroke2DTransmissionPartMessage.SubType subType = Stroke2DTransmissionPartMessage.SubType.getFromShort(subTypeValue);
            StrokeId sid = new StrokeId();
            short numPoints = 0;
            short inkStringLength = 0;
            StrokeInk ink = null;
            switch (subType) {
            // BEGIN: a 16-byte stroke id, a 2-byte ink length, that many ink bytes, then exactly
            // one point.
            case BEGIN:
                byte[] uuidbytes = new byte[16];
                bytes.get(uuidbytes);
                sid = StrokeId.fromUUIDBytes(uuidbytes);
                this.currentStrokeId=sid;
                
                // A length of 0 or less means no ink. Otherwise the ink bytes are decoded by
                // StrokeInkMessageSerDes, which accepts exactly 15 bytes and nothing else.
                inkStringLength = bytes.getShort();
                if(inkStringLength>0) {
                    byte[] inkBytes = new byte[inkStringLength];
                    bytes.get(inkBytes);
                    StrokeInkMessageSerDes inkserdes = new StrokeInkMessageSerDes();
                    StrokeInkMessage msg = inkserdes.fromByteArray(inkBytes);     
                    ink = StrokeInkMessage.toStrokeInk(msg);
                }
                
                
                // BEGIN always carries a single point, so no count is read.
                numPoints = 1;
                Vector2f[] points = new Vector2f[numPoints];
                short[] pressures = new short[numPoints];
                for (int i = 0; i < numPoints; i++) {
                    short pressure = bytes.getShort();
                    pressures[i] = pressure;
                    float x = bytes.getFloat();
                    float y = bytes.getFloat();
                    points[i] = new Vector2f(x, y);
                }

                // Without ink, the constructor that takes no ink is used, and
                // Stroke2DTransmissionPartMessage decides any default ink.
                Stroke2DTransmissionPartMessage deSerialized;
                if(ink!=null) {
                    deSerialized = new Stroke2DTransmissionPartMessage(sid, points, pressures, subType, ink);
                } else {
                    deSerialized = new Stroke2DTransmissionPartMessage(sid, points, pressures, subType);
                }
                
                return deSerialized;
            // ADD: a count, then the points; the stroke id comes from the last BEGIN.
            case ADD:
                // parse message content.
                numPoints = readCount(bytes, 10);
                // readCount has already checked the count against 10 bytes per point before these
                // arrays are created.
                points = new Vector2f[numPoints];
                pressures = new short[numPoints];
                for (int i = 0; i < numPoints; i++) {
                    short pressure = bytes.getShort();
                    pressures[i] = pressure;
                    float x = bytes.getFloat();
                    float y = bytes.getFloat();
                    points[i] = new Vector2f(x, y);
                }
                
                deSerialized = new Stroke2DTransmissionPartMessage(this.currentStrokeId, points, pressures, subType);
                return deSerialized;
            // COMPLETE holds a whole stroke in one part: id, optional ink, count and points. It
            // reads its own id and leaves currentStrokeId unchanged.
            case COMPLETE:
                // 16 Bytes StrokeId
                uuidbytes = new byte[16];
                bytes.get(uuidbytes);
                sid = StrokeId.fromUUIDBytes(uuidbytes);

                inkStringLength = bytes.getShort();
                if(inkStringLength>0) {
                    byte[] inkBytes = new byte[inkStringLength];
                    bytes.get(inkBytes);
                    StrokeInkMessageSerDes inkserdes = new StrokeInkMessageSerDes();
                    StrokeInkMessage msg = inkserdes.fromByteArray(inkBytes);     
                    ink = StrokeInkMessage.toStrokeInk(msg);
                }
                
                // parse message content.
                numPoints = readCount(bytes, 10);
                points = new Vector2f[numPoints];
                pressures = new short[numPoints];
                for (int i = 0; i < numPoints; i++) {
                    short pressure = bytes.getShort();
                    pressures[i] = pressure;
                    float x = bytes.getFloat();
                    float y = bytes.getFloat();
                    points[i] = new Vector2f(x, y);
                }

                if(ink!=null) {
                    deSerialized = new Stroke2DTransmissionPartMessage(sid, points, pressures, subType, ink);
                } else {
                    deSerialized = new Stroke2DTransmissionPartMessage(sid, points, pressures, subType);
                }
                return deSerialized;
            // END carries one final point and, like ADD, takes the id from the last BEGIN.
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

                deSerialized = new Stroke2DTransmissionPartMessage(this.currentStrokeId, points, pressures, subType);
                return deSerialized;
            default:
                throw new RuntimeException();
            }

        }

        @Override
        public byte[] serialize(Stroke2DTransmissionPartMessage m) throws MessageSerializationException {
            Vector2f[] points = m.getPoints();
            short[] pressures = m.getPressures();

            ByteBuffer byteBuffer = null;

            switch (m.getType()) {
            // Only COMPLETE can be serialized. Its size is 2 type + 16 id + 2 ink length + ink + 2
            // count + 10 per point; for example, 3 points and a 15-byte ink give 2 + 16 + 2 + 15 +
            // 2 + 30 = 67 bytes.
            case COMPLETE:
                int messageLength = 2; //Type
                
                messageLength += 2; // Length of ink String
                messageLength += 10 * points.length;
                messageLength += 16;// StrokeId
                messageLength += 2; // Numpoints
                
                StrokeInk ink = m.getInk();
                short inkMessageLength = 0;
                byte[] inkMessage = null;
                // Without ink the length field stays 0 and no ink bytes follow, which matches the
                // decoder's test for a positive length.
                if(ink!=null) {
                    StrokeInkMessage msg = StrokeInkMessage.fromStrokeInk(ink);
                    StrokeInkMessageSerDes des = new StrokeInkMessageSerDes();
                    inkMessage = des.serialize(msg);
                    inkMessageLength = (short) inkMessage.length;
                    messageLength += inkMessageLength;
                }

                byteBuffer = ByteBuffer.allocate(messageLength).order(BYTE_ORDER_SENDING);
                byteBuffer.putShort(m.getType().getCode());
                // The field order must match the COMPLETE branch of fromByteArray: type, id, ink
                // length, ink, count, points.
                byteBuffer.put(m.getStrokeId().getUuidBytes());             //16 bytes;
                
                byteBuffer.putShort(inkMessageLength);              //2 bytes
                if(inkMessageLength>0) {
                    byteBuffer.put(inkMessage);                    
                }
                
                byteBuffer.putShort((short) points.length);   //2 bytes
                for (int i = 0; i < points.length; i++) {
                    // pressures is indexed by the point index, so it must hold at least as many
                    // entries as points or this loop throws.
                    byteBuffer.putShort(pressures[i]);
                    Vector2f p = points[i];
                    byteBuffer.putFloat(p.x).putFloat(p.y);                     // 8 bytes
                }
                break;
            default:
                new Exception("Serialization for Subtype missing in " + m.getClass().getSimpleName() + ".").printStackTrace();
                return new byte[0];
            }
            return byteBuffer.array();
        }

    }

    /**
     * Pointing parts carry no pressure and no id. ADD holds a 2-byte count and that many x, y
     * float pairs; every other subtype holds exactly one pair.
     */
    private class Pointing2DTransmissionPartMessageSerDes implements HisMessageSerDes<Pointing2DTransmissionPartMessage> {

        /**
         * Incremented once for each BEGIN part this serializer decodes.
         */
        private int dummyStrokeCounter = 0;
        
        @Override
        public Pointing2DTransmissionPartMessage fromByteArray(byte[] messagebytes) {
            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            short subTypeValue = bytes.getShort();
            Pointing2DTransmissionPartMessage.SubType subType = Pointing2DTransmissionPartMessage.SubType.getFromShort(subTypeValue);
            short numPoints = 0;
            if (subType.equals(Pointing2DTransmissionPartMessage.SubType.ADD)) {
                numPoints = bytes.getShort();
                // A negative count, or one that needs more than the remaining bytes at 8 per
                // point, is reported as BufferUnderflowException, because this method declares no
                // checked exception.
                if (numPoints < 0 || numPoints > bytes.remaining() / 8) {
                    throw new BufferUnderflowException();
                }
            } else {
                numPoints = 1;
            }
            
            Vector2f[] points = new Vector2f[numPoints];
            for (int i = 0; i < numPoints; i++) {
                float x = bytes.getFloat();
                float y = bytes.getFloat();
                points[i] = new Vector2f(x, y);
            }
            if(subType.equals(Pointing2DTransmissionPartMessage.SubType.BEGIN)) dummyStrokeCounter++;
            if(subType.equals(Pointing2DTransmissionPartMessage.SubType.END)) {
            }
            Pointing2DTransmissionPartMessage deSerialized = new Pointing2DTransmissionPartMessage(points, subType);
            return deSerialized;
        }

        @Override
        public byte[] serialize(Pointing2DTransmissionPartMessage message) throws MessageSerializationException {
            // Pointing messages can only be received; sending one always fails with this
            // exception.
            throw new MessageSerializationException("Serialization of "+Pointing2DTransmissionPartMessage.class.getName()+" not supperted yet.");
        }

        
      
    }

    /**
     * A fixed 32-byte body: a 4-byte int id, translation x, y and z and rotation x, y and z as
     * floats, and a 4-byte button state.
     */
    private class SpaceMouseMessageSerDes implements HisMessageSerDes<SpaceMouseMessage> {

        /**
         * 32 = 4 for the id + 6 × 4 for the floats + 4 for the button state.
         */
        final int msgLength = 32;

        @Override
        public SpaceMouseMessage fromByteArray(byte[] messagebytes) {
            // Clones are needed because Vector3f.ZERO is a shared constant; writing its fields
            // directly would change it for every user.
            Vector3f translation = Vector3f.ZERO.clone();
            Vector3f rotation = Vector3f.ZERO.clone();
            int buttonstate = 0;

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            // skip the leading message id, we are already in the right SerDes.
            @SuppressWarnings("unused")
            int id = bytes.getInt();
            // The leading int is read only to move past it, since the code has already chosen this
            // serializer.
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
            // The code is written again inside the body as a 4-byte int, in addition to the 2-byte
            // code that wrapMessageBytes adds.
            byte msgId = MESSAGE_CODE_SPACEMOUSE_MESSAGE;
            Vector3f translation = m.getTranslation();
            Vector3f rotation = m.getRotation();
            int buttonstate = m.getButtonstate();
            byte[] data = ByteBuffer.allocate(msgLength).order(BYTE_ORDER_SENDING).putInt(msgId).putFloat(translation.x).putFloat(translation.y)
                    .putFloat(translation.z).putFloat(rotation.x).putFloat(rotation.y).putFloat(rotation.z).putInt(buttonstate).array();
            return data;
        }
    }

    /**
     * JSON text travels as plain UTF-8 bytes with no length field or terminator, so the whole body
     * is the text.
     */
    private class JsonMessageSerDes implements HisMessageSerDes<JsonMessage> {

        private Logger logger = Logger.getLogger(JsonMessageSerDes.class.getSimpleName());
        final Charset encoding = Charset.forName("UTF-8");

        @Override
        public JsonMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            byte[] txtBytes = messagebytes;
            // No parsing happens here. JsonMessage only holds the string, so syntax errors show up
            // only when a caller asks for the JSON object.
            String txt = new String(txtBytes, encoding);
            return new JsonMessage(txt);
        }

        @Override
        public byte[] serialize(JsonMessage message) throws MessageSerializationException {

            // ByteBuffer.wrap(...).array() returns the same array that getBytes produced, so the
            // body is exactly the UTF-8 encoding of the string.
            byte[] data = ByteBuffer.wrap(message.getJsonString().getBytes(encoding)).order(BYTE_ORDER_SENDING).array();
            return data;
        }

    }

    /**
     * Session setup travels as a JSON object under the keys below, and JsonMessageSerDes handles
     * the byte conversion.
     */
    private class SatelliteSessionSetupMessageSerDes implements HisMessageSerDes<SatelliteSessionSetupMessage> {

        final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();
        /**
         * These key strings are part of the wire format; changing one breaks the exchange with any
         * peer that still uses the old key.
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

            JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
            JSONObject jo;
            // Malformed JSON makes the whole message fail with MessageDeSerializationException.
            try {
                jo = jsonMessage.getJsonObject();
            } catch (JSONException e1) {
                throw new MessageDeSerializationException("JSONException while analyzing SatelliteSessionSetupMessage", e1);
            }

            SatelliteSessionSetupMessage deSerialized;
            { // sid
                SessionID sid;
                try {
                    // The session id is the only mandatory field; without it no message is built.
                    sid = new SessionID(jo.getString(KEY_SESSION_ID));
                    // create message with mandatory fields
                    deSerialized = new SatelliteSessionSetupMessage(sid);
                } catch (JSONException e) {
                    throw new MessageDeSerializationException("No Session Id found while analyzing SatelliteSessionSetupMessage", e);
                }
            }

            { // did
                String deviceID;
                try {
                    // Device id, device name and tracking identifier are optional: a missing or
                    // non-string entry is ignored, and its setter is not called.
                    deviceID = jo.getString(KEY_SATELLITE_DEVICE_ID);
                    deSerialized.setSatelliteDeviceId(deviceID);
                } catch (JSONException e) {
                    // DeviceID not necessary
                }
            }

            { // deviceName
                String deviceName;
                try {
                    deviceName = jo.getString(KEY_SATELLITE_DEVICE_NAME);
                    deSerialized.setDeviceName(deviceName);
                } catch (JSONException e) {
                    // DeviceName not necessary
                }
            }

            { // Version
                String version;
                try {
                    // A missing version is filled with a fixed fallback string, so a decoded
                    // message always has a version.
                    version = jo.getString(KEY_SATELLITE_VERSION);
                    deSerialized.setVersion(version);
                } catch (JSONException e) {
                    // Setup PreAlbertiVersion cause version field was not found.
                    deSerialized.setVersion("pre A l b e r t i 0 . 3 . 13");
                }
            }

            { // trackingid, isTracking
                String tid;
                try {
                    tid = jo.getString(KEY_SATELLITE_TRACKING_IDENTIFIER);
                    deSerialized.setTrackingIdentifier(tid);
                } catch (JSONException e) {
                    // TrackingId not necessary
                }

                Boolean te;
                try {
                    // Tracking enabled is read as a JSON boolean; an absent or non-boolean value
                    // leaves it unset.
                    te = jo.getBoolean(KEY_SATELLITE_IS_TRACKING_ENABLED);
                    deSerialized.setIsTrackingEnabled(te);
                } catch (JSONException e) {
                    // Tracking not necessary
                }
            }
            {
                // framerect
                JSONObject jFrameRect = null;
                // A missing framerect is allowed, but one that is present and cannot be parsed by
                // FrameRect.fromJSONObject makes the whole message fail.
                try {
                    jFrameRect = jo.getJSONObject(KEY_SATELLITE_DESIRED_FRAMERECT);
                } catch (JSONException e) {
                    // Framerect not necessary
                }
                if (jFrameRect != null) {
                    try {
                        FrameRect r = FrameRect.fromJSONObject(jFrameRect);
                        deSerialized.setDesiredFrameRect(r);
                    } catch (JSONException e) {
                        throw new MessageDeSerializationException("JSONException while parsing FrameRect in SatelliteSessionSetupMessage", e);
                    }
                }
            }
            return deSerialized;
        }

        @Override
        public byte[] serialize(SatelliteSessionSetupMessage m) throws MessageSerializationException {
            JSONObject j = messageToJson(m);
            byte[] data = jsonSerDes.serialize(new JsonMessage(j));
            return data;
        }

        /**
         * Builds the JSON for serialize; each missing-field exception from the message getters
         * becomes a MessageSerializationException with its own text.
         */
        public JSONObject messageToJson(SatelliteSessionSetupMessage m) throws MessageSerializationException {
            JSONObject j = new JSONObject();
            try {
                SessionID sid = m.getSessionId();
                j.put(KEY_SESSION_ID, sid.toString());
                if (m.hasSatelliteDeviceId()) {
                    j.put(KEY_SATELLITE_DEVICE_ID, m.getSatelliteDeviceId());
                }
                // Device name and version are always put. Device id, frame rect and tracking info
                // are written only when the message reports having them.
                j.put(KEY_SATELLITE_DEVICE_NAME, m.getDeviceName());
                j.put(KEY_SATELLITE_VERSION, m.getVersion());
                if (m.hasFrameRect()) {
                    j.put(KEY_SATELLITE_DESIRED_FRAMERECT, m.getDesiredFrameRect().asJSONObject());
                }
                // Tracking enabled and tracking identifier are written together, so a decoded
                // message gets both or, when they are absent, neither.
                if (m.hasTrackingInfo()) {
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
     * Plain text body: the string's UTF-8 bytes with no length prefix. Any byte sequence decodes,
     * because the charset replaces invalid UTF-8 instead of throwing.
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
            byte[] data = ByteBuffer.wrap(m.getMessage().getBytes(encoding)).order(BYTE_ORDER_SENDING).array();
            return data;
        }
    }
    /**
     * Raw bytes pass through unchanged in both directions. This serializer also serves
     * parseMessage for unknown codes.
     */
    private class ByteMessageSerDes implements HisMessageSerDes<ByteMessage> {

        @Override
        public ByteMessage fromByteArray(byte[] messagebytes) {
            return new ByteMessage(messagebytes);
        }

        @Override
        public byte[] serialize(ByteMessage message) {
            // The body is the array returned by getData, passed through ByteBuffer with no change
            // to its contents.
            return ByteBuffer.wrap(message.getData()).order(BYTE_ORDER_SENDING).array();
        }
    }
    

    /**
     * Serializer/Deserializer for FrameRectDefinitionMessage. Utilizes JsonMessages.
     * 
     */
    public class FrameRectDefinitionMessageSerDes implements HisMessageSerDes<FrameRectDefinitionMessage> {

        /**
         * The frame rect body is JSON of the form {framerect: {...}}; FrameRect reads and writes
         * the inner object.
         */
        final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();
        final static String KEY_FRAMERECT = "framerect";
        final static String KEY_BOTTOM = "bottom";
        final static String KEY_LEFT = "left";
        final static String KEY_RIGHT = "right";
        final static String KEY_TOP = "top";

        @Override
        public FrameRectDefinitionMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            try {
                JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
                JSONObject jo = jsonMessage.getJsonObject();
                // A missing framerect key and a bad inner object both surface as JSONException and
                // are rethrown as MessageDeSerializationException.
                JSONObject c = jo.getJSONObject(KEY_FRAMERECT);
                FrameRectDefinitionMessage frmess = new FrameRectDefinitionMessage(FrameRect.fromJSONObject(c));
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
     * Serializer/Deserializer for ZoomMessage. Utilizes JsonMessages.
     * 
     */
    public class ZoomMessageSerDes implements HisMessageSerDes<ZoomMessage> {

        /**
         * The zoom body is JSON that holds id, type, subtype, framerect and absoluteZoomValue;
         * which keys appear depends on the subtype.
         */
        final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();
        final static String KEY_ID = "id";
        final static String KEY_TYPE = "type";
        final static String KEY_SUBTYPE = "subtype";
        final static String KEY_FRAMERECT = "framerect";
        final static String KEY_ABOLUTE_ZOOM_VALUE = "absoluteZoomValue";

        /**
         * Subtype numbers on the wire: begin is 0, change is 1 and end is 0x11, that is 17.
         */
        final static short ZOOM_BEGIN = 0;
        final static short ZOOM_CHANGE = 1;
        final static short ZOOM_END = 0x11;

        /**
         * 1 is the only type number accepted in either direction.
         */
        final static short ZOOM_TYPE_1D = 1;

        @Override
        public ZoomMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            try {
                JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
                JSONObject jo = jsonMessage.getJsonObject();

                ZoomMessage z;
                // The id is optional on receipt and defaults to -1; type, subtype and zoom value
                // are required, and a missing one fails through JSONException.
                int id = jo.optInt(KEY_ID, -1);
                short type = (short) jo.getInt(KEY_TYPE);

                switch (type) {
                case ZOOM_TYPE_1D:
                    ZoomMessage.Type t = ZoomMessage.Type.ZOOM_1D;
                    ZoomMessage.SubType st;
                    FrameRect fr = null;
                    short subtype = (short) jo.getInt(KEY_SUBTYPE);
                    switch (subtype) {
                    case ZOOM_BEGIN:
                        st = ZoomMessage.SubType.ZOOM_BEGIN;

                        // BEGIN and END must carry a framerect. CHANGE carries none, so the
                        // message's frame rect stays unset.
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
                    // The zoom value is sent as a JSON number and narrowed to float on receipt.
                    z.setZoomValue((float) jo.getDouble(KEY_ABOLUTE_ZOOM_VALUE));
                    if (null != fr) {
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
                byte[] data;
                switch (message.getType()) {
                case ZOOM_1D:
                    json.put(KEY_TYPE, ZOOM_TYPE_1D);
                    // Each subtype is written with the number the decoder switches on. BEGIN and
                    // END include the frame rect and CHANGE sends only the zoom value, which
                    // matches what fromByteArray requires for each subtype.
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
                    data = jsonSerDes.serialize(new JsonMessage(json));
                    break;
                default:
                    throw new MessageSerializationException("unknown type while serializing " + ZoomMessage.class.getName(), null);
                }
                return data;
            } catch (JSONException e) {
                throw new MessageSerializationException("JSONException during " + StrokeInkMessage.class.getName() + " Serialization", e);
            }
        }
    }

    /**
     * Serializer/Deserializer for CommandMessage. Utilizes JsonMessages.
     * 
     */
    public class CommandMessageSerDes implements HisMessageSerDes<CommandMessage> {

        /**
         * The command body is the JSON from Command.toJSON, and CommandFactory.create rebuilds a
         * Command from it on receipt, so both must agree on the JSON layout.
         */
        final JsonMessageSerDes jsonSerDes = new JsonMessageSerDes();

        @Override
        public CommandMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {

            JsonMessage jsonMessage = jsonSerDes.fromByteArray(messagebytes);
            try {
                JSONObject cmdJsonObject = jsonMessage.getJsonObject();
                // Only JSONException is turned into MessageDeSerializationException here; any
                // unchecked exception from CommandFactory.create propagates unchanged.
                Command cmd = CommandFactory.create(cmdJsonObject);

                CommandMessage deSerialized = new CommandMessage(cmd);
                return deSerialized;
            } catch (JSONException e) {
                throw new MessageDeSerializationException("JSONException while analyzing " + CommandMessage.class.getName(), e);
            }
        }

        @Override
        public byte[] serialize(CommandMessage message) throws MessageSerializationException {

            try {
                Command cmd = message.getCommand();
                JSONObject json = cmd.toJSON();
                byte[] data = jsonSerDes.serialize(new JsonMessage(json));
                return data;

            } catch (JSONException e) {
                throw new MessageSerializationException("JSONException during " + CommandMessage.class.getName() + " Serialization", e);
            }

        }
    }

    /**
     * Stroke ink is a fixed 15-byte body: a 2-byte subtype, then red, green, blue and alpha at one
     * byte each, then width and pressure factor as floats, then a 1-byte style. The same body is
     * also embedded inside stroke parts.
     */
    public class StrokeInkMessageSerDes implements HisMessageSerDes<StrokeInkMessage> {

        @Override
        public StrokeInkMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
            
            // Any other size is rejected up front, so the reads below cannot run short and
            // trailing data is never silently dropped.
            if (bytes.capacity() != 15) {
                throw new MessageDeSerializationException("Wrong size of StrokeInkMessage");
            }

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
            // Each color byte becomes a value from 0 to 1: the result of ByteUtils.unsignedToBytes
            // is divided by 255.
            msg.red = ByteUtils.unsignedToBytes(red) / 255f;
            msg.green = ByteUtils.unsignedToBytes(green) / 255f;
            msg.blue = ByteUtils.unsignedToBytes(blue) / 255f;
            msg.alpha = ByteUtils.unsignedToBytes(alpha) / 255f;
            msg.thickness = width;
            msg.pressurefactor = pressurefactor;
            // Style 0 is TriangleStrokeTube and 1 is Line; any other value leaves the style at
            // whatever StrokeInkMessage sets by default.
            if(style==0) msg.style = StrokeInk.StrokeStyle.TriangleStrokeTube;
            if(style==1) msg.style = StrokeInk.StrokeStyle.Line;
            
            return msg;
        }

        @Override
        public byte[] serialize(StrokeInkMessage message) throws MessageSerializationException {
            // 15 = 2 + 4 × 1 + 4 + 4 + 1.
            ByteBuffer byteBuffer = ByteBuffer.allocate(15).order(BYTE_ORDER_SENDING);
            byteBuffer.putShort(message.subType);
            // Each channel is scaled by 255, truncated toward zero and narrowed to a byte. For
            // example, 0.5 gives 127.5, which is sent as 127 and decoded as 127/255, about 0.498,
            // so a round trip can lose up to 1/255.
            byteBuffer.put( (byte)(int)(message.red * 255f));
            byteBuffer.put( (byte)(int)(message.green * 255f));
            byteBuffer.put( (byte)(int)(message.blue *255f));
            byteBuffer.put( (byte)(int)(message.alpha * 255f));
            byteBuffer.putFloat(message.thickness);
            byteBuffer.putFloat(message.pressurefactor);
            
            // Line is written as 1 and every other style as 0, which the decoder maps to
            // TriangleStrokeTube.
            switch(message.style){
            case Line:
                byteBuffer.put((byte)0x01);
                break;
            default:
                byteBuffer.put((byte)0x0);
                break;
            }
            return byteBuffer.array();        
                        
        }

        
    }

    
    /**
     * Serializer/Deserializer for PinchPointsMessage.
     * 
     */
    public class PinchPointsMessageSerDes implements HisMessageSerDes<PinchPointsMessage> {

        /**
         * A fixed 34-byte body: a 1-byte type, a 1-byte phase, then four x, y float pairs, first
         * both initiating touch positions and then both current ones.
         */
        @Override
        public PinchPointsMessage fromByteArray(byte[] messagebytes) throws MessageDeSerializationException {
            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);

            PinchPointsMessage msg = new PinchPointsMessage();

            // Type and phase are single bytes here, unlike the 2-byte subtypes of the other
            // messages.
            byte subTypeValue = bytes.get();
            byte phase = bytes.get();

            msg.setType( PinchPointsMessage.Type.getFromByte( subTypeValue ));
            msg.setPhase(  PinchPointsMessage.Phase.getFromByte(phase));
            
            float x = bytes.getFloat();
            float y = bytes.getFloat();
            Vector2f v = new Vector2f(x, y);
            msg.initiatingTouch1Position = v;
            
            x = bytes.getFloat();
            y = bytes.getFloat();
            v = new Vector2f(x, y);
            msg.initiatingTouch2Position = v;

            x = bytes.getFloat();
            y = bytes.getFloat();
            v = new Vector2f(x, y);
            msg.currentTouch1Position = v;
            
            x = bytes.getFloat();
            y = bytes.getFloat();
            v = new Vector2f(x, y);
            msg.currentTouch2Position = v;

            
            return msg;
        }

        @Override
        public byte[] serialize(PinchPointsMessage message) throws MessageSerializationException {
            // Pinch points can only be received; serializing one always throws.
            throw new MessageSerializationException("not yet implemented!");
            
        }


        
    }
    
 



}
