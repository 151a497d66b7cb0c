/*
 * Draws the transit network and answers how long it takes to reach any point from a selected
 * marker position. moveTo gives each station a walking time from the marker, then pushes those
 * times through the router's reverse paths so every station ends up with travelTime, entryWalkTime
 * and rideTime. minTravelTime, mouseMoved, renderImage and runMonteCarlo all read that node state,
 * so resetState must run once network and router are set, and moveTo must run before any query.
 * paint shows either the map, with lines, station icons, the marker and an optional travel-time
 * overlay, or a histogram of average travel time by distance built by Monte Carlo sampling.
 */
package presenter;

import general.MapView;
import general.Simulator;
import general.Vector2;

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
import java.awt.image.MemoryImageSource;

import runner.Line;
import runner.RunnerComponent;
import runner.ShortestPaths;

public final class MapPanel extends MapView {
	MainPanel mainPanel;
	public SimulationStatistics network;
	public ShortestPaths router;
	
	/**
	 * Static, so one value is shared by every MapPanel; relaxFrom adds it to every arrival that
	 * uses a ride.
	 */
	public static int transferPenalty;
	/**
	 * Holds one entry per station, with the marker itself as the last entry at index
	 * stations.size().
	 */
	StationData[] nodes;
	/**
	 * Filled by router.computeReverse and read at each station's entryNodeIndex as that station's
	 * ride time.
	 */
	short[] travelTimes;
	int avgTravel;
	
	Image image;
	int[] pixels;
	/**
	 * Holds one candidate list per recursion depth of renderRegion; row 0 is seeded with every
	 * node, so recursion can go at most 19 levels deep.
	 */
	StationData[][] nodeLevels;
	boolean showHistogram, coarseMode;
	/**
	 * Records the world origin and scale at which the overlay image was rendered, so paint can
	 * place and stretch it at the current zoom.
	 */
	double imageX, imageY, imageScale2;
	boolean imageReady;
	Vector2 position;
	
	/**
	 * Distance bins, each 1000 world units wide; paint divides each sum by binCounts to get an
	 * average.
	 */
	int[] timeSums, binCounts, rideTimeSums, walkTimeSums;
	/**
	 * lastRideTime and lastWalkTime are outputs of minTravelTime, describing the route it chose.
	 */
	int lastRideTime, lastWalkTime, sampleCount, binCount=100;
	boolean absoluteColor, relativeColor, showBlockedLines;
	
	
	
//	Необходимые составляющие для MapPanel
	public MapPanel(){
		super();
		// Starts at length 1 so that renderImage's size check allocates the real buffer on first
		// use.
		pixels = new int[1];
		showHistogram=false;
		coarseMode=false;
		imageX=-1;
		imageY=-1;
		imageScale2=-1;
		imageReady=false;
		sampleCount=0;
		
		// blackBackgroundItem and cityMenu are inherited; MainPanel later places cityMenu in the
		// menu bar.
		cityMenu.add(blackBackgroundItem);
		
		position=new Vector2();
		
		timeSums=new int[binCount];
		binCounts=new int[binCount];
		rideTimeSums=new int[binCount];
		walkTimeSums=new int[binCount];
		
		absoluteColor=false;
		relativeColor=false;
		showBlockedLines=false;
	}
	
	
	
//	реагирует на нажатие мыши на выбранном значении
	public final void actionPerformed(ActionEvent e) {
		// Inherited handling runs first; each check below matches the source by identity, so items
		// not listed here only reach the superclass.
		super.actionPerformed(e);
		
		if (e.getSource()==mainPanel.timeColorsItem) new TripColorsDialog();
		if (e.getSource()==mainPanel.createMapItem) {
			// createMapItem renders at a quarter of the resolution (coarseMode true);
			// createFineMapItem renders at full resolution.
			coarseMode=true;
			renderImage(offsetX, offsetY, zoom);
			repaint();
		}
		if (e.getSource()==mainPanel.createFineMapItem) {
			coarseMode=false;
			renderImage(offsetX, offsetY, zoom);
			repaint();
		}
		// sampleCount must be set before runMonteCarlo, which sizes its point arrays from it.
		if (e.getSource()==mainPanel.monteCarlo300Item) {
			showHistogram=true;
			sampleCount=300;
			runMonteCarlo();
			repaint();
		}
		if (e.getSource()==mainPanel.monteCarlo1000Item) {
			showHistogram=true;
			sampleCount=1000;
			runMonteCarlo();
			repaint();
		}
		if (e.getSource()==mainPanel.capacitorStatsItem) new CapacitorStatisticsDialog(network);
		if (e.getSource()==mainPanel.stationStatsItem) new StationStatisticsDialog(network);
		if (e.getSource()==mainPanel.generalStatsItem) new StatisticsDialog(network);
		if (e.getSource()==mainPanel.lineStatsItem) new LineStatisticsDialog(network);
		if (e.getSource()==mainPanel.tripStatsItem) new TripStatisticsDialog(network);
		if (e.getSource()==mainPanel.allStatsItem) new AllStatisticsDialog(network);
		// The four colour flags are kept mutually exclusive; black mode clears all three, so paint
		// falls back to a colour chosen by the background setting.
		if (e.getSource()==mainPanel.blackColorItem) {
			showBlockedLines=false; absoluteColor=false; relativeColor=false;
			repaint();
		}
		if (e.getSource()==mainPanel.absoluteColorItem) {
			showBlockedLines=false; absoluteColor=true; relativeColor=false;
			repaint();
		}
		if (e.getSource()==mainPanel.relativeColorItem) {
			showBlockedLines=false; absoluteColor=false; relativeColor=true;
			repaint();
		}
		if (e.getSource()==mainPanel.blockedLinesItem) {
			showBlockedLines=true; absoluteColor=false; relativeColor=false;
			repaint();
		}
	}
	
