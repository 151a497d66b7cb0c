package runner;

/**
 * One 100 m demand cell of the DemandPlanner grid. Values never go below 0.
 */
final class GridCell
{
	/** Cell centre in world metres. */
	float x, y;
	/** Distance to the nearest station found so far. */
	float distance = Float.MAX_VALUE;
	/** Nearest station within 400 m, else null. */
	Group station;
	boolean assigned;
	private float generation, attraction;

	final float getGeneration()
	{
		return generation;
	}

	final void setGeneration(float value)
	{
		generation = value < 0 ? 0 : value;
	}

	final float getAttraction()
	{
		return attraction;
	}

	final void setAttraction(float value)
	{
		attraction = value < 0 ? 0 : value;
	}
}
