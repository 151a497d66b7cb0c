/*
 * Shows a modal dialog listing key bindings as three HTML tables (general, designer, runner)
 * inside a single JLabel, with an OK button that hides it. The text is assembled in a
 * StringBuilder, turned into the html string and then handed to the label.
 */
package general;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

class KeysDialog extends JDialog
		implements ActionListener {

	JButton okButton;
	String html;
	StringBuilder builder;
	JLabel contentLabel;

	private void initBuilder() {

		builder = new StringBuilder();

	}

	public KeysDialog(Frame f) {
		super(f, "Keys", true);

		// Must come first: builder is null until initBuilder creates it, and every append below
		// would throw a NullPointerException.
		initBuilder();

		// The leading <html> tag makes JLabel render the string as HTML rather than plain text, so
		// the tables and headings appear formatted.
		builder.append("<html>");
		builder.append("<p>Please view readme.html for manual</p>");

		builder.append("<br><h2 align='center'>Keys</h2>");

		builder.append("<table border='1'>");
		// colspan="2" lets the section title span both the key column and the action column.
		builder.append("<tr><td align='center' colspan=\"2\">General</td></tr>");
		builder.append("<tr><td>Cursor</td><td>Scroll View</td></tr>");
		builder.append("<tr><td>Numpad '+',mousewheel</td><td>Zoom in</td></tr>");
		builder.append("<tr><td>Numpad '-',mousewheel</td><td>Zoom out</td></tr>");
		builder.append("<tr><td>Middle Click</td><td>Center View</td></tr>");
		builder.append("<tr><td>Hold right button</td><td>Drag network</td></tr>");
		builder.append("</table>");

		builder.append("<br><br>");
		builder.append("<table border='1'>");
		builder.append("<tr><td align='center' colspan=\"2\">Designer</td></tr>");
		builder.append("<tr><td>'S'</td><td>Put Station</td></tr>");
		builder.append("<tr><td>'C'</td><td>Put Capacitor</td></tr>");
		builder.append("<tr><td>'L'</td><td>Put Line</td></tr>");
		builder.append("<tr><td>'1'</td><td>Put Crossing</td></tr>");
		builder.append("<tr><td>'N'</td><td>Put Node</td></tr>");
		builder.append("<tr><td>'Del'</td><td>Delete Lines Attached to Component</td></tr>");
		builder.append("<tr><td>'Del'</td><td>Delete Component</td></tr>");
		builder.append("<tr><td>[SHIFT]+Left Click</td><td>Reorient Selected Component</td></tr>");
		builder.append("</table>");

		builder.append("<br><br>");
		builder.append("<table border='1'>");

		builder.append("<tr><td align='center' colspan=\"2\">Runner</td></tr>");
		builder.append("<tr><td>'S'</td><td>Start Simulation</td></tr>");
		builder.append("<tr><td>'S'</td><td>Stop Simulation</td></tr>");
		builder.append("<tr><td>'ESC'</td><td>Demand view => normal view</td></tr>");
		builder.append("</table>");

		html = builder.toString();

		okButton = new JButton("OK");
		okButton.addActionListener(this);

		contentLabel = new JLabel(html);
		getContentPane().add(contentLabel, BorderLayout.CENTER);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		setSize(350, 750);
		// Modal, so this blocks until OK hides the dialog.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event) {
		// Only the OK button is registered, and the source check ignores any other sender.
		if (event.getSource() == okButton) {
			setVisible(false);
		}
	}

}
