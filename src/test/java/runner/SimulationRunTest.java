package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import general.Gui;
import presenter.CapacitorRecord;
import presenter.GroupStats;
import presenter.RouteEntry;
import presenter.SimulationStatistics;

public class SimulationRunTest {

	@Test
	public void demoNetworkDeliversTripsBetweenItsStations() throws Exception {
		RunnerComponent runner = Gui.openDemoRunner();
		Gui.run(() -> {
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
		assertTrue(capacitor.minVehicles < capacitor.maxVehicles);
	}
}