	private void runMonteCarlo() {
		
		int m = sampleCount;
		
		// Clears the bins so a new run does not add to the previous one.
		for (int i=0; i<binCount; i++) timeSums[i]=0;
		for (int i=0; i<binCount; i++) binCounts[i]=0;
		for (int i=0; i<binCount; i++) rideTimeSums[i]=0;
		for (int i=0; i<binCount; i++) walkTimeSums[i]=0;
		// The marker's position is saved because every origin in the loop calls moveTo; it is
		// restored after the loop.
		Vector2 pos=new Vector2();
		pos.copyFrom(position);
		
		double[] xs=new double[m];
		double[] ys=new double[m];
		double x, y;
		// Takes the bounding box of all stations, widened by 400 units on each side, starting from
		// ±1000000 sentinels.
		double minX=+1000000, minY=+1000000, maxX=-1000000, maxY=-1000000;
		
		
		for (int i=0; i<network.stations.size(); i++) {
			x=((GroupStats)network.stations.get(i)).position.getX();
			y=((GroupStats)network.stations.get(i)).position.getY();
			
				if (x-400<minX) minX=x-400;
				if (y-400<minY) minY=y-400;
				if (x+400>maxX) maxX=x+400;
				if (y+400>maxY) maxY=y+400;
			}
		
		
		// Rejection sampling: i only advances when a point lies within 400 of some station, so the
		// loop keeps drawing until m points are accepted.
		for (int i=0; i<m; ) {
			x = Simulator.random.nextDouble()*(maxX-minX)+minX;
			y = Simulator.random.nextDouble()*(maxY-minY)+minY;
			
			if (isNearStation(x, y)) {
				xs[i]=x; ys[i]=y; i++;
			}
		}
			
		
		// Each accepted point serves once as the origin, with the other m-1 as destinations, so
		// 300 samples give 89,700 pairs, each needing its own moveTo.
		for (int a=0; a<m; a++) {
			x = xs[a]; y = ys[a];
			moveTo(x, y);
			for (int aa=0; aa<m; aa++) {
				if (a!=aa) {

					int time = minTravelTime(xs[aa], ys[aa]);
					// lastWalkTime and lastRideTime are set by minTravelTime as a side effect, so
					// they must be read straight after that call.
					int walkTime = lastWalkTime, rideTime = lastRideTime;
					double dist = Math.hypot(xs[aa]-x, ys[aa]-y);
					// The straight-line distance picks the bin; for example, 2,750 units falls
					// into bin 2.
					int i = (int)Math.floor(dist/1000);
					timeSums[i] += time;
					binCounts[i] ++;
					rideTimeSums[i] += rideTime;
					walkTimeSums[i] += walkTime;
				}
			}
		}
		moveTo(pos.getX(), pos.getY());
		
		// The dialog opens only after every sum is complete; paint draws the histogram while
		// showHistogram is set.
		new MonteCarloDialog();
	}
	
//	перерисовывает MapPanel
	public final void paint(Graphics gg) {
		if (showHistogram) {
			int binsUsed=0,transfers,timeCount;
		      int maxValue=0,timeValue;
		      int w,a,b,c,d;
		      double minuteScale,fraction;

		      viewWidth=getWidth();viewHeight=getHeight();
		      // binsUsed becomes one past the last non-empty bin, and maxValue becomes the largest
		      // average time across bins.
		      for (int i=0;i<binCount;i++) if (binCounts[i]>0) {
		         binsUsed=i+1; timeValue=timeSums[i]/binCounts[i];
		         if (timeValue>maxValue) maxValue=timeValue;
		      }
		      // Bars share the width left after a 60-pixel left margin, and the largest average is
		      // scaled to 90% of the height.
		      w=(viewWidth-60)/binsUsed; minuteScale=0.9*viewHeight/maxValue;
		      for (int i=0;i<binsUsed;i++) {
		          // Averages use integer division before scaling. Green (walkTimeSums) is stacked at
		          // the bottom and blue (rideTimeSums) on top.
		          b=(int)(walkTimeSums[i]/binCounts[i]*minuteScale);
			         a=(int)(rideTimeSums[i]/binCounts[i]*minuteScale);
			         timeCount=(int)(timeSums[i]/binCounts[i]*minuteScale);
			         // Whatever part of the average time is neither walking nor riding is drawn in
			         // yellow between the green and blue parts. For example, averages of 40 total,
			         // 10 walk and 20 ride leave 10, before scaling.
			         transfers=timeCount-a-b;
		         
		         c=i*w+60; d=w-2;
		         gg.setColor(new Color(0,255,0)); gg.fill3DRect(c,viewHeight-15-b,d,b,true);
		         gg.setColor(new Color(255,255,0)); gg.fill3DRect(c,viewHeight-15-b-transfers,d,transfers,true);
		         gg.setColor(new Color(0,0,255)); gg.fill3DRect(c,viewHeight-15-b-transfers-a,d,a,true);
		      }
		      gg.setColor(new Color(0,0,0));
		      // Converts time steps to minutes by multiplying by timeStep and dividing by 60.
		      fraction=maxValue*Simulator.timeStep/60.0;
		      // Picks the grid step so the lines are at least about 30 pixels apart. For example,
		      // a height of 615 gives room for 18 lines, and 45 minutes gives (int)(2.5+1), so a
		      // line every 3 minutes.
		      b=(int)(fraction/((int)(0.9*(viewHeight-15))/30)+1);
		      for (int i=b;i<fraction;i+=b) {
		         c=(int)(viewHeight-i*viewHeight*(0.9/fraction)-15);
		         gg.drawLine(0,c,viewWidth,c); gg.drawString(String.valueOf(i)+" mins",0,c);
		      }
		      w=(viewWidth-60)/binsUsed;
		      for (int i=0;i<binsUsed;i++) {
		         c=i*w+60; d=viewHeight;
		         
		         // Labels match the 1000-unit bins, so bin i is shown as i km.
		         gg.drawString(String.valueOf(i)+" km",c,d);
		      }
		      gg.drawString(" [ESC] to go back",0,20);
		}
		else {
			   
		      Graphics2D g=(Graphics2D)gg;
		      BasicStroke m;
		      
		      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		      // Above zoom 4 the line width grows as the square root of the zoom; otherwise it is
		      // fixed at 2.
		      if (zoom>4) {m=new BasicStroke((float)Math.sqrt(zoom)); g.setStroke(m);}
		      else {m=new BasicStroke(2); g.setStroke(m);}
		      paintMap(gg);
		      double x=offsetX,y=offsetY;
		      int c=network.lines.size(),a;
		      RouteEntry e;
		      // pairStats is read with the same index as stationNames, so the two lists must match in
		      // order and size.
		      for (int i=0; i<c; ++i) {
		
		         // tripCount 50 with simulationTime 200 gives a=63, a colour of (63,192,0), shading from
		         // green to red.
		         if (absoluteColor) {a=((RouteEntry)network.pairStats.get(i)).tripCount*255/SimulationStatistics.simulationTime;
		            gg.setColor(new Color(a,255-a,0));
		         }
		         else if (relativeColor) {e=(RouteEntry)network.pairStats.get(i);
		            // Relative mode scales against RouteEntry.maxTripCount, so the busiest entry
		            // is drawn pure red.
		            a=e.tripCount*255/RouteEntry.maxTripCount;
		            gg.setColor(new Color(a,255-a,0));
		         }
		         else if (showBlockedLines) {e=(RouteEntry)network.pairStats.get(i);
		            if (e.blocked) gg.setColor(Color.red); else gg.setColor(Color.green);
		         }
		         else if (Simulator.instance.presenterPanel.mapPanel.blackBackground) gg.setColor(Color.white);
		         else gg.setColor(Color.black);
		         ((Line)network.lines.get(i)).drawAll(x,y,zoom,g);
		      }
			
			
			
			
			// One transform is reused for every station and reset to identity each time.
			AffineTransform transform = new AffineTransform();
			double angle;
			c=network.stations.size(); 
			for (int i=0; i<c; ++i)
			{
				transform.setToIdentity();
				
				// Translate, rotate, scale, then concatenate, so stationTransform acts first on
				// the image, followed by zoom, the station's angle, and finally its screen
				// position.
				transform.translate((((GroupStats)network.stations.get(i)).position.getX()-x)*zoom, 
						(((GroupStats)network.stations.get(i)).position.getY()-y)*zoom);
				angle=((GroupStats)network.stations.get(i)).position.angle;
				// nudge the angle off exact vertical orientations
				if ((Math.abs(angle-Math.PI/2) < 0.0001) || (Math.abs(angle-Math.PI*3/2) < 0.0001)) angle+=0.0001;
				transform.rotate(angle);
				transform.scale(zoom, zoom);
				transform.concatenate(Simulator.runtime.stationTransform);
				
				g.drawImage(RunnerComponent.stationImage, transform, this);
			}
			
				// The marker is a 100-pixel cross with a circle of radius 25 at the selected
				// position.
				int px=(int)((position.getX()-x)*zoom), py=(int)((position.getY()-y)*zoom);
			      gg.setColor(new Color(0,0,255));
			      gg.drawLine(px-50,py,px+50,py); gg.drawLine(px,py-50,px,py+50); gg.drawOval(px-25,py-25,50,50);

			// The overlay is stretched by zoom/imageScale2 so it stays aligned after zooming; in
			// coarse mode the recorded scale is a quarter, so at an unchanged zoom the image is
			// stretched fourfold.
			if (imageReady) gg.drawImage(image,(int)((imageX-x)*zoom),(int)((imageY-y)*zoom),
			    (int)(image.getWidth(null)*(zoom/imageScale2)),(int)(image.getHeight(null)*(zoom/imageScale2)),null);
			    paintPins(gg);
		}
		
		
	}
	
//	реагирует на нажатие клавиши
	public final void keyPressed(KeyEvent evt) {
		super.keyPressed(evt);

		int a;
		// Escape leaves the histogram and drops the overlay; a repaint follows any key.
		if ((a=evt.getKeyCode())==KeyEvent.VK_ESCAPE){
			showHistogram=false;
			imageReady=false;
		}
	    repaint();
	}
	
