package runner;

//a passenger group's trip from one station to another
public class Trip{
	int origin, destination; //station indices
	int time; //cycle at which the group appears at the origin
	boolean followed; //the trip shown by the pointer
	boolean late; //the destination has refused an arrival time for it

	public Trip(int origin, int destination, int time){
		this.origin = origin;
		this.destination = destination;
		this.time = time;
	}
}
