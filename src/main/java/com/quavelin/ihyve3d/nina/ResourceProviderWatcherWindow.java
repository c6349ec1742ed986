/*
 * Debug window that lists the URLs of resources announced by a resource provider and shows the
 * selected one decoded as an image. The provider calls onResourceAdded and onResourcesRemoved,
 * which turn resource ids into URLs and change the list model through invokeLater on the Swing
 * event thread. Choosing a list entry fetches that URL's bytes from the same provider and decodes
 * them with ImageIO. The result goes to the inner ImagePanel, and the URL is shown in the text
 * field under the list.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.network.ResourceProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ResourceProviderWatcherWindow extends JFrame implements ResourceProvider.ResourceProviderListener{
	
	private ResourceProvider resourceProvider;
	private DefaultListModel listModel;
	private ImagePanel imgpanel;

	private static final long serialVersionUID = 6763116822187089381L;
	private JPanel panel;
	private JList list;
	
	
	
	public ResourceProviderWatcherWindow(ResourceProvider resourceProvider){

		this.setSize(1100, 1000);
		this.resourceProvider = resourceProvider;
		// Only resources announced after this registration reach the list; nothing in this class
		// loads resources the provider already holds.
		this.resourceProvider.addListener(this);
		this.setTitle("Rendered Resources Debug Window");
		
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A weight of 0.15 gives 15% of any extra height to the top pane (list and text field) and
		// 85% to the image pane.
		splitPane.setResizeWeight(0.15);
		this.getContentPane().add(splitPane, BorderLayout.CENTER);
		

		listModel = new DefaultListModel();
		

		panel_1 = new JPanel();
		splitPane.setLeftComponent(panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0};
		gbl_panel_1.rowHeights = new int[]{0, 0};
		// The single column takes all extra width; the list row's Double.MIN_VALUE weight is tiny
		// but nonzero against the text field row's 0.0, so all spare height goes to the list.
		gbl_panel_1.columnWeights = new double[]{1.0};
		gbl_panel_1.rowWeights = new double[]{Double.MIN_VALUE, 0.0};
		panel_1.setLayout(gbl_panel_1);

		
		
		panel = new JPanel();
		splitPane.setRightComponent(panel);
		
		// The panel starts with no image, so paintComponent only clears its area until setImg is
		// called.
		imgpanel = new ImagePanel(null);
		panel.add(imgpanel);
		
		list = new JList(listModel);
		GridBagConstraints gbc_list = new GridBagConstraints();
		gbc_list.fill = GridBagConstraints.BOTH;
		// The 5-pixel bottom inset keeps a gap between the list and the text field below it.
		gbc_list.insets = new Insets(0, 0, 5, 0);
		gbc_list.gridx = 0;
		gbc_list.gridy = 0;
		panel_1.add(list, gbc_list);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		
		textField = new JTextField();
		
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 0;
		gbc_textField.gridy = 1;
		panel_1.add(textField, gbc_textField);
		textField.setColumns(10);

		
		list.addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent e) {		
				p("valueChanged");
				
				// Selection fires several events while the user is still choosing; acting only
				// when getValueIsAdjusting is false loads the image once, for the final choice.
				if(e.getValueIsAdjusting() == false){
					p("valueChanged && e.getValueIsAdjusting() == false");
					
					// Index -1 means nothing is selected; the image and text field then keep what
					// they last showed.
					if(list.getSelectedIndex() == -1){
						p("list.getSelectedIndex() == -1");
					}else{
						// The cast holds because the model is only filled with the URL strings
						// built in onResourceAdded.
						String url = (String) list.getSelectedValue();
						p("url" + url);
						showImage(url);
						
					}
					
					
				}
				
			}
		});
		
	}

	@Override
	public void onResourcesRemoved(ResourceProvider rp, final String[] resourceids) {
		// update the list model on the event dispatch thread
		Runnable something = new Runnable() {
			
			@Override
			public void run() {
				for(String s : resourceids){
					// Ids are mapped to URLs the same way onResourceAdded does, so removeElement
					// matches the string added there; a URL that is not in the model is left alone
					// and nothing fails.
					String url = resourceProvider.getUrlForResource(s);
					listModel.removeElement(url);
				}
				
			}
		};
		SwingUtilities.invokeLater(something);
	}

	@Override
	public void onResourceAdded(ResourceProvider resourceProvider, String name) {
		// Events from any provider other than the one given to the constructor are ignored.
		if(resourceProvider == this.resourceProvider ){
			// The URL is resolved on the calling thread; only the list change is deferred to the
			// event thread.
			final String url = resourceProvider.getUrlForResource(name);
			// update the list model on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listModel.addElement(url);
				}
			});
			
			
			
		}
	}
	
	private void showImage(String surl){
		Image image = null;

		try {
			// Bytes are looked up again by URL on each selection; this window keeps no copy of
			// them.
			byte[] data = resourceProvider.getResourceForURL(surl);

			image = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {

			e.printStackTrace();
		}

		// The image is null both when an IOException was caught and when ImageIO has no reader for
		// the bytes; the panel then shows an empty area.
		imgpanel.setImg(image);
		
		textField.setText(surl);
		
	}
	private void p(String s){
	}

	/**
	 * Paints one image at its natural size from the top-left corner, without scaling.
	 */
	class ImagePanel extends JPanel{

		private static final long serialVersionUID = -1523327996535329433L;
		private Image img;
		
		ImagePanel(Image img){
			super();
			this.img = img;
		}
		
		public void setImg(Image img){
			this.img = img;
			repaint();
		}
		
	    @Override
	    public Dimension getPreferredSize()
	    {
	        // The enclosing JPanel keeps its default FlowLayout, which honours this fixed 1024x768
	        // size; parts of a larger image beyond it are not drawn.
	        return new Dimension(1024, 768);
	    }
	    
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Clearing the whole area erases the previous image when the new one is smaller or
			// null.
			g.clearRect(0, 0, this.getWidth(), this.getHeight());
			if(img == null){
				return;
			}else{
				g.drawImage(img, 0, 0, this);
			}
		}
		
	}
	private JPanel panel_1;
	private JTextField textField;
}
