/*
 * Provides an interactive editor for a network drawn over a map. Key presses choose a placement
 * mode in the mode field. Left clicks then add a part, select or turn the nearest part, or join
 * two child connectables with a line, and drags move the selection. The parts list is the shared
 * model that painting, hit testing, saving, loading and simulation all walk. saveNetwork and
 * loadNetwork write and read one binary layout, so a change to one needs the same change in the
 * other. simulate checks the design, builds runner nodes, lines, groups, areas and wires from it,
 * checks that every node reaches every other, and hands the built panel to the simulator.
 */
package designer;

import general.MapView;
import general.Simulator;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import runner.Group;
import runner.Line;
import runner.Node;
import runner.RunnerComponent;
import runner.RunnerPanel;
import runner.Area;

public class NetworkEditor extends MapView {
	/**
	 * Editing state: 0 is normal selection; 1, 2, 3 and 6 place a CircleNode, Block, Station or
	 * Capacitor on the next left click and then return to 0; 4 waits for a line's start and 5 for
	 * its end.
	 */
	int mode;
	ControlPanel menuBar;
	
	  /**
	   * Set by every edit and cleared by reset, a successful save, a load or a new network;
	   * simulate uses it to offer saving first.
	   */
	  boolean modified;
	  /**
	   * Holds only the name of the chosen file, without its folder; the default name is what
	   * updateTitle treats as untitled.
	   */
	  public String fileName;
	  
	
	  /**
	   * Restores the unsaved, untitled state; the new-network command also sets the same default
	   * name directly.
	   */
	  private void reset() {
		    modified = false;
		    fileName = "untitled.her";
		  }

	  
	  
	  public NetworkEditor() {
		    reset();
		    mode = 0;
		    // The list holds ConnectableGroup instances, and every reader in this class casts its
		    // elements to that type.
		    parts = new ArrayList();
		  }
	    

	  /**
	   * World coordinates of the last press or drag step, so each drag moves the selection only by
	   * the change since the previous event.
	   */
	  double lastX;
	  double lastY;
	  
	 
	  
	  /********************************** INTERACTIONS ****************************/
	  
	  public ArrayList parts;
	  /**
	   * The part chosen by a normal-mode click or by focusPart; resetState clears it along with
	   * every highlight.
	   */
	  ConnectableGroup selected;
	  /**
	   * Start of a line being drawn, kept from the mode 4 click until the mode 5 click and used by
	   * paint for the dashed preview.
	   */
	  Connectable pendingStart;
	  Connectable pendingEnd;

	  /**
	    *  Handle mouse press event
	    */
	  public void mousePressed(MouseEvent event) {
		  super.mousePressed(event);
		  // Only the left button edits; other buttons still reach MapView's handling through the
		  // super call and then just repaint.
		  if (event.getButton() != java.awt.event.MouseEvent.BUTTON1) {
			  repaint();
			  return;
		  }
		  
		  // Recorded before any mode runs, so the first drag after this press measures its offset
		  // from the press point.
		  lastX = mouseWorldX;
		  lastY = mouseWorldY;
		  

		  switch (mode) {
		    case 0 : { // NORMAL state
		    	
		    	// shift-click turns the selected component towards the mouse
		    	if ((event.getModifiersEx()&java.awt.event.InputEvent.SHIFT_DOWN_MASK)!=0) {
		    		// Shift-click with nothing selected does nothing and, by breaking here, leaves
		    		// the selection unchanged.
		    		if (selected!=null) {
					    	double angle, modX, modY;
					    	modX=mouseWorldX-selected.position.x;
					    	modY=mouseWorldY-selected.position.y;
					    	angle=Math.atan2(modY, modX);
					    	// atan2 gives a value in (-π, π]; adding 2π and taking the remainder
					    	// maps it to [0, 2π). A mouse directly above the part (modX 0, modY
					    	// -1) gives -π/2, stored as 3π/2, and one to the right gives 0.
					    	angle=(angle+2.0*Math.PI)%(2.0*Math.PI);
					    	selected.setAngle(angle);
					    	modified = true;
				    	repaint();
		    		}
		    		break;
		    	}
		    	
		      // Any part centre closer than the hit radius qualifies and the closest wins; on
		      // equal distances the earlier part in the list is kept because the test is strict.
		      double minDistance = hitRadius();
		      ConnectableGroup foundPart = null;
		      // Converts the screen point to world units the same way mouseDragged does.
		      double mouseX=event.getX()/zoom+offsetX;
		      double mouseY=event.getY()/zoom+offsetY;
		      for (int i = 0; i<parts.size(); i++) {
		        ConnectableGroup part = (ConnectableGroup)parts.get(i);
		        double distance=Math.sqrt( (mouseX-part.position.x)*(mouseX-part.position.x) + (mouseY-part.position.y)*(mouseY-part.position.y));
		        if (distance<minDistance) {
		          minDistance=distance;
		          foundPart=part;
		        }
		      }
		      
		      // Clears the old selection first, so a click on empty space deselects.
		      resetState();
		      if (foundPart!=null) {
		          foundPart.highlighted = true;
		    	  selected=foundPart;
		      }
		      break;
		    }
		    case 1: { // PUTTING NODE state
		      // Each placement mode adds one part at the click and returns to normal mode, so
		      // placing another part needs the key again.
		      CircleNode part = new CircleNode(mouseWorldX, mouseWorldY);
		      parts.add(part);
		      mode = 0;
		      spareLabel.setText("");
		      modified = true;
		      break;
		    }
		    case 2: { // PUTTING STATION state
		      Block part = new Block(mouseWorldX, mouseWorldY);
		      parts.add(part);
		      mode = 0;
		      spareLabel.setText("");
		      modified = true;
		      break;
		    }
		    case 3: { // PUTTING CAPACITOR state
		      Station part = new Station(mouseWorldX, mouseWorldY);
		      parts.add(part);
		      mode = 0;
		      spareLabel.setText("");
		      modified = true;
		      break;
		    }
		    case 4 : { // placing line : select starting component
		      // Mode stays 4 unless the nearest child end has a free output, so a miss just waits
		      // for another click.
		      pendingStart=findEndAt(mouseWorldX,mouseWorldY);
		      if ((pendingStart!=null) && (pendingStart.hasFreeOutput())) {
		        spareLabel.setText("Put line : Select ending component");
		        mode = 5;
		      }
		      break;
		    }
		    case 5 : {// placing line : select ending component
		      pendingEnd=findEndAt(mouseWorldX,mouseWorldY);
		      if ((pendingEnd!=null) && (pendingEnd.hasFreeInput())) {
		    	  // If the two ends are already joined, no new line is made, but the mode still
		    	  // returns to normal; a click that finds no end with a free input leaves the
		    	  // editor in mode 5.
		    	  if (!pendingStart.isConnectedTo(pendingEnd)) {
		              Connectable.connect(pendingStart, pendingEnd);
		              modified = true;
		    	  }
		        mode = 0;
		        spareLabel.setText("");
		      }
		      break;
		    }
		    case 6: { // PUTTING CROSSING state
		      Capacitor part = new Capacitor(mouseWorldX, mouseWorldY);
		      parts.add(part);
		      mode = 0;
		      spareLabel.setText("");
		      modified = true;
		      break;
		    }		      
		  }
		  repaint();
	  }
	  