	public final void resetState() {
		// Sizes the node array for every station plus the marker; this must run after network is
		// set and before moveTo.
		nodes=new StationData[network.stations.size()+1];
		for (int i=0; i<network.stations.size()+1; i++) {
			nodes[i]=new StationData();
		}
		travelTimes=new short[network.nodeStats.size()];
	      int d=0; GroupStats e;
	      for (int i=0; i<network.stations.size(); ++i) {
	          e=(GroupStats)(network.stations.get(i));
	          // Average waiting uses integer division, so 120 over 8 groups gives 15; a station
	          // with no departed groups gets 0.
	          if (e.leftGroups>0) e.average=e.totalWaiting/e.leftGroups; else e.average=0;
	          d+=e.leftGroups;
	      }
	      // avgTravel is totalTravel divided by all departed groups, or 0 when there are none.
	      if (d>0) avgTravel=(int)(network.totalTravel/d); else avgTravel=0;
	      
	      nodeLevels=new StationData[20][network.stations.size()+1];
	      
	      // Places the marker on the first station, so the station list must not be empty.
	      Vector2 pos=((GroupStats)network.stations.get(0)).position;
	      moveTo(pos.getX(), pos.getY());
		
	}
	
//	реагирует на передвижение мыши
	public final void mouseMoved(MouseEvent evt) {
		super.mouseMoved(evt);
		
		// The time reflects the node state from the last moveTo.
		int time=minTravelTime(mouseWorldX,mouseWorldY);
	    int distance=distanceTo(mouseWorldX,mouseWorldY);
	    // km holds whole kilometres, and b converts time steps by timeStep; it is printed as b/60
	    // and b%60.
	    int km=(distance-distance%1000)/1000,b=(int)(time*Simulator.timeStep);
	    StringBuffer sb=new StringBuffer();
	    sb.append("Distance: ");
	    if (km>0) {
	       // The remainder is zero-padded: 2,045 prints as 2.045, while 45 with no whole kilometre
	       // prints as just 45.
	       sb.append(km+"."); if (distance%1000<100) sb.append("0"); if (distance%1000<10) sb.append("0");
	    }
	    sb.append(distance%1000); sb.append("    Needed time: ");
	    sb.append(b/60); sb.append(" : "); sb.append(b%60);
	    spareLabel.setText(sb.toString());
	}
	
