package com.quavelin.hyve3d.network.transport.appCtrl;

import com.quavelin.hyve3d.network.messages.ByteMessage;
import com.quavelin.hyve3d.network.transport.fab8.FrameReceiveErrorException;
import com.jme3.network.AbstractMessage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a framed connection to an appController.
 *
 */
public class AppCtrlTCPSocketConnection implements Runnable, AppCtrlMessageTransportConnection {

    private final Socket clientSocket;
    private final ServerSocket serverSocket;
    volatile boolean connected = false;
    InputStream inStreamFromServer;
    InputStreamReader inFromServer;
    DataOutputStream outToServer;
    Logger logger = Logger.getLogger(AppCtrlTCPSocketConnection.class.getName());

    AppCtrlClientConnectionListener listener;
    private final AppCtrl_MessageTranslator messageTranslator;
    int sleepMilliseconds = 30;

    public AppCtrlTCPSocketConnection(ServerSocket serverSocket, Socket clientSocket, AppCtrlClientConnectionListener listener, AppCtrl_MessageTranslator messageTranslator) throws IOException {
        this.clientSocket = clientSocket;
        this.serverSocket = serverSocket;
        this.listener = listener;
        this.messageTranslator = messageTranslator;

        inStreamFromServer = new PushbackInputStream(clientSocket.getInputStream());
        inFromServer = new InputStreamReader(inStreamFromServer);
        outToServer = new DataOutputStream(clientSocket.getOutputStream());
        // Keep-alive lets a dead peer be noticed even while the connection is idle.
        this.clientSocket.setKeepAlive(true);
    }

