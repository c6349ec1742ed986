/*
 * Shows an undecorated, always-on-top splash frame with a coloured background and right-aligned
 * version text. A click on the frame hides it, and a click on a tiny patch runs a developer-mode
 * callback the caller supplies. The constructor stores the callback, then builds the content
 * through ShowPNG, and only after that writes the version text into the label ShowPNG creates.
 */
package com.quavelin.ihyve3d.nina;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SplashWindow extends JFrame 
{
	private static final long serialVersionUID = -621317560352907906L;


	private JLabel lblVersioninfo;
	private JLabel label;
	private Color bgcolor = new Color(230,144,31);
	private Runnable developerModeSwitch;
	/**
	 * Create the frame. developerModeSwitch runs on a click into the hidden developer area.
	 */
	public SplashWindow(String versionInfo, Runnable developerModeSwitch) 
	{
		setAlwaysOnTop(true);
		this.developerModeSwitch = developerModeSwitch;
		getContentPane().setBackground(bgcolor);
		setBackground(bgcolor);
		setUndecorated(true);
		// Must run before the next line, since lblVersioninfo is only assigned inside ShowPNG.
		ShowPNG();
		lblVersioninfo.setText(versionInfo);
	}

	private void ShowPNG() 
	{

		try 
		{
			JPanel panel = new JPanel();
			panel.setBackground(bgcolor);
			panel.setLocation(0, 0);
			panel.setSize(400, 200);
			panel.setBackground(bgcolor);
			// Both the content pane and the panel use absolute layout, so every child sits where
			// its setBounds values put it within the 400 by 200 panel.
			getContentPane().setLayout(null);
			panel.setLayout(null);

			lblVersioninfo = new JLabel("VersionInfo");
			lblVersioninfo.setFont(new Font("Helvetica Neue", Font.BOLD, 10));
			lblVersioninfo.setHorizontalAlignment(SwingConstants.RIGHT);
			lblVersioninfo.setBounds(0, 0, 400, 16);
			panel.add(lblVersioninfo);



			label = new JLabel("");
			label.setBounds(0, 0, 400, 200);
			label.setBackground(bgcolor);
			panel.add(label);

			getContentPane().add(panel);


			// small hidden area that enables developer mode when clicked
			JPanel panel_1 = new JPanel();
			panel_1.addMouseListener(new MouseAdapter() 
			{
				@Override
				public void mouseClicked(MouseEvent event) 
				{
					developerModeSwitch.run();
				}


			});


			// A 10 by 5 pixel click target at x 60, y 140 inside the panel.
			panel_1.setBounds(60, 140, 10, 5);
			panel.add(panel_1);

			addMouseListener(new MouseListener() 
			{
				@Override
				public void mouseClicked(MouseEvent event) {
					// When mouse clicked, close the splash window
					setVisible(false);
				}

				@Override
				public void mouseEntered(MouseEvent e) {                               
				}

				@Override
				public void mouseExited(MouseEvent e) {                                
				}

				@Override
				public void mousePressed(MouseEvent e) {                               
				}

				@Override
				public void mouseReleased(MouseEvent e) {                          
				}
			});



		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
