/*
 * Models a track connector shaped as a circle of radius 40 around its position, turning clockwise
 * or not, and works out where straight links touch that circle. buildFloatingRound writes tangent
 * angles, touch points and length into the static ArcGeometry fields. draw, findJointPoint and the
 * build methods read those fields right after each Connectable.routeBetween call, so each read
 * must follow its own call before the next call overwrites them. draw gathers the touch angles of
 * up to four links, draws the longest arc between them through drawSpan and drawArc, then draws
 * each outgoing link. The build methods turn the same angles into TrackPiece arcs or a straight
 * piece.
 */
package designer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import general.MapView;
import runner.TrackPiece;

/**
 * A round connector whose arcs and tangents all use radius 40 around the inherited position.
 */
public final class RoundConnector extends Connectable {

	/**
	 * Turning direction; it picks outer or inner tangents in buildFloatingRound, sets the sweep
	 * sign in drawSpan and drawArc, and is passed to every TrackPiece arc.
	 */
	boolean clockwise = true;

	public RoundConnector(boolean anEntrance, boolean aSecondEntrance, boolean anExit, boolean aSecondExit, ConnectableGroup parent) {
		super(anEntrance, aSecondEntrance, anExit, aSecondExit, parent);
	}

	/**
	 * Finds the straight line that leaves begin's circle and touches end's circle, both of radius
	 * 40, and stores its angles, end points and length in ArcGeometry; a length of -1 means no
	 * such line exists.
	 */
	static void buildFloatingRound(RoundConnector begin, RoundConnector end) {

		double dx, dy;
		double chordAngle = Math.atan2(end.position.y - begin.position.y, end.position.x - begin.position.x);

		// Both circles turn the same way: outer tangent.
		if (begin.clockwise == end.clockwise) {
			// An outer tangent runs parallel to the chord, so both touch points sit a quarter turn
			// from it; for centres (0,0) and (100,0) turning clockwise, startAngle is -π/2, the
			// points are (0,-40) and (100,-40), and the length is 100.
			if (begin.clockwise)
				ArcGeometry.startAngle = chordAngle - Math.PI / 2.0;
			else
				ArcGeometry.startAngle = chordAngle + Math.PI / 2.0;

			ArcGeometry.endAngle = ArcGeometry.startAngle;
		}
		else { // Opposite turning directions: inner tangent.

			dx = end.position.x - begin.position.x;
			dy = end.position.y - begin.position.y;

			double len = Math.sqrt(dx * dx + dy * dy);
			// An inner tangent crosses between the circles, so the centres must be more than 80
			// apart, twice the radius; closer circles overlap and get length -1.
			if (len < 80.0001) { ArcGeometry.length = -1.0; return; }

			double theta;
			// theta is the angle between the chord and the radius to the touch point; for centres
			// 100 apart, acos(0.8) is about 0.64, giving touch points (32,-24) and (68,24) and a
			// length of 60, which is sqrt(100²-80²).
			theta = Math.acos(80.0 / len);

			if (begin.clockwise) {
				ArcGeometry.startAngle = chordAngle - theta;
				// On an inner tangent the two radii point in opposite directions, hence the
				// half-turn offset.
				ArcGeometry.endAngle = ArcGeometry.startAngle + Math.PI;
			}
			else {
				ArcGeometry.startAngle = chordAngle + theta;
				ArcGeometry.endAngle = ArcGeometry.startAngle + Math.PI;
			}
		}

		// Each touch point lies on its own circle at its own angle; the length is the distance
		// between the two points.
		ArcGeometry.startX = begin.position.x + 40.0 * Math.cos(ArcGeometry.startAngle);
		ArcGeometry.startY = begin.position.y + 40.0 * Math.sin(ArcGeometry.startAngle);
		ArcGeometry.endX = end.position.x + 40.0 * Math.cos(ArcGeometry.endAngle);
		ArcGeometry.endY = end.position.y + 40.0 * Math.sin(ArcGeometry.endAngle);

		dx = ArcGeometry.endX - ArcGeometry.startX;
		dy = ArcGeometry.endY - ArcGeometry.startY;
		ArcGeometry.length = Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	final void draw(double x0, double y0, double x1, double y1, double mapZoom, Graphics2D g2d) {

		// First collect the tangent angles, then draw the circle span.
		double primaryEntranceAngle = -1000.0;
		// These -1000 values mark a link that is absent, culled or has no tangent; drawSpan treats
		// only values above -500 as real angles.
		double secondaryEntranceAngle = -1000.0;
		double primaryExitAngle = -1000.0;
		double secondaryExitAngle = -1000.0;

		g2d.setColor(Color.BLACK);

		// Links whose both ends lie beyond the same edge of the view are skipped.
		if (entrance != null
				&& (!(position.x + 80.0 < x0) || !(entrance.position.x + 80.0 < x0))
				&& (!(position.x - 80.0 > x1) || !(entrance.position.x - 80.0 > x1))
				&& (!(position.y + 80.0 < y0) || !(entrance.position.y + 80.0 < y0))
				&& (!(position.y - 80.0 > y1) || !(entrance.position.y - 80.0 > y1))) {
			// With this connector as the second argument, the tangent arrives here, so endAngle is
			// the touch angle on this circle; the exits below read startAngle instead. The 80
			// margin on each edge test keeps links near the view.
			Connectable.routeBetween(entrance, this);
			if (ArcGeometry.length > 0)
				primaryEntranceAngle = ArcGeometry.endAngle;
		}

		if (secondEntrance != null
				&& (!(position.x + 80.0 < x0) || !(secondEntrance.position.x + 80.0 < x0))
				&& (!(position.x - 80.0 > x1) || !(secondEntrance.position.x - 80.0 > x1))
				&& (!(position.y + 80.0 < y0) || !(secondEntrance.position.y + 80.0 < y0))
				&& (!(position.y - 80.0 > y1) || !(secondEntrance.position.y - 80.0 > y1))) {
			Connectable.routeBetween(secondEntrance, this);
			if (ArcGeometry.length > 0)
				secondaryEntranceAngle = ArcGeometry.endAngle;
		}

		if (exit != null
				&& (!(position.x + 80.0 < x0) || !(exit.position.x + 80.0 < x0))
				&& (!(position.x - 80.0 > x1) || !(exit.position.x - 80.0 > x1))
				&& (!(position.y + 80.0 < y0) || !(exit.position.y + 80.0 < y0))
				&& (!(position.y - 80.0 > y1) || !(exit.position.y - 80.0 > y1))) {
			Connectable.routeBetween(this, exit);
			if (ArcGeometry.length > 0)
				primaryExitAngle = ArcGeometry.startAngle;
		}

		if (secondExit != null
				&& (!(position.x + 80.0 < x0) || !(secondExit.position.x + 80.0 < x0))
				&& (!(position.x - 80.0 > x1) || !(secondExit.position.x - 80.0 > x1))
				&& (!(position.y + 80.0 < y0) || !(secondExit.position.y + 80.0 < y0))
				&& (!(position.y - 80.0 > y1) || !(secondExit.position.y - 80.0 > y1))) {
			Connectable.routeBetween(this, secondExit);
			if (ArcGeometry.length > 0)
				secondaryExitAngle = ArcGeometry.startAngle;
		}

		// drawSpan only reads the four angles and does not touch ArcGeometry.
		drawSpan(primaryEntranceAngle, secondaryEntranceAngle, primaryExitAngle, secondaryExitAngle, x0, y0, x1, y1, mapZoom, g2d);

		int xScreen0, yScreen0, xScreen1, yScreen1;

		// Draw the tangent to each exit; if no tangent exists, draw a dashed
		// red line between the centres instead.
		if (exit != null
				&& (!(position.x + 80.0 < x0) || !(exit.position.x + 80.0 < x0))
				&& (!(position.x - 80.0 > x1) || !(exit.position.x - 80.0 > x1))
				&& (!(position.y + 80.0 < y0) || !(exit.position.y + 80.0 < y0))
				&& (!(position.y - 80.0 > y1) || !(exit.position.y - 80.0 > y1))) {
		
			// Compute arc end points and draw them:
			Connectable.routeBetween(this, exit);
			// ArcGeometry still holds the last link computed above, hence the fresh routeBetween
			// for this exit; a length not above zero means there is no tangent.
			if (ArcGeometry.length > 0.0) {
				// World coordinates become screen pixels by subtracting the view origin and
				// scaling by mapZoom; the line is skipped only when both ends lie beyond the same
				// screen edge.
				xScreen0 = (int) ((ArcGeometry.startX - x0) * mapZoom);
				yScreen0 = (int) ((ArcGeometry.startY - y0) * mapZoom);
				xScreen1 = (int) ((ArcGeometry.endX - x0) * mapZoom);
				yScreen1 = (int) ((ArcGeometry.endY - y0) * mapZoom);
				if ((xScreen0 >= 0 || xScreen1 >= 0)
					&& (xScreen0 <= MapView.viewWidth || xScreen1 <= MapView.viewWidth)
					&& (yScreen0 <= MapView.viewHeight || yScreen1 <= MapView.viewHeight)
					&& (yScreen0 >= 0 || yScreen1 >= 0)
					) {

						g2d.drawLine(xScreen0, yScreen0, xScreen1, yScreen1);
						drawArrow(xScreen0, yScreen0, xScreen1, yScreen1, g2d);
					}
			}
			else {
				xScreen0 = (int) ((position.getX() - x0) * mapZoom);
				yScreen0 = (int) ((position.getY() - y0) * mapZoom);
				xScreen1 = (int) ((exit.position.getX() - x0) * mapZoom);
				yScreen1 = (int) ((exit.position.getY() - y0) * mapZoom);
				if ((xScreen0 >= 0 || xScreen1 >= 0)
					&& (xScreen0 <= MapView.viewWidth || xScreen1 <= MapView.viewWidth)
					&& (yScreen0 <= MapView.viewHeight || yScreen1 <= MapView.viewHeight)
					&& (yScreen0 >= 0 || yScreen1 >= 0)
					) {

					// The stroke and colour are saved and restored so later drawing keeps the
					// previous style.
					Stroke previousStroke = g2d.getStroke();
					Color previousColor = g2d.getColor();
					g2d.setColor(Color.red);
					g2d.setStroke(dashStroke);
					g2d.drawLine(xScreen0, yScreen0, xScreen1, yScreen1);
					drawArrow(xScreen0, yScreen0, xScreen1, yScreen1, g2d);
					g2d.setStroke(previousStroke);
					g2d.setColor(previousColor);
				}
			}
		}

		if (secondExit != null
				&& (!(position.x + 80.0 < x0) || !(secondExit.position.x + 80.0 < x0))
				&& (!(position.x - 80.0 > x1) || !(secondExit.position.x - 80.0 > x1))
				&& (!(position.y + 80.0 < y0) || !(secondExit.position.y + 80.0 < y0))
				&& (!(position.y - 80.0 > y1) || !(secondExit.position.y - 80.0 > y1))) {

			// Compute arc end points and draw them:
			Connectable.routeBetween(this, secondExit);
			// Same handling as for the first exit, using secondExit.
			if (ArcGeometry.length > 0.0) {

				xScreen0 = (int) ((ArcGeometry.startX - x0) * mapZoom);
				yScreen0 = (int) ((ArcGeometry.startY - y0) * mapZoom);
				xScreen1 = (int) ((ArcGeometry.endX - x0) * mapZoom);
				yScreen1 = (int) ((ArcGeometry.endY - y0) * mapZoom);
				if ((xScreen0 >= 0 || xScreen1 >= 0)
					&& (xScreen0 <= MapView.viewWidth || xScreen1 <= MapView.viewWidth)
					&& (yScreen0 <= MapView.viewHeight || yScreen1 <= MapView.viewHeight)
					&& (yScreen0 >= 0 || yScreen1 >= 0)
					) {

						g2d.drawLine(xScreen0, yScreen0, xScreen1, yScreen1);
						drawArrow(xScreen0, yScreen0, xScreen1, yScreen1, g2d);
					}
			}
			else {
				
				xScreen0 = (int) ((position.getX() - x0) * mapZoom);
				yScreen0 = (int) ((position.getY() - y0) * mapZoom);
				xScreen1 = (int) ((secondExit.position.getX() - x0) * mapZoom);
				yScreen1 = (int) ((secondExit.position.getY() - y0) * mapZoom);
				if ((xScreen0 >= 0 || xScreen1 >= 0)
					&& (xScreen0 <= MapView.viewWidth || xScreen1 <= MapView.viewWidth)
					&& (yScreen0 <= MapView.viewHeight || yScreen1 <= MapView.viewHeight)
					&& (yScreen0 >= 0 || yScreen1 >= 0)
					) {

					Stroke previousStroke = g2d.getStroke();
					Color previousColor = g2d.getColor();
					g2d.setColor(Color.red);
					g2d.setStroke(dashStroke);
					g2d.drawLine(xScreen0, yScreen0, xScreen1, yScreen1);
					drawArrow(xScreen0, yScreen0, xScreen1, yScreen1, g2d);
					g2d.setStroke(previousStroke);
					g2d.setColor(previousColor);
				}
			}
		}
	}

	final void drawSpan(double primaryEntrance, double secondaryEntrance, double primaryExit, double secondaryExit,
						double x0, double y0, double x1, double y1, double mapZoom, Graphics2D g2d) {

		// The circle reaches 40 from its centre, so it is culled when it lies wholly beyond any
		// edge of the view.
		if (position.x + 40.0 < x0) return;
		if (position.x - 40.0 > x1) return;
		if (position.y - 40.0 > y1) return;
		if (position.y + 40.0 < y0) return;

		boolean atLeastOne = false;

		g2d.setColor(Color.BLACK);

		double length = -1.0;
		double pointAt = 0.0;

		if (clockwise) {
			if (primaryEntrance > -500.0 && primaryExit > -500.0) {
				atLeastOne = true;
				// Adding 20π keeps the dividend positive, so Java's % returns a value in [0, 2π);
				// entering at 0.5 and leaving at 0.2 gives 2π-0.3, about 5.98, going the long way
				// clockwise. The largest candidate wins, so one arc covers every routed pair.
				double candidateLength = (primaryExit - primaryEntrance + 20.0 * Math.PI) % (2.0*Math.PI);
				if (candidateLength > length) {
					length = candidateLength;
					pointAt = primaryEntrance;
				}
			}
			if (secondaryEntrance > -500.0 && primaryExit > -500.0) {
				atLeastOne = true;
				double candidateLength = (primaryExit - secondaryEntrance + 20.0 * Math.PI) % (2.0*Math.PI);
				if (candidateLength > length) {
					length = candidateLength;
					pointAt = secondaryEntrance;
				}
			}
			if (primaryEntrance > -500.0 && secondaryExit > -500.0) {
				atLeastOne = true;
				double candidateLength = (secondaryExit - primaryEntrance + 20.0 * Math.PI) % (2.0*Math.PI);
				if (candidateLength > length) {
					length = candidateLength;
					pointAt = primaryEntrance;
				}
			}

			// When no entrance and exit pair both hold angles, no arc is drawn.
			if (atLeastOne)
				drawArc(x0, y0, mapZoom, g2d, pointAt, length);
		}
		else {
			if (primaryEntrance > -500.0 && primaryExit > -500.0) {
				atLeastOne = true;
				// Counter-clockwise, the sweep runs from entrance down to exit, so the difference
				// is reversed; entering at 0.5 and leaving at 0.2 gives 0.3.
				double candidateLength = (-primaryExit + primaryEntrance + 20.0 * Math.PI) % (2.0*Math.PI);
				if (candidateLength > length) {
					length = candidateLength;
					pointAt = primaryEntrance;
				}
			}
			if (secondaryEntrance > -500.0 && primaryExit > -500.0) {
				atLeastOne = true;
				double candidateLength = (-primaryExit + secondaryEntrance + 20.0 * Math.PI) % (2.0*Math.PI);
				if (candidateLength > length) {
					length = candidateLength;
					pointAt = secondaryEntrance;
				}
			}
			if (primaryEntrance > -500.0 && secondaryExit > -500.0) {
				atLeastOne = true;
				double candidateLength = (-secondaryExit + primaryEntrance + 20.0 * Math.PI) % (2.0*Math.PI);
				if (candidateLength > length) {
					length = candidateLength;
					pointAt = primaryEntrance;
				}
			}

			if (atLeastOne)
				drawArc(x0, y0, mapZoom, g2d, pointAt, length);
		}
	}

	private void drawArc(double x0, double y0, double mapZoom, Graphics2D g2d, double pointAt, double length) {
		// The arc is drawn as a polyline whose steps shrink as zoom grows; mapZoom 4 gives 0.1
		// radians per segment. mapZoom must be positive.
		double step = 0.2 / Math.sqrt(mapZoom);
		double leftRight;
		
		// leftRight makes the angle grow when clockwise and shrink otherwise, matching the sweep
		// sign used in drawSpan.
		if (clockwise) leftRight = 1.0;
		else leftRight = -1.0;

		int xc0 = (int) ((position.x + 40.0 * Math.cos(pointAt) - x0) * mapZoom);
		int yc0 = (int) ((position.y + 40.0 * Math.sin(pointAt) - y0) * mapZoom);
		int xc1, yc1;
		
		for (double angle = step; angle < length; angle += step) {
			xc1 = (int) ((position.x + 40.0 * Math.cos(leftRight * angle + pointAt) - x0) * mapZoom);
			yc1 = (int) ((position.y + 40.0 * Math.sin(leftRight * angle + pointAt) - y0) * mapZoom);
			g2d.drawLine(xc0, yc0, xc1, yc1);
			xc0 = xc1;
			yc0 = yc1;
		}

		// A final segment reaches the exact end angle, which the loop stops short of.
		xc1 = (int) ((position.x + 40.0 * Math.cos(leftRight * length + pointAt) - x0) * mapZoom);
		yc1 = (int) ((position.y + 40.0 * Math.sin(leftRight * length + pointAt) - y0) * mapZoom);
		g2d.drawLine(xc0, yc0, xc1, yc1);
	}

	/**
	 * Needs entrance and exit set. A second entrance takes precedence over a second exit. With
	 * neither, jointAngle and jointPort keep whatever they held before.
	 */
	private void findJointPoint() {
		// The joint is the secondary-side angle reached by the shorter span.
		double primaryEntranceAngle, primaryExitAngle, secondaryEntranceAngle, secondaryExitAngle;

		// Each routeBetween call overwrites ArcGeometry, so each angle is copied to a local
		// straight after its call.
		Connectable.routeBetween(entrance, this);
		primaryEntranceAngle = ArcGeometry.endAngle;

		Connectable.routeBetween(this, exit);
		primaryExitAngle = ArcGeometry.startAngle;

		double lengthA;
		double lengthB;

		if (secondEntrance != null) {
			Connectable.routeBetween(secondEntrance, this);
			secondaryEntranceAngle = ArcGeometry.endAngle;
			if (clockwise) {
				lengthA = (primaryExitAngle - primaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
				lengthB = (primaryExitAngle - secondaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
			}
			else {
				lengthA = (-primaryExitAngle + primaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
				lengthB = (-primaryExitAngle + secondaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
			}

			// The entrance giving the shorter sweep to the primary exit becomes the joint; on a
			// tie the secondary entrance wins.
			if (lengthA < lengthB)
				ArcGeometry.jointAngle = primaryEntranceAngle;
			else
				ArcGeometry.jointAngle = secondaryEntranceAngle;

			ArcGeometry.jointPort = this;
			return;
		}

		if (secondExit != null) {
			Connectable.routeBetween(this, secondExit);
			secondaryExitAngle = ArcGeometry.startAngle;
			if (clockwise) {
				lengthA = (primaryExitAngle - primaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
				lengthB = (secondaryExitAngle - primaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
			}
			else {
				lengthA = (-primaryExitAngle + primaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
				lengthB = (-secondaryExitAngle + primaryEntranceAngle + 20.0 * Math.PI) % (2.0*Math.PI);
			}

			// Here the exit reached by the shorter sweep from the primary entrance becomes the
			// joint; a tie picks the secondary exit.
			if (lengthA < lengthB)
				ArcGeometry.jointAngle = primaryExitAngle;
			else
				ArcGeometry.jointAngle = secondaryExitAngle;

			ArcGeometry.jointPort = this;
			return;
		}

		System.out.println("Problem in RoundConnector:FindJointPoint! Should not be here!");
	}

	@Override
	final TrackPiece[] buildPathTo(Connectable destination) {

		// findJointPoint must run first to set ArcGeometry.jointAngle, which is copied before
		// routeBetween refreshes the tangent fields.
		findJointPoint();

		double startAngle = ArcGeometry.jointAngle;
		Connectable.routeBetween(this, destination);
		double endAngle = ArcGeometry.startAngle;

		TrackPiece[] pieces = new TrackPiece[1];
		// A single arc of radius 40 runs from the joint angle to the point where the tangent
		// toward destination leaves this circle, in this connector's turning direction.
		pieces[0] = new TrackPiece(position.x, position.y, 40.0, startAngle, endAngle, clockwise);

		return pieces;
	}

	@Override
	final TrackPiece[] buildPathFrom(Connectable origin) {

		// Mirror of buildPathTo: the arc runs from the incoming tangent's touch angle to the joint
		// angle.
		findJointPoint();

		double endAngle = ArcGeometry.jointAngle;
		Connectable.routeBetween(origin, this);
		double startAngle = ArcGeometry.endAngle;

		TrackPiece[] pieces = new TrackPiece[1];
		pieces[0] = new TrackPiece(position.x, position.y, 40.0, startAngle, endAngle, clockwise);

		return pieces;
	}

	@Override
	final TrackPiece[] buildPath(Connectable origin, Connectable destination) {

		// No joint is involved here; the arc runs directly from the incoming touch angle to the
		// outgoing one.
		Connectable.routeBetween(origin, this);
		double startAngle = ArcGeometry.endAngle;

		Connectable.routeBetween(this, destination);
		double endAngle = ArcGeometry.startAngle;

		TrackPiece[] pieces = new TrackPiece[1];
		pieces[0] = new TrackPiece(position.x, position.y, 40.0, startAngle, endAngle, clockwise);

		return pieces;
	}

	@Override
	final TrackPiece[] buildReversePath(Connectable destination) {
		// Returns only the straight tangent segment toward destination, built from the two touch
		// points, with no arc on this circle.
		Connectable.routeBetween(this, destination);

		TrackPiece[] pieces = new TrackPiece[1];
		pieces[0] = new TrackPiece(ArcGeometry.startX, ArcGeometry.startY, ArcGeometry.endX, ArcGeometry.endY);

		return pieces;
	}

}
