/*
 * Shows a modal table of per-line trip counts built from the statistics' sorted route entries,
 * with an OK button that hides it.
 */
package presenter;

import general.Simulator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Line/Route statistics results dialog class
 * 
 */
public class LineStatisticsDialog extends JDialog implements ActionListener {

	JButton okButton;

	/**
	 * Constructor for creating a new LineStatisticsDialog. This dialog is used
	 * for showing summarized line stats report.
	 */

	public LineStatisticsDialog(SimulationStatistics stats) {
		super(Simulator.instance, "Line Statistics", true);

		JTable lineTable = new JTable(buildLineStatistics(stats));
		setSize(700, 500);
		JScrollPane scrollPane = new JScrollPane(lineTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		setVisible(true);
	}

	/**
	 * build JTable of line statistics.
	 * 
	 */
	public static RouteTableModel buildLineStatistics(SimulationStatistics stats) {

		RouteTableModel lineTable = new RouteTableModel();
		RouteEntry pr;
		int passed;

		// Rows are read from sortedPairStats in its stored order, and each line number is shown
		// plus one.
		for (int i = 0; i < stats.pairStats.size(); i++) {
			pr = (RouteEntry) stats.sortedPairStats
					.get(i);
			passed = pr.tripCount;
			// The rate column is passed times 3600, divided by simulationTime times
			// Simulator.timeStep, then cast to int; for example, 12 trips with a product of 7200
			// give 43200 / 7200 = 6.
			lineTable.addRow(pr.lineNumber + 1, "(" + (int) pr.startPoint.x
					+ "," + (int) pr.startPoint.y + ")", "("
					+ (int) pr.endPoint.x + "," + (int) pr.endPoint.y + ")",
					passed, (int) ((passed * 3600) / (SimulationStatistics.simulationTime * Simulator.timeStep)));
		}

		return lineTable;
	}

	/**
	 * Any action hides the dialog, since OK is the only source registered with this listener.
	 */
	public void actionPerformed(ActionEvent e) {
		setVisible(false);
	}
}
