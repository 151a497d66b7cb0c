package runner;

import general.Simulator;

//class that manages routes through multiple nodes and the times those nodes are used
public final class Route{
	Node[] nodes; //ordered list of nodes on the route
	int[] times; //times at which each node is reserved
	/**
	 * The active part of the route runs from start to last. Solve and linkSignals can reduce
	 * length.
	 */
	int start, last; //first and last active indices
	int length; //current length of the route (used for variable-length routes)
	Node current; //current node
	Section firstLink, lastLink; //current link, and the one that follows it
	Vehicle vehicle; //vehicle this route was planned for

	//temporary storage fields - used locally in methods, shared here to save re-creating them
	static long[] masks = new long[100]; //masks of free times for various phases of the route
	/**
	 * These scratch arrays are shared by every Route, so a solve branch must have at most 100
	 * steps and two solves must not run at once.
	 */
	static int[] entryTimes = new int[100]; //times at which various phases of the route are entered
	static Node[] entryNodes = new Node[100]; //entry nodes at which various phases of the route are entered
	static boolean[] reversed = new boolean[100]; //flag indicating whether phase is on a bidirectional segment

	//constructor
	public Route(int pathLength){
		nodes = new Node[pathLength];
		times = new int[pathLength];
		length = pathLength;
		start = 0;

		firstLink = null;
		lastLink = null;
	}

	//construct a route from the combination of two others
	static Route concat(Route first, Route second){
		//get the lengths of the input routes
		int firstLength = first.length;
		// The join node appears once. Lengths 3 and 4 give 6 nodes, and last = 2 marks the join.
		int secondLength = second.length;
		
		//create a new route of the appropriate length
		Route result = new Route(firstLength + secondLength - 1);

		//copy in the data from the input routes
		for (int i = 0; i < firstLength; i++){
			result.times[i] = first.times[i];
			result.nodes[i] = first.nodes[i];
		}
		// Index 0 of the second route is skipped because it duplicates the first route's final
		// node.
		for (int i = 1; i < secondLength; i++){
			result.times[i+firstLength-1] = second.times[i];
			result.nodes[i+firstLength-1] = second.nodes[i];
		}
		
		//set the active indices of the new route and its first and last links
		result.start = 0;
		result.last = firstLength-1;
		result.firstLink = first.firstLink;
		// After the join, the route continues with the second route's first link.
		result.lastLink = second.firstLink;
		
		return result;
	}

	//complete the current leg of the journey, preparing to start the next
	final void finishSegment(){
		//set the current node as the last one of the completed section
		current = nodes[last];
		//set the next journey-link as the last one of the completed section
		firstLink = lastLink;
		//prepare to start the next section from the last node of the old one
		last = length-1;
	}

	//returns the node at the start of the active part of the route
	final Node currentNode(){
		return nodes[start];
	}

	//advance start to the next node
	final Node advanceNode(){
		// The caller must ensure start stays below length - 1, because start is incremented before
		// it is used.
		start++;
		return nodes[start];
	}

	//commit the route to be reserved
	final void commit(){
		int routeLength = length;

		//reserve route through all nodes from start to finish
		for (int i=0;i<routeLength;i++)
			nodes[i].occupy(times[i]);

		//let the first link know the vehicle is entering
		firstLink.enter(vehicle);
	}
	
	//release the route after the last active node
	final void releaseAfter(){
		int routeLength = length;
		
		for (int i=last+1;i<routeLength;i++){
			nodes[i].release(times[i]);
		}
	}
	
	//cut the route short at the first node where it has to end
	public final void linkSignals(){
		// After truncation length becomes i + 1, so the loop ends at the first node with kind 2.
		for (int i=start;i<length-1;i++){
			//get next node on the route
			Node scratch = nodes[i];

			//if the route has to end at this node...
			if (scratch.role == 2){
				//release all further node reservations
				for (int j=i+1;j<length;j++){
					nodes[j].release(times[j]);
				}

				for (int j=0;j < Simulator.runtime.junctions.size();j++){
					Area scratchSwitch = ((Area)Simulator.runtime.junctions.get(j));

					// If several junctions sit on this node, the last one in the list wins.
					if (scratchSwitch.entryNode == scratch){
						firstLink = scratchSwitch;
						lastLink = scratchSwitch;
					}
				}

				last = i;
				length = i+1;
			}
		}
	}
	
