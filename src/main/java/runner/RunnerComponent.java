package runner;

import designer.ImageLoader;
import general.CircularQueue;
import general.MapView;
import general.Simulator;
import general.Vector2;
import presenter.MainPanel;
import presenter.SimulationStatistics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * This is the main runner panel.
 * It holds the simulation state, builds the high-level data structures
 * and draws the running simulation.
 */
public final class RunnerComponent extends MapView
{
  private void resetFlags ()
  	{
  		showCycle = false; }
	/** Maximum possible delay depth. */
	public static int maxDepth;
	/** List of running lines. */
	public ArrayList runningLines;
	/** List of components (stations and junctions). */
	public ArrayList components;
	/** List of track nodes. */
	public ArrayList nodes;
	/** List of junctions. */
	public ArrayList junctions;
	/** List of stations. */
	public ArrayList stations;
	/** Simulation cycle. */
	public static int currentCycle;
	/** Time offset for smooth drawing. */
	public double timeOffset;
	public DemandPlanner demandPlanner;
	/** Menu items of the runner. */
	public RunnerPanel controlPanel;
	/** Whether the demand planner overlay is active. */
	boolean placing;
	/** Whether to show labels. */
	boolean showLabels;
	/** View mode (1 to 3). */
	public static int viewMode = 1;
	/** Drawing mode (1 to 3). */
	public static int drawMode = 1;
	RouteFinder routeFinder;

 /** This is an array of all drawable items. */
 Element[]items;
 /** This is an array of all visible drawable items. */
 Element[]visibleItems;
 /** Count of available items. */
 int itemCount;
 /** Count of visible items. */
 int visibleCount;
 /** Buckets of elements to update, indexed by cycle. */
 Element[][]buckets;
 /** Count for buckets, -1 marks an overflowed bucket. */
 int[]bucketSizes;
 /** Number of buckets. */
 int bucketCount;
 /** Capacity of each bucket. */
 int bucketCapacity;

 /** Planning horizon. */
 int horizon;
 
 int longestPath;
 
 /** Trigger to tick each cycle. */
 Scheduler ticker;
 /** Main thread to advance the simulation. */
 Clock clock;
 /** Statistics presenter. */
 public SimulationStatistics statistics;
 /** Shortest paths between the nodes. */
 ShortestPaths pathFinder;

 ArrayList pendingEvents;
 public static boolean showTrace=false;
 /** Actual generations (/ddp) mode: trips are drawn from the actual generations matrix. */
 public static boolean actualGenerations;
	/** Whether to show cycle numbers. */
	public boolean showCycle;
	/** The selected vehicle. */
	Vehicle cursor;
	/** Selected and target station indices. */
	int selectedIndex,targetIndex;
	/** Whether to show pointer to the selected vehicle. */
	boolean showPointer;
	/** Whether to wait for a vehicle to be selected. */
	public boolean awaitingSelect;
	/** Whether the selected vehicle schedule is running. */
	boolean running;
	
	public Vehicle hoverItem;

