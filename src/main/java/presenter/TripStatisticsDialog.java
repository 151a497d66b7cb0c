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
 * Trip statistics results dialog class
 * 
 */
public final class TripStatisticsDialog extends JDialog implements
		ActionListener {

	JButton okButton;

	/**
	 * Set only as a side effect of buildTripStatistics.
	 */
	static StatisticsTableModel lastStatistics;

	/**
	 * Constructor for creating a new TripStatisticsDialog. This dialog shows
	 * summarized trip statistics.
	 */
	public TripStatisticsDialog(SimulationStatistics stats) {

		// Modal, so setVisible at the end blocks until the dialog is hidden.
		super(Simulator.instance, "Trip Statistics", true);
		JTable tripTable = new JTable(buildTripStatistics(stats));
		// Must follow buildTripStatistics on the line above, which sets lastStatistics.
		JTable statTable = new JTable(getLastStatistics());
		JScrollPane scrollPane = new JScrollPane(tripTable);

		setLayout(new BorderLayout(10, 10)); // spaces horizontal, vertical
		setSize(800, 500);

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		getContentPane().add(statTable, BorderLayout.NORTH);

		setVisible(true);

	}

	/**
	 * build JTable for summarized trip statistics.
	 * 
	 * total trips per length total kilometers per length
	 */
	public static TripTableModel buildTripStatistics(SimulationStatistics stats) {

		TripTableModel tripTable;
		tripTable = new TripTableModel();
		StatisticsTableModel statTable;
		statTable = new StatisticsTableModel();

		int count;
		double length;
		int fr, to; // length range from,to km
		int per; // percentage of trips for this length
		int totTrips = 0; // total trips from array
		double lengths = 0; // total kilometers from array

		// calculate totals
		for (int i = 0; i < 100; i++) {
			totTrips = totTrips + stats.countsPerKm[i];
			lengths = lengths + stats.lengthSumsPerKm[i];
		}

		if (totTrips == 0)
			totTrips = 1; // prevent division by zero

		for (int i = 0; i < 100; i++) { // add just occurring lengths

			count = stats.countsPerKm[i];
			length = stats.lengthSumsPerKm[i];
			fr = i * 1;
			to = (i + 1) * 1;
			// Integer percentage, truncated: 7 of 30 trips gives 23.
			per = 100 * count / totTrips;

			// Length is divided by 1000 and truncated. Its share is taken against the total of all
			// buckets.
			if (count > 0) // just add non-zero lengths
				tripTable.addRow(fr, to, count, per, (int) (length / 1000),
						(int) (100 * length / lengths));
		}

		statTable.addRow("Number of trips (full)", "" + stats.loadedCount, "");
		statTable.addRow("Number of trips (empty)", "" + stats.emptyCount, "");
		statTable.addRow("Total number of trips (full+empty)", ""
				+ (stats.loadedCount + stats.emptyCount), "");
	
		lastStatistics = statTable;
		return tripTable;
	}

	public static StatisticsTableModel getLastStatistics() {
		return lastStatistics;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton)
			setVisible(false);

	}

} // end class TripStatisticsDialog
