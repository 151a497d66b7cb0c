package presenter;

/**
 * A container for station data
 * 
 * 
 */

public final class StationData {

	/**
	 * Origin is in logical length units and the times in simulation steps. With no constructor, all
	 * fields start at zero.
	 */
	double originX, originY; // logical units
	int travelTime, // these are in simulation steps, not logic length units
			entryWalkTime;
	int rideTime;
}
