/*
 * Finds timed routes over the node network, holding the still-possible arrival times at each node
 * as bits of a 64-bit mask. searchRoute collects the nodes that can reach the end node before a
 * deadline, then propagate pushes masks from the start along predecessor links in dependency
 * order, retrying with looser load thresholds. findRoute takes the earliest set bit at the end
 * node, and buildPath walks predecessors back from it to form the Route. initNodes must run before
 * any search; the generation counter tells which nodes belong to the current search.
 */
package runner;

import general.CircularQueue;
import general.Counter;
import general.Simulator;

public final class RouteFinder 
{
   private void resetCounter()
   {
      generation = 0;
   }

   public RouteFinder()
   {
      super();
      resetCounter();
      sinkLegFinder = null;
   }

//######################################## ROUTE SEARCH ####################################

   static int lastStatus; // 1 when the destination group rejects the arrival time, otherwise 0
   /**
    * Count how many searches succeeded at each load threshold, or failed at all three.
    */
   static int countTight = 0, countMid = 0, countWide = 0, countFailed = 0;
   /**
    * Extra steps beyond the shortest travel time that a route may take before nodes are pruned.
    */
   public static int depthLimit;

   final Route findRoute( Section origin, Section destination, int clock )
   {
      Area area;
      int clockA, clockB;
      Node prevDestination, firstTimeNode, lastTimeNode;
      firstTimeNode = origin.exitNode;
      lastTimeNode = destination.entryNode;
      // clockA is the shortest arrival time at the group's entry node, which equals that node's
      // mask offset in the first search. So the mask found there lines up bit for bit with the
      // second leg's start clock.
      if( destination instanceof Group )
      {
         // find route to the destination group, then on to its first sink area, and check the arrival time there
         clockA = clock + Math.abs( lastTimeNode.distances[firstTimeNode.index] );
         // Only the first sink area is tried; a group with no sink areas throws here.
         area = (Area)((Group)destination).sinkAreas.get( 0 );
         prevDestination = area.entryNode;
         long pathA, pathB;
         // The start mask is the complement of the exit node's blocked times, so each set bit is a
         // step at which leaving is allowed.
         if( (pathA = searchRoute( firstTimeNode, lastTimeNode, clock, firstTimeNode.blockedTimes( clock ) ^ -1 )) == 0 )
         {
            lastStatus = 0;
            return null;
         }
         // The second leg runs in the separate sinkLegFinder, so this finder's node state
         // survives for building routeA below. pathA seeds the second leg's start mask.
         if( (pathB = sinkLegFinder.searchRoute( lastTimeNode, prevDestination, clockA, pathA ))== 0 )
         {
            lastStatus = 0;
            return null;
         }
         int index, timeB;
         index = 0;
         timeB = 0;
         Route routeB;
         // The lowest set bit is the earliest arrival at the sink area's entry, counted from that
         // node's offset.
         while( (pathB & 1) == 0 )
         {
            pathB >>>= 1;
            index++;
         }
         timeB = index;
         routeB = sinkLegFinder.buildPath( timeB, destination.entryNode.index, area.entryNode.index );
         clockB = routeB.times[ 0 ];
         if( !((Group)destination).acceptsTime( clockB ) )
         {
            lastStatus = 1;
            return null;
         }
         // all constraints passed, build the composite path
         Route routeA = buildPath( clockB - clockA, firstTimeNode.index, destination.entryNode.index );
         lastStatus = 0;
         Route routeC = Route.concat( routeA, routeB );
         routeC.firstLink = destination;
         routeC.lastLink = area;
         return routeC;
      }
      // find route to the destination section
      long path;
      if( (path = searchRoute( firstTimeNode, lastTimeNode, clock, firstTimeNode.blockedTimes( clock ) ^ -1 )) == 0 )
      {
         lastStatus = 0;
         return null;
      }
      int timeA = 0;
      // Picks the earliest reachable time: a mask of binary 10100 gives timeA 2, meaning arrival
      // at the end node's offset plus 2.
      while( (path & 1) == 0 )
      {
         path >>>= 1;
         timeA++;
      }
      lastStatus = 0;
      Route route = buildPath( timeA, firstTimeNode.index, destination.entryNode.index );
      route.firstLink = destination;
      return route;
   }

//######################################## PATH BUILDING ####################################

