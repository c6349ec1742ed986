/*
 * Reads fixed 32-byte little-endian records from a TCP server: a 4-byte int ID, six 4-byte floats
 * and a 4-byte int button state. connect() must run before any read, send or disconnect, since it
 * opens the socket and streams. Both read paths first skip all but the last whole record already
 * buffered, so callers get the newest values rather than a backlog. receiveStep() formats a record
 * as text, and receiveNewestSpaceMouseMessage() builds a SpaceMouseMessage from it.
 */
package com.quavelin.hyve3d.network.spacemouse;

import com.quavelin.hyve3d.network.messages.SpaceMouseMessage;
import com.jme3.math.Vector3f;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * reads the raw messages sent by the spacemouse tcp-server.
 *
 */
public class SpaceMouseValueTCPSocketConnection {

    private String host;
    private int port;
    InputStream inStreamFromServer;
    InputStreamReader inFromServer;
    DataOutputStream outToServer;
    Socket clientSocket;

    /**
     * Size of one record in bytes: 4 for the ID, 24 for six floats and 4 for buttons. The skip
     * arithmetic assumes the stream is aligned on this boundary.
     */
    final int msgLength = 32;

    private boolean printSkippedToSystemOut = false;

    public SpaceMouseValueTCPSocketConnection(String host, int port) {
        this(host, port, false);
    }

    public SpaceMouseValueTCPSocketConnection(String host, int port, boolean printSkippedToSystemOut) {
        this.host = host;
        this.port = port;
        this.printSkippedToSystemOut = printSkippedToSystemOut;
    }

    public void disconnect() throws IOException {
        clientSocket.close();
    }

    public void connect() throws UnknownHostException, IOException {
        clientSocket = new Socket(host, port);
        inStreamFromServer = clientSocket.getInputStream();
        inFromServer = new InputStreamReader(inStreamFromServer);
        outToServer = new DataOutputStream(clientSocket.getOutputStream());
    }

    public void send(String msg) throws IOException {
        outToServer.writeBytes(msg);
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
        byte[] buff = new byte[numbytes];
        int toread = numbytes;
        int index = 0;
        // Loops because read may return fewer bytes than asked. It blocks until numbytes have
        // arrived, and an end of stream (-1) throws instead of looping forever.
        while (index < toread) {
            int numRead = inStreamFromServer.read(buff, index, toread - index);
            if (numRead == -1) {
                throw new IOException("Input stream from server ended");
            }
            index += numRead;
        }
        return buff;
    }

    public String receiveStep() throws IOException {
        int availableBytes = getCountOfNextAvailableBytes();

        //if more than one message is available we should take the newest one.
        //the remaining messages can be safely skipped
        int numBytesToSkip = ((availableBytes / msgLength) - 1) * msgLength;
        // Example: with 100 bytes available, 100 / 32 = 3 whole records, so (3 - 1) * 32 = 64
        // bytes are skipped and the third record is read next. With fewer than 64 bytes the value
        // is 0 or negative and nothing is skipped. The read then blocks until a record arrives.
        if (numBytesToSkip > 0) {
            // skip may discard fewer bytes than asked, so the printed counts come from its return
            // value.
            long skippedBytes = inStreamFromServer.skip(numBytesToSkip);
            int skippedMessages = (int) (skippedBytes / msgLength);
            if (printSkippedToSystemOut) {
                System.out.println(String.format("---- skipped %d bytes (%d messages) ---- ", skippedBytes, skippedMessages));
            }
        }

        String s = "";
        byte[] bytes = receive(4);
        int msgID = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        s += String.format("Message %d\n", msgID);
        for (int i = 0; i < 6; i++) {
            bytes = receive(4);
            float f = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            s += String.format("  float %d: %.4f\n", i, f);
        }

        bytes = receive(4);
        int buttons = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        s += String.format("  Buttons: %d\n\n", buttons);

        return s;
    }

    public SpaceMouseMessage receiveNewestSpaceMouseMessage() throws Exception {
        //if more than one message is available we should take the newest one.
        //the remaining messages can be safely skipped
        int availableBytes = getCountOfNextAvailableBytes();
        int numBytesToSkip = ((availableBytes / msgLength) - 1) * msgLength;
        if (numBytesToSkip > 0) {
            long skippedBytes = inStreamFromServer.skip(numBytesToSkip);
            int skippedMessages = (int) (skippedBytes / msgLength);
            if (printSkippedToSystemOut) {
                System.out.println(String.format("---- skipped %d bytes (%d messages) ---- ", skippedBytes, skippedMessages));
            }
        }

        byte[] bytes = receive(4);
        int msgID = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

        // Only ID 1 is decoded. Any other ID throws, and the remaining 28 bytes of that record
        // stay unread in the stream.
        if (msgID == 1) {
            float[] values = new float[6];

            for (int i = 0; i < 6; i++) {
                bytes = receive(4);
                float f = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                values[i] = f;
            }

            bytes = receive(4);
            int buttonstate = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            // The first three floats become the translation and the last three the rotation.
            Vector3f translation = new Vector3f(values[0], values[1], values[2]);
            Vector3f rotation = new Vector3f(values[3], values[4], values[5]);

            SpaceMouseMessage msg = new SpaceMouseMessage(translation, rotation, buttonstate);

            return msg;
        } else {
            throw new Exception("Spacemousemessage could not be created correctly!");
        }
    }

}
