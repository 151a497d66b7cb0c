/*
 * Models one straight or circular piece of a line. Each constructor stores the geometry and works
 * out the length, which Line.addPiece sums. Line.positionAt passes a distance measured from the
 * start of this piece to positionAt, which returns the map position and heading. The draw and
 * intersects methods use the same geometry to render the piece and test it against a map window.
 */
package runner;

import java.awt.Graphics2D;

//class that handles the straight and curved pieces of a line and draws them on the map
public final class TrackPiece{
	public double length;
	public double angle;
	
	boolean straight;

	double startX;
	double startY;
	double endX;
	double endY;

	double centerX;
	double centerY;
	double radius;
	double startAngle;
	double endAngle;
	boolean clockwise;

	//constructor for a straight piece
	public TrackPiece(double startX, double startY, double endX, double endY){
		straight = true;

		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		
		angle = Math.atan2(endY - startY, endX - startX);

		length = Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
	}

	//constructor for a curved piece
	public TrackPiece(double centerX, double centerY, double radius, double startAngle, double endAngle, boolean clockwise){
		straight = false;

		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		// Adding 20π before the modulo keeps the result non-negative for inputs down to -20π, so
		// stored angles fall in [0, 2π).
		this.startAngle = (startAngle + 20*Math.PI)%(2*Math.PI);
		this.endAngle = (endAngle + 20*Math.PI)%(2*Math.PI);
		this.clockwise = clockwise;

		// A clockwise arc sweeps from startAngle up to endAngle. For example, start 0, end π/2 and
		// radius 10 give (π/2)·10 ≈ 15.7.
		if (clockwise)
			length = (20*Math.PI+endAngle-startAngle)%(2*Math.PI) * radius;
		else
			length = (20*Math.PI-endAngle+startAngle)%(2*Math.PI) * radius;

		double delta = (startAngle - endAngle + 20*Math.PI)%(2*Math.PI);

		//treat curves whose angle is (almost) zero or a full turn as having no length
		if (delta < 0.0001 || 2 * Math.PI - delta < 0.0001)
			length = 0;
	}

	//map a distance along the piece to a position and direction on the map
	public final void positionAt(double positionInLine, general.Vector2 outVector){
		if (straight){
			// Blends the endpoints by the fraction positionInLine/length. For example, length 10
			// and position 4 give 0.6 of the start plus 0.4 of the end.
			outVector.setPosition(
				((length - positionInLine) * startX + positionInLine * endX) / length, 
				((length - positionInLine) * startY + positionInLine * endY) / length
			);
			
			outVector.angle = angle;

			return;
		}

		double angle = startAngle;

		// The angle moves by arc length over radius, in the same direction that the length formula
		// and drawArc use for this piece.
		if (clockwise)
			angle += positionInLine / radius;
		else
			angle -= positionInLine / radius;


		outVector.setPosition(centerX + Math.cos(angle) * radius, centerY + Math.sin(angle) * radius);

		double dx;
			
		// The heading is the tangent, a quarter turn from the radius angle. Adding 4π before the
		// modulo keeps it in [0, 2π).
		if (clockwise)
			dx = angle + 0.5 * Math.PI;
		else
			dx = angle - 0.5 * Math.PI;

		angle = dx;

		outVector.angle = (angle+4*Math.PI)%(2*Math.PI);
	}

	//draw this piece on the map
	final void draw(double offsetX, double offsetY, double scale, Graphics2D g){
		if (straight){
			g.drawLine(
				(int)((startX - offsetX) * scale), 
				(int)((startY - offsetY) * scale), 
				(int)((endX - offsetX) * scale), 
				(int)((endY - offsetY) * scale)
			);
			return;
		}

		double delta;
		
		if (clockwise)
			delta = endAngle - startAngle;
		else
			delta = startAngle - endAngle;

		// Uses the normalised angles to get the same sweep as the constructor's length formula.
		delta = (delta + 20 * Math.PI) % (2 * Math.PI);

		drawArc(offsetX, offsetY, scale, g, startAngle, delta);
	}
		
	//draw a curve as a series of short lines
	private void drawArc(double offsetX, double offsetY, double scale, Graphics2D g, double startAngle, double arcLength){
		double arcProgress;

		// The angular step shrinks as the zoom grows. Scale 1 gives 0.2 rad and scale 4 gives 0.1
		// rad.
		double interval = 0.2 / Math.sqrt(scale);
		double k;
		
		if (clockwise)
			k = 1;
		else
			k = -1;
			
		int previousX = (int)((centerX + radius * Math.cos(startAngle+0) - offsetX) * scale);
		int previousY = (int)((centerY + radius * Math.sin(startAngle+0) - offsetY) * scale);
		int nextX, nextY;

		for (arcProgress = interval;arcProgress < arcLength;arcProgress += interval){
			nextX = (int)((centerX + radius * Math.cos(startAngle+k*arcProgress) - offsetX) * scale);
			nextY = (int)((centerY + radius * Math.sin(startAngle+k*arcProgress) - offsetY) * scale);
			g.drawLine(previousX, previousY, nextX, nextY);
			previousX = nextX;
			previousY = nextY;
		}
		
		// This final chord ends exactly at the end angle, even when the sweep is not a multiple of
		// the interval.
		nextX = (int)((centerX + radius * Math.cos(startAngle+k*arcLength) - offsetX) * scale);
		nextY = (int)((centerY + radius * Math.sin(startAngle+k*arcLength) - offsetY) * scale);
		g.drawLine(previousX, previousY, nextX, nextY);
	}

	//checks whether this piece intersects a given map window
	final boolean intersects(double left, double top, double right, double bottom){
		if (straight){
			// True whenever the box around the two endpoints overlaps the window.
			if (startX < left && endX < left)
				return false;
			if (startX > right && endX > right)
				return false;
			if (startY < top && endY < top)
				return false;
			if (startY > bottom && endY > bottom)
				return false;
			
			return true;
		}
		
		// An arc is tested with the bounding box of its whole circle, whatever its sweep.
		if (centerX + radius < left)
			return false;
		if (centerX - radius > right)
			return false;
		if (centerY + radius < top)
			return false;
		if (centerY - radius > bottom)
			return false;
		
		return true;
	}
}