   private Route buildPath( int targetTime, int startPoint, int endPoint )
   {
      // Walks back from endPoint after a search. At each node it subtracts the link's time shift
      // from the relative time t and steps to a current-generation predecessor whose mask allows
      // that time, trying A before B; absolute times are node offset plus t. Nodes are gathered
      // end first, then copied in reverse so the Route runs from startPoint. It must run on the
      // same finder as the search, since it reads that search's node state.
      int arrayFill = 0;
      int x = endPoint;
      int t = targetTime;
      int z = nodes[x].generation;
      SearchNode nodeX;
      SearchNode nodeY;
      // walk back from the end point, storing nodes and times, until the start point is reached
      while( true )
      {
         nodeX = nodes[x];
         nodePath[arrayFill] = x;
         distancePath[arrayFill] = nodeX.offset + t;
         arrayFill++;
         if( x == startPoint )
         {
            Route route = new Route( arrayFill );
            for( int b = 0; b < arrayFill; b++ )
            {
               route.times[b] = this.distancePath[arrayFill - b - 1];
               route.nodes[b] = (Node)Simulator.runtime.nodes.get( this.nodePath[arrayFill - b - 1] );
            }
            route.last = arrayFill - 1;
            return route;
         }
         // look back to selected predecessor for next time
         if( (nodeY = nodeX.predecessorA) != null )
            if( nodeY.generation == z )
            {
               // For example, with t 4, a predecessor offset of 10, this node's offset of 12 and a
               // link delay of 3, the shift is 1 and s is 3.
               int s = t - ( nodeY.offset - nodeX.offset + nodeX.predecessorDelayA );
               if( nodeY.reachableAt( s ) )
               {
                  x = nodeY.index;
                  t = s;
                  continue;
               }
               else if( ((nodeX.slackA) && (s > 0)) &&
                        (nodeY.reachableAt( s - 1 )) )
               {
                  // On a bidirectional link the forward pass also allowed one step of extra delay,
                  // so the walk may take the predecessor one step earlier.
                  x = nodeY.index;
                  t = s - 1;
                  continue;
               }
            }
         if( (nodeY = nodeX.predecessorB) != null )
            if( nodeY.generation == z )
            {
               int s = t - ( nodeY.offset - nodeX.offset + nodeX.predecessorDelayB );
               if( nodeY.reachableAt( s ) )
               {
                  x = nodeY.index;
                  t = s;
                  continue;
               }
               else if( ((nodeX.slackB) && (s > 0)) &&
                        (nodeY.reachableAt( s - 1 )) )
               {
                  x = nodeY.index;
                  t = s - 1;
               }
            }
      }
   }

   SearchNode[] nodes;
   SearchNode[] activeNodes;
   CircularQueue searchQueue;

   /**
    * Builds one SearchNode per runtime node and copies its links, lengths, bidirectional flags and
    * occupancy. Neighbours are looked up by Node.index, so each node's index must equal its
    * position in the runtime nodes list. The working arrays are sized by the node count.
    */
   final void initNodes()
   {
      RunnerComponent runnerComponent = Simulator.runtime;
      int nodeCount = runnerComponent.nodes.size();
      nodes = new SearchNode[nodeCount];
      activeNodes = new SearchNode[nodeCount];
      new Counter( nodeCount );
      stack = new int[nodeCount * 2][2];
      nodePath = new int[nodeCount];
      distancePath = new int[nodeCount];
      searchQueue = new CircularQueue( nodeCount );
      for( int i = 0; i < nodeCount; i++ )
      {
         runnerComponent.nodes.get( i );
         SearchNode nodeData = new SearchNode( i );
         nodes[i] = nodeData;
      }
      for( int i = 0; i < nodeCount; i++ )
      {
         int l1, l2, l3, l4;
         Node node = (Node)runnerComponent.nodes.get( i );
         SearchNode nodeData = nodes[i];
         nodeData.successorDelayA = node.leftLength;
         nodeData.successorDelayB = node.rightLength;
         l1 = -1;
         l2 = -1;
         l3 = -1;
         l4 = -1;
         if( node.previousA != null )
            l1 = node.previousA.index;
         if( node.previousB != null )
            l2 = node.previousB.index;
         if( node.nextA != null )
            l3 = node.nextA.index;
         if( node.nextB != null )
            l4 = node.nextB.index;
         if( l1 >= 0 )
         {
            nodeData.predecessorA = nodes[l1];
            nodeData.slackA = node.inbound.bidirectional;
            nodeData.predecessorDelayA = node.inbound.length;
         }
         if( l2 >= 0 )
         {
            nodeData.predecessorB = nodes[l2];
            nodeData.slackB = node.inboundB.bidirectional;
            nodeData.predecessorDelayB = node.inboundB.length;
         }
         if( l3 >= 0 )
            nodeData.successorA = nodes[l3];
         if( l4 >= 0 )
            nodeData.successorB = nodes[l4];
         nodeData.seals = node.occupancy;
      }
   }

