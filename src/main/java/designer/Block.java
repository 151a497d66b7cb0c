/*
 * Builds a group of two round connectors and two links that move with the group's position and
 * angle, and draws its outline. build creates the children, adds them in the order of the shared
 * local points, connects them and places them through updateChildren, so initSharedPoints must
 * fill sharedPoints before any Block is built.
 */
package designer;

import general.Simulator;
import general.Vector2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public final class Block extends ConnectableGroup {

	RoundConnector topPort;
	RoundConnector bottomPort;
	Connection leftLink;
	Connection rightLink;
	/**
	 * The last point repeats the first, so draw's five segments from point i to i+1 close the
	 * outline.
	 */
	final static Vector2[] shape = {new Vector2(-5, -1), new Vector2(5, -1), new Vector2(6, 0), new Vector2(5, 1), new Vector2(-5, 1), new Vector2(-5, -1)}; 
	
	public Block() {
		build();
	}
	
	public Block(double newX, double newY) {
		position.setPosition(newX, newY);
		build();
	}
	
	private void build() {

		// The two round connectors and the two links

		topPort = new RoundConnector(false, false, false, false, this);
		topPort.clockwise = false;

		bottomPort = new RoundConnector(false, false, false, false, this);
		bottomPort.clockwise = false;

		leftLink = new Connection(true, true, false, false, this);
		rightLink = new Connection(false, false, true, true, this);

		// updateChildren gives child i the local point at index i, so this order decides which
		// point each child takes.
		children.add(topPort);
		children.add(bottomPort);
		children.add(leftLink);
		children.add(rightLink);

		Connectable.connect(leftLink, topPort);
		Connectable.connect(topPort, bottomPort);
		Connectable.connect(bottomPort, rightLink);
                Connectable.connect(leftLink, rightLink);
		
		updateChildren();
	}
	
	@Override
	final void draw(double leftX, double topY, double rightX, double bottomY, double scale, Graphics2D canvas) {

		// Skip when off the visible area

		if (position.x + 10 < leftX) return;
		if (position.x - 10 > rightX) return;
		if (position.y - 10 > bottomY) return;
		if (position.y + 10 < topY) return;

		if (highlighted) canvas.setColor(Color.RED);
		else canvas.setColor(new Color(0, 128, 0));
		
		Vector2 p1 = new Vector2();
		Vector2 p2 = new Vector2();
		
		for (int i=0; i < 5; i++) {
			p1.copyFrom(shape[i]);
			p2.copyFrom(shape[i + 1]);
			
			p1.rotate(position.angle);
			p2.rotate(position.angle);
			p1.translate(position.x, position.y);
			p2.translate(position.x, position.y);

			// World to screen: subtract the view's left and top edges, then multiply by scale; the
			// int casts below truncate.
			p1.translate(-leftX, -topY);
			p2.translate(-leftX, -topY);
			p1.x *= scale;
			p1.y *= scale;
			p2.x *= scale;
			p2.y *= scale;
			
			canvas.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}

	}
	
	//
	// Local positions of the children, shared by all blocks
	//
	
	static ArrayList sharedPoints = new ArrayList<Vector2>();
	
	public static void initSharedPoints() {
				
		Vector2 point1 = new Vector2(-Simulator.halfWidth - 25.0 + 20.0, -42.25);
		Vector2 point2 = new Vector2(Simulator.halfWidth + 15.0 - 20.0, -42.25);
		Vector2 point3 = new Vector2(-Simulator.halfWidth - 25.0, -3.75);
		Vector2 point4 = new Vector2(Simulator.halfWidth + 15.0, -3.65);
		
		// Clears and refills the single list that every Block returns from getPoints; existing
		// blocks only take the new values on their next updateChildren.
		sharedPoints.clear();
		sharedPoints.add(point1);
		sharedPoints.add(point2);
		sharedPoints.add(point3);
		sharedPoints.add(point4);
	}
	
	@Override
	final ArrayList getPoints() {
		return sharedPoints;
	}
}
