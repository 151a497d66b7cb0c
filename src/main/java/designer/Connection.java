/*
 * A link in the designer network with up to two entrances and two exits, plus a forward
 * (counter-clockwise) and a reverse (clockwise) round port 40 units either side of its position
 * along its rotated axis. routeBetween leaves its result in the static ArcGeometry fields, so
 * results are read right after each call, before the next call overwrites them. draw uses the
 * routes to pick arc angles for both ports and to draw arrows to the exits. computeAngles decides
 * whether a pair of neighbours shares one port or uses both, and buildPathTo and buildPathFrom
 * turn that decision into TrackPiece arcs.
 */
package designer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import general.MapView;
import general.Vector2;
import runner.TrackPiece;

public final class Connection extends Connectable {
	/**
	 * Port at endPoints[0], with no parent group; rebuildPaths moves it whenever this link moves.
	 */
	RoundConnector forwardPort;
	RoundConnector reversePort;
	/**
	 * Local offsets of forwardPort and reversePort. With angle 0 and position (100, 50),
	 * rebuildPaths puts the ports at (100, 10) and (100, 90).
	 */
	final static Vector2[] endPoints = {new Vector2(0, -40), new Vector2(0, 40)}; 
	
	public Connection(boolean newAllowEntrance, boolean newAllowSecondEntrance, boolean newAllowExit, boolean newAllowSecondExit, ConnectableGroup newParent) {
		super(newAllowEntrance, newAllowSecondEntrance, newAllowExit, newAllowSecondExit, newParent);
		// The ports are not neighbours in the network; they stand for the two sides of the link in
		// routeBetween results and in the TrackPiece arcs built here.
		forwardPort = new RoundConnector(false, false, false, false, null);
		forwardPort.clockwise = false;
		reversePort = new RoundConnector(false, false, false, false, null);
		reversePort.clockwise = true;
		
		rebuildPaths();
		
	}
	
	/**
	 * Set the position of this connection and rebuild ports
	 * @param newPosition - the new position
	 */
	@Override
	final void setPosition(Vector2 newPosition) {
		super.setPosition(newPosition);
		// The ports must follow every move, or routes and track pieces would use old port
		// positions.
		rebuildPaths();
	}
	
	/**
	 * Add exit to the link
	 * @param newExit - the connectable that will follow this connection
	 */
	@Override
	final void addExit(Connectable newExit) {
		// Fills exit first, then secondExit; a third exit is only reported on standard output and
		// dropped, so this method never holds more than two exits.
		if (exit == null) {
			exit = newExit;
		}
		else if (secondExit == null){
			secondExit = newExit;
		}
		else System.out.println("Error: Connectable: trying to add more than 2 exits!");
	}
	
	/**
	 * Add entrance to the link
	 * @param newEntrance - the connectable that will precede this connection
	 */
	@Override
	final void addEntrance(Connectable newEntrance) {
		// Same two-slot rule as addExit, for entrances.
		if (entrance == null) {
			entrance = newEntrance;
		}
		else if (secondEntrance == null) {
			secondEntrance = newEntrance;
		}
		else System.out.println("Error: Connectable: trying to add more than 2 entrances!");
	}
	
	
	/**
	 * Rebuild `forward` and `reverse` ports according to the `position`
	 */
	private void rebuildPaths() {
		
		Vector2 temp = new Vector2();
		
		temp.copyFrom(endPoints[0]);
		temp.rotate(position.angle);
		temp.translate(position.x, position.y);
		forwardPort.setPosition(temp);
		
		temp.copyFrom(endPoints[1]);
		temp.rotate(position.angle);
		temp.translate(position.x, position.y);
		reversePort.setPosition(temp);
	}
	
