package runner;

import java.util.Comparator;

/**
 * Sorts Vehicles by ascending blockedUntil; equal values compare as 0.
 */
public class RankComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
      if (((Vehicle) o1).blockedUntil > ((Vehicle) o2).blockedUntil) return 1;
      if (((Vehicle) o1).blockedUntil < ((Vehicle) o2).blockedUntil) return -1;
      return 0;
    }
}
