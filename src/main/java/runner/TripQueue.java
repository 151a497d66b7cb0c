package runner;

import java.util.ArrayList;

//trips generated for a station, in time order, until they are due
final class TripQueue{
	private ArrayList trips = new ArrayList();
	private int ready; //trips of finished generation batches (the first ones in the list)
	int total; //trips generated so far
	private Group group; //the station the trips start from

	TripQueue(Group group){
		this.group = group;
	}

	//adds to the end of the records
	final void addTrip(Trip trip){
		trips.add(trip);
	}

	//ends one generation batch: its trips can now be released
	final void finishCycle(){
		total += trips.size()-ready;
		ready = trips.size();
		if (ready > 0)
			group.wake(nextTime());
	}

	//removes and returns the first trip due at the given time, null when none is
	final Trip next(int time){
		if (ready == 0 || ((Trip)trips.get(0)).time > time)
			return null;
		ready--;
		return (Trip)trips.remove(0);
	}

	//time of the next releasable trip
	final int nextTime(){
		if (ready == 0)
			return Integer.MAX_VALUE;
		return ((Trip)trips.get(0)).time;
	}
}