   int[][] stack;
   int activeCount;
   int[] nodePath;
   int[] distancePath;
   int generation;

   /**
    * Computes for each active node the mask of times it can be reached, handling a node only after
    * all its counted predecessors, and returns the end node's mask. Nodes with load at or above
    * threshold are left out. Predecessors whose time shift is 64 or more are also left out, since
    * that would move every bit out of the mask.
    */
   private long propagate( int start, int target, long startMask, double threshold )
   {
      SearchNode node;
      SearchNode oldNode;
      int z;
      // propagate activation pulse using known generation numbers
      node = nodes[start];
      z = node.generation;
      // mark the nodes below the load threshold as usable
      for( int b = 0; b < activeCount; b++ )
      {
         node = activeNodes[b];
         node.mask = 0;
         if( node.load < threshold )
            node.active = true;
         else
            node.active = false;
      }
      // compute dependency count
      for( int b = 0; b < activeCount; b++ )
      {
         node = activeNodes[b];
         if( !node.active )
            continue;
         short count = 0;
         if( (oldNode = node.predecessorA) != null )
            if( (oldNode.generation == z) &&
                (oldNode.active) &&
                ((oldNode.offset - node.offset + node.predecessorDelayA) < 64) )
               count = 1;
         if( (oldNode = node.predecessorB) != null )
            if( (oldNode.generation == z) &&
                (oldNode.active) &&
                ((oldNode.offset - node.offset + node.predecessorDelayB) < 64) )
               count++;
         // dependencies counts the predecessors that will feed this node; resolved rises as each
         // of them finishes.
         node.dependencies = count;
         node.resolved = 0;
         // A node whose predecessors are all excluded is queued at once, so that it still
         // resolves its successors.
         if( (count == 0) && (node.index != start) )
            searchQueue.enqueue( node );
      }
      // start propagation
      node = nodes[start];
      node.mask = startMask;
      z = node.generation;
      do
      {
         long backPath = 0;
         if( (oldNode = node.predecessorA) != null )
            if( (oldNode.generation == z) &&
                (oldNode.active) )
            {
               // Bit k of the predecessor mask means being there at its offset plus k, hence being
               // here at that time plus the link delay; delta restates this against this node's
               // offset. With offsets 10 and 12 and a delay of 3, bit 0 there becomes bit 1 here,
               // and on a bidirectional link bit 2 too.
               int delta = oldNode.offset - node.offset + node.predecessorDelayA;
               long gamma;
               if( delta > 63 )
                  gamma = 0;
               else
                  gamma = oldNode.mask << delta;
               if( node.slackA )
                  gamma |= gamma << 1;
               backPath |= gamma;
            }
         if( (oldNode = node.predecessorB) != null )
            if( (oldNode.generation == z) &&
                (oldNode.active) )
            {
               int delta = oldNode.offset - node.offset + node.predecessorDelayB;
               long gamma;
               if( delta > 63 )
                  gamma = 0;
               else
                  gamma = oldNode.mask << delta;
               if( node.slackB )
                  gamma |= gamma << 1;
               backPath |= gamma;
            }
         // remove path details due to link sealing
         backPath &= node.sealMask ^ -1;
         // The start node keeps the startMask seed as its mask.
         if( node.index != start )
            node.mask = backPath;
         // A successor is queued once all its counted predecessors are done, using a shift test
         // that mirrors the one in the dependency count.
         if( (oldNode = node.successorA) != null )
            if( (oldNode.generation == z) &&
                (oldNode.active) &&
                ((node.offset - oldNode.offset + node.successorDelayA) < 64) )
            {
               oldNode.resolved++;
               if( oldNode.resolved == oldNode.dependencies )
                  searchQueue.enqueue( oldNode );
            }
         if( (oldNode = node.successorB) != null )
            if( (oldNode.generation == z) &&
                (oldNode.active) &&
                ((node.offset - oldNode.offset + node.successorDelayB) < 64) )
            {
               oldNode.resolved++;
               if( oldNode.resolved == oldNode.dependencies )
                  searchQueue.enqueue( oldNode );
            }
         if( searchQueue.isEmpty() )
            node = null;
         else
            node = (SearchNode)searchQueue.dequeue();

      } while( node != null );
      return nodes[target].mask;
   }

