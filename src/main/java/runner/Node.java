package runner;

import general.Simulator;
import general.Vector2;

import java.util.ArrayList;
import java.util.HashSet;

//a point of the track graph where lines merge or diverge; keeps the times at which it is reserved
public class Node{
	static final int UNREACHED = 1000000000; //phase delay of a phase not yet reached by computeDelay

	public int index; //position in RunnerComponent.nodes
	public int role = -1; //2 capacitor entrance, 5 capacitor exit, 3 station entrance, 4 station exit, else 0 or 1
	Section component; //component this node belongs to (set by Section.setAnchor)
	public Vector2 position; //map position, taken from the attached lines

	Node nextA, nextB, previousA, previousB; //successors and predecessors
	Station leftSection, rightSection, inbound, inboundB; //lines to nextA/nextB, from previousA/previousB
	int leftLength, rightLength, inboundLength, inboundBLength; //their lengths in cycles (set by buildGraph)

	public short[] distances; //distances[x] = shortest time from node x to this node

	/**
	 * Bit t&63 of word (t>>>6)%occupancyLength is set while the node is reserved at cycle t, so the
	 * array is a ring of occupancyLength*64 cycles.
	 */
	long[] occupancy;
	static int occupancyLength;
	int freeAt = Integer.MAX_VALUE; //last cycle at which the node may still start a diversion

	//phases: the capacitors reachable from here, with the time to reach their entrance and the branch to take
	int phaseCount;
	int[] phaseIds;
	int[] phaseDelays;
	boolean[] phaseUsed;
	int[] phaseBranches; //1 via nextA, 2 via nextB, 3 this node is the phase's end

	public Node(){
	}

	//connect an outgoing line and the node at its end
	public void addNeighbor(Station wire, Node to){
		if (nextA == null){
			nextA = to;
			leftSection = wire;
		}
		else{
			nextB = to;
			rightSection = wire;
		}
		if (position == null){
			position = new Vector2();
			wire.line.positionAt(0, position);
		}
	}

	//connect an incoming line and the node at its start
	public void linkFrom(Station wire, Node from){
		if (previousA == null){
			previousA = from;
			inbound = wire;
		}
		else{
			previousB = from;
			inboundB = wire;
		}
		if (position == null){
			position = new Vector2();
			wire.line.positionAt(wire.line.length, position);
		}
	}

	//time from this node to the other one
	int distanceTo(Node other){
		return Math.abs(other.distances[index]);
	}

	//reserve the node at time t
	final void occupy(int t){
		occupancy[(t>>>6)%occupancyLength] |= 1L<<(t&63);
	}

	//free the node at time t
	final void release(int t){
		occupancy[(t>>>6)%occupancyLength] &= ~(1L<<(t&63));
	}

	//bit k is set when the node is reserved at time t+k (k from 0 to 63)
	final long blockedTimes(int t){
		return window(occupancy, t);
	}

	//the 64 ring bits starting at time t
	static long window(long[] bits, int t){
		int word = (t>>>6)%occupancyLength;
		int shift = t&63;
		if (shift == 0)
			return bits[word];
		return (bits[word]>>>shift) | (bits[(word+1)%occupancyLength]<<(64-shift));
	}

	//clear the reservations of the last 1000 cycles, so the ring can be reused
	final void refresh(){
		int end = RunnerComponent.currentCycle;
		int t = Math.max(0, end-1000);
		while (t < end){
			int word = (t>>>6)%occupancyLength;
			int bits = Math.min(64-(t&63), end-t);
			long mask = bits == 64 ? -1L : ((1L<<bits)-1)<<(t&63);
			occupancy[word] &= ~mask;
			t += bits;
		}
	}

	//clear the per-pass phase marks of every node
	static void resetAll(){
		ArrayList nodes = Simulator.runtime.nodes;
		for (int i=0;i<nodes.size();i++){
			Node node = (Node)nodes.get(i);
			for (int k=0;k<node.phaseCount;k++)
				node.phaseUsed[k] = false;
		}
	}

	//index of the phase with the given id, -1 if it cannot be reached from here
	final int phaseIndex(int id){
		for (int k=0;k<phaseCount;k++)
			if (phaseIds[k] == id)
				return k;
		return -1;
	}

	//branch leading to the phase with the given id
	final int branchAt(int id){
		return phaseBranches[phaseIndex(id)];
	}

	//build the phase table: every capacitor entrance reachable from this node
	public void computeDistances(){
		ArrayList found = new ArrayList();
		ArrayList queue = new ArrayList();
		HashSet seen = new HashSet();
		queue.add(this);
		seen.add(this);
		for (int i=0;i<queue.size();i++){
			Node node = (Node)queue.get(i);
			if (node.role == 2)
				found.add(node);
			if (node.nextA != null && seen.add(node.nextA))
				queue.add(node.nextA);
			if (node.nextB != null && seen.add(node.nextB))
				queue.add(node.nextB);
		}
		phaseCount = found.size();
		phaseIds = new int[phaseCount];
		phaseDelays = new int[phaseCount];
		phaseBranches = new int[phaseCount];
		phaseUsed = new boolean[phaseCount];
		for (int k=0;k<phaseCount;k++){
			Node end = (Node)found.get(k);
			phaseIds[k] = ((Area)end.component).phase;
			if (end == this){
				phaseDelays[k] = 0;
				phaseBranches[k] = 3;
			}
			else
				phaseDelays[k] = UNREACHED;
		}
	}

	//one relaxation step of the phase delays through the successors; returns the largest change
	public double computeDelay(){
		double change = 0;
		for (int k=0;k<phaseCount;k++){
			if (phaseBranches[k] == 3)
				continue;
			int best = phaseDelays[k];
			int branch = phaseBranches[k];
			int delay = delayVia(nextA, leftSection, phaseIds[k]);
			if (delay < best){
				best = delay;
				branch = 1;
			}
			delay = delayVia(nextB, rightSection, phaseIds[k]);
			if (delay < best){
				best = delay;
				branch = 2;
			}
			if (phaseDelays[k]-best > change)
				change = phaseDelays[k]-best;
			phaseDelays[k] = best;
			phaseBranches[k] = branch;
		}
		return change;
	}

	//time to the phase's end through the given successor (leftLength is not set yet, so the line is used)
	private static int delayVia(Node next, Station wire, int id){
		if (next == null)
			return UNREACHED;
		int k = next.phaseIndex(id);
		if (k < 0 || next.phaseDelays[k] >= UNREACHED)
			return UNREACHED;
		return wire.length+next.phaseDelays[k];
	}
}
