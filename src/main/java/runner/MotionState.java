package runner;

//class that stores a position and a speed
public class MotionState{
	/**
	 * Vehicle returns one shared instance from stateAt, so these values are overwritten by the
	 * next call.
	 */
	public double speed, position;

	//constructor
	public MotionState(){}
}
