/*
 * Abstract draggable box for a JLayeredPane: a left-button drag computes a new top-left position
 * and passes it to requestNewLocation, which subclasses implement; the subclasses here either move
 * at once or write the position to a model. A right click sends the panel to the back of its
 * layered parent. A small read-only text pane in the top-left grid cell shows a label, set through
 * setLabelText from any thread.
 */
package com.quavelin.hyveswingapp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public abstract class MovingPanel extends JPanel {
	private static final long serialVersionUID = -5026348947562484385L;

	/**
	 * pPoint holds the panel's location in the parent, refreshed on each drag event; pressed is
	 * the left-button press whose coordinates give the grab offset inside the panel.
	 */
	Point pPoint;
	// the event of drag start
	MouseEvent pressed;

	private int sizeH = 150;
	private int sizeV = 75;
	
	private JTextPane txtPane;
	
	/**
	 * Instantiate a new moving panel
	 */
	public MovingPanel() {
		setBackground(Color.cyan);
		setBorder(new LineBorder(Color.black));

		setSize(sizeH, sizeV);
		
		// set mouse listeners
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only a left press records the drag start; the middle button does nothing and the
				// right button changes the stacking order instead.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getSource() == MovingPanel.this) {
						pressed = e;
					}
				} else if (e.getButton() == MouseEvent.BUTTON2) {
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					// put in back
					Container parent = getParent();
					if (parent instanceof JLayeredPane) {
						JLayeredPane layerpane = (JLayeredPane)parent;
						layerpane.moveToBack(MovingPanel.this);
					}
				}
				
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// Drags before any left press on this panel are ignored, since pressed is still
				// null.
				if (e.getSource() == MovingPanel.this && MovingPanel.this.pressed != null) {
					// get current location in the parent
					MovingPanel.this.pPoint = getLocation(MovingPanel.this.pPoint);
					// new location with offset
					int x = MovingPanel.this.pPoint.x - MovingPanel.this.pressed.getX() + e.getX();
					// Keeps the grab point under the cursor: current location minus press offset
					// plus drag offset. Panel at (100,50), pressed at (10,5), dragged to (30,5)
					// gives (120,50).
					int y = MovingPanel.this.pPoint.y - MovingPanel.this.pressed.getY() + e.getY();

					// request new location (implemented in subclasses)
					requestNewLocation(x, y);
				}
			}
		});
		setBorder(new LineBorder(Color.black));
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{54, 0};
		gridBagLayout.rowHeights = new int[]{11, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		    txtPane = new JTextPane();
		    txtPane.setEnabled(false);
		    txtPane.setText("<empty>");
		    txtPane.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		    txtPane.setEditable(false);
		    // A fully transparent background lets the panel's cyan show behind the label text.
		    txtPane.setBackground(new Color(0, 0, 0, 0));
		    GridBagConstraints gbc_txtPane = new GridBagConstraints();
		    gbc_txtPane.anchor = GridBagConstraints.NORTHWEST;
		    gbc_txtPane.gridx = 0;
		    gbc_txtPane.gridy = 0;
		    add(txtPane, gbc_txtPane);
		    
		setVisible(true);
	}
	
	/**
	 * Request new location of the moving panel.
	 * The implementation is provided by the subclass 
	 * @param x
	 * @param y
	 */
	protected abstract void requestNewLocation(int x, int y);
	

	public void setLabelText( final String txt) {
		
		System.out.println("MOVINGPANEL " + "setLabelText (" + txt + ") from THREAD: " + Thread.currentThread().getName() + " " + Thread.currentThread().toString());
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				txtPane.setText(txt);
			}
		};
		
		// Runs the update directly only when the current thread has the default event-dispatch
		// thread name; any other caller has it queued on the Swing thread.
		if (!"AWT-EventQueue-0".equals(Thread.currentThread().getName())) {
			SwingUtilities.invokeLater(r);
		}  else {
			r.run();
		}
	}
}
