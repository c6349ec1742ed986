/*
 * Runs one TCP client link of the FAB8 framed protocol. run() polls the socket on its own thread,
 * and tryToReceiveFrame reads one frame: a start byte, an escaped two-byte length, escaped data
 * beginning with a two-byte message type, and a stop byte. The translator parses the frame and the
 * result goes to the listener under its concrete type. Outgoing messages are turned into bytes and
 * wrapped in a frame by the same translator before send(byte[]) writes them. The volatile
 * connected flag is shared between the read loop, disconnect and a failed send; clearing it ends
 * the loop, after which the listener is told the connection is lost.
 */
package com.quavelin.hyve3d.network.transport.fab8;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.ByteMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConnectionListener;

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

public class FAB8TCPSocketConnection implements Runnable, MessageTransportConnection {

	/**
	 * Read by the run loop and written by disconnect and a failed send, which may run on other
	 * threads; clearing it ends the loop on its next pass.
	 */
	volatile boolean connected = false;
	InputStream inStreamFromServer;
	InputStreamReader inFromServer;
	DataOutputStream outToServer;
	Logger logger = Logger
			.getLogger(FAB8TCPSocketConnection.class.getName());
	SatelliteClientConnectionListener listener;
	private final FAB8_MessageTranslator messageTranslator;
	/**
	 * Pause in milliseconds between idle polls of the socket in run.
	 */
	int sleepMilliseconds = 30;
	private final Socket clientSocket;
	private final ServerSocket serverSocket;

	public FAB8TCPSocketConnection(ServerSocket serverSocket, Socket clientSocket,
			SatelliteClientConnectionListener listener,
			FAB8_MessageTranslator messageTranslator) throws IOException {
		super();
		this.clientSocket = clientSocket;
		this.serverSocket = serverSocket;
		this.listener = listener;
		this.messageTranslator = messageTranslator;

		// A PushbackInputStream lets the probe read in run hand its byte back, so polling for end
		// of stream loses no frame data.
		inStreamFromServer = new PushbackInputStream(clientSocket.getInputStream());
		inFromServer = new InputStreamReader(inStreamFromServer);
		outToServer = new DataOutputStream(clientSocket.getOutputStream());

		clientSocket.setKeepAlive(true);
	}

