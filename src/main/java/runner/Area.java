package runner;

import general.Simulator;
import general.CapacitorExitQueue;
import presenter.CapacitorRecord;

import java.awt.Graphics2D;
import java.util.ArrayList;

//a capacitor: parks empty vehicles, sends them to the stations and to other capacitors
public class Area extends Section{
	public static double extent; //length a vehicle needs to stop in or leave the capacitor (set by Simulator)
	public static int sampleStride; //a third of DemandPlanner.stepsPerUpdate (set by Simulator)
	static double transferDistance; //distance from the parking place to line speed
	static int transferTime; //time for it, set by initSimulation
	private static int phases; //phase ids handed out so far
	int phase; //id of this capacitor in the node phase tables
	public ArrayList fleet = new ArrayList(); //vehicles parked here
	CapacitorExitQueue queue = new CapacitorExitQueue(4096); //vehicles leaving, by start time
	Dispatcher dispatcher = new Dispatcher();
	double need; //empty vehicles needed per hour (DemandPlanner)
	public CapacitorRecord record;
	private int incoming; //vehicles routed here, not yet arrived
	private ArrayList requests = new ArrayList(); //stations waiting for an empty vehicle
	private ArrayList arriving = new ArrayList(); //vehicles still braking into the capacitor

	public Area(){
		phase = phases++;
		transferDistance = extent;
	}

	final int incomingCount(){
		return incoming;
	}

	//a route ending here has been committed
	void enter(Vehicle vehicle){
		incoming++;
	}

	//a station asks for an empty vehicle
	final void request(Group group){
		requests.add(group);
		wake(RunnerComponent.currentCycle+1);
	}

	//position where vehicles stand
	private double parking(){
		return line.length-transferDistance;
	}

	//a vehicle reaches the entry at the end of its route and parks
	final void arrive(Vehicle vehicle){
		Route route = vehicle.route;
		int time = route.times[route.length-1];
		if (incoming > 0)
			incoming--;
		if (vehicle.trip == null){
			int start = 0;
			while (route.current != null && start < route.length-1 && route.nodes[start] != route.current)
				start++;
			double distance = (time-route.times[start])*Simulator.frameLength;
			Simulator.runtime.statistics.recordTrip(distance, false);
			Simulator.runtime.statistics.emptyDistance += distance;
		}
		vehicle.setElement(this);
		vehicle.setState(0, parking(), Simulator.speed, 0, time, time+(int)Math.ceil(2*parking()/Simulator.speed/Simulator.timeStep));
		arriving.add(vehicle);
		fleet.add(vehicle);
		count();
		if (vehicle.trip != null || !requests.isEmpty())
			wake(vehicle.phaseEnd);
	}

	//keep the record of the parked vehicles
	private void count(){
		if (record == null)
			return;
		int size = fleet.size();
		record.vehicleCount = size;
		if (size < record.minVehicles)
			record.minVehicles = size;
		if (size > record.maxVehicles)
			record.maxVehicles = size;
	}

	//plan the route of a parked vehicle to the target and put it in the exit queue; false when no route is free
	private boolean send(Vehicle vehicle, Section target){
		int now = RunnerComponent.currentCycle;
		int clock = now+transferTime;
		Route route = Simulator.runtime.routeFinder.findRoute(this, target, clock);
		if (route == null)
			return false;
		fleet.remove(vehicle);
		arriving.remove(vehicle);
		vehicle.setRoute(route);
		vehicle.setState(parking(), line.length, 0, Simulator.speed, route.times[0]-transferTime, route.times[0]);
		queue.enqueue(vehicle);
		count();
		return true;
	}

	//an empty vehicle standing in its place, null when there is none
	private Vehicle idleVehicle(){
		for (int i=fleet.size()-1;i>=0;i--){
			Vehicle vehicle = (Vehicle)fleet.get(i);
			if (vehicle.trip == null && vehicle.phaseEnd <= RunnerComponent.currentCycle)
				return vehicle;
		}
		return null;
	}

	//the vehicles whose start time has come leave for their first line
	private void depart(int now){
		while (!queue.isEmpty()){
			Vehicle vehicle = (Vehicle)queue.peek();
			if (vehicle.getStartTime() > now || vehicle.stopped)
				return;
			queue.dequeue();
			Station.forward(vehicle);
		}
	}

	//departures; loaded vehicles waved off at their station, empty vehicles for the stations and the committed moves
	void update(){
		int now = RunnerComponent.currentCycle;
		RunnerComponent runtime = Simulator.runtime;
		for (int i=arriving.size()-1;i>=0;i--)
			if (((Vehicle)arriving.get(i)).phaseEnd <= now)
				arriving.remove(i);
		depart(now);
		boolean retry = false;
		for (int i=fleet.size()-1;i>=0;i--){
			Vehicle vehicle = (Vehicle)fleet.get(i);
			if (vehicle.trip != null && vehicle.phaseEnd <= now && !send(vehicle, (Group)runtime.stations.get(vehicle.trip.destination)))
				retry = true;
		}
		Vehicle vehicle;
		while (!requests.isEmpty() && (vehicle = idleVehicle()) != null){
			if (!send(vehicle, (Group)requests.get(0))){
				retry = true;
				break;
			}
			requests.remove(0);
		}
		int[] move;
		while ((move = dispatcher.due(now)) != null && (vehicle = idleVehicle()) != null){
			if (!send(vehicle, (Area)runtime.junctions.get(move[0]))){
				retry = true;
				break;
			}
			dispatcher.done();
		}
		int next = dispatcher.nextTime();
		if (!queue.isEmpty())
			next = Math.min(next, ((Vehicle)queue.peek()).getStartTime());
		if (retry || !arriving.isEmpty())
			next = Math.min(next, now+Group.headwaySteps);
		if (next < Integer.MAX_VALUE)
			wake(next);
	}

	//manual (emergency) mode: only the departures already planned take place
	final void runStep(){
		depart(RunnerComponent.currentCycle);
	}

	final void drawSpan(double left, double top, double right, double bottom, double zoom, Graphics2D g){
		drawImage(RunnerComponent.capacitorImage, Simulator.runtime.capacitorTransform, "C"+(index+1)+" ("+fleet.size()+")", left, top, zoom, g);
	}

	final void drawPoint(double left, double top, double zoom, Graphics2D g){
		for (int i=0;i<arriving.size();i++)
			drawVehicle((Vehicle)arriving.get(i), line, left, top, zoom, g);
		for (int i=0;i<queue.size();i++)
			drawVehicle((Vehicle)queue.get(i), line, left, top, zoom, g);
	}

	final void reset(){
		requests.clear();
		arriving.clear();
		wakeTime = -1;
	}
}
