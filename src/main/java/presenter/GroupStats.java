package presenter;

import general.Vector2;

/**
 * Statistics of one station (runner Group). The runner updates the counters through Group.stats;
 * position, node indices and capacitor times are fixed when the statistics are built.
 */
public class GroupStats {

	public Vector2 position; // station position and angle
	public int exitNodeIndex; // exit node index: the time map routes from here
	public int entryNodeIndex; // entry node index: the time map arrives here
	public int upstreamTime, downstreamTime; // cycles from source capacitor / to sink capacitor

	public int arrivedGroups, leftGroups; // groups delivered here / departed from here
	public int totalWaiting, maxWaiting; // cycles waited by the departed groups
	public int average; // MapPanel scratch: totalWaiting/leftGroups

	/**
	 * Starts a new measuring window: clears the run counters, keeps the fixed fields.
	 */
	public final void reset() {
		arrivedGroups = 0;
		leftGroups = 0;
		totalWaiting = 0;
		maxWaiting = 0;
	}
}
