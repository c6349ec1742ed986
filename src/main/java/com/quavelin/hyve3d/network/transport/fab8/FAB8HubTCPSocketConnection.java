/*
 * Reads framed binary messages from one client socket, turns them into message objects and passes
 * them to a HubNodeClientConnectionListener, and sends messages back in the same framing. run
 * polls the stream: when bytes are available it reads one frame expecting a START byte first, and
 * if that fails it retries by skipping bytes until the next START. A frame is START, a two-byte
 * length, SHIFT-escaped content whose first two bytes are a message type code, and STOP; the
 * translator maps escape bytes back to control bytes and parses the payload. When idle, run sleeps
 * and probes one byte with a 1 ms timeout, pushing it back, to notice a closed peer. The listener
 * field must be assigned before run starts.
 */
package com.quavelin.hyve3d.network.transport.fab8;

import com.quavelin.hyve3d.network.interconnection.HubNodeClientConnectionListener;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.ByteMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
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

public class FAB8HubTCPSocketConnection implements Runnable,
MessageTransportConnection {
    /**
     * Volatile so that disconnect or a failed send on another thread ends the run loop at its next
     * check.
     */
    volatile boolean connected = false;

    
    private final Socket clientSocket;
	private final ServerSocket serverSocket;
	InputStream inStreamFromServer;
    InputStreamReader inFromServer;
    DataOutputStream outToServer;

    Logger logger = Logger.getLogger(FAB8HubTCPSocketConnection.class
            .getName());
	/**
	 * Used by run and tryToReceiveFrame without a null check, so it has to be set before run is
	 * called.
	 */
	HubNodeClientConnectionListener listener;
	private final FAB8_HubMessageTranslator messageTranslator;
	/**
	 * Pause in milliseconds between polls while no bytes are available.
	 */
	int sleepMilliseconds = 30;


	public FAB8HubTCPSocketConnection(ServerSocket serverSocket, Socket clientSocket, FAB8_HubMessageTranslator messageTranslator) throws IOException {
		this.clientSocket = clientSocket;
		this.serverSocket = serverSocket;
		this.messageTranslator = messageTranslator;

		// Wrapped in a PushbackInputStream so run can read one probe byte and unread it without
		// losing the start of the next frame.
		inStreamFromServer = new PushbackInputStream(clientSocket.getInputStream());
	    inFromServer = new InputStreamReader(inStreamFromServer);
	    outToServer = new DataOutputStream(clientSocket.getOutputStream());
	    
	    this.clientSocket.setKeepAlive(true);
		
	}
	/**
	 * Reads and dispatches at most one frame. With expectStartByte true only one byte is read, and
	 * if it is not START the method returns without dispatching; with false it discards up to
	 * 65533 bytes looking for START. Any exception, including one thrown by the listener, is
	 * logged and rethrown as FrameReceiveErrorException.
	 */
	void tryToReceiveFrame(boolean expectStartByte) throws Exception {
		try {
			byte singlebytebuffer = FAB8_MessageTranslator.STOP;
			if(expectStartByte){
		        singlebytebuffer = receiveSingleByte();
			}else{
				// skip bytes until a start byte is found
				int scannedBytes = 0;
				// 0xffff - 2 = 65533 caps how many bytes a single resynchronisation may discard
				// before giving up on this call.
				int bufSize = 0xffff - 2;
				byte[] buffer = new byte[bufSize];
		        while(singlebytebuffer != FAB8_MessageTranslator.START && scannedBytes<bufSize){
					singlebytebuffer = receiveSingleByte();
					buffer[scannedBytes++] = singlebytebuffer;
				}
				// The logged bytes end with the START byte itself when one was found, because
				// every scanned byte is stored before the loop test.
				byte[] trashBytes = Arrays.copyOfRange(buffer, 0, scannedBytes);
				logger.log(Level.WARNING, "Found trash bytes before start byte: \n" + ByteMessage.bytesToHex(trashBytes));
			}

		        // If no START was found the consumed bytes are simply dropped and the method
		        // returns normally.
		        if(singlebytebuffer == FAB8_MessageTranslator.START){
		        	byte[] frameLengthByteArray = receive(2);
		        	
		        	// A length byte equal to a control value arrives as SHIFT plus an escape byte,
		        	// so the length field can span three or four bytes; a SHIFT in position 1
		        	// means only the low byte was escaped and its escape byte still has to be
		        	// read.
		        	if(frameLengthByteArray[1] == FAB8_MessageTranslator.SHIFT){
		        		// instead of lowerbyte.
		        		byte escapedlower = receiveSingleByte();
		        		frameLengthByteArray[1] = messageTranslator.getControlByteForEscapeByte(escapedlower);
		        	}else if(frameLengthByteArray[0] == FAB8_MessageTranslator.SHIFT){
		        		frameLengthByteArray[0] = messageTranslator.getControlByteForEscapeByte(frameLengthByteArray[1]);
		        		byte lowerByteOrShift = receiveSingleByte();
		        		if(lowerByteOrShift == FAB8_MessageTranslator.SHIFT){
		        			frameLengthByteArray[1] = messageTranslator.getControlByteForEscapeByte(receiveSingleByte());
		        		}else{
		        			frameLengthByteArray[1] = lowerByteOrShift;
		        		}
		        	}
		        	
		    		ByteBuffer frameLengthBytesBuffer = ByteBuffer.wrap(frameLengthByteArray).order(FAB8_MessageTranslator.BYTE_ORDER_RECEIVING);
		    		
		    		// Masking with 0xffff reads the length as unsigned, so a short value of -32767
		    		// becomes 32769 instead of a negative read size.
		    		int frameLength = frameLengthBytesBuffer.getShort() & 0xffff;
		        	
		        	// frameLength = length of (escaped) content + length of end byte
		        	// start byte is omitted.
		        	byte[] escapedDataBytes = receive(frameLength-1);
		        	
		        	// Each SHIFT plus its escape byte becomes one control byte, so the unescaped
		        	// length is the escaped length minus the SHIFT count; for example 6 escaped
		        	// bytes containing one SHIFT give 5 bytes.
		        	short numShiftBytes = 0;
		        	for(byte b : escapedDataBytes){
		        		if(b == FAB8_MessageTranslator.SHIFT){
		        			numShiftBytes++;
		        		}
		        	}
		        	byte[] unEscapedDataBytes;
		        	
		        	if(numShiftBytes==0){
		        		unEscapedDataBytes = escapedDataBytes;
		        	}else{
			        	unEscapedDataBytes = new byte[escapedDataBytes.length - numShiftBytes];
			        	int insertIndex = 0;
		        		for(int i = 0 ; i < escapedDataBytes.length; i++){
		        			byte b = escapedDataBytes[i];
		        			if(b != FAB8_MessageTranslator.SHIFT){
		        				unEscapedDataBytes[insertIndex++] = b;
		        			}else{
		        				// The pre-increment consumes the escape byte after SHIFT; a SHIFT
		        				// as the very last byte makes the index run past the array, which
		        				// surfaces as FrameReceiveErrorException.
		        				unEscapedDataBytes[insertIndex++] = messageTranslator.getControlByteForEscapeByte(escapedDataBytes[++i]);
		        			}
		        		}
		        	}

		        	ByteBuffer msgBuffer = ByteBuffer.wrap(unEscapedDataBytes).order(FAB8_MessageTranslator.BYTE_ORDER_RECEIVING);
		        	// The first two unescaped bytes are the type code and the rest is copied out
		        	// as the payload; content shorter than two bytes throws
		        	// BufferUnderflowException here.
		        	short msgType = msgBuffer.getShort();
		        	byte[] unescapedMessageDataBytesWithOutTypeBytes = new byte[unEscapedDataBytes.length - 2];
		        	int offset = 2;
		        	for(int i = offset; i < unEscapedDataBytes.length ; i++){
		        		unescapedMessageDataBytesWithOutTypeBytes[i-offset] = unEscapedDataBytes[i];
		        	}
		        	
		        	// STOP is read on its own after frameLength - 1 content bytes; a wrong byte is
		        	// only logged and the message is still parsed and dispatched.
		        	byte stoponly = receiveSingleByte();
		        	
		        	if(stoponly != FAB8_MessageTranslator.STOP){
		        		logger.log(Level.WARNING, "no stop byte at the end of frame with message: "+ByteMessage.bytesToHex(unEscapedDataBytes));
		        	}
		        	
		        	
		        	AbstractHisMessage message = messageTranslator.parseMessage(msgType, unescapedMessageDataBytesWithOutTypeBytes);

		        	
		        	// Each known code casts to its concrete class so the matching
		        	// onMessageReceived overload is chosen; any other code goes to
		        	// onAbstractMessageReceived, and a parse result of the wrong class throws
		        	// ClassCastException.
		        	switch(msgType){
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_COMMAND_MESSAGE:
		        		listener.onMessageReceived((CommandMessage) message);
		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE:
		        		listener.onMessageReceived((SatelliteSessionSetupMessage) message);
		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_TRANSFORM_MESSAGE:
		        		TransformMessage transformMessage = (TransformMessage) message;
		        		listener.onMessageReceived(transformMessage);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_MOVE2D_MESSAGE:
		        		listener.onMessageReceived((Move2DMessage) message);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_MOVE3D_MESSAGE:
		        		listener.onMessageReceived((Move3DMessage) message);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_ZOOM_MESSAGE:
		        		
		        		listener.onMessageReceived((ZoomMessage) message);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_POINTING_TRANSMISSION:
		        		listener.onMessageReceived((Pointing2DTransmissionPartMessage) message);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_STROKE_TRANSMISSION:
		        		listener.onMessageReceived((Stroke2DTransmissionPartMessage) message);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_STROKE_INK_MESSAGE:
		        		listener.onMessageReceived((StrokeInkMessage) message);

		        		break;
		        	case FAB8_HubMessageTranslator.MESSAGE_CODE_PINCHPOINTS_MESSAGE:
		        		listener.onMessageReceived((PinchPointsMessage) message);

		        		break;
		        	default:
		        		listener.onAbstractMessageReceived(message);
		        	}
		        }
		} catch (Exception e) {
			// The wrapper exception is what run catches to switch to the byte-scanning retry.
			logger.log(Level.SEVERE, e.getClass() + " occured!\n" + e.getMessage());
			e.printStackTrace();
			throw new FrameReceiveErrorException(e);
		}
	}
    
		@Override
		public void run() {
			// The listener is told about the connection before the first read, and
			// onConnectionLost follows exactly once after the loop exits.
			connected = true;
			listener.onConnectionEstablished(this);
			
		   while (connected){
	    	try{
	    		// first try start byte only if unsuccessful, then try every byte
		        if(getCountOfNextAvailableBytes() > 0){
		        	try{
			    		boolean expectFrameStart = true;
			    		tryToReceiveFrame(expectFrameStart);
		        	}catch(FrameReceiveErrorException e){
			    		// The retry scans forward to the next START; if it also throws, the outer
			    		// catch ends the connection.
			    		boolean expectFrameStart = false;
		        		tryToReceiveFrame(expectFrameStart);
			    	}
	        	
		        }else{
	    			// Reached only when nothing is buffered, so an idle connection is checked once
	    			// per sleep interval.
	    			Thread.sleep(sleepMilliseconds);
	    			// check, if the connection is still established:
	    			if(!clientSocket.isBound() || !clientSocket.isConnected() || clientSocket.isClosed()){
	    				throw new IOException("Socket has either been closed, disconnected or is no longer bound! "+clientSocket);
	    			}
	    			// probe one byte with a short timeout to detect the end of the stream
	    			clientSocket.setSoTimeout(1);
	    			try{
	    				// -1 means the peer closed its side; any real byte is pushed back so the
	    				// next frame read still sees it.
	    				int nextByte = inStreamFromServer.read();
	    				if(nextByte == -1){
	    					throw new IOException("Input stream from server ended");
	    				}
	    				((PushbackInputStream) inStreamFromServer).unread(nextByte);
	    			}catch(SocketTimeoutException timeout){
	    				// nothing arrived yet
	    			}finally{
	    				// Restores blocking reads without a timeout, since frame reads would
	    				// otherwise fail after 1 ms mid-frame.
	    				clientSocket.setSoTimeout(0);
	    			}
		        }
	        }catch(IOException e){
	        	logger.log(Level.SEVERE, e.getMessage(), e);
	        	connected = false;
	        } catch (InterruptedException ex) {
	        	logger.log(Level.SEVERE, ex.getMessage(), ex);
	        	connected = false;
	        }
	        catch(Exception e){
	        	logger.log(Level.SEVERE, e.getMessage(), e);
	        	connected = false;
	        }
		   }	
		   // Called whatever ended the loop: an I/O failure, an interrupt, a failed retry,
		   // disconnect or a failed send.
		   listener.onConnectionLost(this);
	   	}
		@Override
		public void disconnect() throws IOException{
			// Closing the socket also makes a read that is blocked in run throw, so the loop ends
			// even while waiting inside a frame.
			connected = false;
			clientSocket.close();
		}
    
    /**
     * Writes the bytes unchanged with no framing or escaping, so callers must pass a complete
     * frame.
     */
    public void send(byte[] frame) throws IOException{
    	outToServer.write(frame);
    }

	/**
	 * Counts bytes readable without blocking, including a byte pushed back by the idle probe.
	 */
	public int getCountOfNextAvailableBytes() throws IOException {
		int x = inStreamFromServer.available();
		return x;
	}
	
    /**
     * Loops because a single read may return fewer bytes than asked, and blocks until numbytes
     * have arrived.
     */
    byte[] receive(final int numbytes) throws IOException {
        byte[] buff = new byte[numbytes];
        int toread = numbytes;
        int index = 0;
        while (index < toread) {
            int numRead = inStreamFromServer.read(buff, index, toread - index);
            index += numRead;
            if (numRead == -1) {
                throw new IOException("Input stream from server ended");
            }
        }
        return buff;
    }
    byte receiveSingleByte() throws IOException {
    	return receive(1)[0];
    }

	@Override
	public void send(AbstractHisMessage message) throws SendFailedException {
		try {
			byte[] messagebytes = messageTranslator.getBytesForAbstractHisMessage(message);
			byte[] frame = messageTranslator.wrapBytesForAbstractHisMessageIntoFrame(messagebytes);
			send(frame);

		
		} catch (IOException e) {
			String error = "send of message failed: "+message + "\ndue to IOException: " + e.getMessage();
			logger.log(Level.SEVERE, error);
			connected = false;
			throw new SendFailedException(error, e);
		} catch (Exception e) {
			String error = ("send of message failed: "+message + "\ndue to Exception: " + e.getMessage());
			logger.log(Level.SEVERE, error);
			connected = false;
			throw new SendFailedException(error, e);
		}
	}
	

}