	@Override
	final void draw(double leftX, double topY, double rightX, double bottomY, double scale, Graphics2D canvas) {
		
		
		// -1000 marks an angle not found; the tests below compare against -500 rather than the
		// exact value.
		double entranceAngle = -1000, secondEntranceAngle = -1000, exitAngle = -1000, secondExitAngle = -1000;
		double entranceReverseAngle = -1000, secondEntranceReverseAngle = -1000, exitReverseAngle = -1000, secondExitReverseAngle = -1000;
		
		
		
		
		
		// Culling margin in world units: a neighbour is skipped only when both this link and the
		// neighbour lie more than 80 beyond the same edge of the view, so a link that crosses the
		// view is still handled.
		int linkLength = 80;
		
		canvas.setColor(Color.BLACK);
		
		// find entrance angles
		if (entrance != null) {
			if ((position.x + linkLength < leftX) && (entrance.position.x + linkLength < leftX)) {
				// offscreen, continue
			}
			else if ((position.x - linkLength > rightX) && (entrance.position.x - linkLength > rightX))  {
				// offscreen, continue
			}
			else if ((position.y + linkLength < topY) && (entrance.position.y + linkLength < topY))  {
				// offscreen, continue
			}
			else if ((position.y - linkLength > bottomY) && (entrance.position.y - linkLength > bottomY))  {
				// offscreen, continue
			}
			else {
				// routeBetween stores its result in the static ArcGeometry fields, so it is read straight
				// away.
				routeBetween(entrance, this);
				// A length of zero or less means routeBetween found no arc, and the angles keep
				// the sentinel. Only the slot of the port where the route ends is filled.
				if (ArcGeometry.length > 0) {
					if (ArcGeometry.endConnector == forwardPort) entranceAngle = ArcGeometry.endAngle;
					if (ArcGeometry.endConnector == reversePort) entranceReverseAngle = ArcGeometry.endAngle;
				}
			}
		}
		// find second entrance angles
		if (secondEntrance != null) {
			if ((position.x + linkLength < leftX) && (secondEntrance.position.x + linkLength < leftX)) {
				// offscreen, continue
			}
			else if ((position.x - linkLength > rightX) && (secondEntrance.position.x - linkLength > rightX))  {
				// offscreen, continue
			}
			else if ((position.y + linkLength < topY) && (secondEntrance.position.y + linkLength < topY))  {
				// offscreen, continue
			}
			else if ((position.y - linkLength > bottomY) && (secondEntrance.position.y - linkLength > bottomY))  {
				// offscreen, continue
			}
			else {
				routeBetween(secondEntrance, this);
				if (ArcGeometry.length > 0) {
					// The second entrance takes the first slot of a port when the first entrance
					// was culled, had no arc or ended at the other port.
					if (ArcGeometry.endConnector == forwardPort) {
						// the first entrance may have been skipped
						if (entranceAngle < -500) {
							entranceAngle = ArcGeometry.endAngle;
						}
						else {
							secondEntranceAngle = ArcGeometry.endAngle;
						}
					}
					if (ArcGeometry.endConnector == reversePort) {
						// the first entrance may have been skipped
						if (entranceReverseAngle < -500) {
							entranceReverseAngle = ArcGeometry.endAngle;
						}
						else {
							secondEntranceReverseAngle = ArcGeometry.endAngle;
						}
					}
				}
			}
		}
		// find exit angles
		if (exit != null) {
			if ((position.x + linkLength < leftX) && (exit.position.x + linkLength < leftX)) {
				// offscreen, continue
			}
			else if ((position.x - linkLength > rightX) && (exit.position.x - linkLength > rightX))  {
				// offscreen, continue
			}
			else if ((position.y + linkLength < topY) && (exit.position.y + linkLength < topY))  {
				// offscreen, continue
			}
			else if ((position.y - linkLength > bottomY) && (exit.position.y - linkLength > bottomY))  {
				// offscreen, continue
			}
			else {
				routeBetween(this, exit);
				if (ArcGeometry.length > 0) {
					// For exits the route starts at this link, so the start side of ArcGeometry is
					// read.
					if (ArcGeometry.startConnector == forwardPort) exitAngle = ArcGeometry.startAngle;
					if (ArcGeometry.startConnector == reversePort) exitReverseAngle = ArcGeometry.startAngle;
				}
			}
		}
		// find second exit angles
		if (secondExit != null) {
			if ((position.x + linkLength < leftX) && (secondExit.position.x + linkLength < leftX)) {
				// offscreen, continue
			}
			else if ((position.x - linkLength > rightX) && (secondExit.position.x - linkLength > rightX))  {
				// offscreen, continue
			}
			else if ((position.y + linkLength < topY) && (secondExit.position.y + linkLength < topY))  {
				// offscreen, continue
			}
			else if ((position.y - linkLength > bottomY) && (secondExit.position.y - linkLength > bottomY))  {
				// offscreen, continue
			}
			else {
				routeBetween(this, secondExit);
				if (ArcGeometry.length > 0) {
					// As with entrances, the second exit takes the first slot when the first exit
					// left it empty.
					if (ArcGeometry.startConnector == forwardPort) {
						// the first exit may have been skipped
						if (exitAngle < -500) {
							exitAngle = ArcGeometry.startAngle;
						}
						else {
							secondExitAngle = ArcGeometry.startAngle;
						}
					}
					if (ArcGeometry.startConnector == reversePort) {
						// the first exit may have been skipped
						if (exitReverseAngle < -500) {
							exitReverseAngle = ArcGeometry.startAngle;
						}
						else {
							secondExitReverseAngle = ArcGeometry.startAngle;
						}
					}
				}
			}
		}
		
		// Defaults if only one side of the forward port was found:
		if (!(entranceAngle < -500) || !(exitAngle < -500)) {
			// When a port has only entrances or only exits, the missing side defaults to the
			// link's angle plus π/2 for the forward port (minus π/2 for the reverse one); with
			// angle 0 that is π/2 and -π/2. When neither side was found, both stay at -1000.
			if (entranceAngle < -500) {
				entranceAngle = Math.PI / 2 +  position.angle;
			}
			if (exitAngle < -500) {
				exitAngle = Math.PI / 2 +  position.angle;
			}
		}
		
		// Defaults if only one side of the reverse port was found:
		if (!(entranceReverseAngle < -500) || !(exitReverseAngle < -500)) {
			if (entranceReverseAngle < -500) {
				entranceReverseAngle = - Math.PI / 2 +  position.angle;
			}
			if (exitReverseAngle < -500) {
				exitReverseAngle = - Math.PI / 2 +  position.angle;
			}
		}
		
		// Both ports are drawn on every call, even when every neighbour was culled; angles that
		// were not found reach drawSpan as -1000.
		forwardPort.drawSpan(entranceAngle, secondEntranceAngle, exitAngle, secondExitAngle, leftX, topY, rightX, bottomY, scale, canvas);
		reversePort.drawSpan(entranceReverseAngle, secondEntranceReverseAngle, exitReverseAngle, secondExitReverseAngle, leftX, topY, rightX, bottomY, scale, canvas);
		
		
		//Draw the line and arrow from this to exit:
		if (exit != null) {
			//Skip when both end points are off the visible area:
			if ((position.x + linkLength < leftX) && (exit.position.x + linkLength < leftX)) {
				// offscreen, continue
			}
			else if ((position.x - linkLength > rightX) && (exit.position.x - linkLength > rightX))  {
				// offscreen, continue
			}
			else if ((position.y + linkLength < topY) && (exit.position.y + linkLength < topY))  {
				// offscreen, continue
			}
			else if ((position.y - linkLength > bottomY) && (exit.position.y - linkLength > bottomY))  {
				// offscreen, continue
			}
			else {
				// The route is computed again because the angle pass above left ArcGeometry holding
				// another neighbour's result.
				routeBetween(this, exit);
				if (ArcGeometry.length > 0) {
					int x1, x2, y1, y2;
					
					// Example: startX 250, leftX 200 and scale 2 give x1 = 100.
					x1 = (int) ((ArcGeometry.startX - leftX) * scale);
					y1 = (int) ((ArcGeometry.startY - topY) * scale);
					x2 = (int) ((ArcGeometry.endX - leftX) * scale);
					y2 = (int) ((ArcGeometry.endY - topY) * scale);
					
					if (
							((x1 >= 0) || (x2 >= 0)) &&
							((x1 <= MapView.viewWidth) || (x2 <= MapView.viewWidth)) &&
							((y1 <= MapView.viewHeight) || (y2 <= MapView.viewHeight)) &&
							((y1 >= 0) || (y2 >= 0)))
					{
						// The segment is drawn unless both ends are left of 0, both right of
						// viewWidth, both above 0 or both below viewHeight.
						canvas.drawLine(x1, y1, x2, y2);
						drawArrow(x1, y1, x2, y2, canvas);

					}
				}
				else {
					// No arc between the two links: a dashed red straight line between their
					// positions, with the same arrow, marks the pair.
					int x1, x2, y1, y2;
					
					x1 = (int) ((position.getX() - leftX) * scale);
					y1 = (int) ((position.getY() - topY) * scale);
					x2 = (int) ((exit.position.getX() - leftX) * scale);
					y2 = (int) ((exit.position.getY() - topY) * scale);
					
					if (
							((x1 >= 0) || (x2 >= 0)) &&
							((x1 <= MapView.viewWidth) || (x2 <= MapView.viewWidth)) &&
							((y1 <= MapView.viewHeight) || (y2 <= MapView.viewHeight)) &&
							((y1 >= 0) || (y2 >= 0)))
					{
						// The stroke and colour are saved and restored so that later drawing keeps
						// the caller's stroke and the black set at the start of draw.
						Stroke tempStroke = canvas.getStroke();
						Color tempColor = canvas.getColor();
						
						canvas.setColor(Color.red);
						canvas.setStroke(dashStroke);
						canvas.drawLine(x1, y1, x2, y2);
						drawArrow(x1, y1, x2, y2, canvas);

						canvas.setStroke(tempStroke);
						canvas.setColor(tempColor);
					}
				}
			}
		}
		
		//Draw the line and arrow from this to secondExit
		if (secondExit != null) {
			//Skip when both end points are off the visible area:
			if ((position.x + linkLength < leftX) && (secondExit.position.x + linkLength < leftX)) {
				// offscreen, continue
			}
			else if ((position.x - linkLength > rightX) && (secondExit.position.x - linkLength > rightX))  {
				// offscreen, continue
			}
			else if ((position.y + linkLength < topY) && (secondExit.position.y + linkLength < topY))  {
				// offscreen, continue
			}
			else if ((position.y - linkLength > bottomY) && (secondExit.position.y - linkLength > bottomY))  {
				// offscreen, continue
			}
			else {
				
				// Same steps as for the first exit: route, screen test, then a solid arc chord or
				// a dashed red line.
				routeBetween(this, secondExit);
				if (ArcGeometry.length > 0) {
					int x1, x2, y1, y2;
					
					x1 = (int) ((ArcGeometry.startX - leftX) * scale);
					y1 = (int) ((ArcGeometry.startY - topY) * scale);
					x2 = (int) ((ArcGeometry.endX - leftX) * scale);
					y2 = (int) ((ArcGeometry.endY - topY) * scale);
					
					if (
							((x1 >= 0) || (x2 >= 0)) &&
							((x1 <= MapView.viewWidth) || (x2 <= MapView.viewWidth)) &&
							((y1 <= MapView.viewHeight) || (y2 <= MapView.viewHeight)) &&
							((y1 >= 0) || (y2 >= 0)))
					{
						canvas.drawLine(x1, y1, x2, y2);
						drawArrow(x1, y1, x2, y2, canvas);

					}
				}
				else {
					int x1, x2, y1, y2;
					
					x1 = (int) ((position.getX() - leftX) * scale);
					y1 = (int) ((position.getY() - topY) * scale);
					x2 = (int) ((secondExit.position.getX() - leftX) * scale);
					y2 = (int) ((secondExit.position.getY() - topY) * scale);
					
					if (
							((x1 >= 0) || (x2 >= 0)) &&
							((x1 <= MapView.viewWidth) || (x2 <= MapView.viewWidth)) &&
							((y1 <= MapView.viewHeight) || (y2 <= MapView.viewHeight)) &&
							((y1 >= 0) || (y2 >= 0)))
					{
						Stroke tempStroke = canvas.getStroke();
						Color tempColor = canvas.getColor();
						
						canvas.setColor(Color.red);
						canvas.setStroke(dashStroke);
						canvas.drawLine(x1, y1, x2, y2);
						drawArrow(x1, y1, x2, y2, canvas);

						canvas.setStroke(tempStroke);
						canvas.setColor(tempColor);
					}
				}
			}
		}
	}
	
