/*
 * Shows a modal about box with a logo image, an HTML text label and an OK button that hides it.
 */
package general;

import designer.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

class AboutDialog extends JDialog
		implements ActionListener {

	JButton okButton;
	/**
	 * JLabel renders this text as HTML because it begins with <html>.
	 */
	JLabel textLabel = new JLabel("<html>&nbsp;<h3>Hermes Network Simulator</h3>"
			+ "&nbsp;by Jordan Doe<br>"
			+ "&nbsp;jdoe@mail.example<br>"
			+ "&nbsp;http://homepage.example/~jdoe/<br>"
			+ "&nbsp;version 2.63 </html>");
	JLabel logoLabel;
	/**
	 * Loaded on first construction and kept in this static field, so later dialogs reuse the same
	 * image.
	 */
	public static Image logo = null;

	public AboutDialog(Frame f) {
		super(f, "About Hermes Network Simulator", true);

		if (logo == null) {
			logo = ImageLoader.loadImageFromResource("images/logo.PNG");
		}

		logoLabel = new JLabel(new ImageIcon(logo));

		okButton = new JButton("OK");
		okButton.addActionListener(this);

		getContentPane().add(logoLabel, BorderLayout.NORTH);
		getContentPane().add(textLabel, BorderLayout.CENTER);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		setSize(300, 300);
		// The dialog is modal, so this call blocks the constructor until OK hides it.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			setVisible(false);
		}
	}

}
