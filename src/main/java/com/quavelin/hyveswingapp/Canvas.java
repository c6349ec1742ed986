package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.hyve.StrokeCreationAdapter;
import com.jme3.math.ColorRGBA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JLayeredPane;

/**
 * A canvas/panel on which the user can draw strokes. 
 * The panel displays all strokes that have been added to it
 */
public class Canvas extends JLayeredPane implements PropertyChangeListener {
	private static final long serialVersionUID = -2289594043735056424L;

	protected MouseEvent pressed;
	protected MouseEvent released;

	private StrokeCreationAdapter strokeAdapter;
	/**
	 * Non-null exactly while a stroke is being drawn, from press until release.
	 */
	private UUID currentStrokeId = null;
	private List<Stroke> strokes = new ArrayList<>();

	/**
	 * Mouse pixels are multiplied by this before being fed; painting divides by it again. E.g.
	 * pixel 250 is fed as 25.0 and drawn back at 250.
	 */
	private float scaleFactor = 0.1f;
	
	/**
	 * Create a new canvas.
	 */
	public Canvas() {
		// attach mouse listener and mouse motion listener (drag) to draw points
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getSource() == Canvas.this) {
					pressed = e;
					// The pressed point becomes the first point, so a click without a drag leaves
					// a one-point stroke, painted as a dot.
					startStroke();
					feedToStroke(pressed.getX(), pressed.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getSource() == Canvas.this) {
					released = e;
					endStroke();
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (e.getSource() == Canvas.this) {
					int x = e.getX();
					int y = e.getY();

					feedToStroke(x, y);
				}
			}
		});
	}

	/**
	 * Connect the stroke creation adapter that receives the strokes drawn on this canvas
	 */
	public void connectStrokeCreationAdapter(StrokeCreationAdapter adapter) {
		strokeAdapter = adapter;
	}

	
	/**
	 * Start a new stroke
	 */
	protected void startStroke() {
		// Without a connected adapter, drawing does nothing and no stroke id is created.
		if (this.strokeAdapter == null) return;
		// check if we are already drawing a stroke
		if (this.currentStrokeId == null) {
			// if not, start a new stroke
			// first generate a new stroke id
			this.currentStrokeId = UUID.randomUUID();
			// then tell the stroke adapter a new stroke has been started
			this.strokeAdapter.create(this.currentStrokeId);
		}
	}

	/**
	 * Feed a point (x,y) to the stroke that is currently drawn
	 * 
	 * @param x
	 * @param y
	 */
	protected void feedToStroke(int x, int y) {
		// Points that arrive outside a press/release pair are dropped.
		if (this.strokeAdapter == null) return;
		if (this.currentStrokeId != null) {
			// feed the point
			this.strokeAdapter.feed(this.currentStrokeId, x*this.scaleFactor, y*this.scaleFactor);
		}
	}
	
	/**
	 * End the current stroke
	 */
	protected void endStroke() {
		if (this.strokeAdapter == null) return;
		if (this.currentStrokeId != null) {
			// finish the stroke
			this.strokeAdapter.finish(this.currentStrokeId);
			// Clearing the id lets the next press start a fresh stroke.
			this.currentStrokeId = null;
		}
	}

	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		// Hints and stroke are saved here and restored at the end, so the Graphics is handed back
		// unchanged.
		RenderingHints defaultHints = g2d.getRenderingHints();
		java.awt.Stroke defaultStroke = g2d.getStroke();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));

		// Same lock as add, remove and clear, so the list cannot change while it is drawn.
		synchronized(this.strokes) {
			// draw all strokes
			for (Stroke s: this.strokes) {
				// set color
				ColorRGBA c = s.getColor();
				// ColorRGBA components are floats in 0..1, which matches the float Color
				// constructor.
				g2d.setColor(new Color(c.r, c.g, c.b, c.a));
				
				// draw stroke points and lines
				ArrayList<StrokePoint> points = s.getAllPoints();
				// special case: only draw dot if stroke has only one point
				if (points.size() == 1) {
					StrokePoint p = points.get(0);
					int width = 4;
					int height = width;
					// A 4x4 oval scaled back to pixels; its top-left corner, not its centre, sits
					// on the point.
					g2d.drawOval((int)(p.getPoint().x/this.scaleFactor), (int)(p.getPoint().y/this.scaleFactor), width, height);
					
				} else if (points.size() > 0) {
					// draw each line of the stroke
					for (int i = 0; i < points.size()-1; i++) {
						StrokePoint p = points.get(i);
						StrokePoint q = points.get(i+1);
						// Consecutive points are joined, so n points give n-1 segments.
						g2d.drawLine((int)(p.getPoint().x/this.scaleFactor), (int)(p.getPoint().y/this.scaleFactor), (int)(q.getPoint().x/this.scaleFactor), (int)(q.getPoint().y/this.scaleFactor));
					}
				}
			}
		}
		
		g2d.setRenderingHints(defaultHints);
		g2d.setStroke(defaultStroke);
	}

	
	public void remove(Stroke data) {
		data.removePropertyChangeListener(this);
		synchronized (this.strokes) {
			this.strokes.remove(data);
		}

		data.removePropertyChangeListener(this);
		repaint();
	}
	
	public void add(Stroke data) {
		synchronized (this.strokes) {
			this.strokes.add(data);
		}
		// Listening to the stroke makes any later change to it trigger a repaint.
		data.addPropertyChangeListener(this);
		repaint();
	}
	
	
	public void clear() {
		synchronized (this.strokes) {
			for (Stroke s: this.strokes) {
				s.removePropertyChangeListener(this);
			}
			this.strokes.clear();
		}
		repaint();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		repaint();
	}
}
