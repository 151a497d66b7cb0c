/*
 * Extends a double-precision point with an angle that rotate adds to and copyFrom copies.
 * translate and setPosition move the point but leave the angle unchanged.
 */
package general;

import java.awt.geom.Point2D;

public class Vector2 extends Point2D.Double {

	public double angle = 0;

	public Vector2() {
		super();
	}

	public Vector2(double x, double y, double a) {
		super(x, y);
		angle = a;
	}

	public Vector2(double x, double y) {
		super(x, y);
	}

	/**
	 * Rotates about the origin: (41, 0) by π/2 becomes about (0, 41), and angle grows by π/2.
	 */
	public final void rotate(double angle) {
		double angleCosine = Math.cos(angle);
		double angleSine = Math.sin(angle);
		double xCoord = x * angleCosine -
				y * angleSine;
		double yCoord = x * angleSine +
				y * angleCosine;
		x = xCoord;
		y = yCoord;
		this.angle = this.angle + angle;
	}

	public final void copyFrom(Vector2 v) {
		x = v.x;
		y = v.y;
		angle = v.angle;
	}

	public final void translate(double x, double y) {
		this.x += x;
		this.y += y;
	}

	public final void setPosition(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