    /**
     * Checks for an incoming frame.
     *
     * @param expectStartByte If true, then do only try to receive the first
     * byte, which is supposed to be the start byte.
     * @throws Exception
     */
    void tryToReceiveFrame(boolean expectStartByte) throws Exception {
        try {
            byte startByte = AppCtrl_MessageTranslator.STOP;
            if (expectStartByte) {
                startByte = receiveSingleByte();
            } else {
                // Reads up to 65533 bytes looking for START. The warning is always logged, and the
                // logged bytes include the START byte itself. If no START is found, nothing is
                // parsed.
                int scannedBytes = 0;
                int bufSize = 65533;
                byte[] buffer = new byte[bufSize];
                while (startByte != AppCtrl_MessageTranslator.START && scannedBytes < bufSize) {
                    startByte = receiveSingleByte();
                    buffer[scannedBytes++] = startByte;
                }
                byte[] trashBytes = Arrays.copyOfRange(buffer, 0, scannedBytes);
                logger.log(Level.WARNING, "Found trash bytes before start byte: \n" + ByteMessage.bytesToHex(trashBytes));
            }

            if (startByte == AppCtrl_MessageTranslator.START) {
                //Receive next two bytes (i.e. next two control bytes) as the frame length.
                byte[] frameLengthByteArray = receive(2);

                //unescape frame length
                if (frameLengthByteArray[1] == AppCtrl_MessageTranslator.SHIFT) {
                    //only the second byte is escaped
                    byte escapedlower = receiveSingleByte();
                    frameLengthByteArray[1] = messageTranslator.getControlByteForEscapeByte(escapedlower);
                } else if (frameLengthByteArray[0] == AppCtrl_MessageTranslator.SHIFT) {
                    //the first byte is escaped, the second one possibly as well
                    frameLengthByteArray[0] = messageTranslator.getControlByteForEscapeByte(frameLengthByteArray[1]);
                    byte lowerByteOrShift = receiveSingleByte();
                    if (lowerByteOrShift == AppCtrl_MessageTranslator.SHIFT) {
                        //lower was also escaped, so receive it:
                        frameLengthByteArray[1] = messageTranslator.getControlByteForEscapeByte(receiveSingleByte());
                    } else {
                        frameLengthByteArray[1] = lowerByteOrShift;
                    }

                }

                //Convert frameLengthByteArray to frameLengthInt
                ByteBuffer frameLengthBytesBuffer = ByteBuffer.wrap(frameLengthByteArray).order(AppCtrl_MessageTranslator.BYTE_ORDER_RECEIVING);
                int frameLength = frameLengthBytesBuffer.getShort() & 0xFFFF;
                // The frame needs at least the 2 type bytes after the length, so any length below
                // 3 is rejected. The length is read as an unsigned 16-bit value.
                if (frameLength < 3) {
                    throw new IOException("Invalid frame length: " + frameLength);
                }

                //receive (and unescape) the next frameLength - 1 bytes, which are supposed to be the
                //messageID (first two bytes) and message content.
                byte[] escapedDataBytes = receive(frameLength - 1);

                //count shift bytes
                short numShiftBytes = 0;
                for (byte b : escapedDataBytes) {
                    if (b == AppCtrl_MessageTranslator.SHIFT) {
                        numShiftBytes++;
                    }
                }

                //create unescaped array of databytes:
                byte[] unEscapedDataBytes;
                if (numShiftBytes == 0) {
                    unEscapedDataBytes = escapedDataBytes;
                } else {
                    // Each SHIFT consumes the byte after it, so the output is one byte shorter per
                    // SHIFT.
                    unEscapedDataBytes = new byte[escapedDataBytes.length - numShiftBytes];

                    int insertIndex = 0;
                    for (int i = 0; i < escapedDataBytes.length; i++) {
                        // If an escape value is itself SHIFT, the counted size is too small and
                        // this check stops the frame. A SHIFT as the last byte is rejected below.
                        if (insertIndex >= unEscapedDataBytes.length) {
                            throw new IOException("Malformed escape sequence in frame");
                        }
                        byte b = escapedDataBytes[i];
                        if (b != AppCtrl_MessageTranslator.SHIFT) {
                            unEscapedDataBytes[insertIndex++] = b;
                        } else {
                            if (i + 1 >= escapedDataBytes.length) {
                                throw new IOException("Malformed escape sequence in frame");
                            }
                            //escaped byte. take next byte from the Message-Buffer.
                            unEscapedDataBytes[insertIndex++] = messageTranslator.getControlByteForEscapeByte(escapedDataBytes[++i]);
                        }
                    }
                }

                if (unEscapedDataBytes.length < 2) {
                    throw new IOException("Frame too short to contain a message type");
                }

                //create ByteBuffer containing the necessary bytes and get the message type as a short.
                ByteBuffer msgBuffer = ByteBuffer.wrap(unEscapedDataBytes).order(AppCtrl_MessageTranslator.BYTE_ORDER_RECEIVING);
                short msgType = msgBuffer.getShort();

                //get AppCtrl-Message bytes array.
                byte[] unescapedMessageDataBytesWithOutTypeBytes = new byte[unEscapedDataBytes.length - 2];
                int offset = 2;
                for (int i = offset; i < unEscapedDataBytes.length; i++) {
                    unescapedMessageDataBytesWithOutTypeBytes[i - offset] = unEscapedDataBytes[i];
                }

                // A missing stop byte is only logged, and the message is still parsed and
                // delivered.
                byte stopByte = receiveSingleByte();
                if (stopByte != AppCtrl_MessageTranslator.STOP) {
                    logger.log(Level.WARNING, "no stop byte at the end of frame with message: " + ByteMessage.bytesToHex(unEscapedDataBytes));
                }

                /*
                parse AppControlMessage
                 */
                AbstractMessage message = messageTranslator.parseMessage(msgType, unescapedMessageDataBytesWithOutTypeBytes);

                //notify the listener
                switch (msgType) {

                    default:
                        listener.onAbstractMessageReceived(message, this);
                }

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getClass() + " occured!\n" + e.getMessage());
            e.printStackTrace();
            throw new FrameReceiveErrorException(e);
        }
    }

