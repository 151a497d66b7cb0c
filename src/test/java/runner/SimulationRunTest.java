/*
 * Drives the demo network through the Swing thread and checks three things. A fixed run of ticks
 * must produce trips, departures and arrivals at every station, route passes, and a varying
 * vehicle count at the first capacitor. Pressing S must start and stop the clock thread at the
 * chosen speed, disabling the menus while it runs. A group generated through the dialog must stay
 * pointed at until its vehicle reaches the destination. Each test first opens a demo runner
 * through Gui, and all of them read RunnerComponent's static cycle counter.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.BooleanSupplier;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

import general.Gui;
import general.Simulator;
import presenter.CapacitorRecord;
import presenter.GroupStats;
import presenter.RouteEntry;
import presenter.SimulationStatistics;

public class SimulationRunTest {

	@Test
	public void demoNetworkDeliversTripsBetweenItsStations() throws Exception {
		RunnerComponent runner = Gui.openDemoRunner();
		Gui.run(() -> {
			// Ticks are run inside Gui.run so the model advances on the Swing thread; the next
			// check expects the counter to equal exactly this count on a freshly opened runner.
			for (int i = 0; i < 4000; i++) runner.tick();
		});
		assertEquals(4000, RunnerComponent.currentCycle);

		SimulationStatistics statistics = runner.statistics;
		assertTrue(statistics.loadedCount > 0);
		assertTrue(statistics.loadedDistance > 0);
		assertTrue(statistics.emptyCount > 0);
		for (Object stats : statistics.stations) {
			assertTrue(((GroupStats) stats).leftGroups > 0);
			assertTrue(((GroupStats) stats).arrivedGroups > 0);
		}
		int passes = 0;
		for (Object entry : statistics.pairStats) passes += ((RouteEntry) entry).tripCount;
		assertTrue(passes > 0);
		CapacitorRecord capacitor = (CapacitorRecord) statistics.capacitorStats.get(0);
		// A capacitor whose vehicle count never changed would have min equal to max.
		assertTrue(capacitor.minVehicles < capacitor.maxVehicles);
	}

	/** Polls the condition for up to 15 seconds. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is tested before any sleep, so one that already holds returns at once;
		// otherwise polls are 10 ms apart until 15e9 ns have passed.
		for (long end = System.nanoTime() + 15000000000L; !condition.getAsBoolean(); Thread.sleep(10))
			if (System.nanoTime() > end) return false;
		return true;
	}

	/** Presses S on the runner canvas: its key listeners get the event on the Swing thread. */
	private static void pressS(RunnerComponent runner) throws Exception {
		KeyEvent s = new KeyEvent(runner, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_S, 's');
		Gui.run(() -> {
			// Each registered listener's keyPressed is called directly rather than posting the
			// event to the queue.
			for (KeyListener listener : runner.getKeyListeners()) listener.keyPressed(s);
		});
	}

	@Test
	public void sRunsTheClockAtTheChosenSpeedAndSAgainStopsIt() throws Exception {
		RunnerComponent runner = Gui.openDemoRunner();
		JMenuBar menus = Simulator.instance.runnerPanel.menuBar;
		Gui.run(Simulator.instance.runnerPanel.speed100Item::doClick);
		try {
			pressS(runner);
			assertTrue(waitFor(() -> runner.clock.running));
			for (int i = 0; i < menus.getMenuCount(); i++) assertFalse(menus.getMenu(i).isEnabled());
			int first = RunnerComponent.currentCycle;
			long start = System.nanoTime();
			assertTrue(waitFor(() -> RunnerComponent.currentCycle >= first + 500));
			// Simulated seconds over wall seconds: for example, 500 cycles with a 1 s step in 5 s
			// of wall time give 100.
			double speed = (RunnerComponent.currentCycle - first) * Simulator.timeStep / ((System.nanoTime() - start) * 1e-9);
			assertTrue("simulated seconds per second: " + speed, speed > 50 && speed < 200);

			pressS(runner);
			// Checked with no wait, so the key handler must clear the flag itself.
			assertFalse(runner.clock.running);
			for (int i = 0; i < menus.getMenuCount(); i++) assertTrue(menus.getMenu(i).isEnabled());
			runner.clock.join(5000);
			assertFalse(runner.clock.isAlive());
		} finally {
			// Clearing the flag and joining keeps a failed assertion from leaving the clock thread
			// running into later tests.
			runner.clock.running = false;
			runner.clock.join(5000);
		}
	}

	@Test
	public void followedGroupIsPointedAtUntilItArrives() throws Exception {
		RunnerComponent runner = Gui.openDemoRunner();
		Gui.start(Simulator.instance.runnerPanel.generateGroupItem::doClick);
		GenerateGroupDialog dialog = (GenerateGroupDialog) SwingUtilities.getWindowAncestor(Gui.awaitDialog(JTextField.class));
		try {
			Gui.run(() -> {
				// With origin equal to destination the dialog must stay open and no pointer is
				// shown.
				dialog.originField.setText("2");
				dialog.destinationField.setText("2");
				dialog.okButton.doClick();
			});
			assertTrue(dialog.isShowing());
			assertFalse(runner.showPointer);
			Gui.run(() -> {
				dialog.destinationField.setText("1");
				dialog.okButton.doClick();
			});
			assertFalse(dialog.isShowing());
		} finally {
			Gui.run(dialog::dispose);
		}
		assertTrue(runner.showPointer);
		Gui.run(() -> {
			// Ticks until some vehicle carries the followed group, bounded at 1000 cycles; the
			// fields were entered one-based, so the trip reads origin 1 and destination 0.
			for (int i = 0; i < 1000 && runner.cursor == null; i++) runner.tick();
		});
		Vehicle carrier = runner.cursor;
		assertNotNull(carrier);
		assertTrue(carrier.trip.followed);
		assertEquals(1, carrier.trip.origin);
		assertEquals(0, carrier.trip.destination);
		assertTrue(runner.showPointer);
		Gui.run(() -> {
			// Arrival clears showPointer, leaves the vehicle at station 0 and empties its trip.
			for (int i = 0; i < 1000 && runner.showPointer; i++) runner.tick();
		});
		assertFalse(runner.showPointer);
		assertSame(runner.stations.get(0), carrier.getElement());
		assertNull(carrier.trip);
	}
}