	  public void mouseReleased(MouseEvent event) {
	  }

	  public void mouseDragged(MouseEvent event) {
		    int x=event.getX();
		    int y=event.getY();
		    // The world position is recomputed here, before the super call, so the delta below
		    // uses the current point.
		    mouseWorldX=x/zoom+offsetX;
		    mouseWorldY=y/zoom+offsetY;
		    coordinateLabel.setText("( "+(int)mouseWorldX+" , "+(int)mouseWorldY+" )");
		    super.mouseDragged(event);
		    // getModifiers must equal the left-button mask exactly, so a drag with shift, control
		    // or another button held does not move the selection.
		    if ((selected!=null) && (event.getModifiers()==java.awt.event.InputEvent.BUTTON1_MASK)) {
				selected.translate(mouseWorldX-lastX, mouseWorldY-lastY);
			    lastX = mouseWorldX;
			    lastY = mouseWorldY;
			    repaint();
			    modified = true;
		    }
	  }
	  
		  
	  
	  /**
	    * Handle keyboard press event
	    */
	  public void keyPressed(KeyEvent event) {
		  super.keyPressed(event);
		  // Each placement key also clears the selection through resetState; Escape only cancels
		  // the mode and keeps the selection.
		  switch (event.getKeyCode()) {
		    case java.awt.event.KeyEvent.VK_ESCAPE: {
		      mode=0;
		      spareLabel.setText("");
		      break;
		    }
		    case java.awt.event.KeyEvent.VK_L: {
		      mode=4;
		      spareLabel.setText("Put line : Select starting component");
		      resetState();
		      break;
		    }
		    case java.awt.event.KeyEvent.VK_N: {
		      mode=1;
		      spareLabel.setText("Put node : Click location to put node");
		      resetState();
		      break;
		    }
		    case java.awt.event.KeyEvent.VK_S: {
		      mode=2;
		      spareLabel.setText("Put station : Click location to put station");
		      resetState();
		      break;
		    }
		    case java.awt.event.KeyEvent.VK_C: {
		      mode=3;
		      spareLabel.setText("Put capacitor : Click location to put capacitor");
		      resetState();
		      break;
		    }
		    case java.awt.event.KeyEvent.VK_1: {
		      mode=6;
		      spareLabel.setText("Put crossing : Click location to put crossing ");
		      resetState();
		      break;
		    }		    
		    case java.awt.event.KeyEvent.VK_DELETE: {
		      mode=0;
		      spareLabel.setText("");
		      // With nothing selected, Delete only cancels the current mode.
		      if (selected!=null) {
		    	  // A part with attached lines only loses those lines; an unconnected part is removed.
		    	  if (!selected.refresh()) {
			          parts.remove(selected);
			          selected=null;
		    	  }
		         modified = true;
		      }
		      break;
		    }
		  }
		  repaint();
	  }
	  
	  /*********************************** DRAWING METHODS ***********************/
	  
