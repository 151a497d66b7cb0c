package runner;

import general.Simulator;

import java.util.ArrayList;

//class that uses Dijkstra's algorithm to find the shortest distances from one node to all the others
public final class ShortestPaths{
	/**
	 * Four shorts per node: [4n] first neighbour's index, [4n+1] second neighbour or -1 if none,
	 * [4n+2] length of the first link, [4n+3] length of the second link or -1. Node indices
	 * and segment lengths are cast to short, so both must stay at or below 32767.
	 */
	short[] forwardEdges, backwardEdges;
	int nodeCount;
	short[] heapNodes, heapKeys;

	//make two arrays - forwardEdges links each node to its predecessors (previousA/previousB),
	//backwardEdges links it to its successors (nextA/nextB)
	public ShortestPaths(){
		//get the number of nodes in the network
		ArrayList nodes = Simulator.runtime.nodes;
		// The index of a node in runtime.nodes is its position in these arrays, so each node's
		// index field must match its list position.
		nodeCount = nodes.size();
		
		//initialize the data arrays (four values per node)
		forwardEdges = new short[nodeCount*4];
		backwardEdges = new short[nodeCount*4];
		
		for (int n=0; n<nodeCount; n++){
			Node node = (Node)nodes.get(n);
			
			forwardEdges[4*n+0] = (short)node.previousA.index;
			forwardEdges[4*n+2] = (short)node.inbound.length;
			if (node.previousB != null){
				forwardEdges[4*n+1] = (short)node.previousB.index;
				forwardEdges[4*n+3] = (short)node.inboundB.length;
			}
			else{
				forwardEdges[4*n+1] = -1;
				forwardEdges[4*n+3] = -1;
			}

			backwardEdges[4*n+0] = (short)node.nextA.index;
			backwardEdges[4*n+2] = (short)node.leftSection.length;
			if (node.nextB != null){
				backwardEdges[4*n+1] = (short)node.nextB.index;
				backwardEdges[4*n+3] = (short)node.rightSection.length;
			}
			else{
				backwardEdges[4*n+1] = -1;
				backwardEdges[4*n+3] = -1;
			}
		}
		
		//allocate arrays to hold the heap data
		heapNodes = new short[2*nodeCount];
		// A node is expanded at most once, and each expansion pushes at most two entries, so the
		// heap grows to about twice the node count.
		heapKeys = new short[2*nodeCount];
	}

	//run the algorithm in reverse
	public final void computeReverse(short[] distances, short origin){
		// Swapping the arrays makes computeDistances follow the successor links, which gives the
		// distance from origin to each node. The forward data is put back afterwards.
		short[] tmp = forwardEdges;
		forwardEdges = backwardEdges;
		computeDistances(distances, origin);
		forwardEdges = tmp;
	}