	private int distanceTo(double x, double y) {
	    int a;
	      // Straight-line distance from the marker, truncated to int.
	      a=(int)Math.hypot(position.x-x,position.y-y);
	      return a;
	   }
	   
	   private int minTravelTime(double x, double y) {
		      // g starts at the same 1000000 that moveTo uses for unreached stations.
		      int b=network.stations.size()+1,g=1000000,h;
		      int walkTime;
		      StationData e;
		      for (int i=0; i<b; ++i) {
		      	e=nodes[i];
		      	walkTime=(int)(Math.hypot(e.originX-x,e.originY-y)/(1.0333333333333334*Simulator.timeStep));
		         // With <= a tie goes to the later index, so the marker's own node, which is last,
		         // wins ties for pure walking.
		         if ((h=(walkTime+e.travelTime))<=g) {
		        	 // Walking is the walk into the chosen station plus the walk out from it to
		        	 // the target.
		        	 g=h; lastRideTime=e.rideTime; lastWalkTime=e.entryWalkTime+walkTime;
		         }
		      }
		      return g;
		   }
	
	private boolean isNearStation(double x, double y) {
		int a=network.stations.size();
		GroupStats s;
		double distance;
		
		for (int i=0; i<a; i++) {
			s=(GroupStats)network.stations.get(i);
			distance=Math.hypot(s.position.getX()-x, s.position.getY()-y);
			// Linear scan with a 400-unit radius; an empty station list returns false.
			if (distance<400) return true; 
		}
		
		return false;
	}	
//	реагирует на нажатие кнопки мыши
	public final void mousePressed(MouseEvent evt) {
		super.mousePressed(evt);
		
		
		int a;
	    if ((a=evt.getButton())==MouseEvent.BUTTON1) {
	       // Converts screen to world coordinates: 200 pixels at zoom 2 with offsetX 1000 gives
	       // 1100.
	       double x=evt.getX()/zoom+offsetX,y=evt.getY()/zoom+offsetY;
	       
	       
	       // A click farther than 400 from every station leaves the marker unchanged.
	       if (isNearStation(x,y)) moveTo(x,y);
	    }
	    repaint();
		
	}
	
