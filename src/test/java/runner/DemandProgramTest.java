/*
 * Loads each kind of demand program from a temporary text file through the planner's reload action
 * and its file chooser. It then fires the steps due at the current cycle and checks the stations,
 * trip matrix, grid cells and menu items they change. A malformed line must show up in a message
 * and leave no steps. The last test drives the generation and attraction cell editors with two map
 * clicks and the value dialog they open. All tests share one runner opened once for the class, so
 * later tests start from what earlier ones set.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

import general.Gui;
import general.Simulator;

/** Each demand program type, loaded from the Demand menu's file chooser, parsed and applied. */
public class DemandProgramTest {
	static RunnerComponent runner;

	@BeforeClass
	public static void demoRunner() throws Exception {
		runner = Gui.openDemoRunner();
	}

	/**
	 * Writes the program to a new temporary file and closes the writer before the chooser is asked
	 * to read it.
	 */
	static File write(String text) throws Exception {
		File f = File.createTempFile("program", ".txt");
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
		return f;
	}

	static void load(String text) throws Exception {
		File f = write(text);
		// Started without waiting, since reloadDemandFile opens a modal file chooser that
		// chooseFile then approves.
		Gui.start(() -> runner.demandPlanner.reloadDemandFile());
		Gui.chooseFile(f);
	}

	static void fireDue() throws Exception {
		// fires the steps due at the current cycle, as Scheduler does
		Gui.run(() -> {
			java.util.ArrayList steps = Simulator.runtime.demandPlanner.instructions;
			// Relies on the steps being ordered by time. Steps are taken from the front while
			// their time is at or before the current cycle, so steps at cycle 0 fire at once and
			// one at 4000 stays queued.
			while (!steps.isEmpty() && ((DemandProgramStep) steps.get(0)).time <= RunnerComponent.currentCycle) {
				((DemandProgramStep) steps.get(0)).fire();
				steps.remove(0);
			}
		});
	}

	static Group station(int i) { return (Group) runner.stations.get(i); }

	@Test
	public void ratesProgram() throws Exception {
		load("rates\nsetstationgeneration 0 100 200\nsetstationattraction 0 100 300\nsetstationgeneration 1200 400 50\n");
		assertEquals(2, DemandPlanner.demandType);
		assertEquals(3, runner.demandPlanner.instructions.size());
		// The file gives 1200 for the third step and the planner stores 4000, so file times are
		// converted into cycles when the program is parsed.
		assertEquals(4000, ((DemandProgramStep) runner.demandPlanner.instructions.get(2)).time);
		assertFalse(Simulator.instance.runnerPanel.generationItem.isEnabled());
		fireDue();
		assertEquals(100, station(0).generation, 1e-9);
		assertEquals(200, station(1).generation, 1e-9);
		assertEquals(100, station(0).attraction);
		assertEquals(300, station(1).attraction);
		assertEquals(200, station(0).received, 1e-3);
		assertEquals(100, station(1).received, 1e-3);
	}

	@Test
	public void odMatrixProgram() throws Exception {
		load("odmatrix\nsetod 0 1 0 120\nsetod 0 2 60 0\n");
		assertEquals(3, DemandPlanner.demandType);
		fireDue();
		assertEquals(120, runner.demandPlanner.tripMatrix[0][1]);
		assertEquals(60, runner.demandPlanner.tripMatrix[1][0]);
		assertEquals(120, station(0).generation, 1e-9);
		assertEquals(120, station(1).received, 1e-9);
		assertFalse(Simulator.instance.runnerPanel.tripClassItem.isEnabled());
	}

	@Test
	public void areasProgram() throws Exception {
		load("areas\nclass 1000 30\nclass 100000 40\nclear 0\ngenerate 0 1000000 0 0 600\nattract 0 1000000 0 0 100\n");
		assertEquals(1, DemandPlanner.demandType);
		assertEquals(2, runner.demandPlanner.tripClasses.size());
		fireDue();
		int assigned = 0;
		for (GridCell cell : runner.demandPlanner.cells) if (cell.assigned) assigned++;
		assertEquals(84, assigned);
		assertEquals(4200, station(0).attraction);
		assertEquals(4200, station(1).attraction);
		assertEquals(300, station(0).generation, 1e-2);
	}

	@Test
	public void malformedLineDropsTheProgram() throws Exception {
		File f = write("rates\nsetstationgeneration 0 100 200\nbogus line here\n");
		Gui.start(() -> runner.demandPlanner.reloadDemandFile());
		Gui.chooseFile(f);
		assertTrue(Gui.answerMessage().contains("bogus line here"));
		Gui.settle();
		assertEquals(0, runner.demandPlanner.instructions.size());
	}

	/** Clicks the map at a world point, as the left mouse button does. */
	static void click(double x, double y) {
		// Converts a world point to screen pixels with the runner's offset and zoom, rounding to
		// the nearest pixel. The left-button press is dispatched so the runner's own mouse
		// listeners handle it.
		runner.dispatchEvent(new MouseEvent(runner, MouseEvent.MOUSE_PRESSED, 0, 0, (int) Math.round((x - runner.offsetX) * runner.zoom),
				(int) Math.round((y - runner.offsetY) * runner.zoom), 1, false, MouseEvent.BUTTON1));
	}

	/** Picks a circle of 150 m around station 1 with two clicks and types the value into the dialog that opens. */
	static JDialog editCells(JMenuItem item, String value) throws Exception {
		Group first = station(0);
		// The menu item and the first click run in one waited job. The second click is only
		// started, because it opens the modal value dialog.
		Gui.run(() -> {
			item.doClick();
			click(first.position.x, first.position.y);
		});
		Gui.start(() -> click(first.position.x + 150, first.position.y));
		JTextField field = Gui.awaitDialog(JTextField.class);
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(field);
		Gui.enter(field, "many");
		assertTrue(dialog.isShowing()); // a value that is not a number keeps the dialog open
		Gui.enter(field, value);
		assertFalse(dialog.isShowing());
		return dialog;
	}

	@Test
	public void generatingAndAttractionCells() throws Exception {
		load("areas\n"); // an areas program enables the cell editors
		double generation = station(0).generation, otherGeneration = station(1).generation;
		editCells(Simulator.instance.runnerPanel.generationItem, "50");
		assertEquals(generation + 50, station(0).generation, 1e-3); // the value is split over the cells
		assertEquals(otherGeneration, station(1).generation, 1e-3);

		int attraction = station(0).attraction, otherAttraction = station(1).attraction;
		JDialog dialog = editCells(Simulator.instance.runnerPanel.attractionItem, "7");
		// validCells counts the cells inside the picked circle that took the value, four for a 150
		// m circle here, so station 0 gains 7 × 4 = 28.
		int cells = ((DemandPlanner.AttractionAreaDialog) dialog).validCells;
		assertEquals(4, cells);
		assertEquals(attraction + 7 * cells, station(0).attraction); // each valid cell gains the value
		assertEquals(otherAttraction, station(1).attraction);
	}
}
