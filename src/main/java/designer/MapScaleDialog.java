/*
 * Modal dialog that asks how many real-world meters one map pixel stands for. It is modal and
 * shown in the constructor, so construction blocks until the dialog is hidden, and the caller then
 * reads scale.
 */
package designer;

import general.Simulator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class MapScaleDialog extends JDialog implements ActionListener
{
	JTextField input;
	GridLayout grid;
	JLabel topLabel;
	JLabel bottomLabel;
	double scale;

	public MapScaleDialog(double newScale) {
		super(Simulator.instance, "Set Map Scaling", true);
		Border emptyBorder = BorderFactory.createEmptyBorder(10, 5, 10, 5);
		grid = new GridLayout(3, 1);
		getContentPane().setLayout(grid);
		topLabel = new JLabel("1 pixel in the map corresponds to");
		topLabel.setBorder(emptyBorder);
		bottomLabel = new JLabel("meters in real world");
		bottomLabel.setBorder(emptyBorder);
		input = new JTextField();
		input.addActionListener(this);
		input.setBorder(emptyBorder);
		getContentPane().add(topLabel);
		getContentPane().add(input);
		getContentPane().add(bottomLabel);

		this.scale = newScale;
		input.setText(Double.toString(scale));

		pack();
		setResizable(false);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event) {
		double temp;

		try {
			// Enter in the field triggers this. Text that is not a number restores the current
			// scale and keeps the dialog open; a zero or negative number such as "-2" closes it
			// and leaves scale unchanged.
			temp = Double.valueOf(input.getText());
		}
		catch (NumberFormatException e) {
			input.setText(Double.toString(scale));
			return;
		}

		if (temp > 0) {
			scale = temp;
		}

		setVisible(false);
	}
}
