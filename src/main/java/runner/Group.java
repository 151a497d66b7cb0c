package runner;

import general.Simulator;
import presenter.GroupStats;

import java.awt.Graphics2D;
import java.util.ArrayList;

//a station: passenger groups wait here for a vehicle; vehicles stop in its berths to unload and board
public class Group extends Section{
	public static int headwaySteps, doubleHeadwaySteps, waitSteps; //set from the time step by Simulator
	public static int lateCount, delayedCount; //groups the stations failed to serve in time
	static final int BERTHS = 5; //berths 10 to 14 of slotVehicles
	static final int RESERVE = 2; //idle vehicles a station keeps when nobody waits
	static int bucketWidth = 64; //cycles per arrival booking bucket
	static int[] departureTimes, shortDepartureTimes, moveTimes; //set by initSimulation

	public GroupStats stats;
	public Area sourceArea; //nearest capacitor, provides empty vehicles
	public ArrayList sinkAreas; //capacitors nearest downstream, the first takes surplus vehicles
	ArrayList nearGroups;
	int limit; //time an empty vehicle needs from the source capacitor
	int startOffset; //position on the line of berth 0
	Vehicle[] slotVehicles = new Vehicle[15]; //vehicles standing in the berths
	int[] slotTimes = new int[BERTHS]; //cycle until which a berth is being left
	int[] slotCounts; //arrivals booked per bucket of bucketWidth cycles
	private int clearedBucket;
	double generation, received, deficit, altGeneration, altReceived;
	int attraction, cellCount;
	double generationRate, receptionRate; //actual groups per hour
	TripQueue tripQueue = new TripQueue(this);
	ArrayList waitingTrips = new ArrayList();
	ArrayList<Vehicle> vehicleQueue = new ArrayList<Vehicle>(); //vehicles leaving the berths, with their routes
	private ArrayList incoming = new ArrayList(); //empty vehicles on their way here
	private int requested; //empty vehicles asked from the source capacitor, not yet on their way
	private int arrivals; //groups delivered here

	public Group(){
		for (int k=0;k<BERTHS;k++)
			slotTimes[k] = -1;
	}

	public void setAnchor(Line anchor){
		super.setAnchor(anchor);
		startOffset = (int)(line.length-Simulator.halfWidth)-38;
	}

	//position on the line of berth k
	private double berth(int k){
		return startOffset+2*(10+k);
	}

	//whether a vehicle arriving at the entry at time t can be taken
	final boolean acceptsTime(int t){
		return slotCounts[(t/bucketWidth)%slotCounts.length] < BERTHS;
	}

	//a route into this station has been committed: book its arrival
	void enter(Vehicle vehicle){
		if (vehicle.element == this)
			return;
		Route route = vehicle.route;
		slotCounts[(route.times[route.last]/bucketWidth)%slotCounts.length]++;
		if (vehicle.trip == null){
			incoming.add(vehicle);
			if (requested > 0)
				requested--;
		}
	}

	//a vehicle reaches the entry: it unloads in a free berth, or goes on to the capacitor when all are taken
	final void attach(Vehicle vehicle){
		Route route = vehicle.route;
		if (vehicle.element == this || route.start != route.last)
			return;
		RunnerComponent runtime = Simulator.runtime;
		incoming.remove(vehicle);
		//no vehicle may enter during the emergency run
		if (runtime.running){
			runtime.simStats.deniedCount++;
			return;
		}
		int time = route.times[route.last];
		int k = freeBerth(time);
		if (k < 0){
			if (vehicle.trip != null)
				runtime.statistics.waveoffVehicles++;
			return;
		}
		double distance = vehicle.getDistance();
		runtime.statistics.recordTrip(distance, vehicle.trip != null);
		if (vehicle.trip != null){
			runtime.statistics.loadedDistance += distance;
			//ride time beyond the shortest one
			runtime.statistics.totalTravel += time-route.times[0]-Math.abs(entryNode.distances[route.nodes[0].index]);
			stats.arrivedGroups++;
			arrivals++;
			if (vehicle.trip.followed)
				runtime.showPointer = false;
			vehicle.trip = null;
		}
		else
			runtime.statistics.emptyDistance += distance;
		//the rest of the route is given up; the route now ends here
		route.releaseAfter();
		route.length = route.last+1;
		route.lastLink = this;
		vehicle.setElement(this);
		double position = berth(k);
		vehicle.setState(0, position, Simulator.speed, 0, time, time+(int)Math.ceil(2*position/Simulator.speed/Simulator.timeStep));
		slotVehicles[10+k] = vehicle;
		wake(vehicle.phaseEnd+doubleHeadwaySteps);
	}

	//a free berth for a vehicle arriving at the given time (the farthest one), -1 when all are taken
	private int freeBerth(int time){
		for (int k=BERTHS-1;k>=0;k--)
			if (slotVehicles[10+k] == null && slotTimes[k] <= time)
				return k;
		return -1;
	}

