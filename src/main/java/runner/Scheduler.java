package runner;

import general.Simulator;

import java.util.ArrayList;

//class that handles updating and events
public final class Scheduler{
	/**
	 * All times are absolute cycles, compared against RunnerComponent.currentCycle.
	 */
	int nextTime = 0; //next absolute time at which we have something to do
	int nextUpdateTime = 0; //absolute time of the next update step
	int nextNodeTime = 0; //absolute time when the nodes must next be refreshed
	int nextTripTime = 0; //absolute time when the groups must next dispatch trips
	int nextEventTime = 0; //absolute time when next event is scheduled to occur

	//advance the scheduler to the next point in time at which we have something to do
	final void advance(){
		//get current time
		int currentTime = RunnerComponent.currentCycle;
		
		//if an update is due...
		if (currentTime >= nextUpdateTime){
			//in actual generations mode draw trips from the actual matrix, otherwise from the areas
			if (RunnerComponent.actualGenerations)
				Simulator.runtime.demandPlanner.generateStationTrips();
			else
				Simulator.runtime.demandPlanner.generateAreaTrips();
			//apply the updates
			Simulator.runtime.demandPlanner.distributeAreaAllocations();
			
			//schedule next update
			nextUpdateTime += DemandPlanner.stepsPerUpdate;
		}

		//if a refresh of the nodes is due...
		if (currentTime >= nextNodeTime){
			//refresh every node
			int nodeCount = Simulator.runtime.nodes.size();
			// Each due task runs at most once per advance call. Each next time moves on from its
			// previous value, not from currentTime, so a late call leaves the task still due on
			// the next call.
			for (int i = 0; i < nodeCount; i++){
				((Node)Simulator.runtime.nodes.get(i)).refresh();
			}
			
			//schedule next update
			nextNodeTime += 1000;
		}

		//if a batch of new trips is due, dispatch them
		if (currentTime >= nextTripTime){
			//dispatch trips from each group
			int stationCount = Simulator.runtime.stations.size();
			for (int i = 0; i < stationCount; i++){
				((Group)Simulator.runtime.stations.get(i)).dispatch();
			}
			
			//schedule next trip
			nextTripTime += 1000;
		}

		//if an event is due....
		if (currentTime >= nextEventTime){
			//get the list of scheduled events
			ArrayList pending = Simulator.runtime.demandPlanner.instructions;

			//while the list is not empty...
			while (true){
				//if we've reached the end of the list...
				if (pending.size() == 0){
					//set the next event time to be far in the future
					nextEventTime = 100000000;
					break;
				}
				
				//get the next event
				DemandProgramStep event = (DemandProgramStep)pending.get(0);
				
				//if it's not due yet, set the next event time to be then
				if (event.time > currentTime){
					// The pending list must be sorted by time, for example with EventComparator,
					// because scanning stops at the first event that is not yet due.
					nextEventTime = event.time;
					break;
				}
				
				//if it's due, fire the event then remove it from the list
				event.fire();
				pending.remove(0);
			}
		}
		
		//find the time of the next available event
		nextTime = Math.min(nextUpdateTime, nextNodeTime);
		nextTime = Math.min(nextTime, nextTripTime);
		nextTime = Math.min(nextTime, nextEventTime);
	}
}