	  /**
	    *  Draws the editor panel contents
	    */
	  public void paint(Graphics g) {
	    // The map is painted first so parts and lines are drawn over it.
	    paintMap(g);
	    
	    // The static view size is refreshed on every paint; focusPart and fitView read it to
	    // centre the view.
	    MapView.viewWidth=getWidth();
	    MapView.viewHeight=getHeight();
	    
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Line width grows with the square root of the zoom above 1, so at zoom 4 lines are 2
		// pixels wide; at or below 1 the default stroke stays.
		if (zoom>1.0) ((Graphics2D)g).setStroke(new BasicStroke((float)Math.sqrt(zoom)));

		// The visible window in world units runs from the offset to the offset plus view size
		// divided by zoom. Every part body is drawn before any children, so children sit on top of
		// all bodies.
		for (int i = 0; i<parts.size(); i++) {
		      ConnectableGroup part = (ConnectableGroup)parts.get(i);
		      part.draw(offsetX,offsetY,offsetX+MapView.viewWidth/zoom,offsetY+MapView.viewHeight/zoom,zoom,(java.awt.Graphics2D)g);
		    }
		for (int i = 0; i<parts.size(); i++) {
		      ConnectableGroup part = (ConnectableGroup)parts.get(i);
		      part.drawChildren(offsetX,offsetY,offsetX+MapView.viewWidth/zoom,offsetY+MapView.viewHeight/zoom,zoom,(java.awt.Graphics2D)g);
		    }
	    
		    // While a line's end is awaited, a dashed preview runs from the start point to the
		    // mouse; the previous stroke is restored afterwards, so the pins are drawn with it.
		    if ((mode==5)&&(pendingStart!=null)) {
		        Stroke stroke = ((Graphics2D)g).getStroke();
		        ((Graphics2D)g).setStroke(Connectable.dashStroke);
		        g.drawLine((int)((pendingStart.position.getX()-offsetX)*zoom),(int)((pendingStart.position.getY()-offsetY)*zoom),(int)((mouseWorldX-offsetX)*zoom),(int)((mouseWorldY-offsetY)*zoom));
		        ((Graphics2D)g).setStroke(stroke);
		      }
		
		paintPins(g);
	  }
	  
	  /**
	   * Clears the highlight of every part and the selection.
	   */
	  final void resetState() {
		    int nIndex;
		    for (nIndex=0; nIndex<parts.size(); nIndex++) {
		      ConnectableGroup part = (ConnectableGroup)parts.get(nIndex);
		      part.highlighted=false;
		    }
		    selected=null;
		  }
	  
	  /**
	   * Returns the child connectable of any part nearest to the world point within the hit
	   * radius, or null; the strict comparison keeps the earliest of equally near ends.
	   */
	  final Connectable findEndAt(double x, double y) {
		    double minDistance=hitRadius();
		    double distance;
		    int i, j;
		    Connectable found=null;
		    for (i=0; i<parts.size(); i++) {
		      ConnectableGroup part = (ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        double dx=grandChild.position.x-x;
		        double dy=grandChild.position.y-y;
		        distance = Math.sqrt(dx*dx+dy*dy);
		        if (distance < minDistance) {
		          minDistance = distance;
		          found=grandChild;
		        }
		      }
		    }
		    return found;
		  }
	  
