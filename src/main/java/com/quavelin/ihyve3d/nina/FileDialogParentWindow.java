package com.quavelin.ihyve3d.nina;

import javax.swing.JFrame;

/**
 * A plain Swing frame that serves as parent for file dialogs.
 */
public class FileDialogParentWindow extends JFrame {

	/**
	 * Fixed so serialized instances stay compatible across rebuilds.
	 */
	private static final long serialVersionUID = 8183034299854230267L;

}
