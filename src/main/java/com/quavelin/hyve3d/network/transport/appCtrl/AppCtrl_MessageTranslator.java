/*
 * Translates application-control message objects to and from the bytes sent over a link, and wraps
 * outgoing bytes in an escaped, length-prefixed frame. To send, getBytesForAbstractHisMessage
 * finds the message code and serializer for the object's class and prefixes the serialized payload
 * with a 2-byte code. wrapBytesForAbstractHisMessageIntoFrame then escapes control bytes and adds
 * the start marker, length and stop marker. To receive, parseMessage takes an already separated
 * code and payload and hands the payload to the serializer registered for that code.
 * getControlByteForEscapeByte gives the reverse escape mapping. The code maps and escape tables
 * are filled once in the constructor, and every method reads them.
 */
package com.quavelin.hyve3d.network.transport.appCtrl;

import com.quavelin.hyve3d.network.messages.ByteMessage;
import com.quavelin.hyve3d.network.transport.fab8.FAB8_MessageTranslator;
import com.quavelin.hyve3d.network.transport.fab8.FrameReceiveErrorException;
import com.quavelin.hyve3d.network.transport.fab8.MessageDeSerializationException;
import com.quavelin.hyve3d.network.transport.fab8.MessageSerializationException;
import com.quavelin.hyveclient.SimpleAppControl.FileMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithIntegerArgumentsMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.utils.ByteUtils;
import com.jme3.network.AbstractMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class AppCtrl_MessageTranslator {

    Logger logger = Logger.getLogger(AppCtrl_MessageTranslator.class.getSimpleName());

    /**
     * Both directions are big-endian, so every int, float and short goes most significant byte
     * first; the two constants are separate, so one direction can be changed without the other.
     */
    public static final ByteOrder BYTE_ORDER_RECEIVING = ByteOrder.BIG_ENDIAN;
    public static final ByteOrder BYTE_ORDER_SENDING = ByteOrder.BIG_ENDIAN;

    /**
     * Codes are written as the first two bytes of every wrapped message, and parseMessage selects
     * a serializer by them; 4097 goes out as the bytes 0x10 0x01.
     */
    public static final short MESSAGE_CODE_SIMPLECOMMAND_MESSAGE = 4097;
    public static final short MESSAGE_CODE_SIMPLECOMMAND_WITH_STRING_MESSAGE = 4098;
    public static final short MESSAGE_CODE_SIMPLECOMMAND_WITH_FLOAT_MESSAGE = 4099;
    public static final short MESSAGE_CODE_SIMPLECOMMAND_WITH_INTEGER_ARGUMENTS_MESSAGE = 4104;

    public static final short MESSAGE_CODE_FILE_MESSAGE = 4100;

    /**
     * The two maps are filled together by register, so each registered class has a code and each
     * code has a serializer.
     */
    private Map<Short, HisMessageSerDes> serdesMap = new HashMap<>();
    private Map<Class, Short> classToMsgTypeMap = new HashMap<>();

    /**
     * The three bytes of the hex string become, in order, the shift (escape lead), frame start and
     * frame stop markers; any of them inside payload or length bytes must be escaped.
     */
    static final byte[] controlbytes = ByteUtils.hexToBytes("F8FAFE");
    public static final byte SHIFT = controlbytes[0];
    public static final byte START = controlbytes[1];
    public static final byte STOP = controlbytes[2];
    /**
     * Each control byte is sent as SHIFT followed by its escape byte (0x00, 0x01 or 0x02), and the
     * inverse table turns an escape byte back into its control byte.
     */
    Map<Byte, Byte> escapeTable = new HashMap<>();
    Map<Byte, Byte> inverseEcapeTable = new HashMap<>();

    public AppCtrl_MessageTranslator() {

        // Every message type used by this translator must be registered here first, because both
        // the class and the code lookups fail for unregistered types.
        register(SimpleCommandMessage.class, new SimpleCommandMessageSerDes(), MESSAGE_CODE_SIMPLECOMMAND_MESSAGE);
        register(SimpleCommandWithStringArgumentMessage.class, new SimpleCommandWithStringMessageSerDes(), MESSAGE_CODE_SIMPLECOMMAND_WITH_STRING_MESSAGE);
        register(SimpleCommandWithFloatArgumentMessage.class, new SimpleCommandWithFloatArgumentMessageSerDes(), MESSAGE_CODE_SIMPLECOMMAND_WITH_FLOAT_MESSAGE);
        register(SimpleCommandWithIntegerArgumentsMessage.class, new SimpleCommandWithIntegerArgumentsMessageSerDes(), MESSAGE_CODE_SIMPLECOMMAND_WITH_INTEGER_ARGUMENTS_MESSAGE);

        register(FileMessage.class, new FileMessageSerDes(), MESSAGE_CODE_FILE_MESSAGE);

        // control byte -> escape byte that follows SHIFT
        escapeTable.put(SHIFT, (byte) 0x00);
        escapeTable.put(START, (byte) 0x01);
        escapeTable.put(STOP, (byte) 0x02);
        //the other way around
        inverseEcapeTable.put((byte) 0x00, SHIFT);
        inverseEcapeTable.put((byte) 0x01, START);
        inverseEcapeTable.put((byte) 0x02, STOP);
    }


    /**
     * Registering the same class or code a second time replaces the earlier entry in that map.
     */
    void register(Class c, HisMessageSerDes serDes, short messageCode) {
        classToMsgTypeMap.put(c, messageCode);
        serdesMap.put(messageCode, serDes);
    }

    /**
     * Decodes the byte that follows SHIFT in received data; any byte other than 0x00, 0x01 or 0x02
     * is a broken escape and raises FrameReceiveErrorException.
     */
    public byte getControlByteForEscapeByte(byte escapeByte) throws FrameReceiveErrorException {
        if (!inverseEcapeTable.containsKey(escapeByte)) {
            throw new FrameReceiveErrorException("No substitution for escape byte " + ByteMessage.bytesToHex(new byte[]{escapeByte}) + " found!");
        }
        return (byte) inverseEcapeTable.get(escapeByte);
    }

    public byte[] wrapBytesForAbstractHisMessageIntoFrame(byte[] bytesOfHisMessage) {

        //first check how many extra bytes we have due to escaping of control bytes
        short numextra = 0;
        // The first pass only counts control bytes so the escaped buffer can be given its exact
        // size: each control byte takes two bytes in the output.
        for (byte b : bytesOfHisMessage) {
            if (b == SHIFT || b == START || b == STOP) {
                numextra++;
            }
        }
        // And create a buffer of appropriate size
        ByteBuffer completeEscapedHisMessage = ByteBuffer.allocate(bytesOfHisMessage.length + numextra);

        // Worked case: a 5-byte payload whose third byte equals STOP gives numextra 1 and a 6-byte
        // buffer, and that byte is written as SHIFT then 0x02.
        for (byte b : bytesOfHisMessage) {
            if (b == SHIFT) {
                completeEscapedHisMessage.put(SHIFT).put(escapeTable.get(SHIFT));
            } else if (b == START) {
                completeEscapedHisMessage.put(SHIFT).put(escapeTable.get(START));
            } else if (b == STOP) {
                completeEscapedHisMessage.put(SHIFT).put(escapeTable.get(STOP));
            } else {
                completeEscapedHisMessage.put(b);
            }
        }
        // The buffer was filled to exactly its capacity, so its backing array holds the whole
        // escaped payload with no unused tail.
        byte[] completeEscapedHisMessageArray = completeEscapedHisMessage.array();

        // The length field counts the escaped payload plus one and is not itself counted; a 3-byte
        // payload with no control bytes gives the short 4, sent as 0x00 0x04.
        byte[] framelengthBytes = ByteBuffer.allocate(2).order(BYTE_ORDER_SENDING).putShort((short) (completeEscapedHisMessageArray.length + 1)).array();
        byte[] escapedFramelengthUpper;
        // The length bytes are escaped separately, so the field takes 2 to 4 bytes on the wire,
        // depending on whether either byte matches a control byte.
        if (framelengthBytes[0] == SHIFT || framelengthBytes[0] == START || framelengthBytes[0] == STOP) {
            escapedFramelengthUpper = new byte[2];
            escapedFramelengthUpper[0] = SHIFT;
            escapedFramelengthUpper[1] = escapeTable.get(framelengthBytes[0]);
        } else {
            escapedFramelengthUpper = new byte[1];
            escapedFramelengthUpper[0] = framelengthBytes[0];
        }
        byte[] escapedFramelengthLower;
        if (framelengthBytes[1] == SHIFT || framelengthBytes[1] == START || framelengthBytes[1] == STOP) {
            escapedFramelengthLower = new byte[2];
            escapedFramelengthLower[0] = SHIFT;
            escapedFramelengthLower[1] = escapeTable.get(framelengthBytes[1]);
        } else {
            escapedFramelengthLower = new byte[1];
            escapedFramelengthLower[0] = framelengthBytes[1];
        }

        // Total size is the escaped payload, the escaped length bytes, and one byte each for START
        // and STOP; the 3-byte example above gives 3 + 1 + 1 + 2 = 7.
        ByteBuffer completeFrame = ByteBuffer.allocate(completeEscapedHisMessage.limit() + escapedFramelengthUpper.length + escapedFramelengthLower.length + 2);

        // Frame layout: START, escaped high length byte, escaped low length byte, escaped payload,
        // STOP.
        byte[] result = completeFrame.order(BYTE_ORDER_SENDING)
                .put(START)
                .put(escapedFramelengthUpper)
                .put(escapedFramelengthLower)
                .put(completeEscapedHisMessageArray)
                .put(STOP).array();

        return result;

    }


    public byte[] getBytesForAbstractHisMessage(AbstractMessage message) throws Exception {
        // we first need to determine of what type the message is,
        short msgCode = classToMsgTypeMap.get(message.getClass());

        HisMessageSerDes<AbstractMessage> serdes = serdesMap.get(msgCode);
        byte[] data = serdes.serialize(message);
        // we also need to "wrap" this byte array into a message header with its type
        byte[] msg = HisNetworkMessageWrapperUnWrapper.wrapMessageBytes(data, msgCode);
        return msg;
    }

    public AbstractMessage parseMessage(short messageType, byte[] array) throws Exception {

        // An unknown message type returns null rather than throwing, so callers must check the
        // result; errors from the serializer itself still propagate.
        HisMessageSerDes<AbstractMessage> serdes = serdesMap.get(messageType);
        if (serdes != null) return serdes.fromByteArray(array);

        return null;
    }


    /**
     * One implementation per message type turns a payload without its code prefix into a message
     * object and back; the code prefix is handled outside these classes.
     */
    interface HisMessageSerDes<T extends AbstractMessage> {
        public T fromByteArray(byte[] messageBytes) throws MessageDeSerializationException;

        public byte[] serialize(T message) throws MessageSerializationException;
    }


    //<editor-fold desc="HIS Message (de) serialization definitions">
    //these classes are for the serialization / deserialization of the different HisMessages types

    private static class SimpleCommandWithStringMessageSerDes implements HisMessageSerDes<SimpleCommandWithStringArgumentMessage> {

        /**
         * Strings are UTF-8 in both directions, so the byte count can be larger than the character
         * count.
         */
        static final Charset encoding = Charset.forName("UTF-8");

        @Override
        public SimpleCommandWithStringArgumentMessage fromByteArray(byte[] messagebytes) {

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
            // The payload must hold at least the 4-byte command number; an argument string of
            // length 0 gives a 4-byte payload.
            int cmd = bytes.getInt();
            byte[] txtBytes = new byte[messagebytes.length - 4];
            // This absolute get copies everything from index 4 to the end without depending on the
            // position left by getInt.
            bytes.get(4, txtBytes);
            String txt = new String(txtBytes, encoding);

            SimpleCommandWithStringArgumentMessage msg = new SimpleCommandWithStringArgumentMessage(cmd, txt);
            return msg;
        }


        @Override
        public byte[] serialize(SimpleCommandWithStringArgumentMessage message) {
            // Layout: 4-byte command number followed by the UTF-8 string, with no length field, so
            // the string always runs to the end of the payload.
            byte[] stringbytes = message.getArgumentString().getBytes(encoding);
            int msgLength = 4 + stringbytes.length;
            byte[] data = ByteBuffer.allocate(msgLength).order(BYTE_ORDER_SENDING)
                    .putInt(message.getCommandCodeNumber())
                    .put(stringbytes)
                    .array();

            return data;
        }
    }

    private static class FileMessageSerDes implements HisMessageSerDes<FileMessage> {

        static final Charset encoding = Charset.forName("UTF-8");
        /**
         * After the command number, the text holds four fields joined by this separator:
         * directory, file name, type string and options.
         */
        static final String partSeparator = "<-SEP->";


        @Override
        public FileMessage fromByteArray(byte[] messagebytes) {

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
            int cmd = bytes.getInt();
            byte[] txtBytes = new byte[messagebytes.length - 4];
            bytes.get(4, txtBytes);
            String txt = new String(txtBytes, encoding);

            // Empty tokens are kept, so "dir<-SEP->a.txt<-SEP->T<-SEP->" gives four parts with
            // empty options; fewer than four parts makes the index reads below throw, and extra
            // parts are ignored.
            String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(txt, partSeparator);

            int cmdCode = cmd;
            String directory = parts[0];
            String filename = parts[1];
            String typeEnumString = parts[2];
            String options = parts[3];

            FileMessage msg = new FileMessage(cmdCode, directory, filename, typeEnumString, options);
            return msg;
        }


        @Override
        public byte[] serialize(FileMessage message) {
            return null;

        }
    }


    private static class SimpleCommandWithFloatArgumentMessageSerDes implements HisMessageSerDes<SimpleCommandWithFloatArgumentMessage> {
        /**
         * Fixed size: 4-byte command number followed by a 4-byte IEEE 754 float.
         */
        final int msgLength = 8;

        @Override
        public SimpleCommandWithFloatArgumentMessage fromByteArray(byte[] messagebytes) {

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
            int cmd = bytes.getInt();
            // Bytes after the first eight are not read.
            float f = bytes.getFloat();

            SimpleCommandWithFloatArgumentMessage msg = new SimpleCommandWithFloatArgumentMessage(cmd, f);
            return msg;
        }

        @Override
        public byte[] serialize(SimpleCommandWithFloatArgumentMessage message) {

            byte[] data = ByteBuffer.allocate(msgLength).order(BYTE_ORDER_SENDING)
                    .putInt(message.getCommandCodeNumber())
                    .putFloat(message.getFloat())
                    .array();

            return data;
        }
    }


    private static class SimpleCommandMessageSerDes implements HisMessageSerDes<SimpleCommandMessage> {
        /**
         * Fixed size: only the 4-byte command number, with no argument.
         */
        final int msgLength = 4;

        @Override
        public SimpleCommandMessage fromByteArray(byte[] messagebytes) {

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
            int cmd = bytes.getInt();

            SimpleCommandMessage msg = new SimpleCommandMessage(cmd);
            return msg;
        }

        @Override
        public byte[] serialize(SimpleCommandMessage message) {

            byte[] data = ByteBuffer.allocate(msgLength).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING)
                    .putInt(message.getCommandCodeNumber())
                    .array();

            return data;
        }
    }

    private static class SimpleCommandWithIntegerArgumentsMessageSerDes implements HisMessageSerDes<SimpleCommandWithIntegerArgumentsMessage> {
        /**
         * Fixed size: the command number followed by four int arguments, 5 × 4 = 20 bytes.
         */
        final int msgLength = 20;

        @Override
        public SimpleCommandWithIntegerArgumentsMessage fromByteArray(byte[] messagebytes) {

            ByteBuffer bytes = ByteBuffer.wrap(messagebytes).order(BYTE_ORDER_RECEIVING);
            int cmd = bytes.getInt();
            int i1 = bytes.getInt();
            int i2 = bytes.getInt();
            int i3 = bytes.getInt();
            int i4 = bytes.getInt();

            SimpleCommandWithIntegerArgumentsMessage msg = new SimpleCommandWithIntegerArgumentsMessage(cmd, i1, i2, i3, i4);
            return msg;
        }

        @Override
        public byte[] serialize(SimpleCommandWithIntegerArgumentsMessage message) {

            // getArgs must return at least four values; only the first four are written, in index
            // order, after the command number.
            byte[] data = ByteBuffer.allocate(msgLength).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING)
                    .putInt(message.getCommandCodeNumber())
                    .putInt(message.getArgs()[0])
                    .putInt(message.getArgs()[1])
                    .putInt(message.getArgs()[2])
                    .putInt(message.getArgs()[3])
                    .array();

            return data;
        }
    }




    //</editor-fold>

    //<editor-fold desc="Wrapper/UnWrapper">

    /**
     * Wraps bytes of different HisMessageTypes with a his message header holding its message type
     */
    abstract static class HisNetworkMessageWrapperUnWrapper {

        /**
         * This method can wrap message bytes with a prefix stating its message type
         *
         * @param messageDataWithoutHeaderInfosBytes
         * @param messageType
         * @return messageDataWithoutHeaderInfosBytes prefixed with the messagetype
         */
        public static byte[] wrapMessageBytes(byte[] messageDataWithoutHeaderInfosBytes, short messageType) {
            // The header is only the 2-byte message type and does not store the payload length;
            // the frame's length field is added later, outside this header.
            byte headLength = 2;
            short type = messageType;
            int messageLength = messageDataWithoutHeaderInfosBytes.length;

            // A 10-byte payload with type 4098 gives 12 bytes: 0x10 0x02 followed by the payload
            // unchanged.
            byte[] completeMessage = ByteBuffer
                    .allocate(headLength + messageLength)
                    .order(BYTE_ORDER_SENDING)
                    .putShort(type)
                    .put(messageDataWithoutHeaderInfosBytes)
                    .array();

            return completeMessage;

        }

    }


    //</editor-fold>

    //<editor-fold desc="Helper Methods">

    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * @param bytes the bytes to get values from
     * @return the hex string of the bytes (e.g. byte[] {255,47,127,127,28} leads to "FF2F7F7F1C")
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes exactly two uppercase hex digits, so an empty array gives an empty
        // string.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0 to 255 before the digits are picked;
            // byte -96 gives 160, then 160 >>> 4 = 10 ('A') and 160 & 0x0F = 0 ('0'), so "A0".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    //</editor-fold>

}
