package com.quavelin.hyve3d.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects input commands behind a hand-made lock that guards the list.
 */
public class StrokeInputBuffer {

	List<StrokeInputCommand> strokeInputBuffer = new ArrayList<StrokeInputCommand>();
	
	private boolean isLocked = false;
	
	public StrokeInputBuffer() {
	}
	
	public boolean isLocked() {
		return isLocked;
	}
	
	public boolean hasInput(){
		try {
			this.lock();
			return !strokeInputBuffer.isEmpty();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			this.unlock();
		}
		return false;
	}
	
	public void add(StrokeInputCommand cmd){
		try {
			this.lock();
			strokeInputBuffer.add(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		finally{
			this.unlock();
		}
	}
	
	/**
	 * Takes a snapshot and empties the buffer in one locked step; returns an empty list if
	 * interrupted.
	 */
	public List<StrokeInputCommand> getBufferContentAndClear(){
		try {
			this.lock();
			List<StrokeInputCommand> copy = new ArrayList<StrokeInputCommand>(strokeInputBuffer);
			strokeInputBuffer.clear();
			return copy;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		finally{
			this.unlock();
		}
		return new ArrayList<StrokeInputCommand>();
	}
	
	
	 /**
	  * Not reentrant: a thread that calls lock twice without unlock waits forever.
	  */
	 public synchronized void lock() throws InterruptedException{
         while(isLocked == true){
                 wait();
         }
         isLocked = true;
	 }

	 public synchronized void unlock(){
         isLocked = false;
         notify();
	 }

}
