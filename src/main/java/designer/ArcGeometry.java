package designer;

/**
 * Scratch state of the last route computed between two round connectors (tangent from one circle
 * to the other). RoundConnector.buildFloatingRound and Connectable.routeBetween write it; callers
 * read it straight away.
 */
final class ArcGeometry {

	// Length of the straight tangent; -1 when there is none
	static double length;
	// Angles, from each circle's centre, of the tangent's start and end points
	static double startAngle, endAngle;
	static double startX, startY, endX, endY;
	// Winning rounds of routeBetween on the side of its first and second argument
	static RoundConnector startConnector, endConnector;
	// Where two routes meet or part, and the round it lies on
	static double jointAngle;
	static RoundConnector jointPort;
	// True when a Connection's two entrances (or two exits) use different ports
	static boolean reversed;

	private ArcGeometry() {
	}

	/**
	 * Drops the references to designer parts once the designer is left.
	 */
	static void resetState() {
		length = 0;
		startAngle = endAngle = 0;
		startX = startY = endX = endY = 0;
		startConnector = endConnector = null;
		jointAngle = 0;
		jointPort = null;
		reversed = false;
	}
}
