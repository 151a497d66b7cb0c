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
	abstract boolean intersects(double left, double top, double right, double bottom);
	/**
	 * drawPoint draws the vehicles on the element; drawSpan draws the element itself.
	 */
	abstract void drawPoint(double left, double top, double zoom, Graphics2D g);
	abstract void drawSpan(double left, double top, double right, double bottom, double zoom, Graphics2D g);
	abstract void reset();
	abstract void update();
}
