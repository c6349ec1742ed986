/*
 * Holds stroke input commands between the threads that produce them and the one that drains them.
 * A hand-written lock, a flag guarded by this object's monitor with wait and notify, protects the
 * list. Each public operation takes the lock, touches the list and releases it in a finally block.
 */
package com.quavelin.hyve3d.core;

import java.util.ArrayList;
import java.util.List;

public class StrokeInputBuffer {

	List<StrokeInputCommand> strokeInputBuffer = new ArrayList<StrokeInputCommand>();
	
	private boolean isLocked = false;
	
	public StrokeInputBuffer() {
	}
	
	public boolean isLocked() {
		return isLocked;
	}
	
	/**
	 * If interrupted while waiting for the lock, reports no input instead of waiting on.
	 */
	public boolean hasInput(){
		try {
			this.lock();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		try {
			return !strokeInputBuffer.isEmpty();
		} finally{
			this.unlock();
		}
	}
	
	public void add(StrokeInputCommand cmd){
		boolean interrupted = false;
		// Retries the lock after each interrupt, so a command is never lost. Afterwards the
		// interrupt flag is set again for the caller.
		while (true) {
			try {
				this.lock();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		try {
			strokeInputBuffer.add(cmd);
		} 
		finally{
			this.unlock();
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public List<StrokeInputCommand> getBufferContentAndClear(){
		try {
			this.lock();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// If interrupted while waiting, returns an empty list and leaves the buffered commands
			// for the next call.
			return new ArrayList<StrokeInputCommand>();
		}
		try {
			// The copy is taken before clear, so the caller keeps the commands after the buffer is
			// emptied.
			List<StrokeInputCommand> copy = new ArrayList<StrokeInputCommand>(strokeInputBuffer);
			strokeInputBuffer.clear();
			return copy;
		} 
		finally{
			this.unlock();
		}
	}
	
	
	 /**
	  * Not reentrant: a thread that holds the lock and calls lock again waits on its own flag. The
	  * while loop tests the flag again after each wakeup.
	  */
	 public synchronized void lock() throws InterruptedException{
         while(isLocked == true){
                 wait();
         }
         isLocked = true;
	 }

	 public synchronized void unlock(){
         isLocked = false;
         // Wakes a single waiting thread, which then finds the flag cleared and takes the lock.
         notify();
	 }

}
