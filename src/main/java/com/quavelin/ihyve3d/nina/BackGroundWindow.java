/*
 * Builds an orange full-window frame that shows a bundled image in the centre, a "click here to
 * begin" label, an FPS label and five grey status labels, and acts as a progress visualizer that
 * other threads report task text to. Task text is held in a map keyed by task id and guarded by
 * locking on the map itself. setProgressText only writes that map; the labels change only when
 * updateProgressVisualization runs, which copies the map on the Swing event thread and spreads the
 * texts over the five labels. setProgressComplete also queues its removal on the event thread, so
 * it runs in order with updates queued after it.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.rendering.ProgressVisualizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class BackGroundWindow extends JFrame implements ProgressVisualizer {

	/**
	 * The background colour is also used as a text colour to make components vanish against the
	 * panels.
	 */
	private Color bgcolor = new Color(230,144,31);
	private Color greycolor = new Color(68,82,95);
	
	private static final long serialVersionUID = -2278550048848585310L;
	private JLabel label;
	private JLabel labelFPS;
	
	/**
	 * Fired only by a click on the begin label, and only when the frame was built for fullscreen.
	 */
	public interface BeginClickCallback {
		void beginWasClicked();
	}
	public BackGroundWindow(final BeginClickCallback beginclickcallback, boolean isFullscreen)  {
		getContentPane().setBackground(bgcolor);
	

		// An IOException while reading the image is printed and stops construction here, so none
		// of the components below are created.
		try {
			BufferedImage  myPicture;
			// try-with-resources closes the resource stream as soon as the image is decoded.
			try (InputStream is =this.getClass().getResourceAsStream("backgroundscreen.png")) {
			
				myPicture = ImageIO.read(is);
			}
			ImageIcon icon =new ImageIcon(myPicture);
			
			
			// BoxLayout stacks the content vertically; panel_2 is its only child and holds the
			// whole layout.
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
			
			panel_2 = new JPanel();
			panel_2.setBackground(bgcolor);
			getContentPane().add(panel_2);
			GridBagLayout gbl_panel_2 = new GridBagLayout();
			// Columns 0 and 5 are 100-pixel margins and rows 0 and 7 are 80-pixel margins; the
			// trailing 0 and Double.MIN_VALUE entries are the usual GridBag filler. Columns 1 and
			// 4 and rows 2 and 6 carry weight 1.0 and absorb all extra space, which keeps columns
			// 2–3 centred.
			gbl_panel_2.columnWidths = new int[] {100,0,  0, 0, 0, 100,0};
			gbl_panel_2.rowHeights = new int[] {80, 0, 0, 0, 0, 0, 0, 80, 0};
			gbl_panel_2.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
			gbl_panel_2.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0,0.0, Double.MIN_VALUE};
			panel_2.setLayout(gbl_panel_2);
			
			lblClickHereTo = new JLabel("click here to begin ...");
			lblClickHereTo.setForeground(greycolor);
			
			// In fullscreen the label is grey and clickable, and a click first paints it in the
			// background colour and then calls the callback; otherwise it is drawn in the
			// background colour and has no listener, so it cannot be seen.
			if(isFullscreen) {
				lblClickHereTo.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent event) {
						lblClickHereTo.setForeground(bgcolor);
						beginclickcallback.beginWasClicked();
					}
				});
			}
			else	lblClickHereTo.setForeground(bgcolor);
				
			
			// An empty button in the background colour with a 5-point font and no border is almost
			// invisible in row 0; a click only prints the event, and callers reach it through
			// getForeGroundButton.
			btnNewButton = new JButton("");
			btnNewButton.setFont(new Font("Lucida Grande", Font.PLAIN, 5));
			btnNewButton.setForeground(bgcolor);
			btnNewButton.setBackground(bgcolor);
			btnNewButton.setBorderPainted(false);
			
			btnNewButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println(e.toString());					
				}});
			GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
			gbc_btnNewButton.insets = new Insets(0, 0, 0, 0);
			gbc_btnNewButton.gridx = 3;
			gbc_btnNewButton.gridy = 0;
			panel_2.add(btnNewButton, gbc_btnNewButton);
			
			lblClickHereTo.setFont(new Font("Lucida Grande", Font.PLAIN, 42));
			GridBagConstraints gbc_lblClickHereTo = new GridBagConstraints();
			// Spans columns 1 to 3 of row 1 and is pinned to the left edge of that area.
			gbc_lblClickHereTo.anchor = GridBagConstraints.WEST;
			gbc_lblClickHereTo.gridwidth = 3;
			gbc_lblClickHereTo.insets = new Insets(0, 0, 5, 5);
			gbc_lblClickHereTo.gridx = 1;
			gbc_lblClickHereTo.gridy = 1;
			panel_2.add(lblClickHereTo, gbc_lblClickHereTo);
			
			label = new JLabel();
			GridBagConstraints gbc_label = new GridBagConstraints();
			gbc_label.gridwidth = 2;
			gbc_label.insets = new Insets(0, 0, 5, 5);
			gbc_label.gridx = 2;
			gbc_label.gridy = 3;
			panel_2.add(label, gbc_label);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			label.setAlignmentY(Component.CENTER_ALIGNMENT);
			// GridBagLayout sets the bounds again whenever it lays out the panel, so the label's
			// size follows the icon.
			label.setBounds(0,0,1255,306);
			label.setIcon(icon);
			
			// Three spaces give the FPS label a nonzero preferred width before any FPS text
			// arrives.
			labelFPS = new JLabel("   ");
			GridBagConstraints gbc_labelFPS = new GridBagConstraints();
			gbc_labelFPS.insets = new Insets(0, 0, 5, 5);
			gbc_labelFPS.gridx = 3;
			gbc_labelFPS.gridy = 5;
			panel_2.add(labelFPS, gbc_labelFPS);
			labelFPS.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			labelFPS.setForeground(greycolor);
			
			// A nested panel in row 6 stacks the five status labels in its rows 0 to 4.
			panel_1 = new JPanel();
			GridBagConstraints gbc_panel_1 = new GridBagConstraints();
			gbc_panel_1.insets = new Insets(0, 0, 5, 5);
			gbc_panel_1.gridx = 3;
			gbc_panel_1.gridy = 6;
			panel_2.add(panel_1, gbc_panel_1);
			panel_1.setBackground(bgcolor);
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[]{61, 0};
			gbl_panel_1.rowHeights = new int[]{16, 0, 0, 0, 0};
			gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panel_1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			panel_1.setLayout(gbl_panel_1);
			
			label1 = new JLabel("");
			label1.setForeground(greycolor);
			GridBagConstraints gbc_label1 = new GridBagConstraints();
			gbc_label1.anchor = GridBagConstraints.NORTHWEST;
			gbc_label1.insets = new Insets(0, 0, 5, 0);
			gbc_label1.gridx = 0;
			gbc_label1.gridy = 0;
			panel_1.add(label1, gbc_label1);
			
			label2 = new JLabel("");
			label2.setForeground(greycolor);
			GridBagConstraints gbc_label2 = new GridBagConstraints();
			gbc_label2.insets = new Insets(0, 0, 5, 0);
			gbc_label2.anchor = GridBagConstraints.NORTHWEST;
			gbc_label2.gridx = 0;
			gbc_label2.gridy = 1;
			panel_1.add(label2, gbc_label2);
			
			label3 = new JLabel("");
			label3.setForeground(greycolor);
			GridBagConstraints gbc_label3 = new GridBagConstraints();
			gbc_label3.insets = new Insets(0, 0, 5, 0);
			gbc_label3.gridx = 0;
			gbc_label3.gridy = 2;
			panel_1.add(label3, gbc_label3);
			
			label4 = new JLabel("");
			label4.setForeground(greycolor);
			GridBagConstraints gbc_label4 = new GridBagConstraints();
			gbc_label4.gridx = 0;
			gbc_label4.gridy = 3;
			panel_1.add(label4, gbc_label4);
			
			label5 = new JLabel("");
			label5.setForeground(greycolor);
			GridBagConstraints gbc_label5 = new GridBagConstraints();
			gbc_label5.gridx = 0;
			gbc_label5.gridy = 4;
			panel_1.add(label5, gbc_label5);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Maps task id to its holder; every read and write locks on this map. It is a HashMap, so
	 * labels show texts in map iteration order, not report order.
	 */
	private Map<String,ProgressInfo> info=new HashMap<String,ProgressInfo>();
	private JLabel label1;
	private JLabel label2;
	private JPanel panel_1;
	private JLabel label3;
	private JLabel label4;
	private JLabel label5;
	private JPanel panel_2;
	private JLabel lblClickHereTo;
	private JButton btnNewButton;

	
	/**
	 * A mutable holder lets a task's text be replaced without putting a new map entry.
	 */
	private class ProgressInfo {
		public String info;
	}
	
	/**
	 * Gets or creates the holder inside one lock, so repeated calls with the same id return the
	 * same holder.
	 */
	private ProgressInfo getInfo(String id) {
		synchronized(info) {
			ProgressInfo i = info.get(id);
			if(i == null) {
				i = new ProgressInfo();
				info.put(id, i);
			}
			return i;
		}
	}
	
	private void setProgressInfo(String id, String txt) {
		ProgressInfo pi = getInfo(id);
		synchronized(info) {
			pi.info = txt;
		}
	}
	/**
	 * The text change is posted to the Swing event thread, so this may be called from any thread.
	 */
	public void setFPSText(final String txt) {		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				labelFPS.setText(txt);
			}
			
		
		});
		
	}
	@Override
	public void setProgressText(final String id, final String txt) {	
		setProgressInfo(id,txt);
	}

	@Override
	public void setProgressComplete(final String id){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				synchronized(info) {
					info.remove(id);
				}	
			}});
	}

	public void updateProgressVisualization() {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				// Texts are copied while the lock is held and the lock is released before any
				// label is touched.
				List<String> list = new ArrayList<String>();
				synchronized(info) {					
					for(ProgressInfo i: info.values()) list.add(i.info);
				}					
				JLabel[] labels = new JLabel[]{label1,label2,label3,label4,label5};
				// with more tasks than labels, the last label shows the number of remaining tasks
				for(int i = 0; i < labels.length - (list.size() > labels.length? 1:0); i++) {
					JLabel lbl = labels[i];
					if(i < list.size()) lbl.setText(list.get(i));
					else lbl.setText("");
				}
				if(list.size() > labels.length) {
					JLabel lblLast = labels[labels.length - 1];
					// With 7 tasks the loop fills labels 0 to 3 and the last label gets 7 - 4 = 3
					// followed by "more tasks ..."; with 3 tasks labels 0 to 2 show text and
					// labels 3 and 4 are cleared.
					lblLast.setText(""+(list.size() - (labels.length - 1)) + "more tasks ...");
				}
			}
		});
	}

	public JButton getForeGroundButton() {
		return btnNewButton;
	}
	
}
