package runner;

import general.MapView;
import general.Simulator;

import designer.TextFileFilter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This class handles the generation of occasional trips by building a grid
 * of "cells" over the runner.
 */

@SuppressWarnings("unchecked")
public final class DemandPlanner {

	// global traffic parameters
	public static int stepsPerMinute;
	/**
	 * Cycles between demand updates; each update makes one trip draw per station for each of them.
	 */
	public static int stepsPerUpdate;
	// demand program type: 1 = areas, 2 = rates, 3 = origin-destination matrix
	static int demandType;

	// area selection: first click sets the centre, second click the radius
	double clickX1;
	double clickY1;
	double clickX2;
	double clickY2;
	/**
	 * 0 waits for the centre click, 1 waits for the radius click.
	 */
	int clickState;

	// cell value at which the map colour reaches full red
	double drawStart;
	// true shows the generation map, false the attraction map
	boolean showGeneration;

	// view parameters of the cached overlay image
	double lastRight;
	/**
	 * Cache key of overlayImage together with lastRight. Both maps share it.
	 */
	double lastBottom;
	Image overlayImage;

	// origin-destination group counts
	int[][] tripMatrix;

	// second origin-destination matrix, built when actual generations are used
	int[][] altTripMatrix;

	// trip class / generation variables -------------------------------------
	static int[] areaCounts;
	/**
	 * Static, so shared by all planners. Indexed by the position of the area in
	 * component.junctions.
	 */
	static int[] areaDeficits;

	// steps of the loaded demand program
	ArrayList instructions;

	// parser state
	int tokenPos;
	String currentLine;

	float[] inflowShares; // allocated at same size as stations
	GridCell[] cells;
	int[] cumulativeCounts; // allocated at stations + 1

	// the parent component that owns the demand planner
	RunnerComponent component;

	// grid cell properties
	int gridCols;
	int gridRows;
	double gridOriginY;
	double gridOriginX;

	// trip classes used when picking trip destinations
	ArrayList tripClasses;

	/**Trip class: a distance range and the percentage of trips accepted in it
	 */
	static class TripClass {

		int size; // length of the distance range
		int accept; // percent of trips accepted (1-100)

		// computed from size
		int start;
		/**
		 * end = start + size; start is the previous class's end, or 0 for the first class.
		 */
		int end;

	}

	/**Creates the demand planner of a runner component
	 */
	public DemandPlanner(RunnerComponent component) {
		
		this.component = component;
		drawStart = 75.0;
		showGeneration = true;
		tripClasses = new ArrayList();

		// Defaults cover 0-1000 m at 30%, 1000-5000 at 100%, 5000-15000 at 40% and 15000-115000 at
		// 20%.
		TripClass tClass1 = new TripClass();
		tClass1.size = 1000;
		tClass1.accept = 30;
		tripClasses.add(tClass1);
		TripClass tClass2 = new TripClass();
		tClass2.size = 4000;
		tClass2.accept = 100;
		tripClasses.add(tClass2);
		TripClass tClass3 = new TripClass();
		tClass3.size = 10000;
		tClass3.accept = 40;
		tripClasses.add(tClass3);
		TripClass tClass4 = new TripClass();
		tClass4.size = 100000;
		tClass4.accept = 20;
		tripClasses.add(tClass4);

		rebuildTripClassRanges();
		instructions = new ArrayList();
		demandType = 1;

	}

	/**Creates a grid of 100 m cells on which the demand is placed, reaching
	 * 400 m beyond the outermost stations.
	 */
	final void buildGrid() {

		// -- compute the boundary of the generating grid
		double minY = 1000000, maxY = -1000000;
		// The bounds start at ±1000000, so station positions are expected inside that range.
		double minX = 1000000, maxX = -1000000;
		for (int i = 0; i < component.stations.size(); i++) {
			Group sp = (Group) component.stations.get(i);
			double x = sp.position.x;
			double y = sp.position.y;
			if (x < minX) {
				minX = x;
			}
			if(x > maxX)
			{
				maxX = x ;
			}
			if(y < minY)
			{
				minY = y;
			}
			if(y > maxY)
			{
				maxY = y;
			}
		}
		minX -= 400;
		maxX += 400;
		minY -= 400;
		maxY += 400;
		// Example: stations from x = 1000 to 3000 give bounds 600 to 3400, so 2800 / 100 = 28
		// columns. Cell centres start at 650.
		gridCols = (int) Math.round((maxX - minX) / 100.0);
		gridRows = (int) Math.round((maxY - minY) / 100.0);

		// -- build the actual grid

		cells = new GridCell[gridCols * gridRows];
		// Slot 0 stays 0 and slot i + 1 holds the attraction sum of stations 0..i.
		// computeTripShares and generateAreaTrips rely on this.
		cumulativeCounts = new int[component.stations.size() + 1];
		inflowShares = new float[component.stations.size()];

		// cell centres lie half a cell inside the grid boundary
		gridOriginY = minY + 50;
		gridOriginX = minX + 50;

		// The index row * gridCols + column is the layout every other lookup into cells assumes.
		for (int row = 0; row < gridRows; row++) {
			for (int col = 0; col < gridCols; col++) {
				int i = row * gridCols + col; // index
				GridCell cell = new GridCell();
				cells[i] = cell;
				cell.x = (float) (col * 100.0 + gridOriginX);
				cell.y = (float) (row * 100.0 + gridOriginY);
			}
		}

		// Cell values and station totals need the grid first, and computeTripShares writes into
		// cumulativeCounts and inflowShares allocated just above.
		buildCellValues();
		tripMatrix = new int[component.stations.size()][component.stations.size()];

		// altTripMatrix exists only in this mode, and generateStationTrips reads it.
		if (RunnerComponent.actualGenerations) {
			altTripMatrix = new int[component.stations.size()][component.stations.size()];
			sweepAltFlows();
		}
	}

	// -- effective need model handling ---------------------------------------

	/**Sets default generation and attraction levels for all stations
	 */
	private void resetCounts() {
		ArrayList defaults = new ArrayList();
		for (int i = 0; i < component.stations.size(); i++) {
			defaults.add(new Integer(100));
		}
		setStationRates(defaults);
		setStationAttractions(defaults);
	}

	/**Fills every origin row of the trip matrix with default values
	 */
	private void sweepFlows() {
		// row starts as stations + 1 tens. Each pass puts the 1-based origin in front, so every
		// row gets 10 to each other station and 0 to itself. With 3 stations each generates 20.
		ArrayList row = new ArrayList();
		for (int i = 0; i < component.stations.size() + 1; i++) {
			row.add(new Integer(10));
		}
		for (int i = 1; i < component.stations.size() + 1; i++) {
			row.remove(0);
			row.add(0, new Integer(i));
			applyFlowRow(row);
		}
	}

	private void sweepAltFlows() {
		ArrayList row = new ArrayList();
		for (int i = 0; i < component.stations.size() + 1; i++) {
			row.add(new Integer(10));
		}
		for (int i = 1; i < component.stations.size() + 1; i++) {
			row.remove(0);
			row.add(0, new Integer(i));
			applyAltFlowRow(row);
		}
	}

	/**
	 * Assigns the cells to stations and sets their start values.
	 */

	private void buildCellValues() {
		assignCellsToStations();
		// Each call uses radius 1000000 around (0,0), which takes in every assigned cell closer
		// than that to the origin. Generation amounts are split over those cells, while attraction
		// amounts are added to each one.
		addGenerationInRange(Integer.MIN_VALUE, 0, 0, 1000000);
		addAttractionInRange(Integer.MIN_VALUE, 0, 0, 1000000);
		// Spreads stations * 100 evenly. Example: 5 stations and 250 valid cells give 500 / 250 =
		// 2 per cell.
		addGenerationInRange(component.stations.size() * 100, 0, 0, 1000000);
		// Adds 99 to every valid cell, not split. 250 cells gain 24750 attraction in total.
		addAttractionInRange(99, 0, 0, 1000000);
		recomputeStationTotals();
	}

