package runner;

import java.awt.Graphics2D;

//abstract class for the elements shown on the map
public abstract class Element{
	/**
	 * Subclasses and callers set these fields. The defaults are false and 0, and line starts null.
	 */
	boolean occupied;
	
	int index;
	public Line line;
	public int order;
	
	//checks whether this element intersects a given map window
	abstract boolean intersects(double u, double v, double width, double height);
	/**
	 * drawPoint takes no pixelsPerMetre or span, unlike drawSpan.
	 */
	abstract void drawPoint(double centerX, double centerY, double scale, Graphics2D graphics);
	abstract void drawSpan(double centerX, double centerY, double pixelsPerMetre, double scale, double span, Graphics2D graphics);
	abstract void reset();
	abstract void update();
}
