package presenter;

/**
 * A container for station data
 * 
 * 
 */

public final class StationData {

	/**
	 * Origin is in logical length units and the capacities in vehicles. With no constructor, all
	 * fields start at zero.
	 */
	double originX, originY; // logical units
	int capacityMinValue, // these are in vehicles, not logic length units
			capacityMaxValue;
	int count;
}