	/**
	 * Assigns each grid cell to its nearest station within 400 m (4 cells)
	 * and counts the cells of each station.
	 */
	private void assignCellsToStations() {
		Group sp;
		for (int i = 0, n = Simulator.runtime.stations.size(); i < n; i++) {
			sp = (Group) Simulator.runtime.stations.get(i);
			double sx = sp.position.getX();
			double sy = sp.position.getY();
			// The search window reaches one extra cell (100 m) past the 400 m limit, so cells on
			// the edge of the circle are still tested.
			double minX = sp.position.getX() - 400 - 100;
			double maxX = sp.position.getX() + 400 + 100;
			double minY = sp.position.getY() - 400 - 100;
			double maxY = sp.position.getY() + 400 + 100;
			int u0 = (int) ((minX - gridOriginX) / 100);
			int u1 = (int) ((maxX - gridOriginX) / 100);
			int v0 = (int) ((minY - gridOriginY) / 100);
			int v1 = (int) ((maxY - gridOriginY) / 100);
			
			if (u0 < 0){
				u0 = 0;
			}
			if (u1 >= gridCols){
				u1 = gridCols - 1;
			}
			if (v0 < 0){
				v0 = 0;
			}
			if (v1 >= gridRows){
				v1 = gridRows - 1;
			}
			for (int v = v0; v <= v1; v++) {
				for (int u = u0; u <= u1; u++) {
					// Row-major index, matching the layout built in buildGrid.
					GridCell cell = cells[u + v * gridCols];
					double dx = cell.x - sx;
					double dy = cell.y - sy;
					double dist = Math.hypot(dx, dy);
					// A cell keeps the closest station seen so far. A later station takes it only
					// if strictly closer, so on equal distances the earlier station in the list
					// keeps it. Cells 400 m or more from every station stay unassigned.
					if (dist < cell.distance && dist < 400) { // 4 cells
						cell.distance = (float) dist;
						cell.station = sp;
						cell.assigned = true;
					}
				}
			}
		}
		// count the cells of each station
		for (int i = 0, n = cells.length; i < n; i++) {
			GridCell cell = cells[i];
			if (cell.station != null) {
				cell.station.cellCount++;
			}
		}
	}

	/**Applies one origin row of the trip matrix (first value is the 1-based
	 * origin index) and recomputes station totals and area needs
	 */
	final void applyFlowRow(ArrayList row) {
		// Short rows are padded with zeros in the caller's own list, so missing destinations get
		// no trips.
		while (row.size() < Simulator.runtime.stations.size() + 1)
			row.add(new Integer(0));
		// The first value is the 1-based origin, so 1 fills row 0. The diagonal is forced to 0
		// whatever the row says.
		int originIndex = ((Integer) row.get(0)).intValue() - 1;
		for (int i = 0; i < component.stations.size(); i++) {
			tripMatrix[originIndex][i] = ((Integer) row.get(i + 1)).intValue();
			if (i == originIndex) {
				tripMatrix[originIndex][originIndex] = 0;
			}
		}
		// reset station variables
		for (int i = 0; i < component.stations.size(); i++) {
			Group sp = (Group) component.stations.get(i);
			sp.generation = 0;
			sp.received = 0;
			sp.attraction = 0;
		}

		for (int i = 0; i < component.stations.size(); i++) {
			for (int n = 0; n < component.stations.size(); n++) {
				Group sp = (Group) component.stations.get(i);
				Group sp0 = (Group) component.stations.get(n);
				// generation becomes the row sum (trips sent) and received the column sum (trips
				// arriving), over the whole matrix, not just the new row.
				sp.generation += tripMatrix[i][n];
				sp0.received += tripMatrix[i][n];
			}
		}

		for (int i = 0; i < component.stations.size(); i++) {
			Group sp = (Group) component.stations.get(i);
			sp.deficit = sp.received - sp.generation;
		}

		for (int i = 0; i < component.junctions.size(); i++) {
			Area area = (Area) component.junctions.get(i);
			area.need = 0;

		}
		for (int i = 0; i < component.stations.size(); i++) {
			Group sp = (Group) component.stations.get(i);
			double diff = sp.deficit;
			// Area needs are rebuilt from zero on every row, so after the last row they reflect
			// the full matrix.
			if (diff < 0) {
				sp.sourceArea.need += diff;
			} else {
				Area area = (Area) sp.sinkAreas.get(0);
				area.need += diff;
			}
		}
	}

	/**
	 * Updates only the alternative totals. Deficits and area needs are left as they are.
	 */
	final void applyAltFlowRow(ArrayList row) {
		while (row.size() < Simulator.runtime.stations.size() + 1) {
			row.add(new Integer(0));
		}
		int originIndex = ((Integer) row.get(0)).intValue() - 1;
		for (int i = 0; i < component.stations.size(); i++) {
			altTripMatrix[originIndex][i] = ((Integer) row.get(i + 1)).intValue();
			if (i == originIndex) {
				altTripMatrix[originIndex][originIndex] = 0;
			}
		}

		for (int i = 0; i < component.stations.size(); i++) {
			Group sp = (Group) component.stations.get(i);
			sp.altGeneration = 0;
			sp.altReceived = 0;
		}

		for (int i = 0; i < component.stations.size(); i++) {
			for (int n = 0; n < component.stations.size(); n++) {
				Group sp = (Group) component.stations.get(i);
				Group sp0 = (Group) component.stations.get(n);
				sp.altGeneration += altTripMatrix[i][n];
				sp0.altReceived += altTripMatrix[i][n];
			}
		}
	}

	// used to handle both rate/attract commands

	private void setStationValues(boolean atOrigin, ArrayList vals) {

		// Missing stations get 0, padded into the caller's list.
		while (vals.size() < Simulator.runtime.stations.size()) {
			vals.add(new Integer(0));
		}

		// sets either the generation or the attraction of each station
		for (int i = 0; i < component.stations.size(); i++) {
			Group sp = (Group) component.stations.get(i);
			if(atOrigin)
				{
				sp.generation = ((Integer) vals.get(i)).doubleValue();
			} else
			{
				sp.attraction = (Integer) vals.get(i);
			}
		}
		// Needs buildGrid to have run, since the shares are written into arrays allocated there.
		computeTripShares();
	}

	/**
	 * Applies station generation from the program
	 */
	final void setStationRates(ArrayList values) {
		setStationValues(true, values);
	}

	final void setStationAttractions(ArrayList values) {
		setStationValues(false, values);
	}

	/**
	 * Adds a certain amount of generation to the valid cells within the radius,
	 * split evenly over those cells
	 */
	final void addGenerationInRange(double weight, int xc, int yc, int radius) {

		// find number of valid cells
		int count = 0;
		double dist = 0;
		float value = 0;
		// Cells exactly on the radius are outside, because the test is dist >= radius.
		for (int i = 0, n = cells.length; i < n; i++) {
			GridCell cell = cells[i];
			dist = Math.hypot(cell.x - xc, cell.y - yc);
			if (dist >= radius)
				continue; // off circle
			if (!cell.assigned)
				continue; // not a valid cells (off-grid)
			count++;
		}

		// compute evenly split value
		if (count > 0) {
			// With no valid cell in the circle value stays 0 and nothing changes. Example: weight
			// 50 over 20 cells adds 2.5 to each.
			value = (float) (weight / count);
		}

		// apply it
		for (int i = 0, n = cells.length; i < n; i++) {
			GridCell cell = cells[i];
			dist = Math.hypot(cell.x - xc, cell.y - yc);
			if (dist >= radius) {
				continue; // off circle
			}
			if (!cell.assigned)
				continue; // not a valid cells (off-grid)
			// apply change
			cell.setGeneration(cell.getGeneration() + value);
		}

		recomputeStationTotals();
	}

	/**
	 * Adds a certain amount of attraction to each valid cell within the radius
	 */
	final void addAttractionInRange(int weight, int xc, int yc, int radius) {
		double dist = 0;
		for (int i = 0, n = cells.length; i < n; i++) {
			GridCell cell = cells[i];
			dist = Math.hypot(cell.x - xc, cell.y - yc);
			if (dist >= radius) { // off circle
				continue;
			}
			if (!cell.assigned) {
				continue;
			}
			// Unlike generation, the full weight goes to every cell. Weight 5 on 28 cells adds 140
			// in total.
			cell.setAttraction(cell.getAttraction() + weight);
		}
		recomputeStationTotals();
	}

	/**
	 * Loads an actual generations program; only comments and setod commands
	 * are accepted
	 */
	 final void loadDemandFile() {
		 JFileChooser demoFileChooser = new JFileChooser(new File(System.getProperties().getProperty("user.dir") + "\\" + "demo"));
		 TextFileFilter demoFilter = new TextFileFilter();
		 demoFileChooser.addChoosableFileFilter(demoFilter);
		 int dialogResult = demoFileChooser.showOpenDialog(Simulator.instance);
		 if (dialogResult == JFileChooser.APPROVE_OPTION) {
			 File demoFile = demoFileChooser.getSelectedFile();
			 try (BufferedReader in = new BufferedReader(new FileReader(demoFile)))
			 {
				 while ((currentLine = in.readLine()) != null) // goes through the file line by line
				 {
					 // Here a comment needs // as its own word, as in "// note"; "//note" is
					 // rejected. A blank line, or one starting with a space, gives an empty first
					 // word and is skipped.
					 currentLine = currentLine + "      ";                 
					 tokenPos = -1;
					 // now get first word from strings
					 // -----------------
					 String firstWord = nextToken();
					 if (firstWord.equalsIgnoreCase("//") || firstWord.trim().equals("")) 
					 { 
						 continue;
					 }                                
					 else if (firstWord.equalsIgnoreCase("setod")) 
					 {
						 int seconds = Integer.valueOf(nextToken());
						 // The cast truncates: 125 s at a step of 2 gives step 62.
						 int startTime = (int)(seconds / Simulator.timeStep); // convert to simulation steps
						 String nextVal = nextToken();
						 ArrayList values = new ArrayList();
						 while (!("").equals(nextVal)) 
						 {
							 values.add(new Integer(nextVal));
							 nextVal = nextToken();
						 }
						 // create the program step
						 DemandProgramStep st = new DemandProgramStep(7, startTime, values); 
						 // Steps are appended to whatever is already loaded, since instructions is
						 // not cleared here.
						 instructions.add(st);
					 }
					 else {
						 String msg = "Error while parsing the line:\n" + currentLine + " only comments(//) and setod commands are available";
						 JOptionPane.showMessageDialog(Simulator.instance, msg, "Actual generations program error", JOptionPane.ERROR_MESSAGE);
						 break;
					 }
				 }
			 }
			 catch(IOException e)
			 {
				 System.out.println("Error while trying to read actual generations program file!");
			 }
			 catch(Exception e) // a setod value that is not a number
			 {
				 String err = "Error while parsing the line:\n" + currentLine;
				 JOptionPane.showMessageDialog(Simulator.instance, err,"Actual generations program error",JOptionPane.ERROR_MESSAGE);
			 }
		 }

		 // Runs even when the dialog was cancelled or parsing stopped.
		 Collections.sort(instructions, new EventComparator());
	 }
	 
