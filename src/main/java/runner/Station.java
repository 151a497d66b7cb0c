package runner;

import general.CircularQueue;
import general.Simulator;
import presenter.RouteEntry;

import java.awt.Color;
import java.awt.Graphics2D;

//a running line (wire) between two nodes; vehicles on it move in the order they entered
public class Station extends Element{
	int length; //time to run the line at line speed, in cycles
	CircularQueue vehicles; //vehicles on the line, first entered first
	Vehicle[] occupants; //per-cycle reservation slots of the emergency schedule
	boolean bidirectional; //a vehicle may reach the end one cycle later than planned
	public Node entryNode, exitNode;
	public RouteEntry entry; //line statistics (and blocked marker)
	int wakeTime = -1;

	public Station(Line line){
		this.line = line;
		updateLines();
	}

	public void attachNodes(Node from, Node to){
		entryNode = from;
		exitNode = to;
	}

	//refresh the data taken from the line
	final void updateLines(){
		length = (int)Math.round(line.length/Simulator.frameLength);
		if (length < 1)
			length = 1;
		bidirectional = slipAcceleration() <= 0.5;
	}

	//acceleration a vehicle needs to reach the end one cycle later than at line speed
	private double slipAcceleration(){
		double time = length*Simulator.timeStep;
		return 4*Simulator.frameLength/(time*time);
	}

	//acceleration needed during cruise on this line
	final double peakAcceleration(){
		if (bidirectional)
			return slipAcceleration();
		return 0;
	}

	//the vehicle starts to run the line at t0 and reaches its end at t1
	final void take(Vehicle vehicle, int t0, int t1){
		vehicle.setElement(this);
		vehicle.setState(0, line.length, Simulator.speed, Simulator.speed, t0, t1);
		vehicles.enqueue(vehicle);
		if (entry != null)
			entry.tripCount++;
		wakeTime = Section.wake(this, t1, wakeTime);
	}

	//move on the vehicles that have reached the end of the line
	void update(){
		int now = RunnerComponent.currentCycle;
		while (!vehicles.isEmpty()){
			Vehicle vehicle = (Vehicle)vehicles.peek();
			if (vehicle.phaseEnd > now){
				wakeTime = Section.wake(this, vehicle.phaseEnd, wakeTime);
				return;
			}
			vehicles.dequeue();
			forward(vehicle);
		}
	}

	//manual (emergency) mode: vehicles whose route was cut short brake to their reserved place, those behind a stopped one stop behind it; the others move on
	final void runLineStep(){
		int now = RunnerComponent.currentCycle;
		double limit = line.length; //farthest place free of the stopped vehicles ahead
		for (int i=0;i<vehicles.size();i++){
			Vehicle vehicle = (Vehicle)vehicles.get(i);
			Route route = vehicle.route;
			boolean cut = route.start >= route.length-1 && !(route.firstLink instanceof Area && route.nodes[route.start] == route.firstLink.entryNode);
			if (!vehicle.stopped && (cut || limit < line.length)){
				double stop = limit;
				for (int j=0;cut && occupants != null && j<occupants.length;j++)
					if (occupants[j] == vehicle)
						stop = Math.min(stop, j*Simulator.frameLength);
				MotionState state = vehicle.currentState();
				//no nearer than the braking distance at 3 m/s2 (as halfWidth), unless a vehicle stands there
				stop = Math.max(state.position, Math.min(limit, Math.max(stop, state.position+state.speed*state.speed/6)));
				vehicle.scheduleTrip(stop, 0);
				vehicle.stopped = true;
			}
			if (vehicle.stopped)
				limit = Math.min(limit, vehicle.endPosition-Simulator.frameLength);
		}
		while (!vehicles.isEmpty()){
			Vehicle vehicle = (Vehicle)vehicles.peek();
			if (vehicle.phaseEnd > now || vehicle.stopped)
				return;
			vehicles.dequeue();
			forward(vehicle);
		}
	}

	//the vehicle has reached route node start: hand it to the next line or to the component at the route's end
	static void forward(Vehicle vehicle){
		Route route = vehicle.route;
		if (route.start == route.last && route.firstLink instanceof Group && route.start < route.length-1){
			vehicle.processEvent();
			if (vehicle.element instanceof Group)
				return;
		}
		if (route.start >= route.length-1){
			((Area)route.firstLink).arrive(vehicle);
			return;
		}
		Node from = route.nodes[route.start];
		int t0 = route.times[route.start];
		Node to = vehicle.nextNode();
		int t1 = route.times[route.start];
		Station next = null;
		if (from.nextA == to)
			next = from.leftSection;
		if (from.nextB == to && (next == null || Math.abs(t1-t0-from.rightSection.length) < Math.abs(t1-t0-next.length)))
			next = from.rightSection;
		next.take(vehicle, t0, t1);
	}

	final boolean intersects(double left, double top, double right, double bottom){
		return line.intersects(left, top, right, bottom);
	}

	//the line itself, red while it is blocked by the emergency schedule
	final void drawSpan(double left, double top, double right, double bottom, double zoom, Graphics2D g){
		if (entry != null && entry.blocked)
			g.setColor(Color.red);
		else if (RunnerComponent.viewMode == 2 && !vehicles.isEmpty())
			g.setColor(Color.getHSBColor(0.33f*(1-Math.min(1, vehicles.size()/(float)length)), 1, 1)); //view mode 2: load of the line
		else if (Simulator.runtime.blackBackground)
			g.setColor(Color.lightGray);
		else
			g.setColor(Color.darkGray);
		line.drawAll(left, top, zoom, g);
	}

	//the vehicles on the line
	final void drawPoint(double left, double top, double zoom, Graphics2D g){
		for (int i=0;i<vehicles.size();i++)
			Section.drawVehicle((Vehicle)vehicles.get(i), line, left, top, zoom, g);
	}

	final void reset(){
		while (!vehicles.isEmpty())
			vehicles.dequeue();
		occupants = null;
		wakeTime = -1;
	}
}
