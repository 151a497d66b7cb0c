/*
 * Runs the demo network with the runner's time offset following the clock and picks a vehicle
 * whose route ends well after the current cycle. The emergency simulation is then started on it
 * through the private startSimulation method. The stats must count every other running vehicle,
 * and the report dialog must agree with the counts. A second test checks two-place decimal
 * formatting.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.Test;

import general.Gui;
import general.Simulator;

/** An emergency run on the demo network ends with a report that agrees with the vehicles running. */
public class EmergencyRunTest {
	@Test
	public void emergencyRunReportsTheRunningVehicles() throws Exception {
		RunnerComponent runner = Gui.openDemoRunner();
		Vehicle[] chosen = new Vehicle[1];
		int[] running = new int[1];
		Gui.run(() -> {
			// The first 2000 ticks only warm up. After that, a vehicle qualifies when its route's
			// last time is more than cellCount + 1 cycles ahead, and the loop ends once one is
			// chosen.
			for (int i = 0; i < 6000 && chosen[0] == null; i++) {
				runner.tick();
				runner.timeOffset = RunnerComponent.currentCycle;
				if (i < 2000) continue;
				for (Object o : runner.runningLines)
					for (int b = 0; b < ((Station) o).vehicles.size(); b++) {
						Vehicle v = (Vehicle) ((Station) o).vehicles.get(b);
						if (RunnerComponent.currentCycle + Simulator.cellCount < v.route.times[v.route.length - 1] - 1) chosen[0] = v;
					}
			}
			// Counts vehicles on lines, queued at stations and queued at junctions. The emergency
			// stats must hold one fewer, leaving out the chosen vehicle.
			int n = 0;
			for (Object o : runner.runningLines) n += ((Station) o).vehicles.size();
			for (Object o : runner.stations) n += ((Group) o).vehicleQueue.size();
			for (Object o : runner.junctions) n += ((Area) o).queue.size();
			running[0] = n;
		});
		assertNotNull(chosen[0]);
		Gui.run(() -> {
			try {
				runner.hoverItem = chosen[0];
				Method start = RunnerComponent.class.getDeclaredMethod("startSimulation");
				start.setAccessible(true);
				start.invoke(runner);
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		assertFalse(Simulator.instance.runnerPanel.selectVehicleItem.isEnabled());
		EmergencyStats stats = runner.simStats;
		assertEquals(running[0] - 1, stats.vehicleCount);
		boolean[] done = new boolean[1];
		// The ticks run on the Swing thread while the test waits for the report dialog; the loop
		// ends when done is set or after 5000 ticks.
		Gui.start(() -> { for (int i = 0; i < 5000 && !done[0]; i++) runner.tick(); });
		JTextArea report = Gui.awaitDialog(JTextArea.class);
		String text = report.getText();
		done[0] = true;
		Gui.run(() -> SwingUtilities.getWindowAncestor(report).dispose());
		assertTrue(text.contains("comprised of " + runner.runningLines.size() + " guideway segments"));
		assertTrue(text.contains("there were " + running[0] + "  vehicles running"));
		assertEquals(stats.timeSteps, stats.vehicleCounts.size());
		assertTrue(stats.timeSteps >= 2);
		assertTrue(text.contains(stats.stoppedCount + " of them had to stop"));
	}

	@Test
	public void reportPercentagesKeepTheirMagnitude() {
		assertEquals("0.00", general.NumberFormatter.formatDecimal(0.0005, 2));
		assertEquals("12345678.9", general.NumberFormatter.formatDecimal(12345678.9, 2));
		assertEquals("2.67", general.NumberFormatter.formatDecimal(2.679, 2));
	}
}
