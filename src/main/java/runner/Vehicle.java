package runner;

import general.Simulator;

import java.util.ArrayList;

//class that manages vehicles (trains, cars, whatever) and their movements across the network
public final class Vehicle{
	public static int count = 0; //global number of vehicles in existence
	/**
	 * Every vehicle shares this one result object. Read or copy its fields before the next stateAt
	 * call.
	 */
	public static MotionState scratchState = new MotionState();

	/**
	 * checkConflict sets this field and a successful Route.solve resets it to -1.
	 */
	int blockedUntil; //time limit set when the route conflicts with a reservation (-1 when cleared)
	boolean stopped;
	int phaseStart = 0; //time at which the current phase begins
	int phaseEnd = 0; //time at which the current phase ends
	int horizon;
	
	double startPosition = 0; //position at the beginning of the current phase
	double endPosition = 0; //position at the end of the current phase
	double startSpeed = 0; //speed at the beginning of the current phase
	double endSpeed = 0; //speed at the end of the current phase
	Vehicle leader = null;
	Route route = null; //planned route
	Trip trip = null;
	Element element; //line, station or capacitor the vehicle is on now
	int plannedStart; //time from which the emergency schedule moves the vehicle

	//constructor
	public Vehicle(Element _element){
		element = _element;
		blockedUntil = -1;
		// Every construction adds to count; estimateTime takes its temporary vehicle off again.
		count++;
		horizon = 1000000000;
		stopped = false;
	}

	//works out when the vehicle can reach the given position and speed
	private int computeTime(double _distance, double _destinationSpeed){
		//get initial position and speed
		MotionState initial = currentState();
		double currentPosition = initial.position;
		double currentSpeed = initial.speed;

		//work out uniform accel at which journey must be performed, to start with
		double distance = _distance;
		// Example: current speed 0, target speed 6, distance 10, position 0. This gives a = 2, c =
		// 6, and b = (-6 + sqrt(36 + 12)) / 3, about 0.31.
		double m2 = Math.max(currentSpeed, _destinationSpeed);
		double m1 = Math.min(currentSpeed, _destinationSpeed);
		double a = (m2 - m1) / 3.0d; //time to change between the two speeds at 3 m/s2
		double c = a * (m1 + m2) * 0.5d; //distance covered while changing speed
		// If the square root's argument is negative, b is NaN. (int) of NaN is 0, which the clamp
		// below raises to 1, so the returned time is always at least one cycle after now.
		double b = (-m2 + Math.sqrt(m2 * m2 + 3.0d * (distance - currentPosition - c))) / 3.0d; //time of the extra speed-up phase, and of the equal slow-down after it

		//calculate time at which journey should be ended
		int terminalPhaseStart = (int)Math.ceil((2.0d * b + a) / Simulator.timeStep);

		//ensure that the end is later than the start
		if (terminalPhaseStart < 1)
			terminalPhaseStart = 1;

		//return time at which the train should reach the desired state
		return RunnerComponent.currentCycle + terminalPhaseStart;
	}

	//estimate the time needed to reach the given position and speed from rest at time zero
	static int estimateTime(double distance, double targetSpeed){
		// The new vehicle has all-zero phase fields, so it starts at rest at position 0.
		Vehicle scratch = new Vehicle(null);
		count--;
		
		int oldTime = RunnerComponent.currentCycle;
		// Setting the global cycle to 0 makes the result a duration rather than an absolute time.
		// The old value is restored afterwards.
		RunnerComponent.currentCycle = 0;
		
		int result = scratch.computeTime(distance, targetSpeed);
		
		RunnerComponent.currentCycle = oldTime;

		return result;
	}
	
	//schedule a trip in a given time
	final int scheduleTrip(double destinationPosition, double destinationSpeed){
		//work out when the destination state can be reached
		int phaseEnd = computeTime(destinationPosition, destinationSpeed);
		// Position and speed are copied into locals because drift is the shared scratch object.
		MotionState drift = currentState();
		double currentPosition = drift.position;
		double currentSpeed = drift.speed;

		this.phaseStart = RunnerComponent.currentCycle; //set current time for start
		this.phaseEnd = phaseEnd; //set returned next time for end

		startPosition = currentPosition;
		endPosition = destinationPosition;
		startSpeed = currentSpeed;
		endSpeed = destinationSpeed;
		
		return phaseEnd;
	}

	//set the vehicle's phase details directly
	final void setPhase(double destinationPosition, double destinationSpeed, int phaseEnd){
		//get current state
		MotionState drift = currentState();
		double currentPosition = drift.position;
		double currentSpeed = drift.speed;

		//set the phase start and end to be now and at the input time
		phaseStart = RunnerComponent.currentCycle; 
		this.phaseEnd = phaseEnd;

		//set the position and velocity at the start and end of the phase
		startPosition = currentPosition;
		endPosition = destinationPosition;
		startSpeed = currentSpeed;
		endSpeed = destinationSpeed;
	}
	
	//set the train's phase details directly, without processing
	final void setState(double start, double end, double startSpeed, double endSpeed, int startTime, int endTime){
		this.startPosition = start;
		this.endPosition = end;
		this.startSpeed = startSpeed;
		this.endSpeed = endSpeed;
		this.phaseStart = startTime;
		this.phaseEnd = endTime;
	}

