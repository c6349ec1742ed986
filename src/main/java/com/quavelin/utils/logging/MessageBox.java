/*
 * Shows a modal Swing message dialog that has no parent component.
 */
package com.quavelin.utils.logging;

import javax.swing.JOptionPane;

@Deprecated
public class MessageBox {

	@Deprecated
	public static void show(String message){
		JOptionPane.showMessageDialog(null, message);
	}

}
