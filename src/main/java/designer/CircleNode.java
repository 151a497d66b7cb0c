/*
 * The track designer's circle element has one RoundConnector child, created by both constructors
 * with every entrance and exit allowed; that child's clockwise flag is what draw shows as arrows
 * and setAngle toggles. The point list is static, so every CircleNode shares it, and reset refills
 * it with the origin alone.
 */
package designer;

import general.Vector2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public final class CircleNode extends ConnectableGroup {

	RoundConnector connector;

	/**
	 * Shared by all instances; getPoints returns this list itself rather than a copy.
	 */
	static ArrayList points = new ArrayList();


	public CircleNode() {
		initialize();


	}



	private void initialize() {
		this.connector = new RoundConnector(true, true, true, true, this);
		this.children.add(connector);
		updateChildren();

	}

	public CircleNode(double x, double y) {
		this.position.translate(x, y);

		initialize();

	}

	final void draw(double xOrigin, double yOrigin, double leftOffset, double rightOffset, double scale, Graphics2D g) {

		if (highlighted) g.setColor(Color.red);
		else g.setColor(new Color(128, 128, 0));

		int xPos = (int) ((position.x - xOrigin) * scale);
		int yPos = (int) ((position.y - yOrigin) * scale);
		// The ring is 40 model units; at scale 0.5 it is drawn with a 20-pixel radius.
		int radius = (int) (40.0 * scale);

		g.drawOval(xPos - radius, yPos - radius, radius * 2, radius * 2);
		g.drawLine(xPos, yPos - 5, xPos, yPos + 5);
		g.drawLine(xPos - 5, yPos, xPos + 5, yPos);

		double normalRadius = 50.0;
		double multiplier;
		
		// Clockwise makes the right-hand arrow run downward on screen and the left-hand one
		// upward; counter-clockwise swaps both. Each arrow segment is 100*scale pixels, so below
		// scale 0.5 drawArrow draws no head.
		if(this.connector.clockwise) multiplier = 1.0;
		else multiplier = -1.0;

		// direction arrows on both sides of the circle
		RoundConnector.drawArrow(xPos+radius, (int)(yPos-normalRadius*scale*multiplier), xPos+radius, (int)(yPos+normalRadius*scale*multiplier), g);
        RoundConnector.drawArrow(xPos-radius, (int)(yPos+normalRadius*scale*multiplier), xPos-radius, (int)(yPos-normalRadius*scale*multiplier), g);
		
	}

	final void setAngle(double angle) {

		// The angle argument is not read; each call flips the direction, so two calls restore it.
		connector.clockwise = !connector.clockwise;

	}

	public static void reset() {

		Vector2 point;
		
		point = new Vector2(0,0);
		points.clear();
		points.add(point);
	}

	final ArrayList getPoints() {
		return points;
	}

}