	/** Images and transformations. */
	public static Image vehicleImage, vehicleOpenImage, vehicleDoorImage;
	public static Image stationImage, capacitorImage;
	public static Image vehicleEmptyImage;
	AffineTransform vehicleTransform, vehicleOpenTransform, vehicleDoorTransform;
	public AffineTransform stationTransform, capacitorTransform;
	public AffineTransform vehicleEmptyTransform;
	double lastX0,lastX1,lastY0,lastY1;
	/** Simulation summary for manual scheduling. */
	public EmergencyStats simStats;
 /**
	 * Constructs a new, empty runner view.
	 */
 public RunnerComponent()
{
  resetFlags();
  cityMenu.add(blackBackgroundItem);
  currentCycle=0;
  runningLines=new ArrayList();
  components=new ArrayList();
  nodes=new ArrayList();
  stations=new ArrayList();
  junctions=new ArrayList();
  demandPlanner=new DemandPlanner(this);
  placing=false;
  longestPath=-1;
  routeFinder=new RouteFinder();
  routeFinder.sinkLegFinder=new RouteFinder();
  // runtime modules
  ticker=new Scheduler();
  clock=new Clock();
  clock.setPriority(8);
  // direct drawing of vehicle and station images
  vehicleTransform=new AffineTransform();
  vehicleOpenTransform=new AffineTransform();
  vehicleDoorTransform=new AffineTransform();
  stationTransform=new AffineTransform();
  capacitorTransform=new AffineTransform();
  vehicleEmptyTransform=new AffineTransform();
  lastX0=0;
  lastX1=0;
  lastY0=0;
  lastY1=0;
  running=false;
  showPointer=false;
  awaitingSelect=false;
  simStats=new EmergencyStats();
	showLabels=false;
}
 /**
	 * Adds a new running line.
	 * @param station the line to add.
	 */
 public final void addWire(Station station)
{
  runningLines.add(station);
}
	private void locatePoint(Vector2 point)
	{
		if(cursor==null)
		{
  		Group sel=(Group)stations.get(selectedIndex);
  		point.copyFrom(sel.position);
  		return;
  	}
  	// The vehicle has not started yet, so its position is placed on the selected station's line.
  	if(cursor.getStartTime()>currentCycle)
  	{
    Group sel=(Group)stations.get(selectedIndex);
    double position=cursor.stateAt(timeOffset).position;
    sel.line.positionAt(position,point);
    return;
  }
  double position=cursor.stateAt(timeOffset).position;
  Station parent=(Station)cursor.getElement();
  parent.line.positionAt(position,point);
	}
 /**
	 * Overrides paint
	 * @param graphics Graphics
	 */
 @Override
 public final synchronized void paint(Graphics graphics)
{
  if(clock!=null)
  		clock.frameDrawn();
  // setup screen size for panner
  viewWidth=getWidth();
  viewHeight=getHeight();
  // calculate screen coordinates
  double left=offsetX, right=left+viewWidth/zoom;
  double top=offsetY, bottom=top+viewHeight/zoom;
  // The visible list is rebuilt only when the view rectangle changes.
  if(left!=lastX0||right!=lastX1||top!=lastY0||bottom!=lastY1)
  		updateVisible(left,right,top,bottom);
	// While placing, the overlay is drawn, infrastructure goes on top, and vehicles, pins and
	// markers are skipped.
	if(placing)
	{
		demandPlanner.paintOverlay(left,top,right,bottom,zoom,(Graphics2D)graphics);
		drawScene(graphics,left,right,top,bottom);// draw only infrastructure
		return;
	}
  
  // paint background map image
  paintMap(graphics);
  drawScene(graphics,left,right,top,bottom);
  drawItems(graphics,left,right,top,bottom);
  // paint pinned markers
	paintPins(graphics);
	if(showPointer)
	{
		Vector2 location=new Vector2();
		locatePoint(location);
  	double bx=location.getX();
  	double by=location.getY();
  	// center the view on the point if it is outside
    if(bx<left||bx>right||by<top||by>bottom)
    {
    	bx=location.getX();
			by=location.getY();
    	offsetX=bx-0.5*viewWidth/zoom;
    	offsetY=by-0.5*viewHeight/zoom;
    	left=offsetX;
      top=offsetY;
    }
    bx=location.getX();
		by=location.getY();
    ((Graphics2D)graphics).setStroke(new BasicStroke(2.0f));
		// World to screen: (bx-left)*zoom. For example, bx 110, left 100 and zoom 3 give x 30.
		int x=(int)((bx-left)*zoom);
  	int y=(int)((by-top)*zoom);
  	graphics.setColor(Color.yellow);
  	// Diamond with a 20-pixel radius around the point.
  	graphics.drawLine(x,y-20,x+20,y);
  	graphics.drawLine(x+20,y,x,y+20);
  	graphics.drawLine(x,y+20,x-20,y);
  	graphics.drawLine(x-20,y,x,y-20);
  	// draw target point
  	Group sel=(Group)stations.get(targetIndex);
	  bx=sel.exitNode.position.getX();
		by=sel.exitNode.position.getY();
		x=(int)((bx-left)*zoom);
  	y=(int)((by-top)*zoom);
  	graphics.setColor(Color.red);
  	graphics.drawLine(x,y-20,x+20,y);
  	graphics.drawLine(x+20,y,x,y+20);
  	graphics.drawLine(x,y+20,x-20,y);
  	graphics.drawLine(x-20,y,x,y-20);
  	// draw selected station
  	sel=(Group)stations.get(selectedIndex);
	  bx=sel.position.getX();
		by=sel.position.getY();
		x=(int)((bx-left)*zoom);
  	y=(int)((by-top)*zoom);
  	graphics.setColor(Color.green);
  	graphics.drawLine(x,y-20,x+20,y);
  	graphics.drawLine(x+20,y,x,y+20);
  	graphics.drawLine(x,y+20,x-20,y);
  	graphics.drawLine(x-20,y,x,y-20);
 		// Pointer mode ends here, so the hover marker is not drawn.
 		return;
  }
  // draw last selected item
  if(hoverItem!=null)
	{
		Vector2 location=new Vector2();
	  MotionState position=hoverItem.stateAt(timeOffset);
	  Element element=hoverItem.getElement();
	  if(element instanceof Station)
	  {
		  Station stationPart=(Station)element;
		  stationPart.line.positionAt(position.position,location);
		  double bx=location.getX();
	  	double by=location.getY();
			((Graphics2D)graphics).setStroke(new BasicStroke(2.0f));
			int x=(int)((bx-left)*zoom);
	  	int y=(int)((by-top)*zoom);
	  	graphics.setColor(Color.gray);
	  	graphics.drawLine(x,y-20,x+20,y);
	  	graphics.drawLine(x+20,y,x,y+20);
	  	graphics.drawLine(x,y+20,x-20,y);
	  	graphics.drawLine(x-20,y,x,y-20);
	  }
	}
}
 /**
	 * Paints the visible items.
	 * @param graphics Draw environment
	 * @param left Screen left (min x)
	 * @param right Screen right (max x)
	 * @param top Screen top (min y)
	 * @param bottom Screen bottom (max y)
	 */
 private void drawItems(Graphics graphics,double left,
	double right,double top,double bottom)
{
  // reset stroke width to normal
  ((Graphics2D)graphics).setStroke(new BasicStroke(1.0f));
  // Vehicles are drawn only above zoom 2 or in draw modes 2 and 3; otherwise nothing is drawn here.
  if(zoom>2||drawMode==2||drawMode==3)
  {
    for(int index=0;index<visibleCount;index++)
    	visibleItems[index].drawPoint(left,top,zoom,(Graphics2D)graphics);
    return;
  }
}