	  final double hitRadius() {
		// Radius in world units: 15 at zoom 1, 12.5 at zoom 4 and 20 at zoom 0.25; it never falls
		// to 10 or below.
		return 10.0+5.0*Math.sqrt(1.0/zoom);
	  }	  
	  
	  
	  private void saveNetwork() {
		  Connectable foundRel=null;
		  ConnectableGroup part;
		  int i;
		  final int CIRCLE_NODE = 1;
		  final int BLOCK = 2;
		  final int STATION = 3;
		  final int CAPACITOR = 6;
		  // Every part gets its list position through setIndex before writing, because the
		  // connection ints below come from the index fields of linked connectables, and
		  // loadNetwork decodes each as part position times ten plus child position.
		  for (i = 0; i < parts.size(); i++) ((ConnectableGroup)parts.get(i)).setIndex(i);
		  // choose file
		  JFileChooser chooser = new JFileChooser(new File(System.getProperties().getProperty("user.dir") + "\\demo"));
		  chooser.addChoosableFileFilter(new NetworkFileFilter());
		  chooser.setSelectedFile(new File(fileName));
		  int returnVal = chooser.showSaveDialog(this);
		  if (returnVal == JFileChooser.APPROVE_OPTION) {
			  File file=chooser.getSelectedFile();
			  // The name is taken from the chosen file before writing, so it changes even if the
			  // write fails.
			  fileName=file.getName();
			  try (DataOutputStream out=new DataOutputStream(new FileOutputStream(file))) {
				  // Layout: version, speed, timeStep, image name length and chars, image scale,
				  // part count. Then, for each part: type, x, y, angle, and four connection ints
				  // per child.
				  out.writeInt(2); // file version
				  out.writeDouble(Simulator.speed);
				  out.writeDouble(Simulator.timeStep);
				  if (imageName!=null) {
					  out.writeInt(imageName.length());
					  // writeChars writes two bytes per char and no terminator, which is why the
					  // count comes first and loadNetwork reads exactly that many chars back.
					  out.writeChars(imageName);
				  } else out.writeInt(0);
				  out.writeDouble(imageScale);
				  // Save network structure
				  out.writeInt(parts.size());
				  for (i=0; i<parts.size(); i++) {
			          part = (ConnectableGroup)parts.get(i);
					  // One type code is written per part; the codes must match the constants in
					  // loadNetwork.
					  if (part instanceof Block) out.writeInt(BLOCK);
					  if (part instanceof Station) out.writeInt(STATION);
					  if (part instanceof CircleNode) {
						  out.writeInt(CIRCLE_NODE);
						  // the node's direction is stored in the sign of the angle
						  if (((CircleNode)part).connector.clockwise) {
							  // This replaces the node's in-memory angle as well as the written
							  // one; loadNetwork turns a positive value back into clockwise.
							  part.position.angle = 1.0;
						  }
						  else {
							  part.position.angle = -1.0;
						  }
					  }
					  if (part instanceof Capacitor) out.writeInt(CAPACITOR);
					  out.writeDouble(part.position.x);
					  out.writeDouble(part.position.y);
					  out.writeDouble(part.position.angle);
			          int j, k;
			          for (j=0; j<part.children.size(); j++) {
			            // Four ints per child, in the order entrance, secondEntrance, exit,
			            // secondExit, with -1 for an empty link; loadNetwork treats the first two
			            // as inputs and the last two as outputs.
			            for (k=0; k<4; k++) {
			              switch (k) {
			                case 0: foundRel=((Connectable)part.children.get(j)).entrance;break;
			                case 1: foundRel=((Connectable)part.children.get(j)).secondEntrance;break;
			                case 2: foundRel=((Connectable)part.children.get(j)).exit;break;
			                case 3: foundRel=((Connectable)part.children.get(j)).secondExit;break;
			              }
			              if (foundRel==null) {
			                out.writeInt(-1);
			              } else {
			                out.writeInt(foundRel.index);
			              }
			            }
			          }
				  }
				  // Cleared only after every write succeeded; on an exception the design stays
				  // marked as changed.
				  modified = false;
			  } catch (FileNotFoundException e) {
				  System.out.println("Could not find file!");
				  JOptionPane.showMessageDialog(Simulator.instance,"Could not find file "+file.getName(),"Error",javax.swing.JOptionPane.WARNING_MESSAGE);
			  } catch (IOException ex) {
				  System.out.println("Problem while saving file!");
				  JOptionPane.showMessageDialog(Simulator.instance,"Problem while saving file "+file.getName(),"Error",javax.swing.JOptionPane.WARNING_MESSAGE);
			  }
			  repaint();
			  updateTitle();
		  }
	  }
	  
	  
	  /********************************** OPEN, SAVE, RUN commands *******************************/
	  
