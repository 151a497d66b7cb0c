package general;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Map viewer. Supports: <li>navigation (scroll, zoom) <li>display pins
 * 
 * Map presentation parameters: image (background) scale (imageScale)
 * 
 */

public class MapView extends JComponent implements ActionListener,
		KeyListener, MouseWheelListener, MouseMotionListener, MouseListener {

	/**
	 * Static, so every MapView shares one table; each constructor rebuilds it.
	 */
	public static double[] zoomLevels; // map view magnifications
	public JLabel spareLabel; // spare label
	public JLabel coordinateLabel; // text label for coordinates

	public double zoom; // current zoom factor
	public int zoomIndex; // current zoom level index
	/**
	 * A screen pixel p maps to world p / zoom + offset, and a world point w maps to pixel (w -
	 * offset) * zoom.
	 */
	public double offsetX, offsetY; // x,y offset of image drawn (starting
									// corner) in logical coordinates,
	// forcing it will scroll the map
	// note that combining both offset and zoom lets us move and scale around
	// any center point
	public double mouseWorldX, mouseWorldY; // mouse coordinates recalculated to
											// world
	public static int viewWidth, viewHeight; // view width and height in
												// pixels
	public Image background;
	public String imageName;
	public double imageScale; // how many logical length units correspond to one
								// pixel in image (may be fractional)

	public JMenu cityMenu, helpMenu, pinsMenu;
	public JMenuItem exitItem, showMapItem, hideMapItem, blackBackgroundItem,
			aboutItem, keysItem;
	public boolean showMap;
	public boolean blackBackground;
	public ArrayList pins; // arrays of pins
	PinControl pendingPin; // currently being placed, so we are capturing place
							// click
	int dragStartX, dragStartY; // drag anchor point in screen coordinates
	/**
	 * Together with dragStartX/Y, these let each drag event be measured from the press, not from
	 * the previous event.
	 */
	double dragOriginX, dragOriginY; // offset origin when drag began

	/**
	 * Clears any pin waiting for a placement click.
	 */
	private void resetState() {
		zoomIndex = 10;
		pendingPin = null;

	}

	public MapView() {
		resetState();
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);

		offsetX = 0.0;
		offsetY = 0.0;

		// Array of zoom factors.
		double fl = 0.02;
		// 43 levels, each 1.2 times the previous one. Level 0 is 0.02, level 10 is about 0.124 and
		// level 42 is about 42.3.
		zoomLevels = new double[43];
		for (int i = 0; i < zoomLevels.length; i++) {
			zoomLevels[i] = fl;
			fl *= 1.2;
		}
		zoom = zoomLevels[zoomIndex];
		imageScale = 1.0;

		background = null;
		spareLabel = new JLabel();
		coordinateLabel = new JLabel();

		showMap = true;
		blackBackground = false;
		// Pins
		pins = new ArrayList();
		pins.add(new PinControl(Color.blue, "Blue"));
		pins.add(new PinControl(Color.red, "Red"));
		pins.add(new PinControl(Color.green, "Green"));
		pins.add(new PinControl(Color.yellow, "Yellow"));
		pins.add(new PinControl(Color.magenta, "Purple"));

		// Menu
		exitItem = new JMenuItem("Exit");
		showMapItem = new JMenuItem("Show map");
		hideMapItem = new JMenuItem("Hide map");
		blackBackgroundItem = new JMenuItem("Black background");
		aboutItem = new JMenuItem("About Simulator");
		keysItem = new JMenuItem("Keys");
		helpMenu = new JMenu("Help");
		cityMenu = new JMenu("City map");
		cityMenu.add(showMapItem);
		cityMenu.add(hideMapItem);
		helpMenu.add(keysItem);
		helpMenu.add(aboutItem);
		showMapItem.addActionListener(this);
		hideMapItem.addActionListener(this);
		blackBackgroundItem.addActionListener(this);
		aboutItem.addActionListener(this);
		keysItem.addActionListener(this);
		pinsMenu = new JMenu("Pins");
		for (Iterator i = pins.iterator(); i.hasNext();) {
			PinControl pn = (PinControl) i.next();
			pinsMenu.add(pn.menuItem);
			pn.menuItem.addActionListener(this);
		}

	}

	// Mouse interface

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * World coordinates are taken before the switch, so a pin lands on the clicked point even when
	 * a middle click recenters the view.
	 */
	public void mousePressed(MouseEvent e) {
		// x,y is logical position!!!
		mouseWorldX = e.getX() / zoom + offsetX; // mouse coordinates recalculated
											// to world
		mouseWorldY = e.getY() / zoom + offsetY;

		switch (e.getButton()) {
		case MouseEvent.BUTTON3: // right button - start dragging
			dragStartX = e.getX();
			dragStartY = e.getY();
			dragOriginX = offsetX;
			dragOriginY = offsetY;
			break;
		case MouseEvent.BUTTON2: // center
			// Moves the offset so the clicked world point lands at the view center. With zoom 0.5
			// and a 800-pixel view, the offset becomes x - 800.
			double x = e.getX() / zoom + offsetX; // middle mouse, center screen
													// on click point
			double y = e.getY() / zoom + offsetY;
			offsetX = x - (0.5 * viewWidth / zoom);
			offsetY = y - (0.5 * viewHeight / zoom);
			break;
		}

		// Any button press places the pending pin, after the drag anchor or recentering has been
		// handled.
		if (pendingPin != null) { // if we have capture
			pendingPin.place(mouseWorldX, mouseWorldY);
			pendingPin = null;
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Scrolls the map while dragging with the right mouse button. The drag
	 * starts with the press recorded in mousePressed.
	 */
	public void mouseDragged(MouseEvent e) {
		// Exact equality: holding Shift, Ctrl or another button with the right button does not
		// scroll.
		if (e.getModifiers() == MouseEvent.BUTTON3_MASK) { // dragging with
															// right button
			offsetX = -e.getX() + dragStartX; // pixels of movement
			offsetX = offsetX / zoom + dragOriginX; // convert to world
			offsetY = -e.getY() + dragStartY;
			offsetY = offsetY / zoom + dragOriginY;
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e) {
		int px = e.getX(), py = e.getY();
		double x = px / zoom + offsetX; // convert from screen to world
										// coordinates
		double y = py / zoom + offsetY;
		mouseWorldX = x; // mouse coordinates recalculated to world
		mouseWorldY = y;
		coordinateLabel.setText("( " + (int) mouseWorldX + " , "
				+ (int) mouseWorldY + " )");
	}

	/**
	 * Mouse wheel zooms in and out of the drawing (calls zoomIn, zoomOut)
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		// One zoom step per wheel notch. Positive rotation zooms out, and zero does nothing.
		int rotation = e.getWheelRotation();
		if (rotation > 0) {
			for (int i = 0; i < rotation; i++) {
				zoomOut();
				repaint();
			}
		} else {
			for (int i = 0; i < -rotation; i++) {
				zoomIn();
				repaint();
			}
		}
	}

	/**
	 * Keeps the world point at the view center fixed. The center is computed with the old zoom,
	 * then the offset with the new one. At the last level zoom is unchanged, so the offsets stay
	 * put.
	 */
	public final void zoomIn() {
		zoomIndex = zoomIndex + 1;
		if (zoomIndex > zoomLevels.length - 1)
			zoomIndex = zoomLevels.length - 1;
		double zcx = offsetX + 0.5 * viewWidth / zoom;
		double zcy = offsetY + 0.5 * viewHeight / zoom;
		zoom = zoomLevels[zoomIndex];
		offsetX = zcx - 0.5 * viewWidth / zoom;
		offsetY = zcy - 0.5 * viewHeight / zoom;
	}

	/**
	 * Mirror of zoomIn, clamped at level 0.
	 */
	public final void zoomOut() {
		zoomIndex = zoomIndex - 1;
		if (zoomIndex < 0)
			zoomIndex = 0;
		double zcx = offsetX + 0.5 * viewWidth / zoom;
		double zcy = offsetY + 0.5 * viewHeight / zoom;
		zoom = zoomLevels[zoomIndex];
		offsetX = zcx - 0.5 * viewWidth / zoom;
		offsetY = zcy - 0.5 * viewHeight / zoom;
	}

	/*******************************************************************************************************************************************************************************************************************************************
	 * Keyboard interface (arrows, numpad plus, numpad minus)
	 * 
	 */

	public void keyPressed(KeyEvent e) {
		// Arrows pan by 2% of the view in world units, and each offset is clamped to ±50000.
		// Numpad plus and minus zoom.
		int keycode = e.getKeyCode();

		switch (keycode) {
		case KeyEvent.VK_UP:
			offsetY -= viewHeight * 0.02 / zoom;
			if (offsetY < -50000)
				offsetY = -50000;
			break;
		case KeyEvent.VK_DOWN:
			offsetY += viewHeight * 0.02 / zoom;
			if (offsetY > 50000)
				offsetY = 50000;
			break;
		case KeyEvent.VK_LEFT:
			offsetX -= viewWidth * 0.02 / zoom;
			if (offsetX < -50000)
				offsetX = -50000;
			break;
		case KeyEvent.VK_RIGHT:
			offsetX += viewWidth * 0.02 / zoom;
			if (offsetX > 50000)
				offsetX = 50000;
			break;
		case KeyEvent.VK_ADD:
			zoomIn();
			break;
		case KeyEvent.VK_SUBTRACT:
			zoomOut();
			break;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Intersects the visible world rectangle with the image extent [0,bw]x[0,bh]. It then maps
	 * that intersection to both screen and image pixels.
	 */
	public final void paintMap(Graphics g) {

		viewWidth = getWidth();
		viewHeight = getHeight();

		// Done before the null check, so a black view shows even without an image.
		if (blackBackground) { // fill with black background
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, viewWidth, viewHeight);
		}

		if (background == null)
			return; // no background map

		// calculate screen dimension to draw given orig coordinates
		double ow = offsetX; // (world coords)
		double oh = offsetY;
		double rw = offsetX + viewWidth / zoom;
		double rh = offsetY + viewHeight / zoom;

		// Image extent in world units. A 2000-pixel image at scale 2.5 spans 5000 units.
		double bw = imageScale * background.getWidth(null); // original view
															// scale (world
															// coords)
		double bh = imageScale * background.getHeight(null);
		double dtlx = 0, dbrx = 0, dtly = 0, dbry = 0;

		if (ow < 0)
			dtlx = 0;
		else
			dtlx = ow; // checking out of border
		if (rw < bw)
			dbrx = rw;
		else
			dbrx = bw;
		if (oh < 0)
			dtly = 0;
		else
			dtly = oh;
		if (rh < bh)
			dbry = rh;
		else
			dbry = bh;

		// With offsetX -100, zoom 0.5 and dtlx 0, the image starts 50 pixels in from the left
		// edge.
		int myscrlx = (int) ((dtlx - offsetX) * zoom); // conversion from
														// world to screen
														// coordinates
		int myscrrx = (int) ((dbrx - offsetX) * zoom);
		int myscrty = (int) ((dtly - offsetY) * zoom);
		int myscrby = (int) ((dbry - offsetY) * zoom);

		// Dividing by imageScale turns world units into image pixels.
		int origx1 = (int) (dtlx / imageScale); // x,y in Image
		int origx2 = (int) (dbrx / imageScale);
		int origy1 = (int) (dtly / imageScale);
		int origy2 = (int) (dbry / imageScale);

		if (showMap) {
			g.drawImage(background, myscrlx, myscrty, myscrrx, myscrby, origx1,
					origy1, origx2, origy2, null); // draw map
		}
	}

	public final void paintPins(Graphics g) {

		viewWidth = getWidth();
		viewHeight = getHeight();
		for (Iterator i = pins.iterator(); i.hasNext();) {

			PinControl pin = (PinControl) i.next();
			if (pin.isSet) {
				// Pins are drawn as 20-pixel discs centered on the point, the same size at any
				// zoom.
				int x = (int) ((pin.pinPoint.getX() - offsetX) * zoom); // convert
																		// from
																		// world
																		// to
																		// screen
																		// coordinates
				int y = (int) ((pin.pinPoint.getY() - offsetY) * zoom);
				g.setColor(pin.color);
				g.fillOval(x - 10, y - 10, 20, 20);

			}
		}
	}

	/**
	 * 
	 * Menu handling
	 * 
	 */

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == exitItem)
			System.exit(0);
		if (e.getSource() == showMapItem) {
			showMap = true;
			blackBackground = false;
			repaint();
		}

		if (e.getSource() == hideMapItem) {
			showMap = false;
			blackBackground = false;
			repaint();
		}

		if (e.getSource() == blackBackgroundItem) {
			showMap = false;
			blackBackground = true;
			repaint();
		}

		if (e.getSource() == aboutItem)
			new AboutDialog(Simulator.instance);

		if (e.getSource() == keysItem)
			new KeysDialog(Simulator.instance);

		// Runs before the pin loop. Choosing an unset pin's item therefore re-arms placement, and
		// any other menu action cancels it.
		pendingPin = null; // cancel any pending pin placement

		for (Iterator i = pins.iterator(); i.hasNext();) {
			PinControl pin = (PinControl) i.next();
			if (e.getSource() == pin.menuItem) {
				// A set pin is removed instead of being re-placed.
				if (pin.isSet) {
					pin.reset();
					repaint();
				} else
					pendingPin = pin; // capture next placing click
			}
		}

	}

}
