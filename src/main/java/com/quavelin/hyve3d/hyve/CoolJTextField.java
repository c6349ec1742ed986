package com.quavelin.hyve3d.hyve;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A JTextField that reports its text as the bound property "text": every edit fires a
 * PropertyChangeEvent with the previous and the new text (Strings). setText fires once for the
 * whole replacement, not once for the removal and once for the insertion.
 */
public class CoolJTextField extends JTextField {

	private static final long serialVersionUID = -3650214473190985284L;

	/**
	 * The text last reported, the old value of the next event.
	 */
	private String reportedText = "";

	/**
	 * True while setText replaces the content, so the document events in between are not
	 * reported.
	 */
	private boolean replacing = false;

	public CoolJTextField() {
		super();
		reportedText = getText();
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!replacing) {
					reportText();
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!replacing) {
					reportText();
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				// attribute changes leave the text as it is
			}
		});
	}

	@Override
	public void setText(String t) {
		replacing = true;
		try {
			super.setText(t);
		} finally {
			replacing = false;
		}
		reportText();
	}

	/**
	 * Fires "text" with the last reported and the current text. Listeners get no event when
	 * both are equal.
	 */
	private void reportText() {
		String oldText = reportedText;
		String newText = getText();
		reportedText = newText;
		firePropertyChange("text", oldText, newText);
	}
}
