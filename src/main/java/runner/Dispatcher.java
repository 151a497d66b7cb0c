package runner;

import java.util.ArrayList;

//schedule of the empty-vehicle moves from one capacitor to others
final class Dispatcher{
	private ArrayList pending = new ArrayList(); //moves being planned: {target area, cycle}
	private ArrayList active = new ArrayList(); //committed moves, in time order

	//empties the pending schedule
	final void clear(){
		pending = new ArrayList();
	}

	//adds a move of one empty vehicle to junction targetArea at the given cycle
	final void schedule(int targetArea, int cycle){
		pending.add(new int[]{targetArea, cycle});
	}

	//the pending schedule becomes the one that is carried out
	final void commit(){
		active = pending;
		pending = new ArrayList();
	}

	//the first committed move due at the given time, or null
	final int[] due(int time){
		if (active.isEmpty() || ((int[])active.get(0))[1] > time)
			return null;
		return (int[])active.get(0);
	}

	//the move returned by due has been carried out
	final void done(){
		active.remove(0);
	}

	//time of the next committed move
	final int nextTime(){
		if (active.isEmpty())
			return Integer.MAX_VALUE;
		return ((int[])active.get(0))[1];
	}
}