	/**
	 * Picks the joint port and angle of the two entrances or the two exits,
	 * or marks the route as reversed when they use different ports.
	 */
	private void computeAngles() {
		
		double angle = position.angle;
		
		double approachingAngle;
		double exitingAngle;
		
		double jointAngle;
		
		// reversed is reset on every call, and either branch sets it when its pair uses different
		// ports; jointAngle and jointPort are written only when a pair shares a port.
		ArcGeometry.reversed = false;
		
		// Both routes are computed, so entrance must be set whenever secondEntrance is.
		if (secondEntrance != null) {
			
			
			
			routeBetween(entrance, this);
			
			// Port and angle are copied at once because the next routeBetween overwrites
			// ArcGeometry.
			RoundConnector approachingPort = ArcGeometry.endConnector;
			
			approachingAngle = ArcGeometry.endAngle;
			
			routeBetween(secondEntrance, this);
			
			RoundConnector approachingPort2 = ArcGeometry.endConnector;
			
			double approachingAngle2 = ArcGeometry.endAngle;
			
			//If entrances use different ports
			if (approachingPort != approachingPort2) {
				ArcGeometry.reversed = true;
			}
			else {
				// Both entrances reach the same port: keep the approach whose angle comes first
				// when measured one way round from the reference direction. Adding 20π keeps the
				// left operand of % positive for differences above -20π, so the result lies in [0,
				// 2π). Example with link angle π/2 (reference 0): approaches 0.3 and -0.2 give
				// 2π-0.3 ≈ 5.98 and 0.2, so -0.2 is kept.
				if (approachingPort.clockwise) {
					angle = angle - Math.PI / 2;
					double intersectionAngle1 = (angle - approachingAngle + Math.PI * 20) % (Math.PI * 2);
					double intersectionAngle2 = (angle - approachingAngle2 + Math.PI * 20) % (Math.PI * 2);
					
					if (intersectionAngle1 < intersectionAngle2) {
						jointAngle = approachingAngle;
					}
					else {
						jointAngle = approachingAngle2;
					}
				}
				else {
					// Counter-clockwise port: the reference is the link angle plus π/2 and the
					// difference is taken the other way round, mirroring the clockwise case.
					angle = angle + Math.PI / 2;
					double intersectionAngle1 = (-angle + approachingAngle + Math.PI * 20) % (Math.PI * 2);
					double intersectionAngle2 = (-angle + approachingAngle2 + Math.PI * 20) % (Math.PI * 2);
					
					if (intersectionAngle1 < intersectionAngle2) {
						jointAngle = approachingAngle;
					}
					else {
						jointAngle = approachingAngle2;
					}
				}
				ArcGeometry.jointAngle = jointAngle;
				ArcGeometry.jointPort = approachingPort;
			}
		}
		
		// The exit pair uses the same scheme with start angles and the opposite sense of
		// difference for each port type. angle is taken again from position.angle because the
		// entrance branch may have shifted it.
		if (secondExit != null) {
			
			
			
			routeBetween(this, exit);
			
			RoundConnector exitingPort = ArcGeometry.startConnector;
			
			exitingAngle = ArcGeometry.startAngle;
			
			routeBetween(this, secondExit);
			
			RoundConnector exitingPort2 = ArcGeometry.startConnector;
			
			double exitingAngle2 = ArcGeometry.startAngle;
			
			if (exitingPort != exitingPort2) {
				ArcGeometry.reversed = true;
			}
			else {
				if (exitingPort.clockwise) {
					angle = position.angle - Math.PI / 2;
					double intersectionAngle1 = (-angle + exitingAngle + Math.PI * 20) % (Math.PI * 2);
					double intersectionAngle2 = (-angle + exitingAngle2 + Math.PI * 20) % (Math.PI * 2);
					
					if (intersectionAngle1 < intersectionAngle2) {
						jointAngle = exitingAngle;
					}
					else {
						jointAngle = exitingAngle2;
					}
				}
				else {
					angle = position.angle + Math.PI / 2;
					double intersectionAngle1 = (angle - exitingAngle + Math.PI * 20) % (Math.PI * 2);
					double intersectionAngle2 = (angle - exitingAngle2 + Math.PI * 20) % (Math.PI * 2);

					if (intersectionAngle1 < intersectionAngle2) {
						jointAngle = exitingAngle;
					}
					else {
						jointAngle = exitingAngle2;
					}
				}
				ArcGeometry.jointAngle = jointAngle;
				ArcGeometry.jointPort = exitingPort;
			}
		}
	}
	
