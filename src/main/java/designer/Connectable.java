/*
 * Every element placed in the track designer builds on this base, which links neighbours through
 * two entrance and two exit slots gated by the allow flags. routeBetween picks the shortest
 * pairing of round ports and hands its result to callers through the static fields of ArcGeometry,
 * which RoundConnector.buildFloatingRound sets and connectExits then reads. Subclasses supply
 * drawing and the TrackPiece path builders, while the front and back Line ports are filled and
 * cleared on their own.
 */
package designer;

import general.Vector2;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

import runner.Line;
import runner.TrackPiece;
import runner.Node;

public abstract class Connectable {

	Line frontLeft, frontRight;
	Line backLeft, backRight;
	Connectable entrance, secondEntrance;
	Connectable exit, secondExit;
	boolean allowEntrance, allowSecondEntrance;
	boolean allowExit, allowSecondExit;
	Vector2 position;
	ConnectableGroup owner;
	int index;

	Node node;

    /**
     * Scratch vector shared by all drawArrow calls; each call overwrites it before reading it.
     */
    private static Vector2 tempPosition = new Vector2();

    static float [] dashPattern = { 10.0f };

    /**
     * A 2-pixel line whose single dash value makes 10-pixel dashes alternate with 10-pixel gaps.
     */
    static Stroke dashStroke = new BasicStroke( 2.0f,
                                                BasicStroke.CAP_BUTT,
                                                BasicStroke.JOIN_MITER,
                                                10.0f,
                                                dashPattern,
                                                0.0f );
	
	public Connectable(boolean allowEntrance, boolean allowSecondEntrance, boolean allowExit, boolean allowSecondExit, ConnectableGroup owner)	{

		position = new Vector2();
		this.allowEntrance = allowEntrance;
		this.allowSecondEntrance = allowSecondEntrance;
		this.allowExit = allowExit;
		this.allowSecondExit = allowSecondExit;
		this.owner = owner;
	}



	
	/**
	 * Fills the first exit slot, then the second; a third call prints an error and changes
	 * nothing. The allow flags are not checked here, only in hasFreeInput and hasFreeOutput.
	 */
	void addExit(Connectable connection) 
	{
		if(exit == null)
		{
			exit = connection;
			return;
		}
		if(secondExit == null)
		{
			secondExit = connection;
			return;
		}
		System.out.println("Error: Connenctable: Trying to illegaly add an exit");
		return;
		
	}
	
	void addEntrance(Connectable connection) 
	{
		if(entrance == null)
		{
			entrance = connection;
			return;
		}
		if(secondEntrance == null)
		{
			secondEntrance = connection;
			return;
		}
		System.out.println("Error: Connectable: Trying to illegaly add an anetrance");
		return;
	}	
	
	/**
	 * The second entrance counts as free only while the second exit is empty, so a node never
	 * offers both second slots at once; hasFreeOutput applies the mirror rule.
	 */
	final boolean hasFreeInput() {
		if( (entrance == null) && (allowEntrance == true) ) return true;
		else if( (secondEntrance == null) && (allowSecondEntrance == true) && (secondExit == null) ) return true;
		return false;
	}
	
	final boolean hasFreeOutput() {
		if( (exit == null) && (allowExit == true) ) return true;
		else if( (secondExit == null) && (allowSecondExit == true) && (secondEntrance == null) ) return true;
		return false;
	}	
	
	/**
	 * Copies the three components, so later changes to the argument do not move this node.
	 */
	void setPosition(Vector2 position) {

		this.position.x = position.x;
		this.position.y = position.y;
		this.position.angle = position.angle;

	}

	/**
	 * Links one way: a gains b as an exit and b gains a as an entrance.
	 */
	static void connect(Connectable a, Connectable b) {
		a.addExit(b);
		b.addEntrance(a);
	}

	// tries every pairing of ports and keeps the one with the shortest route
	static void routeBetween(Connectable a, Connectable b) {


		// Each even index holds a start port and the next odd index its end port: four pairs for
		// two Connections, two for one, one otherwise. A non-Connection argument is cast to
		// RoundConnector, so it must be one.
		RoundConnector ports[];

		if(a instanceof Connection)
		{
			if( b instanceof Connection )
			{
				ports = new RoundConnector[8];

				ports[0] = ((Connection)a).forwardPort;
				ports[1] = ((Connection)b).forwardPort;	            
				ports[2] = ((Connection)a).forwardPort;
				ports[3] = ((Connection)b).reversePort;
				ports[4] = ((Connection)a).reversePort;
				ports[5] = ((Connection)b).forwardPort;
				ports[6] = ((Connection)a).reversePort;
				ports[7] = ((Connection)b).reversePort;

			}
			else
			{
				ports = new RoundConnector[4];


				ports[0] = ((Connection)a).forwardPort;
				ports[1] = (RoundConnector)b;
				ports[2] = ((Connection)a).reversePort;
				ports[3] = (RoundConnector)b;

			}
		}
		else
		{
			if( b instanceof Connection )
			{

				ports = new RoundConnector[4];

				ports[0] = (RoundConnector)a;
				ports[1] = ((Connection)b).forwardPort;	            
				ports[2] = (RoundConnector)a;
				ports[3] = ((Connection)b).reversePort;
			}
			else
			{
				ports = new RoundConnector[2];

				ports[0] = (RoundConnector)a;
				ports[1] = (RoundConnector)b;
			}
		}

		int length = ports.length / 2;
		// Only a route shorter than 1E6 can be chosen. A pair without a route (negative length)
		// never is; when every pair lacks one, the first is kept and its -1 tells the callers.
		double bestLength = 1E6;
		int bestI = 0;

		// With lengths -1, 300, 200 and 250 for two Connections, pair 2 wins: a's reverse port to
		// b's forward port.
		for (int i = 0; i < length; i++) {

			RoundConnector.buildFloatingRound(ports[i * 2], ports[i * 2 + 1]);

			if ((ArcGeometry.length >= 0.0) && (ArcGeometry.length < bestLength)) {
				bestLength = ArcGeometry.length;
				bestI = i;
			}
		}

		ArcGeometry.startConnector = ports[bestI * 2];
		ArcGeometry.endConnector = ports[bestI * 2 + 1];
		

		// Built again because the loop leaves ArcGeometry holding the last pair tried, not the
		// chosen one.
		RoundConnector.buildFloatingRound(ArcGeometry.startConnector, ArcGeometry.endConnector);

	}

