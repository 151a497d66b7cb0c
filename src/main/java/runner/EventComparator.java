package runner;

import java.util.Comparator;

//class that sorts scheduled events into time order
public final class EventComparator implements Comparator{
	//compare the two inputs based on their time
	public final int compare(Object _a, Object _b){
		//get the events
		DemandProgramStep aevent = (DemandProgramStep)_a;
		// Events sort ascending by time. The subtraction assumes the time difference fits in an
		// int.
		DemandProgramStep bevent = (DemandProgramStep)_b;
		
		//subtract the times
		return aevent.time-bevent.time;
	}
}
