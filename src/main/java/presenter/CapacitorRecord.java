package presenter;

import general.Vector2;

/**
 * Min and Max number of vehicles in capacitor
 * 
 */

public class CapacitorRecord {

	Vector2 position; // coordinates of capacitor

	/**
	 * Only meaningful after reset, since the constructor leaves both at 0.
	 */
	public int minVehicles, maxVehicles; // min and max number of cars in
											// capacitor

	public int vehicleCount;

	public int emptySent; // number of stations this capacitor provided empty
							// vehicles to
	public int emptyReceived; // number of stations that sent surplus empty
								// vehicles to this capacitor

	public CapacitorRecord() {
		emptySent = 0;
		emptyReceived = 0;
	}

	/**
	 * Min starts far above any count and max at 0, so the first observed count replaces both. If
	 * nothing is observed, min stays above max.
	 */
	public final void reset() {
		minVehicles = 1000000;
		maxVehicles = 0;
		vehicleCount = 0;
	}
}