    /**
     * onConnectionEstablished is called once before the loop, and onConnectionLost once after it,
     * whatever the reason the loop ended.
     */
    @Override
    public void run() {
        connected = true;
        listener.onConnectionEstablished(this);
        while (connected) {
            try {
                //check for bytes:
                int countOfNextAvailableBytes = getCountOfNextAvailableBytes();
                if (countOfNextAvailableBytes > 0) {

                    /*
                    expect that the first byte is a start byte (if synchronous always)
                     */
                    try {
                        boolean expectFrameStart = true;
                        tryToReceiveFrame(expectFrameStart);
                    } catch (FrameReceiveErrorException e) {
                        boolean expectFrameStart = false;
                        tryToReceiveFrame(expectFrameStart);
                    }
                } else {
                    // The socket state is checked only when no bytes are waiting, then one byte is
                    // probed with a short timeout and pushed back, so a peer close ends the loop.
                    Thread.sleep(sleepMilliseconds);

                    if (!clientSocket.isBound() || !clientSocket.isConnected() || clientSocket.isClosed()) {
                        throw new IOException("Socket has either been closed, disconnected or is no longer bound! " + clientSocket);
                    }
                    PushbackInputStream pushbackStream = (PushbackInputStream) inStreamFromServer;
                    clientSocket.setSoTimeout(1);
                    try {
                        int nextByte = pushbackStream.read();
                        if (nextByte == -1) {
                            throw new IOException("Connection closed by remote side: " + clientSocket);
                        }
                        pushbackStream.unread(nextByte);
                    } catch (SocketTimeoutException timeout) {
                        // nothing arrived yet
                    } finally {
                        clientSocket.setSoTimeout(0);
                    }
                }

            } catch (IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                connected = false;
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                connected = false;
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                connected = false;
            }
        }
        listener.onConnectionLost(this);
    }

    @Override
    public void disconnect() throws IOException {
        // Clearing the flag lets run stop. Closing the socket also unblocks a pending read with an
        // IOException.
        connected = false;
        clientSocket.close();
    }

    public void send(byte[] frame) throws IOException {
        outToServer.write(frame);
    }

    public int getCountOfNextAvailableBytes() throws IOException {
        int x = inStreamFromServer.available();
        return x;
    }

    /**
     * reads exactly numbytes bytes.
     *
     * @param numbytes
     * @return
     * @throws IOException
     */
    byte[] receive(int numbytes) throws IOException {
        // read may return fewer bytes than asked, so it is repeated until numbytes bytes are in
        // the buffer. End of stream is thrown as an IOException.
        byte[] buff = new byte[numbytes];
        int toread = numbytes;
        int index = 0;
        while (index < toread) {
            int numRead = inStreamFromServer.read(buff, index, toread - index);
            index += numRead;
            if (numRead == -1) {
                //indicate the end of the stream was reached...
                throw new IOException("Input stream from server ended");
            }
        }
        return buff;
    }

    /**
     * receive a single byte.
     *
     * @return
     * @throws IOException
     */
    byte receiveSingleByte() throws IOException {
        return receive(1)[0];
    }

    @Override
    public void send(AbstractMessage message) throws SendFailedException {
        try {
            byte[] messagebytes = messageTranslator.getBytesForAbstractHisMessage(message);
            byte[] frame = messageTranslator.wrapBytesForAbstractHisMessageIntoFrame(messagebytes);
            send(frame);
        } catch (IOException e) {
            String error = "send of message failed: " + message + "\ndue to IOException: " + e.getMessage();
            logger.log(Level.SEVERE, error);
            connected = false;
            throw new SendFailedException(error, e);
        } catch (Exception e) {
            String error = "send of message failed: " + message + "\ndue to Exception: " + e.getMessage();
            logger.log(Level.SEVERE, error);
            connected = false;
            throw new SendFailedException(error, e);
        }
    }
}