	private void moveTo(double x, double y) {
	      GroupStats e;
	      double distance; int walkTime;
	      // The overlay was computed for the old position, so it is hidden.
	      position.x=x; position.y=y; imageReady=false;
	      final int stationsCount=network.stations.size();
	      for (int i=0; i<stationsCount; ++i) {
	         nodes[i].originX=((GroupStats)network.stations.get(i)).position.getX(); nodes[i].originY=((GroupStats)network.stations.get(i)).position.getY();
	         // 1000000 marks a station as unreached.
	         nodes[i].travelTime=1000000; nodes[i].entryWalkTime=0; nodes[i].rideTime=0;
	      }
	      
	      // The marker node has time 0, which lets minTravelTime consider walking straight from
	      // the marker.
	      nodes[stationsCount].originX=position.getX(); nodes[stationsCount].originY=position.getY(); 
	      nodes[stationsCount].travelTime=0; nodes[stationsCount].entryWalkTime=0; 
	      nodes[stationsCount].rideTime=0;
	      
	      for (int i=0; i<stationsCount; ++i) {
	         e=(GroupStats)network.stations.get(i);
	         // Only stations within 400 units get a walking entry; each one that improves triggers
	         // relaxFrom, and the comparisons there keep the minimum across all calls.
	         if ((distance=e.position.distance(position))<400) {
	        	 StationData currNode=nodes[i];
	            walkTime=(int)(distance/(1.0333333333333334*Simulator.timeStep));
	            if (walkTime<currNode.travelTime) {
		               currNode.travelTime=walkTime; currNode.entryWalkTime=walkTime; 
		               relaxFrom(i);
	            }
	         }
	      }
	   }
	   
