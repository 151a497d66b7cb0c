/*
 * Draws a station as a pointed bar and gives it two RoundConnector nodes and two Connection ends,
 * linked endA to nodeA to nodeB to endB, plus a direct endA to endB link. Its anchor points are
 * shared by all stations and are rebuilt from Simulator.halfWidth. setupAnchors must therefore run
 * after that value is set, as initConstants does.
 */
package designer;

import general.Simulator;
import general.Vector2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public final class Station extends ConnectableGroup {
	static final Vector2[] outline = {
		new Vector2(-20, -4), new Vector2(20, -4),
		new Vector2(21, 0),
		new Vector2(20, 4), new Vector2(-20, 4),
		new Vector2(-20, -4),
	};

	static ArrayList anchors = new ArrayList();
	RoundConnector nodeA, nodeB;
	Connection endA, endB;

	public Station(double x, double y) {
		position.setPosition(x, y);
		nodeA = new RoundConnector(false, false, false, false, this);
		nodeA.clockwise = false;
		nodeB = new RoundConnector(false, false, false, false, this);
		nodeB.clockwise = false;
		endA = new Connection(true, true, false, false, this);
		endB = new Connection(false, false, true, true, this);
		children.add(nodeA);
		children.add(nodeB);
		children.add(endA);
		children.add(endB);
		Connectable.connect(endA, nodeA);
		Connectable.connect(nodeA, nodeB);
		Connectable.connect(nodeB, endB);
		Connectable.connect(endA, endB);
		updateChildren();
	}

	@Override
	final void draw(double minX, double minY, double maxX, double maxY, double scale, Graphics2D dc) {
		// Skips drawing when the part is more than 40 units outside the view; the outline reaches
		// at most 21 from the centre.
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
			dc.setColor(new Color(0, 0, 0x80));
		}

		Vector2 vi, vf;
		vi = new Vector2();
		vf = new Vector2();

		// The six outline points form one polyline: segment k joins points k and k+1, and the last
		// point repeats the first, so five segments close the shape.
		for (int k = 0; k < 5; k++) {
			vi.copyFrom(outline[k]);
			vf.copyFrom(outline[k + 1]);
			// Each endpoint is rotated about the part origin, moved to the part's world position,
			// shifted by the view's minimum corner, scaled to pixels and then truncated to int.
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
		// Depends on Simulator.halfWidth. With speed 18 it is 54, so a1 = (-44, -40) and a3 = (-74,
		// -5).
		a1 = new Vector2(-Simulator.halfWidth - 20 + 30, -40);
		// With halfWidth 54 these mirror a1 and a3: a2 = (44, -40) and a4 = (74, -4.9).
		a2 = new Vector2(Simulator.halfWidth + 20 - 30, -40);
		a3 = new Vector2(-Simulator.halfWidth - 20, 0 - 5);
		a4 = new Vector2(Simulator.halfWidth + 20, 0 - 5 + 0.1);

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