	//a berth whose vehicle is ready to leave, -1 when none is
	private int readyBerth(int now){
		for (int k=BERTHS-1;k>=0;k--)
			if (slotVehicles[10+k] != null && slotVehicles[10+k].phaseEnd+doubleHeadwaySteps <= now)
				return k;
		return -1;
	}

	//plan the route of the vehicle in berth k to the target; false when no route is free
	private boolean send(int k, Section target, Trip trip){
		Vehicle vehicle = slotVehicles[10+k];
		int now = RunnerComponent.currentCycle;
		int clock = Math.max(now, vehicle.phaseEnd+doubleHeadwaySteps)+departureTimes[k];
		Route route = Simulator.runtime.routeFinder.findRoute(this, target, clock);
		if (route == null){
			if (trip != null && RouteFinder.lastStatus == 1)
				trip.late = true;
			return false;
		}
		vehicle.trip = trip;
		vehicle.setRoute(route);
		slotVehicles[10+k] = null;
		slotTimes[k] = route.times[0];
		vehicle.setState(berth(k), line.length, 0, Simulator.speed, route.times[0]-departureTimes[k], route.times[0]);
		vehicleQueue.add(vehicle);
		if (trip != null && trip.followed)
			Simulator.runtime.cursor = vehicle;
		return true;
	}

	//the vehicles whose departure time has come leave for their first line
	private void depart(int now){
		for (int i=0;i<vehicleQueue.size();i++){
			Vehicle vehicle = vehicleQueue.get(i);
			if (vehicle.getStartTime() > now || vehicle.stopped)
				continue;
			vehicleQueue.remove(i--);
			Trip trip = vehicle.trip;
			if (trip != null){
				int wait = vehicle.getStartTime()-trip.time;
				stats.leftGroups++;
				stats.totalWaiting += wait;
				if (wait > stats.maxWaiting)
					stats.maxWaiting = wait;
				if (trip.late)
					lateCount++;
				else if (wait > limit)
					delayedCount++;
			}
			Station.forward(vehicle);
		}
	}

	//departures, boarding of the waiting groups, and the supply of empty vehicles
	void update(){
		int now = RunnerComponent.currentCycle;
		for (int b=clearedBucket;b<now/bucketWidth;b++)
			slotCounts[b%slotCounts.length] = 0;
		clearedBucket = now/bucketWidth;
		Trip trip;
		while ((trip = tripQueue.next(now)) != null)
			waitingTrips.add(trip);
		depart(now);
		while (!waitingTrips.isEmpty()){
			int k = readyBerth(now);
			trip = (Trip)waitingTrips.get(0);
			if (k < 0 || !send(k, (Group)Simulator.runtime.stations.get(trip.destination), trip))
				break;
			waitingTrips.remove(0);
		}
		int idle = 0, free = 0;
		for (int k=0;k<BERTHS;k++)
			if (slotVehicles[10+k] != null)
				idle++;
			else
				free++;
		//ask the source capacitor for the vehicles still missing, as far as there are berths for them
		int missing = waitingTrips.size()-idle-incoming.size()-requested;
		while (missing > 0 && free-incoming.size()-requested > 0){
			sourceArea.request(this);
			requested++;
			missing--;
		}
		//surplus idle vehicles go on to the sink capacitor
		if (waitingTrips.isEmpty() && idle > RESERVE){
			int k = readyBerth(now);
			if (k >= 0)
				send(k, (Area)sinkAreas.get(0), null);
		}
		int next = tripQueue.nextTime();
		for (int i=0;i<vehicleQueue.size();i++)
			next = Math.min(next, vehicleQueue.get(i).getStartTime());
		if (!waitingTrips.isEmpty() || idle > RESERVE)
			next = Math.min(next, now+headwaySteps);
		if (next < Integer.MAX_VALUE)
			wake(next);
	}

	//manual (emergency) mode: only the departures already planned take place
	final void runStep(){
		depart(RunnerComponent.currentCycle);
	}

	//every 1000 cycles: the actual rates, and a fresh look at the waiting groups
	final void dispatch(){
		double hours = RunnerComponent.currentCycle*Simulator.timeStep/3600.0;
		if (hours > 0){
			generationRate = tripQueue.total/hours;
			receptionRate = arrivals/hours;
		}
		wake(RunnerComponent.currentCycle+1);
	}

	final void drawSpan(double left, double top, double right, double bottom, double zoom, Graphics2D g){
		drawImage(RunnerComponent.stationImage, Simulator.runtime.stationTransform, "S"+(index+1)+" ("+waitingTrips.size()+")", left, top, zoom, g);
	}

	final void drawPoint(double left, double top, double zoom, Graphics2D g){
		for (int k=0;k<BERTHS;k++)
			if (slotVehicles[10+k] != null)
				drawVehicle(slotVehicles[10+k], line, left, top, zoom, g);
		for (int i=0;i<vehicleQueue.size();i++)
			drawVehicle(vehicleQueue.get(i), line, left, top, zoom, g);
	}

	final void reset(){
		waitingTrips.clear();
		incoming.clear();
		requested = 0;
		wakeTime = -1;
	}
}