	   private void relaxFrom(int locationNodeIndex) {
		      int segmentTime, arrivalTime;
		      int c;
		      StationData entryNode, targetNode=nodes[locationNodeIndex];
		      GroupStats e;
		      // Fills travelTimes for this station's exitNodeIndex and then reads it at each
		      // station's entryNodeIndex.
		      router.computeReverse(travelTimes,(short)((GroupStats)network.stations.get(locationNodeIndex)).exitNodeIndex);
		      c=network.stations.size();
		      for (int i=0; i<c; ++i) {
		        entryNode=nodes[i]; e=(GroupStats)network.stations.get(i);
		         // Arrival is ride time + entry time + transferPenalty + the station's average +
		         // avgTravel.
		         if ((arrivalTime=((segmentTime=travelTimes[e.entryNodeIndex]+targetNode.travelTime+transferPenalty)+(e.average+avgTravel)))<entryNode.travelTime) {
		        	 // Keeps the boarding station's walk. For example, a ride of 30, walk 5,
		        	 // penalty 2, average 4 and avgTravel 3 give an arrival of 44.
		        	 entryNode.travelTime=arrivalTime; entryNode.entryWalkTime=targetNode.entryWalkTime; entryNode.rideTime=travelTimes[e.entryNodeIndex];
		         }
		      }
		   }
		   
		   private void renderImage(double x, double y, double scale) {
		      // a and b save the real view size, which coarse mode shrinks temporarily.
		      int m,a=viewWidth,b=viewHeight,c;
		      MemoryImageSource j2; imageReady=true;
		      
		      // Coarse mode quarters the image and scale. viewWidth and viewHeight are borrowed here
		      // and restored at the end, since renderRegion indexes pixels by viewWidth.
		      if (coarseMode) {viewHeight=viewHeight/4; viewWidth=viewWidth/4; scale=scale/4;}
		      // The pixel buffer only ever grows.
		      m=viewWidth*viewHeight; if (pixels.length<m) pixels=new int[m];
		      c=network.stations.size();
		      // Level 0 gets every station node plus the marker.
		      for (int i2=0; i2<c+1; ++i2) nodeLevels[0][i2]=nodes[i2];
		      renderRegion(0,0,viewWidth-1,viewHeight-1,1,x,y,scale);
		      j2=new MemoryImageSource(viewWidth,viewHeight,pixels,0,viewWidth);
		      
		      // The image is created on mainPanel, and its origin and scale are recorded for
		      // paint.
		      image=mainPanel.createImage(j2); imageX=x; imageY=y; imageScale2=scale;
		      viewHeight=b; viewWidth=a;
		   }
		   