 /**
	 * Draws the visible items with antialiasing.
	 * @param graphics Draw environment
	 * @param left Screen left (min x)
	 * @param right Screen right (max x)
	 * @param top Screen top (min y)
	 * @param bottom Screen bottom (max y)
	 */
	private void drawScene(Graphics graphics,double left,
  double right,double top,double bottom)
{
  ((Graphics2D)graphics).setRenderingHint(
  	RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
  // The stroke grows as sqrt(zoom): zoom 9 gives 3 pixels. At zoom 4 it matches the fixed 2
  // pixels.
  if(zoom>4.0)
    ((Graphics2D)graphics).setStroke(
    	new BasicStroke((float)Math.sqrt(zoom)));
  else ((Graphics2D)graphics).setStroke(new BasicStroke(2.0f));
  for(int index=0;index<visibleCount;index++)
  	visibleItems[index].drawSpan(left,top,right,bottom,zoom,(Graphics2D)graphics);
}
 /**
  * Update visible items.
  * @param left Screen left (min x)
	* @param right Screen right (max x)
	* @param top Screen top (min y)
	* @param bottom Screen bottom (max y)
  */
 private void updateVisible(double left,double right,double top,double bottom)
{
  lastX0 = left; lastX1 = right; lastY0 = top; lastY1 = bottom;
  visibleCount=0;
  for(int index=0;index<itemCount;index++)
  {
  	if(items[index].intersects(left,top,right,bottom))
  	{
  		visibleItems[visibleCount]=items[index];
  		visibleCount++;
  	}
  }
}
 /**
	* Keys for the runner: Escape, S (start and stop) and Ctrl+H (cycle display).
	*/
 @Override
 public final void keyPressed(KeyEvent event)
{
  super.keyPressed(event);
  switch(event.getKeyCode())
  {
		case KeyEvent.VK_ESCAPE:
			this.placing=false;
		break;
		case KeyEvent.VK_H:
			if((event.getModifiersEx()&KeyEvent.CTRL_DOWN_MASK)!=0)
				showCycle^=true;
		break;
		case KeyEvent.VK_S:
	    if(clock.running)
	    {
	    	clock.running=false;
	    	setMenusEnabled(true);
	  	}
	  	else
	  	{
	  		// disable demand file items
	  		controlPanel.reloadDemandItem.setEnabled(false);
	  		controlPanel.loadDemandItem.setEnabled(false);
	  		setMenusEnabled(false);
	  		// A finished thread cannot be restarted, so a new Clock is created, at priority
	  		// MIN_PRIORITY+1.
	  		if(!clock.isAlive())
	  		{
					clock=new Clock();
					clock.setPriority(Thread.MIN_PRIORITY+1);
					clock.start();
	  		}
	  	}
	  break;
		default:break;
	}
  repaint();
}


@Override
public final void mousePressed(MouseEvent event)
{
	super.mousePressed(event);
	if(placing&&event.getButton()==MouseEvent.BUTTON1)
	{
		demandPlanner.handleClick(mouseWorldX,mouseWorldY);
	}
	// Selection is one-shot and is cleared even when no vehicle was hit.
	if(awaitingSelect)
	{
		updateHover(mouseWorldX,mouseWorldY);
		if(hoverItem!=null)
		{
			startSimulation();
		}
		awaitingSelect=false;
	}
	repaint();
}

/**
 * Finds the running line that runs on the given line.
 * @param line the line to look for
 * @return the running line or null
 */
 public final Station findLine(Line line)
{
  // Matches by identity. Returns null and prints a message when no line runs on it.
  for(int current=0;current<runningLines.size();current++)
  {
    Station tempTrain = (Station)runningLines.get(current);
    if(tempTrain.line==line)
      return (Station)runningLines.get(current);
  }
  System.out.println("RunnerComponnet: Could not find runningLine!");
  return null;
}

 public final void resetState()
{
  double maxChange=1000,change;
  // Repeats full passes until no node reports a delay above 0.2. The starting value 1000 only
  // forces the first pass, and an empty node list ends after one pass.
  while(maxChange>0.2)
  {
    maxChange=0;
    for(int i=0;i<nodes.size();i++)
    {
      change=((Node)nodes.get(i)).computeDelay();
      if(change>maxChange)
        maxChange=change;
    }
  }
}

 public final void updateLines()
{
	for(int vect=0;vect<runningLines.size();vect++)
		((Station)runningLines.get(vect)).updateLines();
}
 public final void buildGraph()
{
  Simulator.runtime=this;
  for(int index=0;index<nodes.size();index++)
  {
    Node current=(Node)nodes.get(index);
    // Node indices are positions in nodes; the distances arrays are indexed by them.
    current.index=index;
    if(current.leftSection!=null)
      current.leftLength=current.leftSection.length;
    if(current.rightSection!=null)
      current.rightLength=current.rightSection.length;
    if(current.inbound!=null)
      current.inboundLength=current.inbound.length;
    if(current.inboundB!=null)
      current.inboundBLength=current.inboundB.length;
  }
  pathFinder=new ShortestPaths();
  // The index is a short, so more than 32767 nodes would overflow it.
  for(short index=0;index<nodes.size();index++)
  {
    Node current=(Node)nodes.get(index);
    current.distances=new short[nodes.size()];
    pathFinder.computeDistances(current.distances,index);
  }
  // Stays -1 with fewer than two nodes, which initSimulation reports.
  longestPath=-1;
  for(int start=0;start<nodes.size();start++)
  	{
  		Node current=(Node)nodes.get(start);
    for(int index=0;index<nodes.size();index++)
    {
      if(index==start)
        continue;
      if(Math.abs(current.distances[index])>longestPath)
        longestPath=Math.abs(current.distances[index]);
    }
  }
}
 /**
  * Prepares all data structures for a simulation run.
  */
 public final void initSimulation()
{
	Area area=null;
  for(int ci=0;ci<components.size();ci++)
  {
  	Section item=(Section)components.get(ci);
  	if(item instanceof Group)
  		stations.add((Group)item);
  	else
  	{
  		junctions.add((Area)item);
  	}
  }
  for(int s=0;s<stations.size();s++)
  	((Group)stations.get(s)).index=s;
  for(int j=0;j<junctions.size();j++)
  	((Area)junctions.get(j)).index=j;
  for(int k=0;k<this.runningLines.size();k++)
  	((Station)runningLines.get(k)).index=k;
  Simulator.runtime=this;
  // estimateTime runs with currentCycle at 0, and the running cycle is restored right after.
  int realTime=currentCycle;
  currentCycle=0;
  Area.transferTime=Vehicle.estimateTime(Area.transferDistance,
  	Simulator.speed);
  currentCycle=realTime;
  // link stations
  ArrayList remainsJunctions=new ArrayList();
  for(int i=0;i<junctions.size();i++)
    remainsJunctions.add((Area)junctions.get(i));
  ArrayList centroids=new ArrayList();
  for(int t=0;t<stations.size();t++)
    centroids.add((Group)stations.get(t));
  for(int index=0;index<stations.size();index++)
  {
    Group current=(Group)stations.get(index);
    Node node0=current.exitNode;
    // find nearest junction for current station
    int minDistance=1000000;
    for(int ii=0;ii<junctions.size();ii++)
    {
      Area candidate=(Area)junctions.get(ii);
      Node node1=candidate.entryNode;
      int num=node1.distanceTo(node0);
      if(num<minDistance)
      {
        minDistance=num;
        area=candidate;
      }
    }
    // set found area to station
    current.sourceArea=area;
    // set distance limit
    int j=Math.abs(current.exitNode.distances[area.entryNode.index])+Area.transferTime;
    // Example: distance 40, transferTime 6 and speed 30 give 40+6+10=56.
    current.limit=j+(int)(Simulator.speed/3.0);
    // order closest junctions to station
    current.sinkAreas=new ArrayList();
    // The shared list is re-sorted for each station, and the five closest junctions are copied.
    Collections.sort(remainsJunctions,new GroupComparator(index));
    for(int ii=0; ii<remainsJunctions.size()&&ii<5; ii++)
    		current.sinkAreas.add((Area)remainsJunctions.get(ii));
    // sort closest stations
    current.nearGroups=new ArrayList();
    Collections.sort(centroids,new DistanceComparator(index));
    // Takes up to ten other stations, skipping the station itself.
    for(int ii=0;current.nearGroups.size()<10&&ii<centroids.size();ii++)
    {
      Group target=(Group)centroids.get(ii);
      if(target != current)
        current.nearGroups.add(target);
    }
  }
	for(int s=0;s<runningLines.size();s++)
	{
		Station station=(Station)this.runningLines.get(s);
		station.vehicles=new CircularQueue(station.length+2);
	}
  demandPlanner.buildGrid();
  // initialize tick buckets
	int periods=(int)(50.0/Simulator.timeStep);
	int longest=0;
  for(int ti=0;ti<runningLines.size();ti++)
  {
    Station line=(Station)runningLines.get(ti);
    if(line.length>longest)
    	longest=line.length;
  }
  // At least ten more than the longest running line, and never fewer than the cycles in 50 time
  // units. For example, timeStep 0.5 gives 100.
  bucketCount=longest+10;
  if(bucketCount<periods)
  		bucketCount=periods;
  // Truncated to 30% of all elements. With fewer than 4 elements the capacity is 0, and the first
  // addition to any bucket marks it overflowed.
  bucketCapacity=(int)((runningLines.size()+stations.size()
  	+junctions.size())*0.3);
  bucketSizes=new int[bucketCount];
  buckets=new Element[bucketCount][bucketCapacity];
  for(int ti=0;ti<bucketCount;ti++)
  	bucketSizes[ti]=0;
  // Bucket 0 starts out overflowed, so every cycle that is a multiple of bucketCount updates all
  // elements.
  bucketSizes[0]=-1;
  if(longestPath<0)
  			System.out.println("Error: Too small longest path!");
  // Example: longestPath 100 and timeStep 0.5 give 200+64+120+1000=1384 cycles.
  horizon=longestPath*2+64+(int)(60.0/Simulator.timeStep)+1000;
  // allocate occupancy arrays of the nodes
  for(int s=0;s<nodes.size();s++)
  {
  	Node node=(Node)nodes.get(s);
  	// Packs 64 cycles per long with 1000 spare cycles. For example, horizon 1384 gives
  	// 2384/64+1=38 longs.
  	node.occupancy=new long[(horizon+1000)/64+1];
  	// Every node gets the same length, so one static value describes them all.
  	Node.occupancyLength=node.occupancy.length;
  }
  for(int s=0;s<stations.size();s++)
  {
  	Group station=(Group)stations.get(s);
  	station.slotCounts=new int[(horizon+1000)/Group.bucketWidth+1];
  }
  DemandPlanner.areaCounts=new int[junctions.size()];
	DemandPlanner.areaDeficits=new int[junctions.size()];
	// load images
	vehicleImage=ImageLoader.loadImageFromResource(
		"images/prt_vehicle.PNG");
	vehicleOpenImage=ImageLoader.loadImageFromResource(
		"images/prt_vehicle_open.PNG");
	vehicleDoorImage=ImageLoader.loadImageFromResource(
		"images/prt_vehicle_door.PNG");
	stationImage=ImageLoader.loadImageFromResource(
		"images/station.PNG");
	capacitorImage=ImageLoader.loadImageFromResource(
		"images/capacitor.PNG");
	vehicleEmptyImage=ImageLoader.loadImageFromResource(
		"images/prt_vehicle_empty.PNG");
	// center and scale the vehicle image to length two
	double imageWidth=vehicleImage.getWidth(this);
	double imageHeight=vehicleImage.getHeight(this);
	vehicleTransform.setToIdentity();
	// Scale and translate compose so that image points are first centred on the origin, then
	// scaled to 2 by 1 world units.
	vehicleTransform.scale(2/imageWidth,1.0/imageHeight);
	vehicleTransform.translate(-imageWidth/2,-imageHeight/2);
	// open vehicle image
	imageWidth=vehicleOpenImage.getWidth(this);
	imageHeight=vehicleOpenImage.getHeight(this);
	vehicleOpenTransform.setToIdentity();
	vehicleOpenTransform.scale(2/imageWidth,1.0/imageHeight);
	vehicleOpenTransform.translate(-imageWidth/2,-imageHeight/2);
	// vehicle door image
	imageWidth=vehicleDoorImage.getWidth(this);
	imageHeight=vehicleDoorImage.getHeight(this);
	vehicleDoorTransform.setToIdentity();
	vehicleDoorTransform.scale(0.806/imageWidth,1.0/imageHeight);
	vehicleDoorTransform.translate(-imageWidth/2,-imageHeight/2);
	// station image and capacitor image
	imageWidth=stationImage.getWidth(this);
	imageHeight=stationImage.getHeight(this);
	this.stationTransform.setToIdentity();
	this.stationTransform.scale(10/imageWidth,3.5/imageHeight);
	stationTransform.translate(-imageWidth/2,-imageHeight/2);
	imageWidth=capacitorImage.getWidth(this);
	imageHeight=capacitorImage.getHeight(this);
	this.capacitorTransform.setToIdentity();
	this.capacitorTransform.scale(40/imageWidth,8/imageHeight);
	capacitorTransform.translate(-imageWidth/2,-imageHeight/2);
	// empty vehicle image
	imageWidth=vehicleEmptyImage.getWidth(this);
	imageHeight=vehicleEmptyImage.getHeight(this);
	vehicleEmptyTransform.setToIdentity();
	vehicleEmptyTransform.scale(2/imageWidth,1.0/imageHeight);
	vehicleEmptyTransform.translate(-imageWidth/2,-imageHeight/2);
	// create vehicles at the junctions
	int series=stations.size()*100/junctions.size();
	for(int s=0;s<junctions.size();s++)
	{
		Area area0=(Area)this.junctions.get(s);
		for(int j=0;j<series;j++)
		{
  		Vehicle vehicle=new Vehicle(area0);
			area0.fleet.add(vehicle);
		}
	}
	int stationWeight,parkOffset;
	for(int s=0;s<stations.size();s++)
	{
		Group group=(Group)this.stations.get(s);
		// Parks five vehicles in slots 10 to 14 at startOffset+2*si. For example, startOffset 5
		// gives 25, 27, …, 33, so slotVehicles needs at least 15 entries.
		for(int si=10;si<=14;si++)
		{
  		Vehicle vehicle=new Vehicle(group);
			stationWeight=2;
			parkOffset=group.startOffset+si*stationWeight;
			vehicle.endPosition=parkOffset;
			group.slotVehicles[si]=vehicle;
		}
	}
  // Every node must have inbound and leftSection. inboundB and rightSection are optional and are
  // linked only when present.
  for(int ci=0;ci<nodes.size();ci++)
  {
 	  Node item=(Node)nodes.get(ci);
 	  Line incoming=item.inbound.line;
 	  Line outgoing=item.leftSection.line;
 	  item.inbound.line.next=outgoing;
 	  if(item.inboundB!=null)
 	  	item.inboundB.line.next=outgoing;
 	  item.leftSection.line.previous=incoming;
 	  if(item.rightSection!=null)
 	  	item.rightSection.line.previous=incoming;
  }

  for(int ci=0;ci<components.size();ci++)
  {
    Section item=(Section)components.get(ci);
   	Line line=item.line;
   	Line lineBefore=item.entryNode.inbound.line;
   	Line lineAfter=item.exitNode.leftSection.line;
   	line.previous=lineBefore;
   	line.next=lineAfter;
  }
  // initialize transfer times
  int cs=0;
  Group.departureTimes=new int[5];
  for(cs=0;cs<5;cs++)
  {
  	// The distances run from halfWidth+18 for index 0 down to halfWidth+10 for index 4. The short
  	// table below runs from halfWidth+8 down to halfWidth.
  	double distance=Simulator.halfWidth+2*(10-cs-1);
  	int ii=Vehicle.estimateTime(distance,Simulator.speed);
  	Group.departureTimes[cs]=ii;
  }
  Group.shortDepartureTimes=new int[5];
  for(cs=0;cs<5;cs++)
  {
  	double distance=Simulator.halfWidth+2*(5-cs-1);
  	int ii=Vehicle.estimateTime(distance,Simulator.speed);
  	Group.shortDepartureTimes[cs]=ii;
  }
  Group.moveTimes=new int[10];
  for(cs=0;cs<10;cs++)
  {
  	// Times for moves of 0 to 18 units in steps of 2, with speed 0.
  	double distance=2*cs;
  	int ii=Vehicle.estimateTime(distance,0.0);
  	Group.moveTimes[cs]=ii;
  }
  // drawable element list
  itemCount=components.size()+runningLines.size();
  items=new Element[itemCount];
  visibleItems=new Element[itemCount];
  int sectionCount=components.size();
  for(int s=0;s<sectionCount;s++)
  	items[s]=(Section)components.get(s);
  for(int s=0;s<runningLines.size();s++)
  	items[s+sectionCount]=(Station)runningLines.get(s);
  for(int s=0;s<itemCount;s++)
  		visibleItems[s]=null;
	statistics=new SimulationStatistics();
  routeFinder.initNodes();
  routeFinder.sinkLegFinder.initNodes();
	for(int ni=0;ni<nodes.size();ni++)
	{
		Node node=(Node)nodes.get(ni);
		// Only nodes still at -1 get a state: 1 when a component is attached, otherwise 0.
		if(node.role==-1)
			if(node.component!=null)
				node.role=1;
			else
				node.role=0;
	}
	RouteFinder.depthLimit=maxDepth-1;
	// depthLimit is capped at 63 whatever maxDepth is.
	if(RouteFinder.depthLimit>63)
		RouteFinder.depthLimit=63;
	statistics.smallestLoop=maxDepth;
  // calculate maximum acceleration
  double acceleration,maxAcceleration=0;
  for(Object o:runningLines)
  {
  	Station station=(Station)o;
    acceleration=station.peakAcceleration();
    if(acceleration>maxAcceleration)
      maxAcceleration=acceleration;
  }
	statistics.maxAcceleration=maxAcceleration;
}


 /**
  * Event handler.
  * @param event the invoking ActionEvent
  */
@Override
public final void actionPerformed(ActionEvent event)
{
  super.actionPerformed(event);
  if(event.getSource() == controlPanel.statisticsItem)
  		refreshStatistics();
	if(event.getSource() == controlPanel.generationItem)
	{
		placing=true;
		demandPlanner.clickState=0;
		demandPlanner.showGeneration=true;
		demandPlanner.lastBottom=1000000;
		demandPlanner.lastRight=1000000;
		repaint();
	}
	if(event.getSource() == controlPanel.attractionItem)
	{
		placing=true;
		demandPlanner.clickState=0;
		demandPlanner.showGeneration=false;
		demandPlanner.lastBottom=1000000;
		demandPlanner.lastRight=1000000;
		repaint();
	}
	if(event.getSource()==controlPanel.reloadDemandItem)
	{
		demandPlanner.reloadDemandFile();
	}
	if(event.getSource()==controlPanel.stationRatesItem)
	{
		demandPlanner.openStationRatesDialog();
	}
	if(event.getSource() == controlPanel.loadDemandItem)
	{
		demandPlanner.loadDemandFile();
	}
	if(event.getSource() == controlPanel.stationTrafficItem)
	{
		new StationTrafficDialog();
	}
	if(event.getSource() == controlPanel.tripClassItem)
	{
		demandPlanner.openTripClassDialog();
	}
  if(event.getSource() == controlPanel.speed1Item)
    clock.setSpeed(1);
  if(event.getSource() == controlPanel.speed2Item)
    clock.setSpeed(2);
  if(event.getSource() == controlPanel.speed5Item)
    clock.setSpeed(5);
  if(event.getSource() == controlPanel.speed10Item)
    clock.setSpeed(10);
  if(event.getSource() == controlPanel.speed20Item)
    clock.setSpeed(20);
  if(event.getSource() == controlPanel.speed100Item)
    clock.setSpeed(100);
  if(event.getSource() == controlPanel.speed1000Item)
    clock.setSpeed(1000);
  if(event.getSource() == controlPanel.drawDelay0Item)
    Clock.setDrawDelay(0.0);
  if(event.getSource() == controlPanel.drawDelay02Item)
  	Clock.setDrawDelay(0.2);
  if(event.getSource() == controlPanel.drawDelay1Item)
    Clock.setDrawDelay(1.0);
  // show results
  if(event.getSource() == controlPanel.resultsItem){
    showResults();
  }
  if(event.getSource() == controlPanel.viewMode2Item){
    viewMode=2;
    repaint();
  }
  if(event.getSource() == controlPanel.labelsItem)
  {
  	showLabels=!showLabels;
		repaint();
  }
  if(event.getSource() == controlPanel.viewMode1Item)
  {
    viewMode=1;
    repaint();
  }
  if(event.getSource() == controlPanel.drawMode1Item)
  {
    drawMode=1;
    repaint();
  }
  if(event.getSource() == controlPanel.drawMode2Item)
  {
    drawMode=2;
    repaint();
  }
  if(event.getSource() == controlPanel.drawMode3Item)
  {
    drawMode=3;
    repaint();
  }
  if(event.getSource() == controlPanel.viewMode3Item)
  {
    viewMode=3;
    repaint();
  }
  if(event.getSource() == controlPanel.generateGroupItem)
  {
  	new GenerateGroupDialog(Simulator.instance);
  }
  // hide the vehicle pointer
  if(event.getSource() == controlPanel.hidePointerItem)
  {
  	showPointer=false;
  }
  if(event.getSource() == controlPanel.selectVehicleItem)
    	awaitingSelect=true;
}

/**
 * Shows the result presenter.
 */
private void showResults()
{
	// results are not available while the simulation runs
	if(clock.running)
		return;
	MainPanel main=new MainPanel();
	main.mapPanel.network=statistics;
	// shortest paths for trip analysis
	main.mapPanel.router = pathFinder;
	// zoom to same scale
	main.mapPanel.zoomIndex=this.zoomIndex;
	main.mapPanel.zoom=this.zoom;
	main.mapPanel.offsetX=this.offsetX;
	main.mapPanel.offsetY=this.offsetY;
  Simulator.instance.showPresenter(main);
}



 @Override
 public final void mouseMoved(MouseEvent event)
{
  super.mouseMoved(event);
  if(placing)
  	repaint();
}

 /**
  * Buckets form a ring indexed by time modulo bucketCount. For example, with 60 buckets, time 125
  * lands in bucket 5. A full bucket is marked -1 instead of growing, and tick then updates every
  * element on that cycle. Once marked, it is never cleared here.
  */
 final void addToBucket(Element element,int time)
{
	int index;
	int count;
	index=time%bucketCount;
	count=bucketSizes[index];
	if(count<0)	// the bucket has overflowed, all elements are updated
		return;
	if(count<bucketCapacity)
	{
    buckets[index][count]=element;
    bucketSizes[index]++;
  }
  else
  	// mark the bucket as overflowed
  	bucketSizes[index]=-1;
}

 private void updateStatusText()
{
  int fps=0;
  // update status bar
  if(clock!=null)
	{
		// The delay is clamped to at least 1000000 so the division never hits zero. For example, a
		// delay of 500000000 gives 20.
		long delay=clock.times[(clock.index+9)%10]-clock.times[clock.index];
		if(delay<1000000L)
			delay=1000000L;
		fps=(int)(10000000000L/delay);
	}
	StringBuffer spareBuffer = new StringBuffer();
	// Example: cycle 9000 with timeStep 0.5 gives 4500 seconds, shown as 1 : 15 : 00. Days appear
	// only when above zero.
	int allSeconds=(int)(currentCycle*Simulator.timeStep);
	int second=allSeconds%60;
	int mins=allSeconds/60;
	int hour=mins/60;
	int ho=hour%24;
	int days=hour/24;
	spareBuffer.append("Time=");
	if(days>0)
		spareBuffer.append(days+" : ");
	spareBuffer.append(ho);
	spareBuffer.append(" : ");
	if(mins%60<10)
		spareBuffer.append("0");
	spareBuffer.append(mins%60);
	spareBuffer.append(" : ");
	if(second<10)
		spareBuffer.append("0");
	spareBuffer.append(second);
	if(showCycle)
  {
		spareBuffer.append(" Cycle : ");
	  spareBuffer.append(currentCycle);
	}
	spareBuffer.append("   Screen= "+Clock.screenRate+" Hz"+
		" ("+fps+") ");
	spareBuffer.append("   Speed= real X"+Clock.speedFactor);
	spareLabel.setText(spareBuffer.toString());
}
 /**
	* Advances the simulation by one cycle.
	*/
public final synchronized void tick()
{
	currentCycle++;
	updateStatusText();
	// The scheduler advances once its next time is reached, before any element updates.
	if(ticker.nextTime<=currentCycle)
		ticker.advance();
	int cycle=currentCycle%bucketCount;
	int bucketSize=bucketSizes[cycle];
	if(running)
	{
		// When proceed fails, the clock stops, but this cycle's steps still run.
		if(!simStats.proceed())
		{
			clock.running=false;
			setMenusEnabled(true);
			new EmergencyReportDialog();
		}
		int stationCount=stations.size();
		int lineCount=this.runningLines.size();
		int junctionCount=junctions.size();
		for(int s=0;s<stationCount;s++)
			((Group)stations.get(s)).runStep();
		for(int s=0;s<junctionCount;s++)
			((Area)junctions.get(s)).runStep();
		for(int s=0;s<lineCount;s++)
			((Station)runningLines.get(s)).runLineStep();
		// Manual mode skips the buckets entirely.
		return;
	}
	if(bucketSize<0)
	{
		int stationCount=stations.size();
		int lineCount=this.runningLines.size();
		int junctionCount=junctions.size();
		for(int i=0;i<stationCount;i++)
			((Group)stations.get(i)).update();
		for(int i=0;i<junctionCount;i++)
			((Area)junctions.get(i)).update();
		for(int i=0;i<lineCount;i++)
			((Station)runningLines.get(i)).update();
		return;
	}
	// update the elements in the bucket of this cycle
	for(int i=0;i<bucketSize;i++)
		buckets[cycle][i].update();
	bucketSizes[cycle]=0;
}
final void refreshStatistics()
{
	this.statistics.showDialog();
}
	private void updateHover(double mouseX,double mouseY)
	{
		// find the vehicle nearest to the mouse
    double radius=10,delta;
    Vehicle nearest=null;
	  Vector2 position=new Vector2();
    for(int index=0;index<visibleCount;index++)
  	{
    	Element element=visibleItems[index];
    	if(element instanceof Station)
    	{
    		Station station=(Station)element;
    		CircularQueue vector=station.vehicles;
    		int size=vector.size();
    		for(int b=0;b<size;b++)
    		{
      		Vehicle vehicle=(Vehicle)vector.get(b);
      		double offset=Simulator.runtime.timeOffset;
      		station.line.positionAt(vehicle.stateAt(offset).position,position);
      		delta=position.distance(mouseX,mouseY);
          if(delta<radius)
          {
            radius=delta;
            nearest=vehicle;
          }
        }
    	}
  	}
    hoverItem=nearest;
    if(hoverItem!=null)
    {
    	// check whether vehicle has already arrived.
			Route route=hoverItem.route;
			int finishTime=route.times[route.length-1];
			// Vehicles within cellCount+1 cycles of their last route time cannot be selected.
			if(currentCycle+Simulator.cellCount>=finishTime-1)
				hoverItem=null;
		}
	}
	/**
	 * Starts the manual scheduling with the selected vehicle
	 * entering the network in the next cycle.
	 */
	private void startSimulation()
	{
		this.running=true;
		this.showPointer=false;
		Simulator.instance.runnerPanel.selectVehicleItem.setEnabled(false);
		Simulator.instance.runnerPanel.generateGroupItem.setEnabled(false);
		ArrayList active=new ArrayList();
		LinkedList waiting=new LinkedList();
		ArrayList blocked=new ArrayList();
		ArrayList ready=new ArrayList();
		int index;
		// reset all vehicles on the lines except the selected one
		for(index=0;index<runningLines.size();index++)
		{
			Station station=(Station)this.runningLines.get(index);
			CircularQueue vector=station.vehicles;
			int items=vector.size();
			for(int b=0;b<items;b++)
			{
				Vehicle vehicle=(Vehicle)vector.get(b);
				// The selected vehicle is neither reset nor added to active, so it keeps its
				// current state.
				if(vehicle!=hoverItem)
				{
					vehicle.reset();
					active.add(vehicle);
				}
			}
		}
		// reset all vehicles in the stations
		for(index=0;index<stations.size();index++)
		{
			Group station=(Group)this.stations.get(index);
			int items=station.vehicleQueue.size();
			for(int b=0;b<items;b++)
			{
				station.vehicleQueue.get(b).reset();
			}
		}
		// reset all vehicles in the junctions
		for(index=0;index<junctions.size();index++)
		{
			Area area=(Area)this.junctions.get(index);
			int items=area.queue.size();
			for(int b=0;b<items;b++)
			{
				Vehicle vehicle=(Vehicle)area.queue.get(b);
				vehicle.reset();
			}
		}
		for(index=0;index<stations.size();index++)
		{
			Group station=(Group)stations.get(index);
			int items=station.vehicleQueue.size();
			for(int b=0;b<items;b++)
			{
				Vehicle vehicle=station.vehicleQueue.get(b);
				vehicle.processEvent();
				active.add(vehicle);
				vehicle.stopped=true;
			}
			// Slots 10 to 14 match the parked vehicles created in initSimulation. slotTimes is
			// indexed from 0, so it needs at least 5 entries.
			for(int si=10;si<15;si++)
			{
				Vehicle vehicle=station.slotVehicles[si];
				if(vehicle!=null)
				{
					vehicle.trip=null;
					vehicle.route=null;
					station.slotTimes[si-10]=-1;
				}
			}
		}
		for(index=0;index<junctions.size();index++)
		{
			Area area=(Area)junctions.get(index);
			int vehicleCount=area.queue.size();
			for(int b=0;b<vehicleCount;b++)
			{
				Vehicle vehicle=(Vehicle)area.queue.get(b);
				vehicle.processEvent();
				active.add(vehicle);
				vehicle.stopped=true;
			}
		}
		simStats.vehicleCount=active.size();
		pendingEvents=new ArrayList();
		// reserve the selected vehicle first
		scheduleAt(hoverItem,currentCycle+1);
		// Reservations are tightened from the newest to the oldest.
		for(int keyIndex=pendingEvents.size()-1;keyIndex>=0;keyIndex--)
		{
			Occupancy event=(Occupancy)pendingEvents.get(keyIndex);
			event.tighten();
		}
		Node.resetAll();
		for(int i=0;i<active.size();i++)
		{
			ready.add((Vehicle)active.get(i));
		}
		waiting.clear();
		blocked.clear();
		// Each pass re-tightens every reservation, retests waiting and ready vehicles, then
		// schedules waiting ones in rank order. When scheduleItem adds reservations, the whole
		// pass restarts. The method returns only after a pass drains the waiting list without
		// adding any.
		search:
		while(true)
		{
  	for(int keyIndex=pendingEvents.size()-1;keyIndex>=0;keyIndex--)
  	{
  		Occupancy event=(Occupancy)pendingEvents.get(keyIndex);
  		event.tighten();
  	}
  	Node.resetAll();
		for(int i=0;i<waiting.size();i++)
		{
			Vehicle vehicle=(Vehicle)waiting.get(i);
			vehicle.checkConflict(pendingEvents);
		}
		// Walks backwards so remove(i) does not skip the next vehicle.
		for(int i=ready.size()-1;i>=0;i--)
		{
			Vehicle vehicle=(Vehicle)ready.get(i);
			if(vehicle.checkConflict(pendingEvents))
			{
				vehicle.processStep();
				if(vehicle.checkConflict(pendingEvents))
				{
					waiting.add(vehicle);
					ready.remove(i);
				}
			}
		}
		Collections.sort(waiting,new RankComparator());
		while(0<waiting.size())
		{
			Vehicle vehicle=(Vehicle)waiting.get(0);
			waiting.remove(0);
			if(vehicle.reserveRoute(true))
			{
				ready.add(vehicle);
				continue;
			}
			blocked.add(vehicle);
			// new reservations require another pass
			if(scheduleItem(vehicle))
				continue search;
		}
		simStats.eventCount=pendingEvents.size();
		return;
	}
  }
	/**
	 * Reschedules a vehicle behind the earliest conflicting reservation on its route.
	 * @param vehicle the vehicle to schedule
	 * @return whether new reservations were created
	 */
	private boolean scheduleItem(Vehicle vehicle)
	{
		// 1000000000 is a sentinel and stays in place if no reservation starts before the vehicle
		// passes; then there is nothing to schedule behind.
		int eventTime,adaptTime=1000000000;
		Occupancy event=null;
		// Starts one node before route.start; -1 is skipped so the first pair always has a valid
		// from node.
		for(int position=vehicle.route.start-1;position<vehicle.route.length-1;position++)
		{
			int time;
			Node from,to;
			if(position==-1)
				continue;
			from=vehicle.route.nodes[position];
			time=vehicle.route.times[position];
			to=vehicle.route.nodes[position+1];
			event=findEvent(from,to);
			if(event!=null&&event.time<time)
			{
				// Example: time 50, hold 20, maxSteps 30 gives 50+20-30-1=39. The earliest such
				// time over the route wins.
				eventTime=time+event.hold-Simulator.maxSteps-1;
				if(eventTime<adaptTime)
					adaptTime=eventTime;
			}
		}
		if(adaptTime==1000000000)
			return false;
		return scheduleAt(vehicle,adaptTime);
	}
	
	private boolean scheduleAt(Vehicle vehicle, int adaptTime)
	{
		Station section;
		int shift;
		boolean newChanges=false;
		Simulator.runtime.simStats.attemptCount++;
		// remaining steps to reserve
		int budget=Simulator.maxSteps;
		int index;
		Node entry,exit;
		// Finds the first route node at or after adaptTime, then steps back one to the last node
		// before it. Some route time must reach adaptTime, otherwise the scan runs past the end of
		// times.
		for(index=0;vehicle.route.times[index]<adaptTime;index++)
		{
		}
		index--;
		vehicle.plannedStart=adaptTime;
		// adaptTime is at or before the first route time. The vehicle then enters from its
		// element's line, and its budget is what remains of maxSteps after the start delay, but at
		// least 1.
		if(index<0)
		{
			// the vehicle starts before its first route node
			index=0;
			int arrivalTime=adaptTime+Simulator.cellCount;
			int startDelay=vehicle.route.times[0]-adaptTime;
			int remainingTime=Simulator.maxSteps-startDelay;
			budget=remainingTime;
			if(remainingTime<1)
				budget=1;
			// Example: budget 30, frameLength 0.5, timeStep 0.1 gives
			// sqrt(30*2*0.5/3)=sqrt(10)≈3.16, divided by 0.1 and truncated to 31 cycles.
			int timeFactor=(int)(Math.sqrt(budget*2*Simulator.frameLength/3.0)/Simulator.timeStep);
			int transitionTime=arrivalTime-timeFactor;
			double entrySpeed=timeFactor*3.0*Simulator.timeStep;
			vehicle.setPhase(vehicle.element.line.length,entrySpeed,transitionTime);
			addToBucket(vehicle.element,transitionTime);
		}
		do
		{
			entry=vehicle.route.nodes[index];
			exit=vehicle.route.nodes[index+1];
			if(entry.nextA==exit)
				section=entry.leftSection;
			else
				section=entry.rightSection;
			shift=vehicle.route.times[index];
			Occupancy et=findEvent(entry,exit);
			if(et==null)
			{
				et=new Occupancy(section,shift);
				pendingEvents.add(et);
				et.section.entry.blocked=true;
				newChanges=true;
			}
			// hold is rewritten for existing reservations as well, measured from the section's own
			// start time.
			et.hold=adaptTime-shift+Simulator.maxSteps;
			addToBucket(section,adaptTime);
			// If the section was entered before adaptTime, only the part still ahead counts
			// against the budget.
			if(shift<adaptTime)
				budget-=section.length-(adaptTime-shift);
			else
				budget-=section.length;
			index++;
		}while(budget>=0);
		// occupy last scheduled target position
		section.occupants[section.length+budget]=vehicle;
		// The route is cut after the last node reserved here.
		vehicle.route.length=index+1;
		return newChanges;
		}

	private Occupancy findEvent(Node from,
		Node to)
	{
		for(int eventIndex=0;eventIndex<pendingEvents.size();eventIndex++)
		{
			Occupancy event=(Occupancy)pendingEvents.get(eventIndex);
			if(event.section.entryNode==from&&event.section.exitNode==to)
				return event;
		}
		return null;
	}

	/**
	 * Enables or disables every menu in the runner's menu bar at once.
	 */
	public static void setMenusEnabled(boolean enabled)
	{
  	for(int index=0;index<Simulator.instance.runnerPanel.menuBar.getMenuCount();index++)
  		Simulator.instance.runnerPanel.menuBar.getMenu(index).setEnabled(enabled);
	}
	
}
