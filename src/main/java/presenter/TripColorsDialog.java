/*
 * Lets the user set three minute ranges for green, yellow and red trip times, and shows where each
 * band starts and ends. The ranges are static, so values set here carry over into the next dialog.
 * Every action, whether Enter in a field or the OK button, runs applyRanges, which validates the
 * fields and refreshes the labels; only OK also hides the dialog.
 */
package presenter;

import general.Simulator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * TripColorsDialog class enables the user to view/edit trip time colors.
 * 
 */
class TripColorsDialog extends JDialog implements ActionListener {

	/**
	 * Each range is a width in minutes, kept between 1 and 30 by applyRanges.
	 */
	static int greenRange = 10;
	static int yellowRange = 10;
	static int redRange = 10;
	GridLayout layout;
	JLabel colorHeader = new JLabel("Color");
	JLabel rangeHeader = new JLabel("Range (mins)");
	JLabel fromToHeader = new JLabel("From - To");
	JLabel greenLabel = new JLabel("Green");
	JLabel yellowLabel = new JLabel("Yellow");
	JLabel redLabel = new JLabel("Red");
	JButton okButton;
	JTextField greenField, yellowField, redField;
	JLabel greenRangeLabel = new JLabel("");
	JLabel yellowRangeLabel = new JLabel("");
	JLabel redRangeLabel = new JLabel("");
	JLabel blankLabel = new JLabel("");

	/**
	 * Constructor for creating a new TripColorsDialog. This dialog is used for
	 * showing/changing trip time colors.
	 */
	TripColorsDialog() {

		// No modal flag is passed, so the dialog is modeless and the constructor returns right
		// away.
		super(Simulator.instance, "Edit Trip Time Colors");
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		greenField = new JTextField();
		yellowField = new JTextField();
		redField = new JTextField();
		setVisible(true);

		// The grid has five rows of three cells: the headers, one row per color, then a blank cell
		// before OK.
		layout = new GridLayout(5, 3);
		getContentPane().setLayout(layout);
		getContentPane().add(colorHeader);
		getContentPane().add(rangeHeader);
		getContentPane().add(fromToHeader);
		getContentPane().add(greenLabel);
		getContentPane().add(greenField);
		getContentPane().add(greenRangeLabel);
		getContentPane().add(yellowLabel);
		getContentPane().add(yellowField);
		getContentPane().add(yellowRangeLabel);
		getContentPane().add(redLabel);
		getContentPane().add(redField);
		getContentPane().add(redRangeLabel);
		getContentPane().add(blankLabel);
		getContentPane().add(okButton);
		greenField.setText(Integer.toString(greenRange));
		yellowField.setText(Integer.toString(yellowRange));
		redField.setText(Integer.toString(redRange));
		greenField.addActionListener(this);
		yellowField.addActionListener(this);
		redField.addActionListener(this);
		setSize(getPreferredSize());
		validate();
		// Fills the range labels for the initial values.
		applyRanges();
	} // end constructor

	/**
	 * Apply ranges to internal variables and update the range labels; invalid
	 * or out of range (1-30) values fall back to the previous ones
	 * 
	 */
	final void applyRanges() {

		int g, y, r;
		int g2, y2, r2;

		try {
			g = Integer.parseInt(greenField.getText());
			y = Integer.parseInt(yellowField.getText());
			r = Integer.parseInt(redField.getText());
		} catch (NumberFormatException e) {
			// A parse failure in any field zeroes all three, so each one reverts to its previous
			// range below, even if the other fields held valid numbers.
			g = 0;
			y = 0;
			r = 0;
		}

		if (g < 1 || g > 30)
			g = greenRange;
		if (y < 1 || y > 30)
			y = yellowRange;
		if (r < 1 || r > 30)
			r = redRange;

		greenField.setText(Integer.toString(g));
		yellowField.setText(Integer.toString(y));
		redField.setText(Integer.toString(r));
		greenRange = g;
		yellowRange = y;
		redRange = r;

		// The bands are cumulative: with 10, 10 and 10, the labels read 0 - 10, 10 - 20 and 20 -
		// 30.
		g2 = 0 + g;
		greenRangeLabel.setText("" + 0 + " - " + g2);
		y2 = g2 + y;
		yellowRangeLabel.setText("" + g2 + " - " + y2);
		r2 = y2 + r;
		redRangeLabel.setText("" + y2 + " - " + r2);
	} // end applyRanges

	/**
	 * Overriding from interface
	 */
	public void actionPerformed(ActionEvent e) {
		applyRanges();
		if (e.getSource() == okButton)
			setVisible(false);
	}

} // end class TripColorsDialog