		   // Fills the pixel rectangle, dropping nodes that cannot be nearest and
		   // splitting into quadrants while the area is large and enough nodes remain.
		   private void renderRegion(int left, int top, int right, int bottom, int level, double x, double y, double scale) {
			      StationData place;
			      double centerX, centerY;
			      int segmentTime, minArrivalTime=1000000, maxArrivalTime;
			      int walkTime;
			      double maxRadius; int entryCount;
			      boolean recurse=true;
			      int c=network.stations.size()+1;
			      for (int i=0; i<c; ++i) {
			         // Copies the parent level's list into this level, stopping at the first null.
			         if ((nodeLevels[level][i]=nodeLevels[level-1][i])==null) {c=i; break;}
			      }
			      // The centre of the pixel rectangle in world coordinates.
			      centerX=x+(left+right)/(2.0*scale); centerY=y+(top+bottom)/(2.0*scale);
			      for (int i=0; i<c; ++i) {
			         if ((place=nodeLevels[level][i])==null) {c=i; break;}
			         if ((segmentTime=(walkTime=(int)(Math.hypot(place.originX-centerX,place.originY-centerY)/(1.0333333333333334*Simulator.timeStep)))+place.travelTime)<minArrivalTime) minArrivalTime=segmentTime;
			      }
			      // maxRadius is half the rectangle's diagonal in world units.
			      maxRadius=Math.hypot((right-left)/scale,(bottom-top)/scale)/2.0;
			      // A pixel lies at most maxRadius from the centre, so a node whose time at the
			      // centre exceeds the best time plus twice that walk can never be fastest inside
			      // the rectangle; the +1 covers truncation.
			      maxArrivalTime=minArrivalTime+2*(int)(maxRadius/(1.0333333333333334*Simulator.timeStep))+1;
			      entryCount=0;
			      for (int i=0; i<c; ++i) {
			         // Survivors are compacted to the front of this level's row.
			         if ((segmentTime=(walkTime=(int)(Math.hypot((place=nodeLevels[level][i]).originX-centerX,place.originY-centerY)/(1.0333333333333334*Simulator.timeStep)))+place.travelTime)<=maxArrivalTime) nodeLevels[level][entryCount++]=nodeLevels[level][i];
			      }
			      c=entryCount; if (right-left>100 || bottom-top>100) recurse=true;
			      // Splitting stops for strips under 10 pixels on a side or when fewer than 4
			      // candidates remain.
			      if (right-left<10 || bottom-top<10) recurse=false; if (c<4) recurse=false;
			      // Splits at the midpoints into four quadrants, each handled one level deeper.
			      if (recurse) {int a2=(left+right)/2,b2=(top+bottom)/2;
			         renderRegion(left,top,a2,b2,level+1,x,y,scale);
			         renderRegion(a2+1,top,right,b2,level+1,x,y,scale);
			         renderRegion(left,b2+1,a2,bottom,level+1,x,y,scale);
			         renderRegion(a2+1,b2+1,right,bottom,level+1,x,y,scale);
			      }
			      else {StationData e; StationData[] a; int q,m,g,r,gr,i,p;
			      double ox1,oy1;
			      final double c2=1.0333333333333334*Simulator.timeStep;
			         // Converts minute ranges to time steps: 10 minutes at a timeStep of 5 gives
			         // 120.
			         int greenLimit = (int)(TripColorsDialog.greenRange*(60.0/Simulator.timeStep));
			         int yellowLimit = (int)(greenLimit+TripColorsDialog.yellowRange*(60.0/Simulator.timeStep));
			         int redLimit = (int)(yellowLimit+TripColorsDialog.redRange*(60.0/Simulator.timeStep));

			      	a=nodeLevels[level];
			
			     g=top;
			     while(g<=bottom) {	
			    	 // i is the row-major pixel index, using viewWidth as the stride.
			    	 oy1=y+(double)g/scale; i=g*viewWidth+left; ox1=x+(double)left/scale; r=left;
			    	 
			    	 while(r<=right) {
			    		 m=1000000;
			    		 
			    		 for (p=0; p<c; ++p) {
			    			 e=a[p];
			    			 // Takes the minimum over this region's surviving nodes for each
			    			 // pixel.
			    			 if ((q=((int)(Math.hypot(e.originX-ox1,e.originY-oy1)/c2)+e.travelTime))<=m) m=q;
			    		 }
			    		 // green, yellow, red bands with alpha rising towards each band's limit
			    		 if (m<greenLimit) gr=((m<<7)/greenLimit)<<24|255<<8; 
			               else if (m<yellowLimit) gr=(((m-greenLimit)<<7)/(yellowLimit-greenLimit))<<24|255<<16|255<<8;
			               else if (m<redLimit) gr=(((m-yellowLimit)<<7)/(redLimit-yellowLimit))<<24|255<<16;
			               else gr=0;
			    		 // Pixels are ARGB ints with alpha from 0 to 127. For example, m=60 with
			    		 // greenLimit 120 gives alpha 64 on pure green, and times beyond redLimit
			    		 // stay fully transparent.
			    		 pixels[i++]=gr;
			    		 // Advances one pixel, which is 1/scale world units.
			    		 ox1=ox1+(double)1/scale;++r;
			    		 
			    	 }
			    	 ++g;	 
			    	 	    	 
			     }
			      	        
			      }
			   }
		   
		   
}
