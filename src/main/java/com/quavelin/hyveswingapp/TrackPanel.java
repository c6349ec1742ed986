/*
 * Turns mouse drags on the panel into relative movements, scaled by 0.01, and hands them to an
 * optional TrackValueReceiver. Press and release reset the last drag point. The first drag event
 * after that only records a point, and each later one sends the difference from the previous
 * point.
 */
package com.quavelin.hyveswingapp;

import com.jme3.math.Vector2f;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

public class TrackPanel extends JPanel {

	private static final long serialVersionUID = -2289594043735056424L;
	protected MouseEvent pressed;
	protected MouseEvent released;
	private TrackValueReceiver receiver;

	private float fromUI(int value){
		return value;
	}
	private Integer oldx;
	private Integer oldy;
	
	public TrackPanel() {
		super();
		addMouseListener(new MouseAdapter(){

			public void mousePressed(MouseEvent e){
				if(e.getSource()==TrackPanel.this){
					TrackPanel.this.pressed = e;				
					TrackPanel.this.startTracking();
				}
			}
			public void mouseReleased(MouseEvent e){
				if(e.getSource()==TrackPanel.this){
					TrackPanel.this.released = e;		
					TrackPanel.this.stopTracking();
				}
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseDragged(MouseEvent e){
				if(e.getSource()==TrackPanel.this){
					int x = e.getX();
					int y = e.getY();
					
					// Example: drag points (100,50) then (110,45) send (10,-5), which feedToTrack
					// scales to (0.1,-0.05).
					if(oldx==null){
						oldx = x;
						oldy = y;
					}else{
						TrackPanel.this.feedToTrack(x-oldx, y-oldy);
						oldx = x;
						oldy = y;
					}
				}				
			}
		});
	}
	protected void startTracking(){
		this.oldx = null;
		this.oldy = null;
	}
	private float scale = 0.01f;
	protected void feedToTrack(int x, int y) {
		// Without a receiver the movement is dropped, but the drag listener still updates the last
		// point.
		if(receiver==null) return;
		
		float mx = fromUI(x);
		float mz = fromUI(y);
		Vector2f  move= new Vector2f(mx,mz);
		move.multLocal(getscale());
		
		receiver.feedToTrack(move);
	}
	private float getscale() {
		return scale;
	}
	protected void stopTracking(){
		this.oldx = null;
		this.oldy = null;
	}
	public void setReceiver(TrackValueReceiver receiver) {
		this.receiver = receiver;
	}
	public static interface TrackValueReceiver{
		void feedToTrack(Vector2f f);
	}
}
