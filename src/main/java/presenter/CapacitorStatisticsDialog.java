/*
 * Shows a modal table with one row per capacitor record from the statistics, plus OK and help
 * buttons. The static builder turns each CapacitorRecord into a row holding its number, its
 * position, the capacity used (max minus min vehicles), and the counts of empty vehicles sent and
 * received. The constructor wraps that model in a JTable inside a scroll pane, and actionPerformed
 * either hides the dialog or shows a text explaining the columns.
 */
package presenter;

import general.Simulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Capacitor statistics results dialog class
 * 
 */
public class CapacitorStatisticsDialog extends JDialog implements
		ActionListener {

	JButton okButton;
	JButton helpButton;

	/**
	 * Constructor for creating a new CapacitorStatisticsDialog. This dialog is
	 * used for showing summarized capacitor stats report.
	 */
	public CapacitorStatisticsDialog(SimulationStatistics s) {
		// The dialog is modal and owned by the simulator window, so the setVisible(true) at the
		// end blocks the caller until OK hides it.
		super(Simulator.instance, "Capacitor Statistics", true);

		JTable capTable = new JTable(buildCapacitorStatistics(s));
		JScrollPane scrollPane = new JScrollPane(capTable);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 20, 0));
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		helpButton = new JButton("What are these values?");
		helpButton.addActionListener(this);
		buttonPanel.add(helpButton);
		buttonPanel.add(okButton);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(800, 500);
		setVisible(true);
	}

	/**
	 * build JTable of capacitor statistics.
	 * 
	 */
	public static CapacitorTableModel buildCapacitorStatistics(SimulationStatistics stats) {

		CapacitorTableModel capTable;
		capTable = new CapacitorTableModel();

		CapacitorRecord capr;

		// Rows follow list order and are numbered from 1, so record 0 becomes row 1.
		for (int i = 0; i < stats.capacitorStats.size(); i++) {

			capr = (CapacitorRecord) (stats.capacitorStats.get(i));
			int min, max;
			min = ((CapacitorRecord) (stats.capacitorStats.get(i))).minVehicles;
			max = ((CapacitorRecord) (stats.capacitorStats.get(i))).maxVehicles;
			// min above max means the reset values were never updated
			if (min > max) {
				// Zeroing both gives a capacity used of 0 rather than a negative span such as 0 -
				// 1000000.
				min = 0;
				max = 0;
			}
			// The position is truncated to ints, so a capacitor at (12.7, 3.2) shows as (12,3).
			capTable.addRow(i + 1, "(" + (int) capr.position.x + ","
					+ (int) capr.position.y + ")", max - min, capr.emptySent,
					capr.emptyReceived);
		}

		return capTable;
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == okButton) {
			setVisible(false);
		}

		if (e.getSource() == helpButton) {
			String hStr;
			// Each pair of line separators leaves a blank line between the three explanations.
			hStr = "Capacity used: Max-Min number of vehicles in capacitor during simulation"
					+ System.getProperty("line.separator");
			hStr = hStr + System.getProperty("line.separator");
			hStr = hStr
					+ "Source for: number of stations that this capacitor provided empty vehicles to";
			hStr = hStr + System.getProperty("line.separator");
			hStr = hStr + System.getProperty("line.separator");
			hStr = hStr
					+ "Sink for: number of stations that sent their surplus empty vehicles to this capacitor";
			
			JOptionPane.showMessageDialog(Simulator.instance, hStr,
					"Help", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
