package runner;

//class that manages occupancy of a single segment for a single vehicle
public class Occupancy{
	int time; //time for which reservation is held
	Station section; //the segment to be reserved
	int hold; //offset added to the reservation time when a route conflicts with it

	//construct an occupancy from a given time and segment
	public Occupancy(Station section, int time){
		this.time = time;
		this.section = section;

		//give the segment a fresh array of occupants, one slot per unit of its length
		this.section.occupants = new Vehicle[this.section.length];
	}

	//adjust a reservation
	final void tighten(){
		// The reservation spans from time to time plus the segment length. For example, time 10 on
		// a length-5 segment ends at 15.
		int start = time;
		int end = time+section.length;

		//leave everything as it is if the entry node is already free by the start time
		if (section.entryNode.freeAt <= start){
			return;
		}
		//leave everything as it is if the exit node is already free by the end time
		if (section.exitNode.freeAt <= end){
			return;
		}
		//if the exit node has a second outgoing branch, move its free time to the end
		if (section.exitNode.nextB != null){
			// At most one node's freeAt changes, and only when both the entry node and the exit
			// node are busy past these times.
			section.exitNode.freeAt = end;
			return;
		}
		//otherwise move the entry node's free time to the start
		section.entryNode.freeAt = start;
	}
}