	/**
	 * Reads one frame and hands the parsed message to the listener; with expectStartByte false it
	 * first skips bytes up to the next START, which run uses to resynchronise after a broken
	 * frame. Any failure inside, including this method's own checks, is logged and rethrown
	 * wrapped in a new FrameReceiveErrorException.
	 */
	void tryToReceiveFrame(boolean expectStartByte) throws Exception {
		try {
			// FRAME START
			byte startByte = FAB8_MessageTranslator.STOP;

			if (expectStartByte) {
				startByte = receiveSingleByte();
			} else {
				//Skipping any bytes until we reach the next start byte
				int scannedBytes = 0;
				// The scan gives up after this many bytes; when a START is found it is the last
				// byte stored, so it also appears in the logged trash.
				int bufSize = 65533;
				byte[] buffer = new byte[bufSize];
				while (startByte != FAB8_MessageTranslator.START && scannedBytes < bufSize) {
					startByte = receiveSingleByte();
					buffer[scannedBytes++] = startByte;
				}
				byte[] trashBytes = Arrays.copyOfRange(buffer, 0, scannedBytes);
				logger.log(Level.WARNING,"Found trash bytes before start byte: \n" + ByteMessage.bytesToHex(trashBytes));
			}

			// If no START arrived (a different first byte, or none within the scan limit), the
			// consumed bytes are dropped and nothing is delivered.
			if (startByte == FAB8_MessageTranslator.START) {
				// LENGTH
				byte[] bLength = receive(2);
				// A SHIFT in the second position is followed by one more byte that decodes to it;
				// a SHIFT in the first position means the second byte read was its escape code, so
				// the real second length byte is read next and may itself be escaped.
				if (bLength[1] == FAB8_MessageTranslator.SHIFT) {
					byte escapedlower = receiveSingleByte();
					bLength[1] = messageTranslator
							.getControlByteForEscapeByte(escapedlower);
				} else if (bLength[0] == FAB8_MessageTranslator.SHIFT) {
					bLength[0] = this.messageTranslator
							.getControlByteForEscapeByte(bLength[1]);
					//now second byte may also be a SHIFT byte
					byte secondlower = receiveSingleByte();
					if (secondlower == FAB8_MessageTranslator.SHIFT) {
						bLength[1] = messageTranslator
								.getControlByteForEscapeByte(receiveSingleByte());
					} else {
						bLength[1] = secondlower;
					}

				}

				ByteBuffer payloadlengthByteBuffer = ByteBuffer.wrap(bLength)
						.order(FAB8_MessageTranslator.BYTE_ORDER_RECEIVING);
				int payloadLength = payloadlengthByteBuffer.getShort() & 0xFFFF;

				// The length is read as an unsigned 16-bit value, as the sender writes it; 0 is
				// rejected.
				if (payloadLength < 1)
					throw new FrameReceiveErrorException("invalid frame length: " + payloadLength);

				// The length counts wire bytes after the length field: payloadLength - 1 escaped
				// data bytes here plus the stop byte read below, so a length of 7 gives 6 data
				// bytes. A length of 1 reads nothing and then fails the short-frame check.
				byte[] messageDataBytes = receive(payloadLength - 1);

				// check if there are escape bytes
				short shiftBytecount = 0;
				for (byte b : messageDataBytes) {
					if (b == FAB8_MessageTranslator.SHIFT)
						shiftBytecount++;
				}

				// unescape message data bytes
				byte[] unEscapedDataBytes;
				if (shiftBytecount == 0)
					unEscapedDataBytes = messageDataBytes;
				else {
					// Each SHIFT and the byte after it collapse into one decoded byte, so 6 wire
					// bytes holding one SHIFT decode to 5.
					unEscapedDataBytes = new byte[messageDataBytes.length - shiftBytecount];
					for (int i = 0, j = 0; i < messageDataBytes.length; i++) {
						byte b = messageDataBytes[i];

						if (b != FAB8_MessageTranslator.SHIFT)
							unEscapedDataBytes[j++] = b;
						else {
							// Catches a SHIFT in the last position, which has no escape code after
							// it.
							if (i + 1 >= messageDataBytes.length || j >= unEscapedDataBytes.length)
								throw new FrameReceiveErrorException("incomplete escape sequence in frame");
							unEscapedDataBytes[j++] = this.messageTranslator
									.getControlByteForEscapeByte(messageDataBytes[++i]);
						}
					}
				}

				// The decoded data must hold at least the two message type bytes.
				if (unEscapedDataBytes.length < 2)
					throw new FrameReceiveErrorException("frame too short for message type: " + unEscapedDataBytes.length);

				// DATA
				ByteBuffer msgBuffer = ByteBuffer.wrap(unEscapedDataBytes)
						.order(FAB8_MessageTranslator.BYTE_ORDER_RECEIVING);
				// Example: 5 decoded bytes give the type from bytes 0 and 1 and leave a 3-byte
				// payload for parseMessage.
				short msgType = msgBuffer.getShort();

				// strip the two message type bytes
				byte[] unescapedMessageDataBytesWithOutTypeBytes = new byte[unEscapedDataBytes.length - 2];

				int offset = 2;
				for (int i = offset; i < unEscapedDataBytes.length; i++) {
					unescapedMessageDataBytesWithOutTypeBytes[i - offset] = unEscapedDataBytes[i];
				}

				// check ending
				if (receiveSingleByte() != FAB8_MessageTranslator.STOP)
					logger.log(Level.WARNING,"no stop byte at the end of frame with message: " + ByteMessage.bytesToHex(unEscapedDataBytes));

				// Parsing goes ahead even when the stop byte was missing, which is only logged
				// above.
				AbstractHisMessage message = messageTranslator.parseMessage(msgType,
						unescapedMessageDataBytesWithOutTypeBytes);
				// Casting to the concrete type selects the listener's overload for that type; a
				// parsed object of another type throws ClassCastException, which the catch below
				// wraps. Codes without a case go to onAbstractMessageReceived.
				switch (msgType) {
				case FAB8_MessageTranslator.MESSAGE_CODE_MOVE2D_MESSAGE:
					listener.onMessageReceived((Move2DMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_ZOOM_MESSAGE:
					listener.onMessageReceived((ZoomMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_MOVE3D_MESSAGE:
					listener.onMessageReceived((Move3DMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_STROKE_INK_MESSAGE:
					listener.onMessageReceived((StrokeInkMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_STROKE_TRANSMISSION:
					listener.onMessageReceived((Stroke2DTransmissionPartMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_POINTING_TRANSMISSION:
					listener.onMessageReceived((Pointing2DTransmissionPartMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_TRANSFORM_MESSAGE:
					TransformMessage transform = (TransformMessage) message;

					listener.onMessageReceived(transform);
                    break;
                case FAB8_MessageTranslator.MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE:
                    listener.onMessageReceived((SatelliteSessionSetupMessage) message);
                    break;
				case FAB8_MessageTranslator.MESSAGE_CODE_FRAMERECT_DEFINIITON_MESSAGE:
					listener.onMessageReceived((FrameRectDefinitionMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_PINCHPOINTS_MESSAGE:
					listener.onMessageReceived((PinchPointsMessage) message);
					break;
				case FAB8_MessageTranslator.MESSAGE_CODE_COMMAND_MESSAGE:
					listener.onMessageReceived((CommandMessage) message);
					break;
				default:
					listener.onAbstractMessageReceived(message);
					break;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					e.getClass() + " occured!\n" + e.getMessage());
			e.printStackTrace();

			throw new FrameReceiveErrorException(e);
		}
	}

	/**
	 * Frame reads block with no timeout, so this loop holds its thread until the link ends. Any
	 * error stops the loop, except that a first frame failure gets one retry in resync mode.
	 */
	@Override
	public void run() {
		this.connected = true;
		listener.onConnectionEstablished(this);

		while (connected) {
			try {
				int c = this.getCountOfNextAvailableBytes();
				if (c > 0) {
					try {
						boolean expectFrameStart = true;
						this.tryToReceiveFrame(expectFrameStart);
					} catch (FrameReceiveErrorException e) {
						// A failed frame may leave the stream mid-frame, so the retry skips bytes
						// up to the next START; if the retry fails too, the outer catch ends the
						// connection.
						boolean expectFrameStart = false;
						this.tryToReceiveFrame(expectFrameStart);
					}

				} else {
					// With no data waiting, the loop pauses, checks the socket state, then probes
					// for end of stream, because available() gives 0 both when the link is idle
					// and after the peer has closed.
					Thread.sleep(sleepMilliseconds);

					if (!clientSocket.isBound() || !clientSocket.isConnected()
							|| clientSocket.isClosed())
						throw new IOException(
								"Socket has either been closed, disconnected or is no longer bound! "
										+ clientSocket);

					// A short probe read detects the end of stream after the peer closes its side.
					clientSocket.setSoTimeout(1);
					try {
						// A byte that did arrive is pushed back, and available() counts it, so the
						// next pass reads it as the start of a frame.
						int probe = inStreamFromServer.read();
						if (probe == -1)
							throw new IOException("Input stream from server ended");
						((PushbackInputStream) inStreamFromServer).unread(probe);
					} catch (SocketTimeoutException timeout) {
						// nothing arrived yet
					} finally {
						// A timeout of 0 means none, so the frame reads in tryToReceiveFrame block
						// until their bytes arrive.
						clientSocket.setSoTimeout(0);
					}
				}

			} catch (IOException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				this.connected = false;
			} catch (InterruptedException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				this.connected = false;

			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				this.connected = false;
			}
		}
		// Reached only after the loop ends, so the listener hears of the loss once per run.
		listener.onConnectionLost(this);
	}

	@Override
	public void disconnect() throws IOException {
		// Closing the socket makes a read blocked in run throw, so the loop also stops while it is
		// waiting for frame bytes.
		this.connected = false;
		this.clientSocket.close();
	}

	/**
	 * Writes the bytes as given, with no framing or escaping; send(AbstractHisMessage) passes it a
	 * complete frame.
	 */
	public void send(byte[] response) throws IOException {
		outToServer.write(response);
	}
	public int getCountOfNextAvailableBytes() throws IOException {

		// Counts a byte pushed back by the probe in run as well as bytes buffered by the socket.
		int count = inStreamFromServer.available();
		return count;
	}


	/**
	 * Loops because one read may return fewer bytes than asked for; numbytes 0 returns an empty
	 * array without reading. Throws IOException when the stream ends first.
	 */
	byte[] receive(int numbytes) throws IOException {
		byte[] buff = new byte[numbytes];
		int toread = numbytes;
		int index = 0;
		while (index < toread) {
			int numRead = inStreamFromServer.read(buff, index, toread - index);
			index += numRead;
			if (numRead == -1)
				throw new IOException("Input stream from server ended");
		}
		return buff;
	}

	byte receiveSingleByte() throws IOException {
		return receive(1)[0];
	}

	/**
	 * Serializes the message, wraps it in a frame and writes it; any failure clears connected, so
	 * the read loop stops, and is rethrown as SendFailedException.
	 */
	@Override
	public void send(AbstractHisMessage message) throws SendFailedException {
		try {
			byte[] messagebytes = messageTranslator
					.getBytesForAbstractHisMessage(message);
			byte[] frame = messageTranslator
					.wrapBytesForAbstractHisMessageIntoFrame(messagebytes);
			this.send(frame);
		} catch (IOException e) {
			String error = "send of message failed: " + message
					+ "\ndue to IOException: " + e.getMessage();
			logger.log(Level.SEVERE, error);
			this.connected = false;
			throw new SendFailedException(error, e);
		} catch (Exception e) {
			String error = "send of message failed: " + message
					+ "\ndue to Exception: " + e.getMessage();
			logger.log(Level.SEVERE, error);
			this.connected = false;
			throw new SendFailedException(error, e);
		}
	}
}
