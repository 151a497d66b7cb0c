package presenter;

import general.Vector2;

/**
 * Statistics entry for one line: trip count and end points
 * 
 */

public class RouteEntry {

	public static int instanceCount;

	public int tripCount;
	public int lineNumber;
	Vector2 startPoint;
	Vector2 endPoint;
	public boolean enabled;

	/**
	 * New entries start disabled with no trips.
	 */
	public RouteEntry() {
		tripCount = 0;
		enabled = false;
	}

	public final void resetTripCount() {
		tripCount = 0;
	}

	
}