	/**
	 * distances must hold at least nodeCount entries. Short.MAX_VALUE marks an unreached node.
	 * Every path total must stay below 32767, because sums are cast to short.
	 */
	public final void computeDistances(short[] distances, short start){
		//set all the nodes to be unreached, to begin with (32767 is max for short)
		for (short n = 0; n < nodeCount; n++)
			distances[n] = Short.MAX_VALUE;
		
		//add the start node to the heap
		heapNodes[0] = start;
		heapKeys[0] = 0;
		short heapSize = 1;
		
		//loop until the heap is empty
		while (heapSize > 0){
			//get the routes at the top of the heap (nearest ones) and move the last route to the top
			short nearestNode = heapNodes[0];
			short nearestKey = heapKeys[0];
			heapSize--;
			if (heapSize > 0){
				heapNodes[0] = heapNodes[heapSize];
				heapKeys[0] = heapKeys[heapSize];
				// The vacated slot is set to MAX_VALUE because the sift-down can read one slot
				// past the end. With heapSize 4, parent 1 has left child 3 and right child 4. Slot
				// 4 is empty, so its MAX_VALUE key makes the left child win.
				heapKeys[heapSize] = Short.MAX_VALUE;
			
				short parentIndex = 0;
				short childIndex, leftIndex, rightIndex;
				
				//descend down the tree deleting the top node from the heap
				while (parentIndex < heapSize/2) {
					//get the locations of the two children
					leftIndex = (short)(2 * parentIndex + 1);
					rightIndex = (short)(2 * parentIndex + 2);

					//get the key values of the parent and the two child nodes
					short parentKey = heapKeys[parentIndex];
					short leftKey = heapKeys[leftIndex];
					// On equal child keys the right child is chosen.
					short rightKey = heapKeys[rightIndex];

					//find out which of the children is smaller. if it's smaller than the parent
					//child becomes the new parent. if not, we've reached the bottom of the tree
					if (leftKey < rightKey){
						if (leftKey < parentKey){
							childIndex = leftIndex;
						}
						else{
							break;
						}
					}
					else{
						if (rightKey < parentKey){
							childIndex = rightIndex;
						}
						else{
							break;
						}
					}

					//swap the parent and child data
					short tmpIndex = heapNodes[parentIndex];
					short tmpKey = heapKeys[parentIndex];
					heapNodes[parentIndex] = heapNodes[childIndex];
					heapKeys[parentIndex] = heapKeys[childIndex];
					heapNodes[childIndex] = tmpIndex;
					heapKeys[childIndex] = tmpKey;
					
					//descend one level down the tree
					parentIndex = childIndex;
				}				
			}

			//if the stored distance to the top node is longer than the current one
			if (distances[nearestNode] > nearestKey){
				//reset the stored distance to the new, shorter one
				distances[nearestNode] = nearestKey;
				
				//get the link data for the top node
				short otherNode = forwardEdges[nearestNode*4+0];
				// This point is reached only when a node is popped with a key below its recorded
				// distance. Later entries for the same node have equal or larger keys, so they are
				// skipped.
				short otherKey = (short)(forwardEdges[nearestNode*4+2]+nearestKey);
				
				//add it to the bottom of the tree
				heapNodes[heapSize] = otherNode;
				heapKeys[heapSize] = otherKey;
				heapSize++;
				short parentIndex, childIndex;
				childIndex = (short)(heapSize - 1);

				//rebalance the tree into proper ascending order
				while (childIndex > 0){
					parentIndex = (short)((childIndex - 1) / 2);
					// The strict comparison means equal keys still swap upward.
					if (heapKeys[parentIndex] < heapKeys[childIndex])
						break;

					short tmpIndex = heapNodes[parentIndex];
					short tmpKey = heapKeys[parentIndex];
					heapNodes[parentIndex] = heapNodes[childIndex];
					heapKeys[parentIndex] = heapKeys[childIndex];
					heapNodes[childIndex] = tmpIndex;
					heapKeys[childIndex] = tmpKey;

					childIndex = parentIndex;
				}				

				//if the next node has a second option for branching...
				if ((otherNode = forwardEdges[nearestNode*4+1]) > -1){
					//get the link data for the other branch
					otherKey = (short)(forwardEdges[nearestNode*4+3]+nearestKey);
					
					//add it to the bottom of the tree
					heapNodes[heapSize] = otherNode;
					heapKeys[heapSize] = otherKey;
					heapSize++;
					childIndex = (short)(heapSize - 1);

					//rebalance the tree into proper ascending order
					while (childIndex > 0){
						parentIndex = (short)((childIndex - 1) / 2);
						if (heapKeys[parentIndex] < heapKeys[childIndex])
							break;

						short tmpIndex = heapNodes[parentIndex];
						short tmpKey = heapKeys[parentIndex];
						heapNodes[parentIndex] = heapNodes[childIndex];
						heapKeys[parentIndex] = heapKeys[childIndex];
						heapNodes[childIndex] = tmpIndex;
						heapKeys[childIndex] = tmpKey;

						childIndex = parentIndex;
					}				
				}
			}
		}
	}
}
