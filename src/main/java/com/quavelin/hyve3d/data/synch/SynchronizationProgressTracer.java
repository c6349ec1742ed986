/*
 * Defines a hook that is called with each chunk of a ChunkedSynchMessage, its direction and a
 * connection key, plus two implementations: one prints a line per chunk to standard output, and
 * the other does nothing.
 */
package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;

public interface SynchronizationProgressTracer {
	public static enum MessageDirection {
		SEND,
		RECEIVE
	}
	
	public static class SystemOutProgressTracer implements SynchronizationProgressTracer {
		@Override
		public void trace(ChunkedSynchMessage message, MessageDirection direction, String connectionkey) {
			// The line shows the chunk as chunkid/numchunks next to the total size and this
			// chunk's data length.
			String x = direction.name() + " messageid="+message.messageid.toString() + " chunkid=" + message.chunkid + "/" + message.numchunks +
					" totalsize=" + message.totalsize + " data.length=" + message.data.length + "connectionkey="+ connectionkey;
			System.out.println(x);
		}
	}
	
	public static class NoActionProgressTracer implements SynchronizationProgressTracer {
		@Override
		public void trace(ChunkedSynchMessage message, MessageDirection direction, String connectionkey) {
		}
	}

	public void trace(ChunkedSynchMessage message, MessageDirection direction, String connectionkey);
}
