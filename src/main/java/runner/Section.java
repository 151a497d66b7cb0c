package runner;

import general.Simulator;
import general.Vector2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

//a component (station or capacitor) that a route leads into; its line is the component's own track
public abstract class Section extends Element{
	public Vector2 position; //component location and angle
	public Node entryNode, exitNode; //node before and after the component
	int wakeTime = -1; //cycle of the next update already placed in the buckets

	//take the component's own track (the longer line leaving the entry node)
	public void setAnchor(Line anchor){
		line = anchor;
		entryNode.component = this;
		exitNode.component = this;
	}

	//a route that leads into this component has been committed
	abstract void enter(Vehicle vehicle);

	//ask for an update at the given cycle (the next one at the latest that the buckets can hold)
	final void wake(int time){
		wakeTime = wake(this, time, wakeTime);
	}

	//puts the element in the bucket of the given time unless an earlier update is already due; returns the time kept
	static int wake(Element element, int time, int pending){
		int now = RunnerComponent.currentCycle;
		if (time <= now)
			time = now+1;
		if (time-now >= Simulator.runtime.bucketCount)
			time = now+Simulator.runtime.bucketCount-1;
		if (pending > now && pending <= time)
			return pending;
		Simulator.runtime.addToBucket(element, time);
		return time;
	}

	final boolean intersects(double left, double top, double right, double bottom){
		return line.intersects(left, top, right, bottom);
	}

	//draws the component image at its position (not in view mode 3, the bare track), and its label
	final void drawImage(Image image, AffineTransform shape, String label, double left, double top, double zoom, Graphics2D g){
		if (RunnerComponent.viewMode != 3){
			AffineTransform transform = new AffineTransform();
			transform.translate((position.getX()-left)*zoom, (position.getY()-top)*zoom);
			transform.rotate(position.angle);
			transform.scale(zoom, zoom);
			transform.concatenate(shape);
			g.drawImage(image, transform, null);
		}
		if (Simulator.runtime.showLabels){
			g.setColor(Color.orange);
			g.drawString(label, (int)((position.getX()-left)*zoom)+8, (int)((position.getY()-top)*zoom)-8);
		}
	}

	//draws a vehicle at its position along the given line
	static void drawVehicle(Vehicle vehicle, Line line, double left, double top, double zoom, Graphics2D g){
		RunnerComponent runtime = Simulator.runtime;
		Vector2 point = new Vector2();
		MotionState state = vehicle.stateAt(runtime.timeOffset);
		boolean resting = state.speed < 0.01;
		line.positionAt(state.position, point);
		//draw mode 3: a dot, green when loaded, grey when empty, white when standing
		if (RunnerComponent.drawMode == 3){
			g.setColor(resting ? Color.white : vehicle.trip == null ? Color.gray : Color.green);
			int size = Math.max(3, (int)(2*zoom));
			g.fillRect((int)((point.getX()-left)*zoom)-size/2, (int)((point.getY()-top)*zoom)-size/2, size, size);
			return;
		}
		AffineTransform transform = new AffineTransform();
		transform.translate((point.getX()-left)*zoom, (point.getY()-top)*zoom);
		transform.rotate(point.angle);
		transform.scale(zoom, zoom);
		if (resting){
			transform.concatenate(runtime.vehicleOpenTransform);
			g.drawImage(RunnerComponent.vehicleOpenImage, transform, null);
		}
		else if (vehicle.trip == null){
			transform.concatenate(runtime.vehicleEmptyTransform);
			g.drawImage(RunnerComponent.vehicleEmptyImage, transform, null);
		}
		else{
			transform.concatenate(runtime.vehicleTransform);
			g.drawImage(RunnerComponent.vehicleImage, transform, null);
		}
	}
}
