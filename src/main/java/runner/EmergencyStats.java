package runner;

import general.CircularQueue;
import general.Simulator;

import java.util.ArrayList;

/**
 * Statistics of the emergency (manual scheduling) run, sampled every emergencySteps cycles
 * for the EmergencyReportDialog.
 */
public final class EmergencyStats
{
	/** Cycles per report sample (30 s). */
	public static int emergencySteps;
	static final int MAX_SAMPLES = 40;
	int vehicleCount, eventCount, attemptCount;
	int segmentCount, stoppedCount, deniedCount, blockedCount, timeSteps;
	/** Per sample: vehicles on the guideway, stored one less (without the emergency vehicle). */
	ArrayList vehicleCounts = new ArrayList();
	/** Per sample: running lines holding at least one vehicle. */
	ArrayList segmentsInUse = new ArrayList();
	private int cycles;

	/**
	 * Called once per cycle of the emergency run; returns false when the run has ended
	 * (no change over one sample, or MAX_SAMPLES taken).
	 */
	final boolean proceed()
	{
		RunnerComponent runtime = Simulator.runtime;
		if (cycles == 0)
		{
			segmentCount = runtime.runningLines.size();
			blockedCount = eventCount;
			stoppedCount = attemptCount;
		}
		boolean more = true;
		if (cycles % emergencySteps == 0)
		{
			int vehicles = 0, used = 0;
			for (int i = 0; i < runtime.runningLines.size(); i++)
			{
				CircularQueue queue = ((Station) runtime.runningLines.get(i)).vehicles;
				vehicles += queue.size();
				if (queue.size() > 0)
					used++;
			}
			int stored = timeSteps == 0 ? vehicleCount : vehicles - 1;
			if (timeSteps > 0 && stored == ((Integer) vehicleCounts.get(timeSteps - 1)).intValue())
				more = false;
			vehicleCounts.add(Integer.valueOf(stored));
			segmentsInUse.add(Integer.valueOf(used));
			if (++timeSteps >= MAX_SAMPLES)
				more = false;
		}
		cycles++;
		return more;
	}
}
