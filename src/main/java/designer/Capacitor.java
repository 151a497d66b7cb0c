/*
 * Draws a capacitor part as four short line segments and gives it four Connection children linked
 * into two crossing pairs. The outline and anchor points are static, so every capacitor shares
 * them. setupAnchors refills the anchor list, and getPoints hands back that same list.
 */
package designer;

import general.Vector2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class Capacitor extends ConnectableGroup {
	static final Vector2[] outline = {
		new Vector2(41, 0), new Vector2((41) * 0.9, -(41) * 0.1),
		new Vector2(41, 0), new Vector2((41) * 0.9, (41) * 0.1),
		new Vector2(0, -41),	new Vector2(-(41) * 0.1, -(41) * 0.9),
		new Vector2(0, -41), new Vector2((41) * 0.1, -(41) * 0.9),
	};

	static ArrayList anchors = new ArrayList();
	Connection nodeA, nodeB, nodeC, nodeD;

	public Capacitor(double x, double y) {
		position.setPosition(x, y);
		nodeA = new Connection(false, false, true, true, this);
		nodeB = new Connection(true, true, false, false, this);
		nodeC = new Connection(true, true, false, false, this);
		nodeD = new Connection(false, false, true, true, this);
		children.add(nodeA);
		children.add(nodeB);
		children.add(nodeC);
		children.add(nodeD);
		// Links run only between the two groups built with opposite flags: B and C each reach A
		// and D, and no two nodes of the same group are joined.
		Connectable.connect(nodeC, nodeA);
		Connectable.connect(nodeC, nodeD);
		Connectable.connect(nodeB, nodeA);
		Connectable.connect(nodeB, nodeD);
		updateChildren();
	}

	@Override
	final void draw(double minX, double minY, double maxX, double maxY, double scale, Graphics2D dc) {
		if (position.x + 40 < minX) {
			return;
		}
		if (position.x - 40 > maxX) {
			return;
		}
		if (position.y - 40 > maxY) {
			return;
		}
		if (position.y + 40 < minY) {
			return;
		}

		if (highlighted) {
			dc.setColor(Color.RED);
		} else {
			dc.setColor(new Color(0, 0x80, 0x80));
		}

		Vector2 vi, vf;
		vi = new Vector2();
		vf = new Vector2();

		// The outline is read in pairs, not as a polyline, so entries 2k and 2k+1 form segment k.
		// Eight points give four separate lines, such as (41, 0) to (36.9, -4.1).
		for (int k = 0; k < 4; k++) {
			vi.copyFrom(outline[2 * k]);
			vf.copyFrom(outline[2 * k + 1]);
			vi.rotate(position.angle);
			vf.rotate(position.angle);
			vi.translate(position.x, position.y);
			vf.translate(position.x, position.y);
			vi.translate(-minX, -minY);
			vf.translate(-minX, -minY);
			vi.x *= scale;
			vi.y *= scale;
			vf.x *= scale;
			vf.y *= scale;
			dc.drawLine((int) vi.x, (int) vi.y, (int) vf.x, (int) vf.y);
		}
	}

	public static void setupAnchors() {
		Vector2 a1, a2, a3, a4;
		a1 = new Vector2(41, 0 + 0.1);
		a2 = new Vector2(0, 41 + 0.1, Math.PI * 1.5);
		a3 = new Vector2(-41, 0);
		a4 = new Vector2(0, -41, Math.PI * 1.51);

		// Clearing first keeps the shared list at four entries when this runs again for new
		// constants.
		anchors.clear();
		anchors.add(a1);
		anchors.add(a2);
		anchors.add(a3);
		anchors.add(a4);
	}

	@Override
	final ArrayList getPoints() {
		return anchors;
	}
}
