package runner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

import general.Gui;
import general.Simulator;

/**
 * Trips generated on a network of three stations: A at (0,-1500), B at (0,1500), C at (-1500,0), so
 * that A–B is 3000 m and A–C 2121 m.
 */
public class TripGenerationTest {
	RunnerComponent runner;

	void openThreeStations() throws Exception {
		runner = Gui.openRunner(TripGenerationTest.class.getResourceAsStream("three-stations.her"));
		assertEquals(3, runner.stations.size());
	}

	/** Generates trips as the Scheduler does, then counts the trips waiting at the origin by destination. */
	int[] tripsFrom(int origin, Runnable generate) throws Exception {
		int[] counts = new int[3];
		Gui.run(() -> {
			for (int i = 0; i < 400; i++) generate.run();
			TripQueue queue = ((Group) runner.stations.get(origin)).tripQueue;
			for (Trip trip; (trip = queue.next(Integer.MAX_VALUE)) != null; ) counts[trip.destination]++;
		});
		return counts;
	}

	@Test
	public void actualGenerationsFollowTheLoadedMatrix() throws Exception {
		RunnerComponent.actualGenerations = true; // as the /ddp argument sets it
		openThreeStations();
		RunnerPanel menus = Simulator.instance.runnerPanel;
		assertTrue(menus.loadDemandItem.isEnabled());

		Gui.start(menus.loadDemandItem::doClick);
		Gui.chooseFile(DemandProgramTest.write("// from A: 1200 groups/hour to B, 2400 to C\nsetod 0 1 0 1200 2400\n"));
		DemandProgramTest.fireDue();
		assertEquals(3600, ((Group) runner.stations.get(0)).altGeneration, 0);
		int[] trips = tripsFrom(0, runner.demandPlanner::generateStationTrips);
		assertEquals(0, trips[0]);
		assertTrue(trips[1] > 0);
		assertEquals(2.0, (double) trips[2] / trips[1], 0.3);

		Gui.start(menus.loadDemandItem::doClick);
		Gui.chooseFile(DemandProgramTest.write("setod 0 1 0 10\nrates\n"));
		String message = Gui.answerMessage();
		assertTrue(message.contains("rates") && message.contains("only comments(//) and setod commands are available"));
		Gui.settle();
		for (Window window : Window.getWindows()) assertFalse(window instanceof JDialog && window.isShowing());
	}

	@Test
	public void drawsPassOverStationsWithoutFlowOrAttraction() throws Exception {
		openThreeStations();
		RunnerPanel menus = Simulator.instance.runnerPanel;
		Gui.start(menus.reloadDemandItem::doClick);
		Gui.chooseFile(DemandProgramTest.write("rates\nsetstationgeneration 0 0 3600 0\nsetstationattraction 0 0 100 100\n"));
		DemandProgramTest.fireDue();
		int[] trips = tripsFrom(1, runner.demandPlanner::generateAreaTrips);
		assertEquals(0, trips[0]); // A attracts nothing
		assertTrue(trips[2] > 0);

		Gui.start(menus.reloadDemandItem::doClick);
		Gui.chooseFile(DemandProgramTest.write("odmatrix\nsetod 0 1 0 1200 2400\n"));
		DemandProgramTest.fireDue();
		trips = tripsFrom(0, runner.demandPlanner::generateAreaTrips);
		assertEquals(0, trips[0]); // a draw of 0 is not a trip from A to A
		assertEquals(2.0, (double) trips[2] / trips[1], 0.3);

		Gui.start(menus.reloadDemandItem::doClick);
		Gui.chooseFile(DemandProgramTest.write("areas\nclear 0\ngenerate 0 1000000 0 0 600\n"));
		DemandProgramTest.fireDue();
		assertArrayEquals(new int[3], tripsFrom(0, runner.demandPlanner::generateAreaTrips)); // no station attracts
	}

	@Test
	public void editedTripClassesDecideTheDestinations() throws Exception {
		openThreeStations();
		// the default classes: B and C both lie in class 1000 - 5000 m, accepted always
		int[] before = tripsFrom(0, runner.demandPlanner::generateAreaTrips);
		assertEquals(1.0, (double) before[2] / before[1], 0.25);

		Gui.run(Simulator.instance.runnerPanel.tripClassItem::doClick);
		DemandPlanner.TripClassDialog classes =
				(DemandPlanner.TripClassDialog) SwingUtilities.getWindowAncestor(Gui.awaitDialog(JTextField.class));
		Gui.run(() -> {
			((JTextField) classes.sizeFields.get(0)).setText("2500"); // C at 2121 m: class 1, accepted always
			((JTextField) classes.acceptFields.get(0)).setText("100");
			((JTextField) classes.acceptFields.get(1)).setText("1"); // B at 3000 m: class 2, accepted 1 in 100
			classes.addButton.doClick();
			classes.removeButton.doClick();
			classes.removeButton.doClick();
			classes.okButton.doClick();
		});
		ArrayList kept = runner.demandPlanner.tripClasses;
		assertEquals(3, kept.size());
		assertEquals(2500, ((DemandPlanner.TripClass) kept.get(0)).end);
		assertEquals(100, ((DemandPlanner.TripClass) kept.get(0)).accept);
		assertEquals(1, ((DemandPlanner.TripClass) kept.get(1)).accept);
		assertEquals(106500, ((DemandPlanner.TripClass) kept.get(2)).end); // the last class is 100000 m long
		int[] after = tripsFrom(0, runner.demandPlanner::generateAreaTrips);
		assertTrue(after[2] > 20 * after[1]);
	}
}