	 /**
	  * Lets the user choose a demand program, parses it and sets up the
	  * demand for its type
	  */
	 final void reloadDemandFile(){
		 // Clearing happens before the dialog, so cancelling leaves no program steps loaded.
		 instructions.clear();
		 JFileChooser demoFileChooser = new JFileChooser(new File(System.getProperties().getProperty("user.dir")+ "\\" + "demo"));
		 TextFileFilter demoFilter = new TextFileFilter();
		 demoFileChooser.addChoosableFileFilter(demoFilter);
		 int dialogresult = demoFileChooser.showOpenDialog(Simulator.instance);
		 if (dialogresult == JFileChooser.APPROVE_OPTION) 
		 {
			 try 
			 {
				 File demoFile = demoFileChooser.getSelectedFile();
				 FileReader inFS = new FileReader(demoFile);
				 parseProgram(new BufferedReader(inFS));
				 switch (demandType) {
				 case 1: {
					 Simulator.instance.runnerPanel.generationItem.setEnabled(true);
					 Simulator.instance.runnerPanel.attractionItem.setEnabled(true);
					 Simulator.instance.runnerPanel.tripClassItem.setEnabled(true);
					 buildCellValues();
					 break;
				 }
				 case 2: {
					 Simulator.instance.runnerPanel.generationItem.setEnabled(false);
					 Simulator.instance.runnerPanel.attractionItem.setEnabled(false);
					 Simulator.instance.runnerPanel.tripClassItem.setEnabled(true);
					 // Rates programs start with 100 generation and 100 attraction at every
					 // station.
					 resetCounts();
					 break;
				 }
				 case 3: {
					 Simulator.instance.runnerPanel.generationItem.setEnabled(false);
					 Simulator.instance.runnerPanel.attractionItem.setEnabled(false);
					 Simulator.instance.runnerPanel.tripClassItem.setEnabled(false);
					 // Matrix programs start with 10 trips from each station to every other one.
					 sweepFlows();
					 break;
				 }
				 default:
					 break;
				 }
				 component.statistics.demandFilename = demoFile.getName();
			 } catch (FileNotFoundException e) {
				 System.out.println("Error: Could not find file");
			 }
		 }
	 }

