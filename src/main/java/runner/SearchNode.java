package runner;

//per-node scratch data of a RouteFinder search; bit k of mask means reachable at offset+k
final class SearchNode{
	int index; //index of the matching runtime node
	int generation; //search in which offset and mask were last set
	int offset; //time of bit 0
	long mask; //reachable times
	SearchNode predecessorA, predecessorB, successorA, successorB;
	int predecessorDelayA, predecessorDelayB, successorDelayA, successorDelayB;
	boolean slackA, slackB; //incoming line also allows arriving one step later
	long[] seals; //the node's occupancy
	long sealMask; //bit k set when the node is reserved at offset+k
	double load; //share of the 64 times that are reserved
	boolean active;
	int dependencies, resolved;

	SearchNode(int index){
		this.index = index;
	}

	//whether the node is reachable at offset+s
	boolean reachableAt(int s){
		return s >= 0 && s < 64 && ((mask>>>s)&1) != 0;
	}

	void reset(){
		mask = 0;
		active = false;
		dependencies = 0;
		resolved = 0;
	}

	//read the reservations of the 64 times from offset
	void prepare(){
		sealMask = Node.window(seals, offset);
		load = Long.bitCount(sealMask)/64.0;
	}
}
