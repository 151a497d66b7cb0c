/*
 * Tracks one named pin as a point plus a set flag, with a menu item whose label switches between
 * "Set" and "Clear" as place and reset change the flag.
 */
package general;

import java.awt.Color;

import javax.swing.JMenuItem;

public final class PinControl {
	Vector2 pinPoint;
	boolean isSet;
	Color color;
	String name;
	JMenuItem menuItem;

	public PinControl(Color color, String name) {
		this.color = color;
		this.name = name;
		pinPoint = new Vector2();
		menuItem = new JMenuItem();
		reset();
	}

	public final void reset() {
		// Leaves pinPoint at its last coordinates; only isSet marks it as unused.
		isSet = false;
		menuItem.setText("Set " + name + " pin");
	}

	public final void place(double x, double y) {
		isSet = true;
		pinPoint.setLocation(x, y);
		menuItem.setText("Clear " + name + " pin");
	}

}