	/**
	 * Loads the default program
	 */
	 public final void loadDefaultProgram() {         
		 // A relative resource name, resolved against the package of the class of
		 // Simulator.instance.
		 DataInputStream input = new DataInputStream(Simulator.instance.getClass().getResourceAsStream("demofiles/program.txt"));      
		 parseProgram(new BufferedReader(new InputStreamReader(input)));
	 }
	 /**
	  * Parses a demand program line by line
	  */
	 private void parseProgram(BufferedReader in)
	 {
		 // Step codes built below: 0 generate, 1 attract, 2 pause, 3 clear, 4 station generation,
		 // 5 station attraction, 6 setod. loadDemandFile uses 7 for its setod steps.
		 // classesBeingParsed makes the first class line replace the default classes instead of
		 // adding to them.
		 boolean classesBeingParsed = false;
		 // reset previous instructions (avoid having some old instructions remaining when loading the new ones)
		 instructions.clear();
		 // undecided demand type (it is set by the first instruction)
		 demandType = 0;

		 try (in)
		 {
			 while((currentLine = in.readLine()) != null) // goes through the file line by line
			 {
				 // The six padding spaces make sure the last word ends in a space for nextToken.
				 // Further calls then return "", which ends value lists and makes Integer.valueOf
				 // throw when a line has too few numbers.
				 currentLine = currentLine + "      ";                 
				 tokenPos = -1;

				 // now get first word from strings
				 String firstWord = nextToken();

				 // Tested on the padded line, so a line starting with // is skipped even without a
				 // following space.
				 if (currentLine.substring(0, 2).equalsIgnoreCase("//") || "".equals(currentLine.trim())){ 
					 continue;
				 }
				 // the first instruction declares the program type
				 else if (demandType == 0){
					 if (firstWord.equalsIgnoreCase("areas")) {
						 demandType = 1;
					 } else if (firstWord.equalsIgnoreCase("rates")) {
						 demandType = 2;
					 } else if (firstWord.equalsIgnoreCase("odmatrix")) {
						 // "odmatrix" and "trips" both declare a matrix program.
						 demandType = 3;
					 } else if (firstWord.equalsIgnoreCase("trips")) {
						 demandType = 3;
					 } else {
						 String err = "The first line of demand porgram must declare its type";
						 JOptionPane.showMessageDialog(Simulator.instance, err, "Demand program error", JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 continue;
				 }
				 // commands; which ones are allowed depends on the program type
				 if (firstWord.equalsIgnoreCase("setstationgeneration")) {
					 if (demandType != 2) {
						 String err = "This command is not available with this demand program type";
						 JOptionPane.showMessageDialog(Simulator.instance, err,"Demand program error",JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 int seconds = Integer.valueOf(nextToken());
					 // Example: 600 s at a step of 0.5 gives step 1200.
					 int time = (int)(seconds/Simulator.timeStep); // convert to simulation steps
					 ArrayList values = new ArrayList();                                                                                        
					 String nextVal = nextToken(); 
					 // The list ends at the first empty token, so two spaces between values cut it
					 // short.
					 while (!("").equals(nextVal)) {                      
						 values.add(new Integer(nextVal));                      
						 nextVal = nextToken();                     
					 }
					 // create the program step
					 DemandProgramStep st = new DemandProgramStep(4, time, values); 
					 instructions.add(st);
				 } 
				 else if (firstWord.equalsIgnoreCase("setod")) {
					 if (demandType != 3) {
						 String err = "This command is not available with this demand program type";
						 JOptionPane.showMessageDialog(Simulator.instance, err,"Demand program error",JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 int seconds = Integer.valueOf(nextToken());
					 int time = (int)(seconds/Simulator.timeStep); // convert to simulation steps
					 ArrayList values = new ArrayList();
					 String nextVal = nextToken();
					 while (!("").equals(nextVal)) 
					 {
						 values.add(new Integer(nextVal));
						 nextVal = nextToken();
					 }
					 // create the program step
					 DemandProgramStep st = new DemandProgramStep(6, time, values); 
					 instructions.add(st);
				 }
				 else if (firstWord.equalsIgnoreCase("setstationattraction")) 
				 {
					 if (demandType != 2) {
						 String err = "This command is not available with this demand program type";
						 JOptionPane.showMessageDialog(Simulator.instance, err,"Demand program error",JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 int seconds = Integer.valueOf(nextToken());
					 int time = (int)(seconds / Simulator.timeStep); // convert to simulation steps
					 ArrayList values = new ArrayList();
					 String nextVal = nextToken();
					 while (!("").equals(nextVal)) 
					 {
						 values.add(new Integer(nextVal));
						 nextVal = nextToken();
					 }
					 // create the program step
					 DemandProgramStep st = new DemandProgramStep(5, time, values); 
					 instructions.add(st);
				 }
				 else if (firstWord.equalsIgnoreCase("generate")) 
				 {
					 if (demandType != 1) {
						 String err = "This command is not available with this demand program type";
						 JOptionPane.showMessageDialog(Simulator.instance, err,"Demand program error",JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 int seconds = Integer.valueOf(nextToken()); // get the start time
					 int tStart = (int)(seconds / Simulator.timeStep); // convert to simulation steps
					 int radius = Integer.valueOf(nextToken());
					 int xc = Integer.valueOf(nextToken());
					 int yc = Integer.valueOf(nextToken());
					 int weight = Integer.valueOf(nextToken());
					 // create the program step
					 DemandProgramStep st = new DemandProgramStep(0, tStart, radius, xc, yc, weight); 
					 instructions.add(st);
				 }
				 else if (firstWord.equalsIgnoreCase("attract")) 
				 {
					 if (demandType != 1) {
						 String err = "This command is not available with this demand program type";
						 JOptionPane.showMessageDialog(Simulator.instance, err,"Demand program error",JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 int seconds = Integer.valueOf(nextToken()); // get the start time
					 int tStart = (int)(seconds/Simulator.timeStep); // convert to simulation steps
					 int radius = Integer.valueOf(nextToken());
					 int xc = Integer.valueOf(nextToken());
					 int yc = Integer.valueOf(nextToken());
					 int weight = Integer.valueOf(nextToken());
					 // create the program step
					 DemandProgramStep st = new DemandProgramStep(1, tStart, radius, xc, yc, weight); 
					 instructions.add(st);
				 }
				 else if (firstWord.equalsIgnoreCase("pause")) 
				 {
					 int seconds = Integer.valueOf(nextToken());
					 int time = (int)(seconds / Simulator.timeStep); // convert to simulation steps
					 DemandProgramStep st = new DemandProgramStep(2, time, 0,0,0,0); 
					 instructions.add(st);
				 }
				 else if (firstWord.equalsIgnoreCase("class")) 
				 {
					 if ((demandType != 1) && (demandType != 2)) {
						 String err = "This command is not available with this demand program type";
						 JOptionPane.showMessageDialog(Simulator.instance, err,"Demand program error",JOptionPane.ERROR_MESSAGE);
						 throw new Exception();
					 }
					 if (classesBeingParsed == false){
						 tripClasses.clear();
						 classesBeingParsed = true;

					 }
					 int size = Integer.valueOf(nextToken());//the size of the trip class range
					 int accept = Integer.valueOf(nextToken());//the accepted percentage of trips

					 // Sizes below 10 and accept values outside 10..100 abort the whole parse.
					 if ((size < 10) || (accept < 10 || accept > 100)) {
						 System.out.println("Not good parameters for new trip class!");
						 throw new Exception();
					 }

					 TripClass trclass = new TripClass();
					 trclass.size = size;
					 trclass.accept = accept;
					 tripClasses.add(trclass);
				 }
				 else if (firstWord.equalsIgnoreCase("clear")) 
				 {
					 int seconds = Integer.valueOf(nextToken()); // get the start time
					 int tStart = (int)(seconds / Simulator.timeStep); // convert to simulation steps
					 // create the program step
					 DemandProgramStep st = new DemandProgramStep(3, tStart, 0,0,0,0); 
					 instructions.add(st);
				 }
				 else if (currentLine.length() < 10) 
				 {
				 }  // short lines are ignored
				 else{ 
					 // Any other line of 10 or more padded characters, that is 4 or more original
					 // characters, aborts parsing. Shorter ones such as "end" are skipped.
					 throw new Exception();} 
			 
			 }
		 }
		 catch(IOException e)
		 {
			 System.out.println("Error while trying to read demand file!");
		 }
		 catch(Exception e) // something has gone wrong -> reset instructions
		 {
			 String err = "Error while parsing the line:\n" + currentLine;
			 JOptionPane.showMessageDialog(Simulator.instance, err, "Demand Program error", JOptionPane.ERROR_MESSAGE);
			 instructions.clear();
			 // Once class lines have started, a failure leaves one class covering 0 - 100000 m at
			 // 100% instead of a partial list.
			 if (classesBeingParsed != false) 
			 {
				 tripClasses.clear();
				 TripClass tClass = new TripClass();
				 tClass.size = 100000;
				 tClass.accept = 100;
				 tripClasses.add(tClass);
			 }
		 }

		 // Runs after every parse, so start and end always follow the sizes just read.
		 rebuildTripClassRanges();
		 
		 Collections.sort(instructions, new EventComparator());

	 }

	 // returns the next space-separated word of the current line
	 private String nextToken() {
		 // Returns the text between the last space found and the next one, so two spaces in a row
		 // give "". Once the padding is used up, indexOf returns -1 and substring throws. The
		 // callers' catch blocks report that as a parse error.
		 int nextPos = currentLine.indexOf(" ", tokenPos + 1);
		 String value = currentLine.substring(tokenPos + 1, nextPos);
		 tokenPos = nextPos;
		 return value;
	 }

	 // ----------------------------------------------------------------------------


	 final void openTripClassDialog() {
		 // add a trip class dialog
		 new TripClassDialog();
	 }

	 // dialog for editing the trip classes
	 class TripClassDialog extends JDialog implements ActionListener {
		 
		 GridLayout layout;
		 ArrayList classLabels;
		 ArrayList sizeFields;
		 ArrayList rangeLabels;
		 ArrayList acceptFields;
		 JLabel classHeader;
		 JLabel rangeHeader;
		 JLabel boundsHeader;
		 JLabel acceptHeader;
		 JButton okButton;
		 JButton addButton;
		 JButton removeButton;
		 Border rowBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

		 TripClassDialog() {

			 super(Simulator.instance, "Edit Trip Classes");

			 classHeader = new JLabel("Class");
			 classHeader.setBorder(rowBorder);
			 rangeHeader = new JLabel("Range (meters)");
			 rangeHeader.setBorder(rowBorder);
			 boundsHeader = new JLabel("Bounds");
			 boundsHeader.setBorder(rowBorder);
			 acceptHeader = new JLabel("Accept %");
			 acceptHeader.setBorder(rowBorder);
			 okButton = new JButton("OK");
			 okButton.setBorder(rowBorder);
			 addButton = new JButton("Add class");
			 addButton.setBorder(rowBorder);
			 removeButton = new JButton("Remove class");
			 removeButton.setBorder(rowBorder);
			 okButton.addActionListener(this);
			 addButton.addActionListener(this);
			 removeButton.addActionListener(this);

			 classLabels = new ArrayList();
			 sizeFields = new ArrayList();
			 rangeLabels = new ArrayList();
			 acceptFields = new ArrayList();

			 pack();
			 setResizable(false);
			 setVisible(true);

			 // build rows
			 rebuildRows();

		 }

		 final void rebuildRows() {
			 // Ranges are rebuilt first so the bound labels match the current sizes.
			 rebuildTripClassRanges();
			 getContentPane().removeAll();
			 // One row per class plus the header row and the button row.
			 layout = new GridLayout(tripClasses.size() + 2, 4, 10, 10);
			 getContentPane().setLayout(layout);
			 getContentPane().add(classHeader);
			 getContentPane().add(rangeHeader);
			 getContentPane().add(boundsHeader);
			 getContentPane().add(acceptHeader);
			 classLabels.clear();
			 sizeFields.clear();
			 rangeLabels.clear();
			 acceptFields.clear();

			 for (int i = 0; i < tripClasses.size(); i++) {
				 TripClass trclass = (TripClass) tripClasses.get(i);
				 JLabel label = new JLabel("Class " + (i + 1));
				 classLabels.add(label);
				 label.setBorder(rowBorder);
				 getContentPane().add(label);

				 JTextField sizeField = new JTextField();
				 sizeField.setText("" + trclass.size);
				 sizeField.addActionListener(this);
				 sizeFields.add(sizeField);
				 sizeField.setBorder(rowBorder);
				 getContentPane().add(sizeField);

				 label = new JLabel(trclass.start + " - " + trclass.end);
				 rangeLabels.add(label);
				 label.setBorder(rowBorder);
				 getContentPane().add(label);

				 JTextField acceptField = new JTextField();
				 acceptField.setText("" + trclass.accept);
				 acceptField.addActionListener(this);
				 acceptFields.add(acceptField);
				 acceptField.setBorder(rowBorder);
				 getContentPane().add(acceptField);
			 }
			 getContentPane().add(addButton);
			 getContentPane().add(removeButton);
			 getContentPane().add(new JLabel(""));
			 getContentPane().add(okButton);
			 setSize(getPreferredSize());
			 validate();
		 }

		 public void actionPerformed(ActionEvent e) {
			 // Field edits are stored before add or remove rebuilds the rows, so typed values
			 // survive.
			 applyRowEdits(); // store range sizes and accept values
			 // At most 10 classes. Remove keeps at least one.
			 if (e.getSource() == addButton && tripClasses.size() < 10) {
				 TripClass tclass = new TripClass();
				 tclass.size = 1000;
				 tclass.accept = 50;
				 tripClasses.add(tclass);
				 rebuildRows(); // add new row editor
				 // Run again so the new last row is forced to 100000 and the old last row keeps
				 // its edited size.
				 applyRowEdits();
			 }
			 if (e.getSource() == removeButton && tripClasses.size() >= 2) {
				 tripClasses.remove(tripClasses.size() - 1);
				 rebuildRows(); // remove last row editor
				 applyRowEdits();
			 }
			 if (e.getSource() == okButton) {
				 // changes applied already
				 setVisible(false);
				 Simulator.runtime.demandPlanner.recomputeStationTotals();
			 }
		 }

		 // applies the edited values to the trip classes
		 final void applyRowEdits() 
		 {
			 for (int i = 0; i < tripClasses.size(); i++) {
				 TripClass tclass = (TripClass) tripClasses.get(i);
				 JTextField field = (JTextField) sizeFields.get(i);
				 try {
					 int size = Integer.parseInt(field.getText());
					 // Sizes outside 1..100000 revert the field to the stored size. Accept values
					 // outside 1..100 do the same below.
					 if (size < 1 || size > 100000) {
						 throw new NumberFormatException();
					 }
					 // The last class is always 100000 m long, whatever was typed.
					 if (i == tripClasses.size() - 1) {
						 size = 100000 ;
					 }
					 tclass.size = size;
					 field.setText("" + size);

					 // may update ranges of all classes
					 rebuildTripClassRanges();
				 } catch (NumberFormatException err) {
					 // revert to current value in trip class
					 field.setText("" + tclass.size);
				 }
				 // update range label (may have changed if size has been edited)
				 JLabel rangeLabel = (JLabel) rangeLabels.get(i);
				 rangeLabel.setText(tclass.start + " - " + tclass.end);

				 // apply accept percentage
				 field = (JTextField) acceptFields.get(i);
				 try
				 {
					 int accept = Integer.parseInt(field.getText());
					 if (accept < 1 || accept > 100) {
						 throw new NumberFormatException();
					 }
					 tclass.accept = accept;
				 }
				 catch (NumberFormatException err) 
				 {
					 // revert to current value in trip class struct
					 field.setText("" + tclass.accept);
				 }
			 }

		 }
	 }

	 // ----------------------------------------------------------------------------
	 // -- demand cell handling ------------------------------------------------
	 // ----------------------------------------------------------------------------

	 final void rebuildTripClassRanges() {
		 // rebuild trip class ranges
		 int start = 0;
		 // Ranges are back to back. The defaults give 0-1000, 1000-5000, 5000-15000 and
		 // 15000-115000.
		 for (int i = 0; i < tripClasses.size(); i++) {
			 TripClass trclass = (TripClass) tripClasses.get(i);
			 trclass.start = start;
			 start += trclass.size;
			 trclass.end = start;
		 }
	 }

	 private void drawGeneratedMap(double xo, double yo, double right, double bottom, double zoom, Graphics2D g) {
		 double scale = drawStart * 0.5;
		 int w = MapView.viewWidth;
		 int h = MapView.viewHeight;
		 int pixelOriginX = (int) ((gridOriginX - xo) * zoom);
		 int pixelOriginY = (int) ((gridOriginY - yo) * zoom);
		 int maxPixelX = (int) ((gridOriginX - xo + 100.0 * gridCols) * zoom);
		 int maxPixelY = (int) ((gridOriginY - yo + 100.0 * gridRows) * zoom);
		 int u0 = Math.max(pixelOriginX + 1, 0);
		 int v0 = Math.max(pixelOriginY + 1, 0);
		 int u1 = Math.min(w, maxPixelX - 1);
		 int v1 = Math.min(h, maxPixelY - 1);
		 int uSize = Math.max(0, u1 - u0);
		 int vSize = Math.max(0, v1 - v0);
		 // The cached image is reused while bottom and right are unchanged. handleClick
		 // resets lastBottom to force a rebuild.
		 if (lastBottom == bottom && lastRight == right) {
			 g.drawImage(overlayImage, u0, v0, null);
			 return;
		 }
		 lastBottom = bottom;
		 lastRight = right;
         int [] pixels = new int[uSize * vSize];
         // Cells advanced per pixel. At 0.5 pixels per metre a cell is 50 pixels wide and each
         // pixel steps 0.02.
         double cellsPerPixel = 1.0/(zoom*100);
		 // generate the pixels
         for (int v=v0; v<v1; v++)
         {
         	 int y = (int) (((yo + v / zoom) - gridOriginY) / 100) ;
         	 int i = y * gridCols;
        	 // Fractional index into the row; its integer part is the cell under the pixel.
        	 double cellIndex = (xo + u0 / zoom - gridOriginX) / 100 + i;
        	 int a = (v - v0) * uSize;
        	 int rowEnd = u1 - u0 + a;
             for (int u = a; u<rowEnd; u++)
             {
            	 cellIndex+=cellsPerPixel;
            	 float value = cells[(int) cellIndex].getGeneration();
            	 int pixelValue;
                 // With drawStart 75 the ramp midpoint is 37.5. A value of 18.75 gives 0xFF7FFF00
                 // and 56.25 gives 0xFFFF7F00. Zero or below stays fully transparent.
                 if (value > 0) {
                     if (value < scale) {
                         // green -> yellow
                         pixelValue = ((int)(value / scale * 255))<<16 | 0xFF00FF00;
                     }
                     else if (value < drawStart) {
                         // yellow -> red
                         pixelValue = ((int)((2.0 - value / scale) * 255))<<8 | 0xFFFF0000;
                     }
                     else
                     {
                         // full red
                         pixelValue = 0xFFFF0000;
                     }
                 }
                 else
                 {
                     // no value, show nothing
                     pixelValue = 0;
                 }
                 // u already includes the row offset a, so pixels is filled row by row from 0.
                 pixels[u] = pixelValue;
             }

         }
         MemoryImageSource imgSrc = new MemoryImageSource(uSize, vSize, pixels, 0, uSize);
         overlayImage = component.createImage(imgSrc);
         g.drawImage(overlayImage, u0, v0, null);

	 }

	 /**
	  * Sums the cell values into the generation and attraction of their stations
	  */

	 final void recomputeStationTotals() {
		 int n = Simulator.runtime.stations.size();
		 for (int i = 0; i < n; i++) {
			 Group group = (Group) Simulator.runtime.stations.get(i);
			 group.attraction = 0;
			 group.generation = 0;
		 }
		 for (int i = 0; i < cells.length; i++) {
			 GridCell cell = cells[i];
			 if (!cell.assigned)
				 continue;
			 cell.station.generation += cell.getGeneration();
			 cell.station.attraction += cell.getAttraction();
		 }

		 // update inflow shares based on trip class accept properties
		 // and distance OD allocation to destination

		 computeTripShares();
	 }


	 /**
	  * Needs cumulativeCounts and inflowShares allocated by buildGrid.
	  */
	 private void computeTripShares() {

		 // cumulative attraction over the stations
		 int sum = 0;
		 // Example: attractions 100, 50, 150 give 0, 100, 150, 300. The last slot is the total
		 // used as the draw range in generateAreaTrips.
		 cumulativeCounts[0] = 0;
		 for (int i = 0; i < component.stations.size(); i++) {
			 sum += ((Group) component.stations.get(i)).attraction;
			 cumulativeCounts[i + 1] = sum;
		 }
		 // Accepted attraction per trip class, rebuilt for each origin station.
		 int[] max = new int[tripClasses.size()];
		 for (int i = 0; i < component.stations.size(); i++) {
			 inflowShares[i] = 0;
		 }
		 double totalTripsbyclass;
		 for (int i = 0; i < component.stations.size(); i++) {
			 Group sp0 = (Group) component.stations.get(i);
			 for (int n = 0; n < tripClasses.size(); n++) {
				 max[n] = 0;
			 }
			 for (int d = 0; d < component.stations.size(); d++) {
				 if (i == d)
					 continue;
				 Group spDst = (Group) component.stations.get(d);
				 double dist = sp0.position.distance(spDst.position);
				 for (int k = 0; k < tripClasses.size(); k++) {
					 TripClass tClass = (TripClass) tripClasses.get(k);
					 // A destination falls in the first class whose end is beyond the distance, so
					 // a distance equal to an end goes to the next class. Destinations beyond the
					 // last end count nowhere.
					 if (dist >= tClass.end)
						 continue;
					 max[k] += spDst.attraction;
					 break;
				 }
			 }
			 // apply trip class acceptance ratio, still within distance shares
			 totalTripsbyclass = 0;
			 // max[k] becomes the attraction in class k scaled by its accept percentage, truncated
			 // to int. Example: 250 at 30% gives 75.
			 for (int k = 0; k < tripClasses.size(); k++) {
				 TripClass tClass = (TripClass) tripClasses.get(k);
				 max[k] = (int) (max[k] * (tClass.accept * 0.01));
				 totalTripsbyclass += (double) max[k];
			 }
			 for (int d = 0; d < component.stations.size(); d++) {
				 if (i == d)
					 continue;
				 Group spDst = (Group) component.stations.get(d);
				 double dist = sp0.position.distance(spDst.position);
				 for (int k = 0; k < tripClasses.size(); k++) {
					 TripClass tClass = (TripClass) tripClasses.get(k);
					 if (dist >= tClass.end)
						 continue;
					 // Each destination gets generation * attraction * accept% / total accepted
					 // attraction, so an origin's generation is shared out in full. Example:
					 // generation 60, attraction 100 at 500 m (30%) and 100 at 3000 m (100%):
					 // total 130, shares 13.85 and 46.15.
					 inflowShares[d] += (sp0.generation * spDst.attraction  * tClass.accept) / (totalTripsbyclass * 100);
					 break;
				 }
			 }
		 }

		 // set inflows and deficits
		 for (int i = 0; i < component.stations.size(); i++) {
			 Group sp = (Group) component.stations.get(i);
			 sp.received = inflowShares[i];
			 // A negative deficit means the station generates more than it receives. That amount
			 // lowers its source area's need, while a surplus raises the need of its first sink
			 // area.
			 sp.deficit = sp.received - sp.generation;
		 }
		 for (int i = 0; i < component.junctions.size(); i++) {
			 Area area = (Area) component.junctions.get(i);
			 area.need = 0;
		 }
		 for (int i = 0; i < component.stations.size(); i++) {
			 Group sp = (Group) component.stations.get(i);
			 double diff = sp.deficit;
			 if (diff < 0) {
				 sp.sourceArea.need += diff;
			 } else {
				 Area area = (Area) sp.sinkAreas.get(0);
				 area.need += diff;
			 }
		 }
	 }

	 // ---------------------------------------------------------------------------
	 // demand map drawing
	 // ---------------------------------------------------------------------------

	 private void drawAttractionMap(double xo, double yo, double right, double bottom, double zoom, Graphics2D g) {
		 double scale = drawStart * 0.5;
		 int w = MapView.viewWidth;
		 int h = MapView.viewHeight;
		 int pixelOriginX = (int) ((gridOriginX - xo) * zoom);
		 int pixelOriginY = (int) ((gridOriginY - yo) * zoom);
		 int maxPixelX = (int) ((gridOriginX - xo + 100.0 * gridCols) * zoom);
		 int maxPixelY = (int) ((gridOriginY - yo + 100.0 * gridRows) * zoom);
		 int u0 = Math.max(pixelOriginX + 1, 0);
		 int v0 = Math.max(pixelOriginY + 1, 0);
		 int u1 = Math.min(w, maxPixelX - 1);
		 int v1 = Math.min(h, maxPixelY - 1);
		 int uSize = Math.max(0, u1 - u0);
		 int vSize = Math.max(0, v1 - v0);
		 if (lastBottom == bottom && lastRight == right) {
			 g.drawImage(overlayImage, u0, v0, null);
			 return;
		 }
		 lastBottom = bottom;
		 lastRight = right;

		 // generate the pixels
		 int[] pixels = new int[uSize * vSize];
		 double dx = 1.0 / (zoom * 100);
		 for (int v = v0; v < v1; v++) {
			 double yMaj = yo + (v / zoom);
			 int y = (int) ((yMaj - gridOriginY) / 100);
			 int i = y * gridCols;
			 double xMaj = xo + (u0 / zoom);
			 double cellIndex = (xMaj - gridOriginX) / 100 + i;
			 int a = (v - v0) * uSize;
			 int rowEnd = u1 - u0 + a;
			 for (int u = a; u < rowEnd; u++) {
				 cellIndex += dx;
				 // Scaled so an attraction of 10000 reaches full red. 5000 gives 37.5, the yellow
				 // midpoint.
				 float value = (float) (cells[(int) cellIndex].getAttraction() * drawStart / 10000.0);
				 int pixelValue;
				 if (value > 0) {
					 if (value < scale) {
						 // green -> yellow
						 pixelValue = ((int) (value / scale * 255)) << 16
						 | 0xFF00FF00;
					 } else if (value < drawStart) {
						 // yellow -> red
						 pixelValue = ((int) ((2.0 - value / scale) * 255)) << 8
						 | 0xFFFF0000;
					 } else {
						 // full red
						 pixelValue = 0xFFFF0000;
					 }
				 } else {
					 // no value, show nothing
					 pixelValue = 0;
				 }
				 pixels[u] = pixelValue;
			 }
		 }
		 MemoryImageSource imgSrc = new MemoryImageSource(uSize, vSize,
				 pixels, 0, uSize);
		 overlayImage = component.createImage(imgSrc);
		 g.drawImage(overlayImage, u0, v0, null);
	 }

	 // overlay dialogs

	 final void handleClick(double mX, double mY) {
		 if (clickState == 0) {
			 clickX1 = mX;
			 clickY1 = mY;
			 clickState = 1;
		 } else if (clickState == 1) {
			 clickX2 = mX;
			 clickY2 = mY;
			 clickState = 0;
			 double xd = clickX1 - clickX2;
			 double yd = clickY1 - clickY2;
			 // The first click is the centre and the distance to the second click is the radius,
			 // both in map units.
			 double radius = Math.sqrt(xd * xd + yd * yd);
			 // Both dialogs are modal, so the constructor returns only after the dialog closes,
			 // and the cache reset below follows any edit.
			 if (showGeneration) {
				 new GroupAreaDialog(Simulator.instance, (int) clickX1,
						 (int) clickY1, (int) radius);
			 } else {
				 new AttractionAreaDialog(Simulator.instance, (int) clickX1,
						 (int) clickY1, (int) radius);
			 }
			 // forces the overlay image to be rebuilt
			 lastBottom = -100000000;
			 Simulator.instance.repaint();
		 }
	 }

	 final void paintOverlay(double xo, double yo, double right,
			 double bottom, double zoom, Graphics2D g) {

		 if (showGeneration) {
			 drawGeneratedMap(xo, yo, right, bottom, zoom, g);
		 } else {
			 drawAttractionMap(xo, yo, right, bottom, zoom, g);
		 }

		 if (clickState == 1) {
			 // draw the currently selecting area
			 double xd = component.mouseWorldX - clickX1;
			 double yd = component.mouseWorldY - clickY1;
			 double radius = Math.sqrt(xd * xd + yd * yd);
			 // Live preview circle from the centre to the current mouse position, scaled like the
			 // overlay.
			 int x1 = (int) ((clickX1 - xo) * zoom);
			 int y1 = (int) ((clickY1 - yo) * zoom);
			 int pr = (int) (radius * zoom);
			 g.drawOval(x1 - pr, y1 - pr, pr * 2, pr * 2);
		 }
	 }

	 final void openStationRatesDialog() {
		 new StationRatesDialog();
	 }

	 // group demand dialog
	 class GroupAreaDialog extends JDialog implements ActionListener {

		 JLabel selectionText;
		 JLabel validCellsLabel;
		 JLabel maxLabel;
		 JLabel minLabel;
		 JLabel averageLabel;
		 JLabel sumLabel;
		 JLabel inputText;
		 JLabel bounds;
		 JTextField inputField;
		 int cx, cy, radius;
		 int validCells;
		 double minimum;
		 double maximum;
		 double average;
		 double total;
		 GridLayout layout;

		 public GroupAreaDialog(Frame parent, int cx, int cy, int radius) {
			 super(parent, "Group generating cells", true);
			 Border rowBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			 inputField = new JTextField();
			 inputField.setBorder(rowBorder);
			 layout = new GridLayout(9, 1);
			 selectionText = new JLabel();
			 selectionText.setBorder(rowBorder);
			 validCellsLabel = new JLabel();
			 validCellsLabel.setBorder(rowBorder);
			 maxLabel = new JLabel();
			 maxLabel.setBorder(rowBorder);

			 minLabel = new JLabel();
			 minLabel.setBorder(rowBorder);
			 averageLabel = new JLabel();
			 averageLabel.setBorder(rowBorder);
			 sumLabel = new JLabel();
			 sumLabel.setBorder(rowBorder);
			 bounds = new JLabel();
			 bounds.setBorder(rowBorder);
			 inputText = new JLabel("Add to cells (Groups/hour) : ");
			 inputText.setBorder(rowBorder);
			 DecimalFormat valueFormat = new DecimalFormat();
			 FieldPosition pos = new FieldPosition(NumberFormat.FRACTION_FIELD);
			 StringBuffer buffer = new StringBuffer();
			 getContentPane().setLayout(layout);
			 getContentPane().add(selectionText);
			 getContentPane().add(validCellsLabel);
			 getContentPane().add(validCellsLabel);
			 getContentPane().add(maxLabel);
			 getContentPane().add(minLabel);
			 getContentPane().add(averageLabel);
			 getContentPane().add(sumLabel);
			 getContentPane().add(bounds);
			 getContentPane().add(inputText);
			 getContentPane().add(inputField);
			 this.cx = cx;
			 this.cy = cy;
			 this.radius = radius;
			 computeAreaStats();
			 inputField.setText("");
			 inputField.addActionListener(this);
			 selectionText.setText("Selected area  : (" + cx + "," + cy + ")," + radius);
			 validCellsLabel.setText("Valid cells selected : " + validCells);
			 // DecimalFormat.format appends to the buffer, so it is emptied before each value.
			 buffer.delete(0, buffer.length());
			 maxLabel.setText("Maximum cell value in area : " + valueFormat.format(maximum, buffer, pos).toString() + "   groups/hour");
			 buffer.delete(0, buffer.length());
			 minLabel.setText("Mimimum cell value in area : " + valueFormat.format(minimum, buffer, pos).toString() + "   groups/hour");
			 buffer.delete(0, buffer.length());
			 averageLabel.setText("Average cell value in area : " + valueFormat.format(average, buffer, pos) .toString() + "   groups/hour");
			 buffer.delete(0, buffer.length());
			 sumLabel.setText("Sum of valid cells in area: " + valueFormat.format(total, buffer, pos).toString() + "   groups/hour");
			 pack();
			 setResizable(false);
			 setVisible(true);
		 }

		 final void computeAreaStats() {
			 int n = 0;
			 double minValue = 1000000;
			 double maxValue = -10000;
			 double sum = 0;
			 double distance;
			 double value;
			 for (int x = 0; x < gridCols; x++) {
				 double cellX = x * 100.0 + gridOriginX;
				 double dx = cellX - cx;
				 for (int y = 0; y < gridRows; y++) {
					 double cellY = y * 100.0 + gridOriginY;
					 double dy = cellY - cy;
					 distance = Math.sqrt(dx * dx + dy * dy);
					 // Cells on the radius are outside. Cells with negative generation are left
					 // out of the statistics.
					 if (distance >= radius)
						 continue;
					 int i = x + y * gridCols;
					 value = cells[i].getGeneration();
					 if (value < 0)
						 continue;
					 n++;
					 if (value < minValue)
						 minValue = value;
					 if (value > maxValue)
						 maxValue = value;
					 sum += value;
				 }
			 }
			 // With no cells counted every statistic shows 0, which also avoids dividing by zero
			 // in the average.
			 if (n > 0) {
				 maximum = maxValue;
				 minimum = minValue;
				 validCells = n;
				 total = sum;
				 average = total / validCells;
			 } else {
				 maximum = 0;
				 minimum = 0;
				 validCells = 0;
				 total = 0;
				 average = 0;
			 }
		 }

		 public void actionPerformed(ActionEvent e) 
		 {
			 double amount;
			 try {
				 // An unreadable number clears the field and keeps the dialog open.
				 amount = Double.valueOf(inputField.getText());
			 } catch (NumberFormatException err) {
				 inputField.setText("");
				 return;
			 }
			 Simulator.runtime.demandPlanner.addGenerationInRange(amount,
					 cx, cy, radius);
			 setVisible(false);
		 }
	 }

	 // attraction cells dialog
	 class AttractionAreaDialog extends JDialog implements ActionListener {

		 JLabel selectionText;
		 JLabel validCellsLabel;
		 JLabel maxLabel;
		 JLabel minLabel;
		 JLabel averageLabel;
		 JLabel sumLabel;
		 JLabel inputText;
		 JLabel bounds;
		 JTextField inputField;
		 int cx, cy, radius;
		 int validCells;
		 double minimum;
		 double maximum;
		 double average;
		 double total;
		 GridLayout layout;

		 public AttractionAreaDialog(Frame parent, int cx, int cy,
				 int radius) {
			 super(parent, "Attraction cells", true);

			 Border rowBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

			 inputField = new JTextField();
			 inputField.setBorder(rowBorder);
			 layout = new GridLayout(9, 1);
			 selectionText = new JLabel();
			 selectionText.setBorder(rowBorder);
			 validCellsLabel = new JLabel();
			 validCellsLabel.setBorder(rowBorder);
			 maxLabel = new JLabel();
			 maxLabel.setBorder(rowBorder);
			 minLabel = new JLabel();
			 minLabel.setBorder(rowBorder);
			 averageLabel = new JLabel();
			 averageLabel.setBorder(rowBorder);
			 sumLabel = new JLabel();
			 sumLabel.setBorder(rowBorder);
			 bounds = new JLabel();
			 bounds.setBorder(rowBorder);
			 inputText = new JLabel("Add to each cell attraction : ");
			 inputText.setBorder(rowBorder);
			 getContentPane().setLayout(layout);
			 getContentPane().add(selectionText);
			 getContentPane().add(validCellsLabel);
			 getContentPane().add(validCellsLabel);
			 getContentPane().add(maxLabel);
			 getContentPane().add(minLabel);
			 getContentPane().add(averageLabel);
			 getContentPane().add(sumLabel);
			 getContentPane().add(bounds);
			 getContentPane().add(inputText);
			 getContentPane().add(inputField);
			 this.cx = cx;
			 this.cy = cy;
			 this.radius = radius;
			 computeAreaStats();
			 inputField.setText("");
			 inputField.addActionListener(this);
			 selectionText.setText("Selected area  : (" + cx + "," + cy
					 + ")," + radius);
			 validCellsLabel.setText("Valid cells selected : " + validCells);
			 maxLabel.setText("Maximum cell value in area : " + (int) maximum
			 + "   attraction");
			 minLabel.setText("Mimimum cell value in area : " + (int) minimum
			 + "   attraction");
			 averageLabel.setText("Average cell value in area : " + (int) average
			 + "   attraction");
			 sumLabel.setText("Sum of valid cells in area: " + (int) total + "   attraction");
			 pack();
			 setResizable(false);
			 setVisible(true);
		 }

		 final void computeAreaStats() {
			 int n = 0;
			 int minValue = 1000000;
			 int maxValue = -10000;
			 int sum = 0;
			 double dx, dy, distance;
			 int value;
			 for (int x = 0; x < gridCols; x++) {
				 double cellX = x * 100.0 + gridOriginX;
				 dx = cellX - cx;
				 for (int y = 0; y < gridRows; y++) {
					 double cellY = y * 100.0 + gridOriginY;
					 dy = cellY - cy;
					 distance = Math.sqrt(dx * dx + dy * dy);
					 if (distance >= radius)
						 continue;
					 int i = x + y * gridCols;
					 value = (int) cells[i].getAttraction();
					 if (value < 0)
						 continue;
					 n++;
					 if (value < minValue)
						 minValue = value;
					 if (value > maxValue)
						 maxValue = value;
					 sum += value;
				 }
			 }
			 if (n > 0) {
				 maximum = maxValue;
				 minimum = minValue;
				 validCells = n;
				 total = sum;
				 average = total / validCells;
			 } else {
				 maximum = 0;
				 minimum = 0;
				 validCells = 0;
				 total = 0;
				 average = 0;
			 }
		 }

		 public void actionPerformed(ActionEvent e) {
			 int amount;
			 try {
				 // Attraction is added as a whole number, so decimals are rejected like any other
				 // bad input.
				 amount = Integer.valueOf(inputField.getText());
			 } catch (NumberFormatException err) {
				 inputField.setText("");
				 return;
			 }
			 addAttractionInRange(amount, cx, cy, radius); // weight
			 setVisible(false);
		 }
	 }


	 // rate/attract dialog
	 class StationRatesDialog extends JDialog implements ActionListener {

		 JButton ok;
		 JButton help;

		 public StationRatesDialog() {
			 super(Simulator.instance, "Station traffic rates", true); // modal
			 StationRatesTable dataModel = new StationRatesTable();
			 JTable table = new JTable(dataModel);
			 JScrollPane scrollPane = new JScrollPane(table);
			 JPanel jpanel = new JPanel();
			 for (int i = 0; i < component.stations.size(); i++) {
				 Group sp = (Group) component.stations.get(i);
				 int row = i + 1;
				 String coord = "(" + (int) sp.position.x + "," + (int) sp.position.y
				 + ")";
				 int generation = (int) Math.round(sp.generation);
				 int rate = (int) Math.round(sp.received);
				 int attractions;
				 // Matrix programs do not use attraction, so 0 is shown.
				 if (demandType != 1
						 && demandType != 2) {
					 attractions = 0;
				 } else {
					 attractions = sp.attraction;
				 }
				 // Source and sink area indexes are shown 1-based.
				 dataModel.addRow(row, coord, generation, rate, attractions,
						 sp.sourceArea.index + 1, ((Area) sp.sinkAreas.get(0)).index + 1);
			 }
			 setSize(800, 500);
			 getContentPane().add(scrollPane, BorderLayout.CENTER);
			 ok = new JButton("OK");
			 ok.addActionListener(this);
			 help = new JButton("What are these values?");
			 help.addActionListener(this);
			 jpanel.setLayout(new GridLayout(1, 2, 20, 0));
			 jpanel.add(help);
			 jpanel.add(ok);
			 getContentPane().add(jpanel, BorderLayout.SOUTH);
			 setVisible(true);
		 }

		 public void actionPerformed(ActionEvent e) {
			 if (e.getSource() == ok) {
				 setVisible(false);
			 }
			 if (e.getSource() == help) {
				 String msg = "Generates: number of groups/hour that arrive walking to this station"
					 + System.getProperty("line.separator");
				 msg += System.getProperty("line.separator");
				 msg += "Receives: number of groups/hour that arrive in vehicles from other stations";
				 msg += System.getProperty("line.separator");
				 msg += System.getProperty("line.separator");

				 msg += "Attraction: how many vehicles this station attracts compared to other stations";
				 msg += System.getProperty("line.separator");
				 msg += System.getProperty("line.separator");
				 msg += "Source: the nearest capacitor that provides needed empty vehicles";
				 msg += System.getProperty("line.separator");
				 msg += System.getProperty("line.separator");
				 msg += "Sink: the nearest capacitor that  gets surplus empty vehicles";
				 JOptionPane.showMessageDialog(Simulator.instance, msg, "Help",
						 JOptionPane.INFORMATION_MESSAGE);
			 }
		 }
	 }

	 /**
	  * Moves surplus empty vehicles of each area to the nearest areas
	  * that are below the average load.
	  */
	 final void distributeAreaAllocations() {

		 // build the areaCounts array
		 int cycle = RunnerComponent.currentCycle;
		 float total = 0;
		 for (int i = 0; i < component.junctions.size(); i++) {
			 Area area = (Area) component.junctions.get(i);
			 float current = area.fleet.size();
			 // Projects the area's vehicles one step ahead. need is per hour, scaled by
			 // stepsPerMinute and the step length; incoming vehicles are added and the sum is
			 // truncated to int.
			 float need = (float) (current + area.need * stepsPerMinute
			 * (Simulator.timeStep / 3600.0));
			 float existing = need + area.incomingCount();
			 areaCounts[i] = (int) existing;
			 total += existing;
		 }

		 // area deficits
		 float average = total / (float) component.junctions.size();
		 for (int i = 0; i < component.junctions.size(); i++) {
			 // The average is truncated too. Only areas below it get a deficit to fill.
			 int deficit = areaCounts[i] - (int) average;
			 if (deficit < 0) {
				 areaDeficits[i] = -deficit; // a positive deficit for unloads
			 } else {
				 areaDeficits[i] = 0;
			 }
		 }

		 // redistribute
		 for (int i = 0; i < component.junctions.size(); i++) {
			 Area area = (Area) component.junctions.get(i);
			 int extra = areaCounts[i] - (int) average;
			 // Schedules are rebuilt from scratch each call and committed even when nothing was
			 // added.
			 area.dispatcher.clear();
			 if (extra > 0) 
			 {
				 // Example: with 30 steps per minute at most 10 surplus vehicles move per call.
				 if (extra > stepsPerMinute / 3) { // limit the surplus moved at once
					 extra = stepsPerMinute / 3;
				 }
				 // Spreads departures over the cycles. 30 steps per minute and 10 extra give one departure
				 // every 3 cycles, the first at cycle + 3 + 1.
				 float spacing = (float) stepsPerMinute / extra;
				 float departureCycle = cycle;
				 while (extra > 0) {

					 // find nearest area with deficit
					 int minDist = 100000;
					 // Targets 100000 or more away are never chosen, since minDist starts there.
					 int targetArea = -1;
					 int dist;
					 for (int k = 0; k < component.junctions.size(); k++) {
						 if (i == k)
							 continue;
						 if (areaDeficits[k] == 0)
							 continue;
						 Area toArea = (Area) component.junctions
						 .get(k);
						 // The nearest area with remaining deficit is filled first, then the next,
						 // until the surplus is gone.
						 dist = Math.abs((toArea.entryNode.distances[area.exitNode.index]));
						 if (dist < minDist) {
							 minDist = dist;
							 targetArea = k;
						 }
					 }

					 // Leftover surplus stays put when every other area's deficit is already
					 // filled.
					 if (targetArea == -1) {
						 // no more space is left
						 break;
					 }

					 // allocate as far as you can within source
					 // and target area deficit / excess
					 int loadValue = extra;
					 // The target's deficit shrinks by the amount sent, so later sources look
					 // elsewhere.
					 if (loadValue >= areaDeficits[targetArea]) { // limit to the target's deficit
						 loadValue = areaDeficits[targetArea];
					 }
					 extra -= loadValue; // updated any remaining
					 areaDeficits[targetArea] -= loadValue;
					 while (loadValue > 0) 
					 {
						 departureCycle += spacing;
						 area.dispatcher.schedule(targetArea, (int) departureCycle + 1);
						 loadValue--;
					 }
				 }
			 }
			 area.dispatcher.commit();
		 }
	 }

	 /**
	  * Generates trips for each station from the second origin-destination matrix.
	  */
	 final void generateStationTrips() {
		 int stationCount = component.stations.size();
		 int cycle = RunnerComponent.currentCycle;
		 for (int stationIndex = 0; stationIndex < stationCount; stationIndex++) 
		 {
			 Group originStation = (Group) component.stations.get(stationIndex);
			 // Generation per hour divided by steps per hour gives the chance of a trip per draw.
			 // 360 per hour at a 1 s step gives 0.1.
			 double k = originStation.altGeneration / (3600.0 / Simulator.timeStep);
			 for (int c = 0; c < stepsPerUpdate; c++) 
			 {
				 if (Simulator.random.nextFloat() < k) 
				 {
					 // generate the trip
					 int dn = Simulator.random.nextInt((int) originStation.altGeneration);
					 int pickTotal = 0;
					 for (int destinationIndex = 0; destinationIndex < stationCount; destinationIndex++) 
					 {
						 pickTotal += altTripMatrix[stationIndex][destinationIndex];
						 // altGeneration is the row sum of altTripMatrix, and dn is below it, so
						 // the running total always passes dn and a destination is found.
						 if (pickTotal > dn) {
							 // create trip
							 Trip r;
							 r = new Trip(stationIndex, destinationIndex, 
								 cycle + c);
							 originStation.tripQueue.addTrip(r);
							 break;
						 }
						 
					 }
				 }
			 }
			 originStation.tripQueue.finishCycle();
		 }

	 }

	 /**Generates trips for each station, from the trip matrix or from the
	  * station attractions and trip classes
	  */
	 final void generateAreaTrips() {

		 int stationCount = component.stations.size();
		 int classCount = tripClasses.size();
		 int c;
		 int cycle = RunnerComponent.currentCycle;
		 for (int s = 0; s < stationCount; s++) {
			 Group originStation = (Group) component.stations.get(s);
			 // chance of a trip per simulation step
			 double k = originStation.generation / (3600.0 / Simulator.timeStep);

			 double x0 = originStation.position.getX();
			 double y0 = originStation.position.getY();

			 // stepsPerUpdate draws per station per call. Draw c stamps its trip with cycle + c.
			 for (c = 0; c < stepsPerUpdate; c++) {
				 if (Simulator.random.nextFloat() < k) {

					 // Matrix programs pick the destination from tripMatrix. Areas and rates
					 // programs use attraction and trip classes.
					 if (demandType != 1
							 && demandType != 2) {

						 // generate the trip
						 int dn = Simulator.random.nextInt((int) originStation.generation);
						 // generation here is the row sum from applyFlowRow, so the running total
						 // over tripMatrix passes dn within the row.
						 int pickTotal = 0;
						 for (int d = 0; d < stationCount; d++) {
							 pickTotal += tripMatrix[s][d];
							 if (pickTotal > dn) {
								 // create trip
								 Trip r = new Trip(s, d,
										 cycle + c);
								 originStation.tripQueue.addTrip(r); // adds to end of records
								 break;
							 }
						 }
						 continue;
					 }

					 // pick destinations until one is accepted
					 boolean validTrip = false;
					 // A destination equal to the origin is drawn again.
					 double dist = 0;
					 // This loop ends only when some other station with attraction lies within the
					 // class ranges and passes an acceptance draw. Without any other station with
					 // attraction the draw makes no trip (nextInt also needs a positive total).
					 if (cumulativeCounts[stationCount] == cumulativeCounts[s + 1] - cumulativeCounts[s])
						 continue;
					 while (!validTrip) {

						 // pick a destination weighted by attraction
						 int numCount = Simulator.random
						 .nextInt(cumulativeCounts[stationCount]);

						 // binary search over the cumulative attraction
						 int bot = 0;
						 int top = stationCount;
						 int dst;
						 // Finds the station whose cumulative attraction range holds numCount.
						 // With attractions 100, 100, 100 a draw of 150 ends with top = 2, so dst
						 // = 1.
						 while (bot != top - 1) {
							 int mid = (bot + top) / 2;
							 dst = cumulativeCounts[mid];
							 if (dst > numCount) {
								 top = mid;
							 } else {
								 bot = mid;
							 }
						 }
						 dst = top - 1;

						 if (dst == s) {
							 continue; // trip destination may not be origin
						 }

						 // compute distance
						 Group destinationStation;
						 destinationStation = (Group) component.stations.get(dst);
						 double x1 = destinationStation.position.getX();
						 double y1 = destinationStation.position.getY();
						 double dx = x0 - x1;
						 double dy = y0 - y1;
						 dist = Math.sqrt(dx * dx + dy * dy);

						 // classify trip distance and accept trip for class?
						 for (int t = 0; t < classCount; t++) {
							 TripClass tripClass = (TripClass) tripClasses.get(t);
							 // Here a distance equal to a class end still counts in that class. A
							 // distance beyond every class end matches no class and the
							 // destination is drawn again.
							 if (tripClass.end < dist) {
								 continue;
							 }
							 // trip registers within this class
							 if (Simulator.random.nextFloat() * 100 <= tripClass.accept) {
								 // accept 30 passes about 30% of draws. A rejected draw picks a
								 // new destination.
								 validTrip = true;
								 // generate the trip
								 Trip r = new Trip(s, dst,
										 cycle + c);
								 originStation.tripQueue.addTrip(r);
								 break;
							 }
							 break;
						 }
					 }
				 }
			 }
			 originStation.tripQueue.finishCycle();
		 }
	 }

}