	//calculate the train's position and velocity at the given absolute time
	final MotionState stateAt(double time){
		//if the requested state is for or after the end of the phase...
		if (time >= phaseEnd){
			//return the target values
			scratchState.speed = endSpeed;
			scratchState.position = endPosition;
			// This branch also covers a zero-length phase where phaseEnd equals phaseStart, so
			// timeSpan below is never zero.
			return scratchState;
		}

		//if the requested state is for or before the beginning of the phase...
		if (time < phaseStart){
			//return the initial values
			scratchState.speed = startSpeed;
			scratchState.position = startPosition;
			return scratchState;
		}

		//total time of this phase
		double timeSpan = (phaseEnd - phaseStart) * Simulator.timeStep;
		
		//total distance to be traveled
		double positionSpan = endPosition - startPosition;

		//get uniform accel for the whole dynamics
		double uni_accel = (endSpeed - startSpeed) / timeSpan;

		//get distance covered at the mean of the initial and final speeds
		double uniformDistance = (endSpeed + startSpeed) * timeSpan / 2.0;

		//get excess distance to be traveled
		double excess_x = positionSpan - uniformDistance;

		//get curve of excess distance
		double accel_curve = 4.0 * (excess_x) / (timeSpan * timeSpan);

		//time elapsed since the start of the phase
		double elapsed = (time - phaseStart) * Simulator.timeStep;

		//if we're in the first half of the phase
		if (elapsed < 0.5 * timeSpan){
			//increase average accel according to the curve
			double accel1 = uni_accel + accel_curve;

			//find displacement so far from average speed and entry kinematics
			double displacement = startSpeed * elapsed
										+ 0.5 * accel1 * elapsed * elapsed;

			//set position and velocity to equate to displacement and new accel
			scratchState.speed = startSpeed + accel1 * elapsed;
			// The first half uses constant acceleration uni_accel + accel_curve. Example: speeds 0
			// and 0, positionSpan 8, timeSpan 4 gives accel_curve 2. At elapsed 2 the speed is 4
			// and the position is start + 4.
			scratchState.position = startPosition + displacement;
			return scratchState;
		} else {
			//reduce average accel according to the curve
			double accel2 = uni_accel - accel_curve;

			//find time from end point
			double timeFromEnd = (phaseEnd - time) * Simulator.timeStep;

			//work our velocity from acceleration and end point
			double velocity = endSpeed - accel2 * (timeFromEnd);

			//work out position from destination and exit velocity
			double position = endPosition - velocity * timeFromEnd
										- 0.5 * accel2 * timeFromEnd * timeFromEnd;

			//set position and velocity
			scratchState.position = position;
			// The second half works back from the end state using uni_accel - accel_curve. In the
			// example the acceleration is -2, which meets the first half at the midpoint and ends
			// exactly at endPosition and endSpeed.
			scratchState.speed = velocity;
			return scratchState;
		}
	}

	//get the train's current position and velocity
	final MotionState currentState(){
		return stateAt(RunnerComponent.currentCycle);
	}

	//get the time at the last active node of the route
	final int getTime(){
		return route.times[route.last];
	}

	//check if vehicle is at the start of its next journey
	final boolean atStart(){
		if (route.start == route.last){
			return true;
		}
		return false;
	}

	//check if vehicle is at the end of its current journey
	final boolean atEnd(){
		if (route.currentNode() == route.current){
			return true;
		}
		return false;
	}

	//get the link the route takes next
	final Section getEvent(){
		return route.firstLink;
	}

	//complete the trip (if vehicle is using a trip)
	final void processEvent(){
		//if the next link is a group...
		if (route.firstLink instanceof Group){
			//attach this vehicle to the group
			((Group)route.firstLink).attach(this);
			//complete this portion of the route
			route.finishSegment();
			//enter the next link
			route.firstLink.enter(this);
		}
	}

	//get the next node the train will pass through
	final Node nextNode(){
		//advance the point at which the vehicle is assumed to be
		return route.advanceNode();		
	}

	//assign a route to the vehicle and commit it
	final void setRoute(Route _route){
		//assign route to vehicle
		route = _route;
		//assign vehicle to route
		route.vehicle = this;
		// The vehicle is linked to the route first, because commit passes route.vehicle to
		// firstLink.enter.
		route.commit();
	}

	//get the distance the journey covers
	final double getDistance(){
		//get start and end times of journey
		int startTime = route.times[0];
		// The times are in cycles, and frameLength is the distance run in one cycle.
		int stopTime = route.times[route.last];

		//convert the time interval to metres
		return (stopTime - startTime) * Simulator.frameLength;
	}

	//set the line, station or capacitor the vehicle is on
	public final void setElement(Element _element){
		element = _element;
	}

	//get the line, station or capacitor the vehicle is on
	public final Element getElement(){
		return element;
	}

	//get time from which the train's path is occupied
	public final int getStartTime(){
		return route.times[0];
	}

	//check whether the route conflicts with any of the given reservations, and block the vehicle if so
	final boolean checkConflict(ArrayList reservations){
		for (int n=0;n < route.length-1;n++){
			for (int m=0;m < reservations.size();m++){
				Occupancy handle = (Occupancy)reservations.get(m);
				if (handle.section.entryNode == route.nodes[n]
				&& handle.section.exitNode == route.nodes[n+1]
				&& route.times[n] > handle.time){
					// Only the first match counts. It applies only to a segment entered strictly
					// after the reservation time, and the vehicle stays blocked until that entry
					// time plus the reservation's hold.
					blockedUntil = route.times[n]+handle.hold;
					return true;
				}
			}	
		}
	
		return false;
	}

	//shorten the vehicle's route at the first node where it has to end
	public final void processStep(){
		route.linkSignals();
	}

	//put back the planning state before the emergency rescheduling (route and element stay)
	final void reset(){
		blockedUntil = -1;
		stopped = false;
		horizon = 1000000000;
		plannedStart = 0;
	}

	//attempt to reserve vehicle's route (return success)
	public final boolean reserveRoute(boolean fail){
		return route.solve(fail);
	}
}
