/*
 * Orders route entries by ascending trip count; entries with equal counts compare as 0.
 */
package presenter;

import java.util.Comparator;

/**
 * Comparator ordering route entries by trip count.
 * 
 */

public class RouteEntryComparator implements Comparator {
	public int compare(Object arg1, Object arg2) {
		if (((RouteEntry) arg1).tripCount > ((RouteEntry) arg2).tripCount)
			return 1;
		else if (((RouteEntry) arg1).tripCount < ((RouteEntry) arg2).tripCount)
			return -1;
		else
			return 0;
	}
}