	  public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
		if (event.getSource()==menuBar.newNetworkItem) {
			// A new network clears the parts and the background but leaves imageName, imageScale
			// and the simulator settings as they were.
			parts.clear();
			modified = false;
			fileName="untitled.her";
			background=null;
			repaint();
			updateTitle();
		}
		if (event.getSource()==menuBar.loadMapItem) {
				JFileChooser chooser = new JFileChooser(new File(System.getProperties().getProperty("user.dir") + "\\demo"));
				chooser.addChoosableFileFilter(new ImageFileFilter());
				int returnVal = chooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file=chooser.getSelectedFile();
					// Only the file name is kept, so loading a saved network later finds the image
					// only in the network file's folder.
					imageName=file.getName();
					background=ImageLoader.loadImage(file.getPath(),true);
					repaint();
				}
		}
		if (event.getSource()==menuBar.setScalingItem) {
				MapScaleDialog scaleDialog = new MapScaleDialog(imageScale);
				// The scale is read from the dialog's field as soon as the constructor returns.
				imageScale=scaleDialog.scale;
				repaint();
		}
		if (event.getSource()==menuBar.saveNetworkItem) {
				saveNetwork();
		}
		if (event.getSource()==menuBar.loadNetworkItem) {
				// open file
				JFileChooser chooser = new JFileChooser(new File(System.getProperties().getProperty("user.dir")+"\\demo"));
				chooser.setSelectedFile(new File(fileName));
				chooser.addChoosableFileFilter(new NetworkFileFilter());
				int returnVal = chooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file=chooser.getSelectedFile();
					try {
						DataInputStream inStream = new DataInputStream(new FileInputStream(file));

						// loadNetwork closes the stream itself and handles its own read errors, so
						// only opening the file can fail here.
						loadNetwork(inStream);

						fileName=file.getName();

						// The image is looked up beside the network file, using the name stored in
						// it.
						if ((imageName!=null)&&(imageName.length()>0)) background=
								ImageLoader.loadImage(file.getParent()+File.separator+imageName,true);
						  
					  } catch (FileNotFoundException e) {
						  System.out.println("Could not find file!\nNote: The map picture must be in the same folder as the network file");
						  JOptionPane.showMessageDialog(Simulator.instance,"Could not find file "+file.getName()+"\nNote: The map picture and the network file must be in the same folder","Error",javax.swing.JOptionPane.WARNING_MESSAGE);
					  	}
					
					  updateTitle();				  
				}
		}
		if (event.getSource()==menuBar.designDoneItem) {
				simulate();
		}
		if (event.getSource()==menuBar.setOptionsItem) {
			new OptionsDialog();
		}	
	  }
	  
		public final void loadDemoNetwork() {
			  // Both the network and the map are read as class-path resources relative to the
			  // simulator's class, not from disk.
			  loadNetwork(new DataInputStream(Simulator.instance.getClass().getResourceAsStream("demofiles/network.her")));
			  background=ImageLoader.loadImageFromResource("demofiles/map.jpg");
		}
		
		/**
		 * Replaces the current parts with the network read from the stream, then fits the view and
		 * applies the loaded speed and time step. On a read error the parts read so far are kept
		 * and an error dialog appears.
		 */
		public final void loadNetwork(DataInputStream inStream) {
			final int VERSION011016=1;
			final int VERSION011117=2;
			
			final int CIRCLE_NODE=1;
			final int BLOCK=2;
			final int STATION=3;
			final int CAPACITOR=6;

			ConnectableGroup part = null;
			  // The list is cleared before reading so a failed load never mixes old and new parts.
			  parts.clear();
			  modified = false;
			  // try-with-resources closes the caller's stream on every path.
			  try (inStream) {
				  StringBuffer stringBuffer;
				  stringBuffer=new StringBuffer();

				  
				  int version=inStream.readInt();
				  // Version 1 files carry no speed or time step, so fixed values are used; version
				  // 2 files store both right after the version int.
				  if (version==VERSION011016) {
					  Simulator.timeStep = 0.30;
					  Simulator.speed = 18.0;
					  
				  } else if (version==VERSION011117) {
					  Simulator.speed=inStream.readDouble();
					  Simulator.timeStep = inStream.readDouble();
				  } else {
					  System.out.println("Not correct file version!");
					  throw new IOException("file corrupted or wrong file version");
					  
				  }
				  
				  // The scale double is written whether or not a name was, so it is read and
				  // discarded when the name is empty to keep the rest of the data aligned.
				  int nameLength = inStream.readInt();
				  if (nameLength>0) {
					  for (int i=0; i<nameLength; i++) {
						  char c = inStream.readChar();
						  stringBuffer.append(c);
					  }

					  imageScale=inStream.readDouble();
					  imageName = stringBuffer.toString();
				}
				else {
					imageName="";
					background=null;
					inStream.readDouble();
				}
				int partCount = inStream.readInt();
				int i,j,k;
				// Each part is created at the origin, added to the list before its connections are
				// read, and then posed from the stored x, y and angle.
				for (i=0; i<partCount; i++) {
				int type=inStream.readInt();
						  switch (type) {
							  case BLOCK: {
								  part = new Block(0.0,0.0);
								  break;
							  	}
							  case STATION: {
								  part = new Station(0.0,0.0);
								  break;
								  }
							  case CIRCLE_NODE: {
								  part= new CircleNode(0.0,0.0);
								  break;
								  }
							  case CAPACITOR: {
								  part= new Capacitor(0.0,0.0);
								  break;
								  }							  
							  // An unknown code stops the load, since the number of values that
							  // follow it cannot be known.
							  default: System.out.println("Problem: Loading network: unrecognized component code!");
								  throw new IOException("file corrupted or unrecognized component code");
						  }
							  
						  // read pose
						  part.recalculate();
						  parts.add(part);
						  double x=inStream.readDouble();
						  double y=inStream.readDouble();
						  double angle=inStream.readDouble();
						  part.setPoseAngle(x,y,angle);
						  if (part instanceof CircleNode) {
							  // A node's angle carries only its direction: positive means
							  // clockwise, zero or negative means counter-clockwise.
							  if (angle>0.0) ((CircleNode)part).connector.clockwise=true;
							  else ((CircleNode)part).connector.clockwise=false;
						  }
						  
						  
						  // read connections
						  int connectablesNumber=part.children.size();
						  for (j=0; j<connectablesNumber; j++) {
						    Connectable aim = (Connectable)part.children.get(j);
						    for (k=0; k<4; k++) {
						      int foundNumber=inStream.readInt();
						      // Stored ends are decoded as part position times ten plus child
						      // position, so 31 is part 3, child 1. Only ends that come before the
						      // current child in that numbering are linked, so a link written from
						      // both of its ends is made once, when the later one is read. -1 and
						      // forward references are skipped, and the part at foundNumber/10 is
						      // already in the list.
						      if ((foundNumber>=0) && (foundNumber<i*10+j)) {
						        ConnectableGroup subPart = (ConnectableGroup)parts.get(foundNumber/10);
						        Connectable relation = (Connectable)subPart.children.get(foundNumber%10);
						        switch (k) {
						          // An input slot holds the line's source, so relation becomes its
						          // start; an output slot holds its target.
						          case 0: case 1:Connectable.connect(relation,aim);break; // inputs
						          case 2: case 3:Connectable.connect(aim,relation);break; // outputs
						        }
						      }
						    }
						  }
						  }
			  } catch (IOException e) {
				  System.out.println("Problem while loading network!");
				  System.out.println(e.getMessage());
				  JOptionPane.showMessageDialog(Simulator.instance,"Problem while loading network ","Error",javax.swing.JOptionPane.WARNING_MESSAGE);
			  }
			  // Runs even after a failed read, so the view and the simulator constants match
			  // whatever was loaded.
			  fitView();
			  Simulator.initConstants(Simulator.speed, Simulator.timeStep);
			}

	  /**
	   * Builds a runnable network from the design in stages, each depending on the one before; any
	   * failed check shows a dialog and returns without showing the runner panel.
	   */
	  public final void simulate() {
		    RunnerPanel panel=new RunnerPanel();	    
		    RunnerComponent component = panel.component;
		    
		    // The runner starts with the editor's background, scale, zoom and scroll position.
		    component.background=background;
		    component.imageName=imageName;
		    component.imageScale=imageScale;
		    component.zoomIndex=zoomIndex;
		    component.zoom=zoom;
		    component.offsetX=offsetX;
		    component.offsetY=offsetY;
		    
		    int i,j;
		    ConnectableGroup part;
		    // verify
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      // isComplete is checked for every part before any per-type end check runs.
		      boolean partComplete=part.isComplete();
		      if (!partComplete) {
		        focusPart(part);
		        JOptionPane.showMessageDialog(Simulator.instance,"This component has a problematic line attached to it","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
		        return;
		      }
		    }
		    
		    for (i=0; i<parts.size(); i++) {
			      part=(ConnectableGroup)parts.get(i);
			      
			      // Each type has required ends: a Block needs an entrance on leftLink and an exit
			      // on rightLink, a Station on endA and endB, a CircleNode on its connector, and a
			      // Capacitor entrances on nodeB and nodeC and exits on nodeA and nodeD.
			      if (part instanceof Block) {
			        if (((Block)part).leftLink.entrance==null) {
			          focusPart(part);
			          JOptionPane.showMessageDialog(Simulator.instance,"This station has no entrance","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
			          return;
			        }
			        if (((Block)part).rightLink.exit==null) {
				          focusPart(part);
				          JOptionPane.showMessageDialog(Simulator.instance,"This station has no exit","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
				          return;
				        }
			      }
			      
			      
			      
			      if (part instanceof Station) {
			        if (((Station)part).endA.entrance==null) {
			          focusPart(part);
			          JOptionPane.showMessageDialog(Simulator.instance,"This capacitor has no entrance","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
			          return;
			        }
			        if (((Station)part).endB.exit==null) {
				          focusPart(part);
				          JOptionPane.showMessageDialog(Simulator.instance,"This capacitor has no exit","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
				          return;
				        }
			      }
			      
			      
			      if (part instanceof CircleNode) {
				        if (((CircleNode)part).connector.entrance==null) {
				          focusPart(part);
				          JOptionPane.showMessageDialog(Simulator.instance,"This node has no entrance","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
				          return;
				        }
				        if (((CircleNode)part).connector.exit==null) {
					          focusPart(part);
					          JOptionPane.showMessageDialog(Simulator.instance,"This node has no exit","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
					          return;
					        }
				      }
			      
			      if (part instanceof Capacitor) {
				        if ((((Capacitor)part).nodeB.entrance==null) || (((Capacitor)part).nodeC.entrance==null)) {
				          focusPart(part);
				          JOptionPane.showMessageDialog(Simulator.instance,"This crossing misses an entrance","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
				          return;
				        }
				        if ((((Capacitor)part).nodeA.exit==null) || (((Capacitor)part).nodeD.exit==null)) {
					          focusPart(part);
					          JOptionPane.showMessageDialog(Simulator.instance,"This crossing misses an exit","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
					          return;
					        }
				      }
			      
			    }
		    
		    // reset nodes
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        // Node references from an earlier run are cleared, so only the current link counts
		        // decide where nodes go.
		        grandChild.node=null;
		      }
		    }
		    // a node is created wherever three links meet
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        int linksNumber=0;
		        if (grandChild.entrance!=null) linksNumber++;
		        if (grandChild.secondEntrance!=null) linksNumber++;
		        if (grandChild.exit!=null) linksNumber++;
		        if (grandChild.secondExit!=null) linksNumber++;
		        // Only exactly three links make a node; children with two links become
		        // intermediate points of a line, and a child with four links gets no node either.
		        if (linksNumber==3) {
		          Node node = new Node();
		          component.nodes.add(node);
		          grandChild.node=node;
		        }
		      }
		    }
		    // disconnect
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        // Ports are cleared before lines are built, so each child receives only the lines
		        // of this run.
		        grandChild.clearPorts();
		      }
		    }
		    // build the lines running between nodes
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        Connectable rel;
		        if (grandChild.node!=null) {
		          Connectable aim, second, last;
		          if (grandChild.exit!=null) {
		            aim=grandChild;
		            rel = aim.exit;
		            Line line = new Line();
		            second=aim;
						// A line begins at a child with a node and gets a forward piece and a
						// reverse piece for its first hop.
						line.addPiece(second.buildPathTo(rel));
						line.addPiece(second.buildReversePath(rel));
		            // The walk follows exit links from one node until it reaches the next point
		            // that has a node, adding a forward piece and a reverse piece at each
		            // step.
		            while (rel.node==null) {
		              last=second;
		              second=rel;
		              rel = rel.exit;
			          line.addPiece(second.buildPath(last,rel));
			          line.addPiece(second.buildReversePath(rel));
		            }
			        // The closing piece ends at the next child with a node. The line becomes a
			        // back port of the start and a front port of the end, which findEndFor later
			        // matches to find the end.
			        line.addPiece(rel.buildPathFrom(second));
		            aim.addBackPort(line);
		            rel.addFrontPort(line);
		          }
		          // The second exit gets its own line, built the same way; after the first hop,
		          // only exit is followed.
		          if (grandChild.secondExit!=null) {
		            aim=grandChild;
		            rel = aim.secondExit;
		            Line line = new Line();
		            second=aim;
						line.addPiece(second.buildPathTo(rel));
						line.addPiece(second.buildReversePath(rel));
		            while (rel.node==null) {
		              last=second;
		              second=rel;
		              rel = rel.exit;
			          line.addPiece(second.buildPath(last,rel));
			          line.addPiece(second.buildReversePath(rel));
		            }
			        line.addPiece(rel.buildPathFrom(second));
		            aim.addBackPort(line);
		            rel.addFrontPort(line);
		          }
		        }
		      }
		    }
		    // create groups for stations and switches for capacitors
			int groupsNumber=0, segmentNumber=0;
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      if (part instanceof Block) {
		    	  groupsNumber++;
		        Group group = new Group();
		        group.position=part.position;
		        group.entryNode=((Block)part).leftLink.node;
		        // Role values 3 and 4 mark a Block's entry and exit nodes; below, 2 and 5 mark a
		        // Station's.
		        group.entryNode.role=3;
		        group.exitNode=((Block)part).rightLink.node;
		        group.exitNode.role=4;
		        // The group is anchored to whichever side of the left link has the longer line;
		        // on a tie the second side is used.
		        if (((Block)part).leftLink.backLeft.length>((Block)part).leftLink.backRight.length) {
		          group.setAnchor(((Block)part).leftLink.backLeft);
		        } else {
		          group.setAnchor(((Block)part).leftLink.backRight);
		        }
		        component.components.add(group);
		      }
		      if (part instanceof Station) {
		    	  segmentNumber++;
		        Area sw = new Area();
		        sw.position=part.position;
		        sw.entryNode=((Station)part).endA.node;
		        sw.entryNode.role=2;
		        sw.exitNode=((Station)part).endB.node;
		        sw.exitNode.role=5;
		        if (((Station)part).endA.backLeft.length>((Station)part).endA.backRight.length) {
		          sw.setAnchor(((Station)part).endA.backLeft);
		        } else {
		          sw.setAnchor(((Station)part).endA.backRight);
		        }
		        component.components.add(sw);
		      }
		    }
		    // The count check runs after the groups and areas were added, but returning here still
		    // leaves the runner panel unshown.
		    if ((groupsNumber<2)||(segmentNumber<1)) {
		      JOptionPane.showMessageDialog(Simulator.instance,"There must be at least 2 stations and 1 capacitor","Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
		      return;
		    }		    
		    // create wires
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        if (grandChild.node!=null) {
		          Connectable aim;
		          // One wire is made per open back line at each child that has a node; closed
		          // lines get none.
		          if ((grandChild.backRight!=null)&&(!grandChild.backRight.closed)) {
		            aim=grandChild;
		            runner.Station wire = new runner.Station(aim.backRight);
		            component.addWire(wire);
		          }
		          if ((grandChild.backLeft!=null)&&(!grandChild.backLeft.closed)) {
		            aim=grandChild;
		            runner.Station wire = new runner.Station(aim.backLeft);
		            component.addWire(wire);
		          }
		        }
		      }
		    }
		    // link the nodes through the wires
		    for (i=0; i<parts.size(); i++) {
		      part=(ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        Connectable rel;
		        Connectable aim;
		        if ((grandChild.backRight!=null)&&(!grandChild.backRight.closed)) {
		          aim=grandChild;
		          // The far end is the child whose front port is this line, and the wire is looked
		          // up by the same line. The start node records the neighbour through that wire,
		          // and the end node records where the wire comes from.
		          rel = findEndFor(aim.backRight);
		          runner.Station wire = component.findLine(aim.backRight);
		          Node node1, node2;
		          node1=aim.node;
		          node2=rel.node;
		          node1.addNeighbor(wire,node2);
		          node2.linkFrom(wire,node1);
		          wire.attachNodes(node1,node2);
		        }
		        if ((grandChild.backLeft!=null)&&(!grandChild.backLeft.closed)) {
		          aim=grandChild;
		          rel = findEndFor(aim.backLeft);
		          runner.Station wire = component.findLine(aim.backLeft);
		          Node node1, node2;
		          node1=aim.node;
		          node2=rel.node;
		          node1.addNeighbor(wire,node2);
		          node2.linkFrom(wire,node1);
		          wire.attachNodes(node1,node2);
		        }
		      }
		    }

		    // Distances are computed for every node before the component resets, updates its lines
		    // and builds its graph.
		    for (i=0; i<component.nodes.size(); i++) {
		      ((Node)component.nodes.get(i)).computeDistances();
		    }
		    component.resetState();
		    component.updateLines();
		    component.buildGraph();

		    // test that every node can reach every other node
		    RunnerComponent.maxDepth=1000;
		    for (i=0; i<component.nodes.size(); i++) {
		      Node from = (Node)component.nodes.get(i);
		      for (j=0; j<component.nodes.size(); j++) {
		        if (i!=j) {
		          Node to = (Node)component.nodes.get(j);
		          int nr,rn;
		          // An absolute distance above 32766 is treated as no path, which stops the
		          // simulation and names both positions in the message.
		          if ((rn=Math.abs(to.distances[i]))>32766) {
		            StringBuffer sb = new StringBuffer();
		            sb.append("Cannot go from point ");
		            sb.append((int)from.position.getX());
		            sb.append(",");
		            sb.append((int)from.position.getY());
		            sb.append(" to point ");
		            sb.append((int)to.position.getX());
		            sb.append(",");
		            sb.append((int)to.position.getY());
		            sb.append("\nAll parts of the network must be reachable from anywhere");
		            JOptionPane.showMessageDialog(Simulator.instance,sb,"Design error",javax.swing.JOptionPane.ERROR_MESSAGE);
		            return;
		          }
		          nr=Math.abs(from.distances[j]);
		          if (rn+nr<RunnerComponent.maxDepth) RunnerComponent.maxDepth=rn+nr;
		        }
		      }
		    }
		    
		    component.initSimulation();
			  
	int response;
	      	// The save offer comes after the runner is fully built, so declining it still shows
	      	// the simulation.
	      	if (modified) {
		        if ((response=JOptionPane.showConfirmDialog(Simulator.instance,"The network design has changed. Do you want to save changes before simulating it?","Save Network",JOptionPane.YES_NO_OPTION))==javax.swing.JOptionPane.YES_OPTION) {
		          saveNetwork();
		        }
	      	}
	      	
	      	
	        Simulator.instance.showRunner(panel);
	        ArcGeometry.resetState();
	        
	  }	
	  
	  
	  /**
	   * Returns the child whose frontLeft or frontRight is this line, or null if there is none.
	   */
	  final Connectable findEndFor(Line connection) {
		    // Parts are scanned in list order, and each child's frontLeft is tested before its
		    // frontRight, so the first match wins.
		    int i, j;
		    for (i=0; i<parts.size(); i++) {
		      ConnectableGroup part = (ConnectableGroup)parts.get(i);
		      for (j=0; j<part.children.size(); j++) {
		        Connectable grandChild = (Connectable)part.children.get(j);
		        if (grandChild.frontLeft==connection) return grandChild;
		        else if (grandChild.frontRight==connection) return grandChild;
		      }
		    }
		    System.out.println("findEndConnectableFor : problem!");
		    
			return null;
	  }
	  
	  /**
		* Shows the network component in the centre of view
		*/
	  final void focusPart(ConnectableGroup part) {
		  // Selects the part and scrolls so its truncated position sits at the view centre: at x
		  // 500, a view 800 pixels wide and zoom 2, offsetX becomes 300 and the part lands at
		  // screen x 400.
		  resetState();
		  part.highlighted=true;
		  selected=part;
		  int valueX=(int)part.position.getX();
		  int valueY=(int)part.position.getY();
		  offsetX = valueX-0.5*MapView.viewWidth/zoom;
		  offsetY = valueY-0.5*MapView.viewHeight/zoom;
		  repaint();
	  }	  
	  
		public void mouseMoved(MouseEvent event) {
			super.mouseMoved(event);
			// Repaints while a line end is being chosen, so the dashed preview follows the mouse.
			if (mode==5) repaint();
		}

	    /**
	    * Makes the map and the network fit the screen size
	    */
		final void fitView() {
			// Bounds start as the box from 0 to 100 on both axes, so the fitted area always
			// includes that box as well as every part position.
			double minX=0.0;
			double maxX=100.0;
			double minY=0.0;
			double maxY=100.0;
			for (int i=0; i<parts.size(); i++) {
				ConnectableGroup part=(ConnectableGroup)parts.get(i);
				if (minX>part.position.getX()) {
					minX=part.position.getX();
				}
				if (maxX<part.position.getX()) {
					maxX=part.position.getX();
				}
				if (minY>part.position.getY()) {
					minY=part.position.getY();
				}
				if (maxY<part.position.getY()) {
					maxY=part.position.getY();
				}
			}


		    double width=maxX-minX;
		    double height=maxY-minY;

			int i=zoomLevels.length-1;
			// Picks the highest zoom index whose factor makes the extent fit strictly inside the
			// view on both axes; with a view 800 wide and an extent of 400, a factor of 2 fails
			// because 800 is not greater than 800. If no index fits, index 0 is used.
			for (i=zoomLevels.length-1; i>=0; i--) {
				double factor=zoomLevels[i];
				if ((MapView.viewWidth>factor*width)&&(MapView.viewHeight>factor*height)) {
					break;
				}

			}

		    if (i<0) i=0;

			zoomIndex=i;
			zoom=zoomLevels[i];
			
			// The view is centred on the middle of the bounds at the chosen zoom.
			double x=(minX+maxX)/2.0;
			double y=(minY+maxY)/2.0;

		    offsetX=x-0.5*MapView.viewWidth/zoom;
		    offsetY=y-0.5*MapView.viewHeight/zoom;
		    
		    repaint();
		}	  
	  
		public final void updateTitle() {
			// The default name shows the plain title; any other name is added in brackets.
			if ("untitled.her".equals(fileName)) {
				Simulator.frame.setTitle("Hermes Network Simulator");
			} else {
				Simulator.frame.setTitle("Hermes Network Simulator ("+fileName+")");
			}
		}		
		
}
