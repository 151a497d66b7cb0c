package designer;

import java.awt.Graphics2D;
import java.util.ArrayList;

import general.Vector2;

/**
 * Group of Connectables positioned together.
 *
 * <p>The children are placed relative to the position and angle of the group.
 */
public abstract class ConnectableGroup {
	
	/**
	 * position of the group of connectables, the 2D position and angle of the connectionGroup in space (pos and angle)
	 */
	Vector2 position;

        /**
         * when set, the group is drawn in red
         */
	boolean highlighted;

        /**
         * connectables contained in this group
         */
	ArrayList children;

        /**
         * index of the group
         */
	int index;

        /**
         * initializes instance of ConnectableGroup class, sets its highlight to false,
         * creates a children ArrayList and sets its position to a new Vector2.
         */
	public ConnectableGroup() {
            // position is created here, so subclass constructors can use it right after the
            // implicit super call.
            highlighted = false;
            position = new Vector2();
            children = new ArrayList();
	}

        /**
         * drawing in designer GUI, abstract
         * @param leftX left coordinate
         * @param topY top coordinate
         * @param rightX right coordinate
         * @param bottomY bottom coordinate
         * @param scale scale
         * @param canvas canvas to draw into
         */
	abstract void draw(double leftX, double topY, double rightX, double bottomY, double scale, Graphics2D canvas);

        /**
         * calls draw for every item in the list.
         * @param leftX left coordinate
         * @param topY top coordinate
         * @param rightX right coordinate
         * @param bottomY bottom coordinate
         * @param scale scale
         * @param canvas canvas to draw into
         */
	final void drawChildren(double leftX, double topY, double rightX, double bottomY, double scale, Graphics2D canvas) {
		// Every element must be a Connectable, because the raw list is cast on each call.
		for (int i = 0; i < children.size(); i++) {
                    ((Connectable)children.get(i)).draw(leftX, topY, rightX, bottomY, scale, canvas);
		}
	}

        /**
         * sets position angle and calls updateChildren()
         * @param newAngle the angle to be used
         */
	void setAngle(double newAngle) {
            position.angle = newAngle;
            updateChildren();
	}

        /**
         * calls setAngle and setLocation to adjust position
         * @param newX x coordinate
         * @param newY y coordinate
         * @param newAngle angle
         */
	final void setPoseAngle(double newX, double newY, double newAngle) {
            // updateChildren runs twice, once for the angle and once for the location.
            setAngle(newAngle);
            setLocation(newX, newY);
	}

        /**
         * sets position in given coordinates and calls updateChildren()
         * @param newX x coordinate
         * @param newY y coordinate
         */
	final void setLocation(double newX, double newY) {
            position.x = newX;
            position.y = newY;
            updateChildren();
	}

        /**
         * translates the group and calls updateChildren()
         * @param dx
         * @param dy
         */
	final void translate(double dx, double dy) {
            position.translate(dx, dy);
            updateChildren();
	}

	/**
	 * Updates the positions of children of this connectable group based on its
	 * current position.
	 */
	public final void updateChildren() {
            // Child i takes point i, so getPoints must have at least as many entries as children.
            // At (10, 20) with angle 0, the point (-5, -1) places the child at (5, 19).
            ArrayList points = getPoints();
            Vector2 tempVector = new Vector2();
            for (int i = 0; i < children.size(); i++) {
                tempVector.copyFrom((Vector2)points.get(i));
                tempVector.rotate(position.angle);
                tempVector.translate(position.x, position.y);
                ((Connectable)children.get(i)).setPosition(tempVector);
            }
	}


        /**
         * Disconnects neighbours and returns true if any child reported a change
         */
	final boolean refresh() {
		boolean doResult = false;

		for (int i = 0; i < children.size(); i++) {
                    // |= does not short-circuit, so every child is disconnected even after one
                    // reports a change.
                    doResult |= ((Connectable)children.get(i)).disconnectNeighbors();
		}
		return doResult;
	}

        /**
         * set the new group index
         * @param newIndex
         */
	final void setIndex(int newIndex) {
            // Child index = group index * 10 + position in the list. Group 3, child 2 gives 32.
            // These stay distinct only while a group has fewer than ten children.
            index = newIndex;
            for (int i = 0; i < children.size(); i++) {		
                ((Connectable)children.get(i)).index = index * 10 + i;
            }
	}

        /**
         * clears the children's links, calls clearLinks on every child
         */
	final void recalculate() {
		for (int i = 0; i < children.size(); i++) {
                        ((Connectable)children.get(i)).clearLinks();
		}
	}

        /**
         * is the group complete? Returns false, if any child is not connected
         * properly, i.e. connectExits returns false
         * @return false, if any child is not connected properly
         */
	final boolean isComplete() {
		boolean connected;

		for (int i = 0; i < children.size(); i++) {
                    // Stops at the first failure, so connectExits is not called on the later
                    // children.
                    connected = ((Connectable)children.get(i)).connectExits();
                    if (!connected) return false;
		}
		return true;
	}

        /**
         * gets the local positions of the children
         * @return the points as an ArrayList
         */
	abstract ArrayList getPoints();
}