	final boolean isConnectedTo(Connectable node) {
		if(node == this.entrance) return true;
		if(node == this.secondEntrance) return true;
		if(node == this.exit) return true;
		if(node ==this.secondExit) return true;
		// Elements with the same owner count as connected even without a link.
		if(node.owner == this.owner) return true;
		return false;
	}

	abstract void draw(double xOrigin, double yOrigin, double leftOffset, double rightOffset, double scale, Graphics2D g);

	

	/**
	 * Emptying a first slot moves the second into it: with entrance A and secondEntrance B,
	 * disconnect(A) leaves entrance B and secondEntrance null. If both slots hold clean, one call
	 * removes only one of them.
	 */
	final void disconnect(Connectable clean) {

		if(clean == null) return;
		if(entrance == clean) {
			entrance = secondEntrance;
			secondEntrance = null;
		}
		if(secondEntrance==clean) {
			secondEntrance=null;
		}
		if(exit==clean) {
			exit = secondExit;
			secondExit=null;
		}
		if(secondExit==clean) secondExit=null;

	}

	/**
	 * Each neighbor drops this node before this node drops the neighbor; returns true if any link
	 * was removed. The first slots are emptied in a loop, since disconnect moves the second slot
	 * into the first.
	 */
	final boolean disconnectNeighbors() {

		boolean founded = false;
		
		while( (this.allowEntrance == true) && (this.entrance != null) )  {
			entrance.disconnect(this);
			this.disconnect(entrance);
			founded = true;
		}
		if( (this.allowSecondEntrance == true) && (this.secondEntrance != null) ) {	
			secondEntrance.disconnect(this);
			this.disconnect(secondEntrance);
			founded = true;	
		}
		while( (this.allowExit == true) && (this.exit != null) ) {	
			exit.disconnect(this);
			this.disconnect(exit);
			founded = true;	
		}
		if( (this.allowSecondExit == true) && (this.secondExit != null) ) { 	
			secondExit.disconnect(this);
			this.disconnect(secondExit);
			founded = true;
		}

		return founded;
	}

	/**
	 * Clears only this node's side; neighbours keep their links to it. Second slots go first,
	 * because clearing a first slot first would shift the second into it and null the second, so
	 * the next call would get null and leave that link in place.
	 */
	final void clearLinks() {
		disconnect(secondEntrance);
		disconnect(entrance);
		disconnect(secondExit);
		disconnect(exit);
	}


	/**
	 * A negative ArcGeometry.length means no route; stops at the first exit that fails.
	 */
	final boolean connectExits() {

		// On success ArcGeometry holds the route to secondExit when there is one, otherwise the
		// route to exit.
		if (exit != null) {
			routeBetween(this, exit);
			if (ArcGeometry.length < 0.0) {
				return false;
			}
		}

		if (secondExit != null) {
			routeBetween(this, secondExit);
			if (ArcGeometry.length < 0.0) {
				return false;
			}
		}

		return true;
	}

	abstract TrackPiece [] buildPathTo(Connectable destination);
	abstract TrackPiece [] buildPathFrom(Connectable origin);
	abstract TrackPiece [] buildPath(Connectable origin, Connectable destination);
	abstract TrackPiece [] buildReversePath(Connectable destination);
	

    

    /**
     * The first line becomes the left port; every later one overwrites the right port.
     */
    final void addFrontPort( Line line ) {
        if( frontLeft == null ) frontLeft = line;
        else frontRight = line;
    }

    final void addBackPort( Line line ) {
        if( backLeft == null ) backLeft = line;
        else backRight = line;
    }

    final void clearPorts() {
        frontLeft = null;
        frontRight = null;
        backLeft = null;
        backRight = null;

    }


    // draws an arrow head at the middle of the segment; short segments get none
    static void drawArrow (int x1, int y1, int x2, int y2, Graphics2D g) {
    	    	
        // For (0,0) to (0,100) the length is 100, the head sits at (0,50) and its wings start from
        // the 8-pixel vector (0,8).
        double dx = (double)(x2 - x1);
        double dy = (double)(y2 - y1);
        
        int centerX = (x2+x1)/2;
        int centerY = ( y2+y1)/2;
        
  
        double value = dx*dx + dy*dy;
        
        double length;
        
        length = Math.sqrt(value);
        
        if(length < 50) return;
        
        tempPosition.x = 8.0 * dx / length;
        tempPosition.y = 8.0 * dy / length;        
        
        tempPosition.rotate( 2.356 );
        
        g.drawLine(centerX, centerY, (int)(centerX+tempPosition.x), (int)(centerY+tempPosition.y));
        // This turn undoes the first and turns the same amount the other way, so the two wings lie
        // symmetric about the segment.
        tempPosition.rotate( -4.712 );
        g.drawLine(centerX, centerY, (int)(centerX+tempPosition.x), (int)(centerY+tempPosition.y));
        
    }

}
