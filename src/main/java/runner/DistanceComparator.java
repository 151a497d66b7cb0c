package runner;

import general.Simulator;

import java.util.Comparator;

//class that helps place groups in ascending order of journey length
public final class DistanceComparator implements Comparator{
	Node node;

	//construct a comparator from the origin of the given group
	public DistanceComparator(int groupIndex){
		// runtime.stations must hold a Group at groupIndex.
		node = ((Group)Simulator.runtime.stations.get(groupIndex)).exitNode;
	}

	//perform the comparison of the inputs' distances from the origin node
	//positive result is "greater than", negative is "less than"
	public final int compare(Object _a, Object _b){
		// Groups sort ascending by their destination's distance from this origin. Distances are
		// subtracted, so they must fit in an int without overflow.
		return node.distanceTo(((Group)_a).entryNode)-node.distanceTo(((Group)_b).entryNode);
	}
}