	/**
	 * Connection.buildPathTo
	 * @param destination the connectable following this connection
	 * @return the track pieces through this connection towards the target
	 */
	@Override
	final TrackPiece[] buildPathTo(Connectable destination) {
		// computeAngles chooses the case below and fills jointAngle and jointPort when a pair
		// shares a port.
		computeAngles();
		if (ArcGeometry.reversed == true) {
				// The neighbours use different ports: one piece from the port towards the target
				
				routeBetween(this, destination);
				double rampFirstLinkAngle = ArcGeometry.startAngle;
				RoundConnector rampFirstLinkPort = ArcGeometry.startConnector;
				
				
				TrackPiece[] pieces = new TrackPiece[1];
				
				double angleEnd;
				
				// The link-side angle of a port: the link's angle plus π/2 for the
				// counter-clockwise forward port at (0,-40), minus π/2 for the clockwise reverse
				// port at (0,40). The builders below use the same rule.
				if (rampFirstLinkPort.clockwise) {
					angleEnd = position.angle - Math.PI / 2;
				}
				else {
					angleEnd = position.angle + Math.PI / 2;
				}
				
				// The 40 equals each port's distance from the link's position in endPoints. The
				// piece runs from the link-side angle to the angle at which the route to
				// destination leaves the port.
				pieces[0] = new TrackPiece(rampFirstLinkPort.position.x, rampFirstLinkPort.position.y, 40, angleEnd, rampFirstLinkAngle, rampFirstLinkPort.clockwise);
				
				return pieces;
			}
			else if (secondEntrance != null) {
				// two pieces: from the joint entrance to the link, then from the link towards the target
				
				double rampSecondLinkAngle;
				RoundConnector rampSecondLinkPort;
				
				// These are the shared entrance port and the approach angle that computeAngles
				// chose; the first piece runs from that angle to the port's link-side angle.
				rampSecondLinkAngle = ArcGeometry.jointAngle;
				rampSecondLinkPort = ArcGeometry.jointPort;
				
				TrackPiece[] pieces = new TrackPiece[2];
				
				double firstAngleStart, firstAngleEnd;
				
				firstAngleStart = rampSecondLinkAngle;
				
				if (rampSecondLinkPort.clockwise) {
					firstAngleEnd = position.angle - Math.PI / 2;
				}
				else {
					firstAngleEnd = position.angle + Math.PI / 2;
				}
				
				pieces[0] = new TrackPiece(rampSecondLinkPort.position.x, rampSecondLinkPort.position.y, 40, firstAngleStart, firstAngleEnd, rampSecondLinkPort.clockwise);
				
				// Second piece: on the port where the route to destination starts, from its
				// link-side angle to the route's start angle.
				routeBetween(this, destination);
				double secondAngleStart = ArcGeometry.startAngle;
				RoundConnector rampFirstLinkPort = ArcGeometry.startConnector;
				
				
				double secondAngleEnd;
				
				if (rampFirstLinkPort.clockwise) {
					secondAngleEnd = position.angle - Math.PI / 2;
				}
				else {
					secondAngleEnd = position.angle + Math.PI / 2;
				}
				
				pieces[1] = new TrackPiece(rampFirstLinkPort.position.x, rampFirstLinkPort.position.y, 40, secondAngleEnd, secondAngleStart, rampFirstLinkPort.clockwise);

				return pieces;
			}
			else {
				
				// No second entrance and not reversed: one piece on the joint port that
				// computeAngles set, from the joint angle to the angle at which the route to
				// destination starts.
				double rampFirstLinkAngle = ArcGeometry.jointAngle;
				RoundConnector rampFirstLinkPort = ArcGeometry.jointPort;
				
				routeBetween(this, destination);
				double rampSecondLinkAngle = ArcGeometry.startAngle;
				
				TrackPiece[] pieces = new TrackPiece[1];
				
				pieces[0] = new TrackPiece(rampFirstLinkPort.position.x, rampFirstLinkPort.position.y, 40, rampFirstLinkAngle, rampSecondLinkAngle, rampFirstLinkPort.clockwise);
				
				return pieces;
			}
		}
	
