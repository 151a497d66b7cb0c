/*
 * Runs the demo network for 4000 ticks and switches to the results view through the Show results
 * menu item. The presenter is then checked against the runner's own statistics: the station, trip
 * and line tables, the time map's ride and travel times, and the Monte Carlo table of trip bins.
 * Each test gets a fresh setup from runAndShowResults, so the statistics object is the one the map
 * panel draws.
 */
package presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Before;
import org.junit.Test;

import general.Gui;
import general.Simulator;
import runner.Group;
import runner.RunnerComponent;

public class PresenterTest {
	private RunnerComponent runner;
	private SimulationStatistics statistics;
	private MapPanel map;

	/**
	 * Searches every menu of the bar in order and returns the first item whose text matches
	 * exactly. Null entries, which JMenu.getItem returns for components that are not menu items,
	 * are skipped, and a missing item fails the test.
	 */
	private static JMenuItem item(JMenuBar bar, String text) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) return menu.getItem(j);
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	@Before
	public void runAndShowResults() throws Exception {
		runner = Gui.openDemoRunner();
		Gui.run(() -> {
			// The ticks and the click run in one Swing job, so the results view is built from the
			// state after exactly 4000 ticks.
			for (int i = 0; i < 4000; i++) runner.tick();
			item(Simulator.frame.getJMenuBar(), "Show results").doClick();
		});
		statistics = runner.statistics;
		map = Simulator.instance.presenterPanel.mapPanel;
		assertSame(Simulator.instance.presenterPanel, Simulator.frame.getContentPane().getComponent(0));
		assertSame(statistics, map.network);
	}

	/**
	 * Turns each cell to text, trims it and parses it, so both numbers and padded strings add up;
	 * a cell that is not an integer fails with NumberFormatException.
	 */
	private static int columnSum(javax.swing.table.TableModel table, int column) {
		int sum = 0;
		for (int row = 0; row < table.getRowCount(); row++) {
			sum += Integer.parseInt(String.valueOf(table.getValueAt(row, column)).trim());
		}
		return sum;
	}

	@Test
	public void statisticsTablesShowTheDeliveredTrips() {
		StationTableModel stations = StationStatisticsDialog.buildStationTable(statistics);
		assertEquals(2, stations.getRowCount());
		int arrived = columnSum(stations, 2);
		assertTrue(arrived > 0);
		assertTrue(columnSum(stations, 3) > 0);
		// The summary's row 1, column 1 holds the arrivals total as text, which must equal the sum
		// of the station table's column 2.
		assertEquals("" + arrived, StationStatisticsDialog.getSummary().getValueAt(1, 1));

		TripTableModel trips = TripStatisticsDialog.buildTripStatistics(statistics);
		assertTrue(statistics.loadedCount > 0);
		assertEquals(statistics.loadedCount + statistics.emptyCount, columnSum(trips, 2));
		assertEquals("" + statistics.loadedCount, TripStatisticsDialog.getLastStatistics().getValueAt(0, 1));

		assertTrue(columnSum(LineStatisticsDialog.buildLineStatistics(statistics), 3) > 0);
	}

	@Test
	public void timeMapGivesTheShortestPathTimes() throws Exception {
		Group first = (Group) runner.stations.get(0);
		Group second = (Group) runner.stations.get(1);
		// distances[x] holds the time from node x to the node that owns the array, so this is the
		// ride from the first station's exit to the second's entry, taken as a magnitude.
		int ride = Math.abs(second.entryNode.distances[first.exitNode.index]);
		assertTrue(ride > 0);
		assertEquals(ride, map.nodes[1].rideTime);
		assertEquals(ride + MapPanel.transferPenalty + ((GroupStats) statistics.stations.get(1)).average + map.avgTravel,
				map.nodes[1].travelTime);

		int back = Math.abs(first.entryNode.distances[second.exitNode.index]);
		// The press lands on the second station's screen point, found as (world minus offset)
		// times zoom. After it, node 0 must show the ride back from the second station.
		Gui.run(() -> map.mousePressed(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, 0,
				(int) ((second.position.x - map.offsetX) * map.zoom), (int) ((second.position.y - map.offsetY) * map.zoom),
				1, false, MouseEvent.BUTTON1)));
		assertEquals(back, map.nodes[0].rideTime);
	}

	@Test
	public void monteCarloCountsEveryPairWithTheShortestRideTimes() throws Exception {
		Group first = (Group) runner.stations.get(0);
		Group second = (Group) runner.stations.get(1);
		int there = Math.abs(second.entryNode.distances[first.exitNode.index]);
		int back = Math.abs(first.entryNode.distances[second.exitNode.index]);
		// Started without waiting because the menu action opens a modal dialog, whose table
		// awaitDialog then finds from the test thread.
		Gui.start(() -> item(Simulator.frame.getJMenuBar(), "Monte Carlo 300X300").doClick());
		JTable table = Gui.awaitDialog(JTable.class);
		Gui.run(() -> SwingUtilities.getWindowAncestor(table).dispose());
		Gui.settle();
		TableModel bins = table.getModel();

		// The stations are 400 apart and every sample lies within 400 of one, so no trip reaches 2 km.
		assertEquals(2, bins.getRowCount());
		assertEquals(1, bins.getValueAt(1, 0));
		assertEquals(2, bins.getValueAt(1, 1));
		// 300 sample points give 300 × 299 = 89700 ordered pairs, and every pair must be counted
		// in column 2.
		assertEquals(300 * 299, columnSum(bins, 2));

		// Beyond 1 km the ends lie near different stations and every trip rides, as many one way as back.
		assertEquals((int) ((there + back) / 2 * Simulator.timeStep), bins.getValueAt(1, 5));
		double delay = (MapPanel.transferPenalty + map.avgTravel + (((GroupStats) statistics.stations.get(0)).average
				+ ((GroupStats) statistics.stations.get(1)).average) / 2.0) * Simulator.timeStep;
		assertEquals(delay, (Integer) bins.getValueAt(1, 4), 3);
	}
}