   short[] delays;

   /**
    * Marks the nodes usable for this search and gives each a time offset. It then tries propagate
    * at load thresholds 0.5, 0.7 and 1.1 and returns the first non-zero end mask, or 0 when all
    * three fail.
    */
   private long searchRoute( Node startNode, Node endNode, int clock, long startMask )
   {
      int time;
      int delay;
      int alpha, beta;
      int x, y, t;
      int startPoint = startNode.index;
      int endPoint = endNode.index;
      SearchNode node;
      SearchNode oldNode;
      x = 0;
      y = 0;
      t = 0;
      // compute propagation times
      activeCount = 0;
      // Raising generation makes every node from earlier searches count as unvisited without
      // clearing them.
      generation++;
      delays = endNode.distances;
      delay = this.delays[startPoint];
      time = clock;
      // t is the deadline: the shortest arrival time at the end plus depthLimit.
      t = clock + delay + RouteFinder.depthLimit;
      stack[0][0] = startPoint;
      stack[0][1] = clock;
      y++;
      while( x != y )
      {
         alpha = stack[x][0];
         beta = stack[x][1];
         x++;
         // An entry is dropped when even the shortest remaining trip would miss the deadline, or
         // when the node was already taken in this search. For example, with clock 0, a shortest
         // total of 20 and depthLimit 5, a node reached at 12 that is 15 from the end is pruned,
         // since 27 exceeds 25.
         if( ((beta + this.delays[alpha]) > t) ||
             (((node = nodes[alpha]).generation) >= generation) )
           continue;
         node.generation = generation;
         activeNodes[activeCount] = node;
         activeCount++;
         // The offset is the node's time on a shortest schedule to the end, so bit 0 of its mask
         // means that time and higher bits mean later arrivals.
         node.offset = time + delay - this.delays[alpha];
         node.reset();
         node.prepare();
         if( (oldNode = node.successorA) != null )
         {
            stack[y][0] = oldNode.index;
            stack[y][1] = beta + node.successorDelayA;
            y++;
         }
         if( (oldNode = node.successorB) != null )
         {
            stack[y][0] = oldNode.index;
            stack[y][1] = beta + node.successorDelayB;
            y++;
         }
      }
      // try increasingly loose load thresholds
      long path;
      if( ((path = propagate( startPoint, endPoint, startMask, 0.5 )) & -1) != 0 )
      {
         RouteFinder.countTight++;
         return path;
      }
      if( ((path = propagate( startPoint, endPoint, startMask, 0.7 )) & -1) != 0 )
      {
         RouteFinder.countMid++;
         return path;
      }
      if( ((path = propagate( startPoint, endPoint, startMask, 1.1 )) & -1) != 0 )
         RouteFinder.countWide++;
      else
         RouteFinder.countFailed++;
      return path;
   }

   /**
    * Runs the sink-area leg of a Group route. It is null after construction and has to be assigned
    * before findRoute is given a Group.
    */
   RouteFinder sinkLegFinder;
}
