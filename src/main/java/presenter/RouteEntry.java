package presenter;

import general.Vector2;

/**
 * Statistics entry for one line: trip count and end points
 * 
 */

public class RouteEntry {

	public static int maxTripCount;

	public int tripCount;
	public int lineNumber;
	Vector2 startPoint;
	Vector2 endPoint;
	public boolean blocked;

	/**
	 * New entries start unblocked with no trips.
	 */
	public RouteEntry() {
		tripCount = 0;
		blocked = false;
	}

	public final void resetTripCount() {
		tripCount = 0;
	}

	
}