	//attempt to reserve the route
	public final boolean solve(boolean boost){
		Vehicle vehicle = this.vehicle;
		int earliestTime = 0;
		int phase = 0;
		Node scratch;
		Node earliestNode;
		Station earliestLink = null;

		//clear all phase markers on the remaining route nodes to start with
		for (int i = start; i < length; i++){
			scratch = nodes[i];
			for (int j = 0; j < scratch.phaseCount; j++)
				scratch.phaseUsed[j] = false;
		}
		
		//release the reservations of all route nodes
		for (int i = 0; i < length; i++){
			// The route's own reservations are released first so they do not block the search.
			// Every exit either re-occupies the old times or occupies the new ones.
			nodes[i].release(times[i]);
		}

		nodeChoice:
		//find the next available node
		while (true){
			//clear the earliest time
			earliestTime = Integer.MAX_VALUE;
			earliestNode = null;
			int index = -1;

			//for each node from start to the one before the last
			for (int i = start; i < length-1; i++){
				//get next node on the route
				scratch = nodes[i];

				//if node is not free, or vehicle is blocked, abort the search
				if (times[i] > scratch.freeAt || times[i] > vehicle.blockedUntil){
					break;
				}

				//for each phase on the node
				for (int j = 0; j < scratch.phaseCount; j++){
					if (!scratch.phaseUsed[j]){
						//get estimated time of this phase at the node
						int nodeTime = times[i]+scratch.phaseDelays[j];

						//if it's earlier than the earliest one so far...
						if (nodeTime < earliestTime){
							//set scratch node as earliest
							earliestNode = scratch;
							earliestTime = nodeTime;
							//record index and phase
							index = i;
							phase = j;
						}
					}
				}
			}

			//if we can't find a suitable node, or it's too late, restore the reservations and abort
			if (index == -1 || boost == false && earliestTime > times[length-1]){
				for (int i = 0; i < length; i++){
					nodes[i].occupy(times[i]);
				}
				
				return false;
			}
			
			Node frontNode = earliestNode;
			int phaseId = earliestNode.phaseIds[phase];
			// Bit k set means arriving k cycles late is still possible. A long holds 64 bits, so
			// offsets range from 0 to 63.
			long freeMask = 1;
			int ord = 0;
			int scratchTime = times[index];
			boolean reachedEnd;

			//follow the chosen branch while we still have a vacant position
			advance:
			while (true){
				//get the next node, given the chosen branch
				switch (frontNode.branchAt(phaseId)){
					case 1:
						scratchTime += frontNode.leftLength;
						earliestLink = frontNode.leftSection;
						frontNode = frontNode.nextA;
						break;
					case 2:
						scratchTime += frontNode.rightLength;
						earliestLink = frontNode.rightSection;
						frontNode = frontNode.nextB;
						break;
					case 3:
						//the branch has reached its end
						reachedEnd = true;
						break advance;
				}

				if (earliestLink.bidirectional){
					// On a bidirectional link each free offset also allows one later offset.
					freeMask |= (freeMask << 1);
					reversed[ord] = true;
				}
				else
					reversed[ord] = false;

				// The mask loses every offset that frontNode has blocked at scratchTime. A zero
				// mask ends the branch as a failure.
				freeMask &= ~frontNode.blockedTimes(scratchTime);

				//record the free times, entry time and entry node of this phase
				masks[ord] = freeMask;
				entryTimes[ord] = scratchTime;
				entryNodes[ord] = frontNode;
				
				ord++;

				//if there is no room left for the vehicle, this branch fails
				if (freeMask == 0){
					reachedEnd = false;
					break;
				}
			}

			if (reachedEnd){
				//set the length of the route from the current position to here
				length = index + ord + 1;

				//allocate new node/time data of the appropriate size
				int[] newTimes = new int[length];
				Node[] newNodes = new Node[length];

				//copy the old data up to the chosen node
				for (int i=0;i<=index;i++){
					newTimes[i] = times[i];
					newNodes[i] = nodes[i];
				}

				//assign the new arrays to the active route
				times = newTimes;
				nodes = newNodes;
				// length is index + ord + 1. With index 2 and ord 3, entries 3 to 5 are rebuilt
				// from phases 2, 1 and 0, working backward.
				last = length-1;

				//set the link to be followed when the vehicle reaches the end of its route
				for (int i=0;i<Simulator.runtime.junctions.size();i++){
					if (((Area)Simulator.runtime.junctions.get(i)).phase == phaseId){
						firstLink = (Area)Simulator.runtime.junctions.get(i);
						lastLink = firstLink;
						break;
					}
				}

				//find the first free time in the final mask
				int offset = 0;
				freeMask = masks[ord-1];
				// The last mask is nonzero, because a zero mask stops the branch before it can
				// reach its end. The loop therefore finds the lowest free offset.
				while ((freeMask & 1) == 0){
					freeMask = freeMask >> 1;
					offset++;
				}
				
				//go through the last part of the route and rebuild the times and nodes
				ord--;
				for (int i = length-1; i > index; i--){
					// Nodes and times are filled from the end of the route backward.
					times[i] = entryTimes[ord] + offset;
					nodes[i] = entryNodes[ord];

					//if this phase was on a bidirectional segment and the earlier time was free there, step back one
					if (ord > 0 && reversed[ord] == true && (masks[ord-1] & (1L << (offset-1))) != 0){
						// Example: offset 3, with bit 2 set in the previous phase's mask, moves to
						// offset 2 for the earlier node.
						offset--;
					}

					ord--;
				}

				//reserve all the nodes of the new route
				for (int i=0;i<length;i++)
					nodes[i].occupy(times[i]);

				//reset the time until which vehicle is prevented from leaving
				vehicle.blockedUntil = -1;

				// Success leaves the route occupied from 0 to length - 1 and the vehicle
				// unblocked.
				return true;
			}
			
			//mark the failed phase as used on the nodes shared with the current route, then try again
			scratch = earliestNode;

			do{
				// The failed phase is marked used on every node where the branch still follows
				// this route. The search restarts when the branch ends or leaves the route.
				scratch.phaseUsed[scratch.phaseIndex(phaseId)] = true;
				switch (scratch.branchAt(phaseId)){
					case 1:
						scratch = scratch.nextA;
						break;
					case 2:
						scratch = scratch.nextB;
						break;
					case 3:
						continue nodeChoice;
				}
				
				index++;
			} while (nodes[index] == scratch);
		}
	}
}
