package runner;

import java.util.Comparator;

/**
 * Sorts SimulationResults by ascending rank; equal ranks compare as 0.
 */
public class RankComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
      if (((SimulationResults) o1).rank > ((SimulationResults) o2).rank) return 1;
      if (((SimulationResults) o1).rank < ((SimulationResults) o2).rank) return -1;
      return 0;
    }
}
