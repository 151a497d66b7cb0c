/*
 * Sorts areas by how far their entry node is from a given station's exit node, nearest first,
 * since a negative result puts arg0 ahead.
 */
package runner;

import general.Simulator;

import java.util.Comparator;

public class GroupComparator
   implements Comparator
{
   Node origin;

   public GroupComparator( int stationIndex )
   {
      origin = ((Group)Simulator.runtime.stations.get( stationIndex )).exitNode;
   }

   @Override
public int compare( Object arg0, Object arg1 )
   {
      int result;
      result = origin.distanceTo( ((Area)arg0).entryNode ) -
               origin.distanceTo( ((Area)arg1).entryNode );
      return result;
   }
}