	@Override
	final TrackPiece[] buildPathFrom(Connectable origin) {
		computeAngles();
		if (ArcGeometry.reversed == true) {
			// The neighbours use different ports: one piece from the source towards the port
			
			routeBetween(origin, this);
			double rampFirstLinkAngle = ArcGeometry.endAngle;
			RoundConnector rampFirstLinkPort = ArcGeometry.endConnector;
			
			TrackPiece[] pieces = new TrackPiece[1];
			
			double angleEnd;
			
			if (rampFirstLinkPort.clockwise) {
				angleEnd = position.angle - Math.PI / 2;
			}
			else {
				angleEnd = position.angle + Math.PI / 2;
			}

			// Mirror of the reversed case in buildPathTo: from the angle at which the route from
			// origin arrives to that port's link-side angle.
			pieces[0] = new TrackPiece(rampFirstLinkPort.position.x, rampFirstLinkPort.position.y, 40 , rampFirstLinkAngle, angleEnd, rampFirstLinkPort.clockwise);

			return pieces;
		}
		else if (secondExit != null) {
			// two pieces: from the source to the link, then from the link to the joint exit
			routeBetween(origin, this);
			double rampFirstLinkAngle = ArcGeometry.endAngle;
			RoundConnector rampFirstLinkPort = ArcGeometry.endConnector;
			
					
			TrackPiece[] pieces = new TrackPiece[2];
			
			double firstAngleStart;
			
			if (rampFirstLinkPort.clockwise) {
				firstAngleStart = position.angle - Math.PI / 2;
			}
			else {
				firstAngleStart = position.angle + Math.PI / 2;
			}
			
			// First piece: from the arrival angle of the route from origin to the link-side angle
			// of the port it arrives at.
			pieces[0] = new TrackPiece(rampFirstLinkPort.position.x, rampFirstLinkPort.position.y, 40, rampFirstLinkAngle, firstAngleStart, rampFirstLinkPort.clockwise);
			
			// Computed again so the joint exit values are fresh after the routeBetween above
			// reused ArcGeometry.
			computeAngles();
			
			double rampSecondLinkAngle = ArcGeometry.jointAngle;
			RoundConnector rampSecondLinkPort = ArcGeometry.jointPort;
			
			
			double secondAngleEnd;
			
			if (rampSecondLinkPort.clockwise) {
				secondAngleEnd = position.angle - Math.PI / 2;
			}
			else {
				secondAngleEnd = position.angle + Math.PI / 2;
			}
			
			// Second piece: from the joint port's link-side angle to the chosen exit angle.
			pieces[1] = new TrackPiece(rampSecondLinkPort.position.x, rampSecondLinkPort.position.y, 40, secondAngleEnd, rampSecondLinkAngle, rampSecondLinkPort.clockwise);
			
			return pieces;
		}
		else {

			// The joint values are read before routeBetween reuses ArcGeometry.
			double rampSecondLinkAngle = ArcGeometry.jointAngle;
			RoundConnector rampSecondLinkPort = ArcGeometry.jointPort;
			
			routeBetween(origin, this);
			double rampFirstLinkAngle = ArcGeometry.endAngle;
			
			TrackPiece[] pieces = new TrackPiece[1];
			
			// The piece sits on the joint port but takes its start angle from the route that
			// arrives from origin.
			pieces[0] = new TrackPiece(rampSecondLinkPort.position.x, rampSecondLinkPort.position.y, 40, rampFirstLinkAngle, rampSecondLinkAngle, rampSecondLinkPort.clockwise);
						
			return pieces;
		}
	}

	@Override
	final TrackPiece[] buildPath(Connectable origin, Connectable destination) {
		return null;
	}

	@Override
	final TrackPiece[] buildReversePath(Connectable destination) {
		
			TrackPiece[] pieces = new TrackPiece[1];
			
			routeBetween(this, destination);
			
			// Unlike the other builders, this uses the four-coordinate TrackPiece constructor with
			// the route's start and end points, not an arc around a port.
			pieces[0] = new TrackPiece(ArcGeometry.startX, ArcGeometry.startY, ArcGeometry.endX, ArcGeometry.endY);
			return pieces;
		}
	
}
