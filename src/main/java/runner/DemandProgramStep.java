package runner;

import general.Simulator;

import java.util.ArrayList;

/**
 * One timed step of a demand program; Scheduler fires it when its time comes.
 * Codes: 0 generate, 1 attract, 2 pause, 3 clear, 4 station generation, 5 station attraction,
 * 6 setod, 7 setod of the actual generations program.
 */
public final class DemandProgramStep
{
	int code;
	/** Absolute cycle at which the step fires. */
	int time;
	int radius, xc, yc, weight;
	ArrayList values;

	DemandProgramStep(int code, int time, ArrayList values)
	{
		this.code = code;
		this.time = time;
		this.values = values;
	}

	DemandProgramStep(int code, int time, int radius, int xc, int yc, int weight)
	{
		this.code = code;
		this.time = time;
		this.radius = radius;
		this.xc = xc;
		this.yc = yc;
		this.weight = weight;
	}

	final void fire()
	{
		DemandPlanner planner = Simulator.runtime.demandPlanner;
		switch (code)
		{
		case 0:
			planner.addGenerationInRange(weight, xc, yc, radius);
			break;
		case 1:
			planner.addAttractionInRange(weight, xc, yc, radius);
			break;
		case 2:
			// same as pressing S while running
			Simulator.runtime.clock.running = false;
			RunnerComponent.setMenusEnabled(true);
			break;
		case 3:
			// the cells clamp at 0, so this zeroes all generation and attraction
			planner.addGenerationInRange(Integer.MIN_VALUE, 0, 0, 1000000);
			planner.addAttractionInRange(Integer.MIN_VALUE, 0, 0, 1000000);
			break;
		case 4:
			planner.setStationRates(values);
			break;
		case 5:
			planner.setStationAttractions(values);
			break;
		case 6:
			planner.applyFlowRow(values);
			break;
		case 7:
			planner.applyAltFlowRow(values);
			break;
		default:
			break;
		}
	}
}
