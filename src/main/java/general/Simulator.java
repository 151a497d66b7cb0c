/*
 * Hosts the program either in its own JFrame or inside a SimulatorApplet, and swaps the visible
 * panel through three stages in order: designer, then runner (showRunner), then presenter
 * (showPresenter). Each swap moves the menu bar and key listener to the new panel and drops the
 * reference to the old one. initConstants derives shared timing and geometry values from speed and
 * time step, pushes them into statics of other classes and rebuilds anchor points for placed
 * parts. The static instance and runtime fields carry this state to other code.
 */
package general;

import designer.Block;

import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;

import presenter.MapPanel;
import presenter.MainPanel;

import runner.Group;
import runner.EmergencyStats;
import runner.DemandPlanner;
import runner.RunnerComponent;
import runner.Area;

public class Simulator extends JFrame {
	public static double timeStep;
	public static double speed;
	public static double frameLength; 

	public static double halfWidth;
	public static int cellCount;
	public static int maxSteps;
	public static Simulator instance;
	public static RunnerComponent runtime;
	/**
	 * The fixed seed 0 makes every run draw the same random sequence.
	 */
	public static Random random = new Random(0);
	public designer.ControlPanel designerPanel;
	public runner.RunnerPanel runnerPanel;
	public MainPanel presenterPanel;
	/**
	 * In standalone mode the window shown is this frame, not the Simulator object itself.
	 */
	public static JFrame frame = null;
	public static SimulatorApplet applet = null;
	public boolean standalone;

	public Simulator(SimulatorApplet a) {
		standalone = (a == null);
		instance = this;
		designerPanel = new designer.ControlPanel();

		// designerPanel must exist before this call, which walks
		// instance.designerPanel.simulationView.parts; instance is set first for the same reason.
		initConstants(18, 0.3);

		if (standalone) {
			frame = new JFrame("Hermes Network Simulator");
			frame.setJMenuBar(designerPanel.menuBar);
			frame.getContentPane().add("Center", designerPanel);

			frame.setSize(700, 500);
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.addKeyListener(designerPanel.simulationView);
		} else {
			applet = a;
			applet.getContentPane().add("Center", designerPanel);
			applet.setJMenuBar(designerPanel.menuBar);
			applet.addKeyListener(designerPanel.simulationView);
			// Focus is requested so the applet receives the key events routed to simulationView.
			applet.setFocusable(true);
			applet.requestFocusInWindow();
			applet.validate();
		}
	}

	public static void main(String[] argv) {

		new Simulator(null);
		loadClasses();

		if (argv.length > 0) {
			// Only the first argument is checked: "/ddp" sets RunnerComponent.actualGenerations,
			// and anything else is ignored.
			if ("/ddp".equals(argv[0])) {
				RunnerComponent.actualGenerations = true;
			}
		}
	}

	/**
	 * Hands the window over from the designer to the runner stage; in the applet branch the applet
	 * keeps its own size.
	 */
	public final void showRunner(runner.RunnerPanel rp) {
		int appletWidth = 0,
				appletHeight = 0;

		// The size is read before the panels are swapped and reapplied to the frame afterwards, so
		// the window keeps its dimensions.
		appletWidth = standalone ? frame.getWidth() : applet.getWidth();
		appletHeight = standalone ? frame.getHeight() : applet.getHeight();

		runnerPanel = rp;
		runtime = runnerPanel.component;
		// Gives the runtime a back-reference to its panel; runtime is also published statically
		// for other code.
		runtime.controlPanel = runnerPanel;

		if (standalone) {
			frame.remove(designerPanel.menuBar);
			frame.remove(designerPanel);
			// The designer's key listener is removed before the runner component is added, so keys
			// reach only the active stage.
			frame.removeKeyListener(designerPanel.simulationView);
			frame.add("Center", runnerPanel);
			frame.setJMenuBar(runnerPanel.menuBar);
			frame.setSize(appletWidth, appletHeight);
			frame.addKeyListener(runnerPanel.component);
			frame.validate();
		} else {
			applet.remove(designerPanel.menuBar);
			applet.remove(designerPanel);
			applet.removeKeyListener(designerPanel.simulationView);
			applet.getContentPane().add("Center", runnerPanel);
			applet.setJMenuBar(runnerPanel.menuBar);
			applet.addKeyListener(runnerPanel.component);
			applet.validate();
		}
		designerPanel = null;
	}

	/**
	 * Needs runnerPanel and runtime from showRunner(). It prepares the statistics and carries over the
	 * runner's background and image scale.
	 */
	public final void showPresenter(MainPanel mp) {
		int appletWidth = 0,
				appletHeight = 0;

		appletWidth = standalone ? frame.getWidth() : applet.getWidth();
		appletHeight = standalone ? frame.getHeight() : applet.getHeight();
		runtime.statistics.prepareStatistics();

		presenterPanel = mp;
		presenterPanel.mapPanel.resetState();
		presenterPanel.mapPanel.background = runnerPanel.component.background;
		presenterPanel.mapPanel.imageScale = runnerPanel.component.imageScale;

		if (standalone) {
			frame.removeKeyListener(runnerPanel.component);
			frame.remove(runnerPanel.menuBar);
			frame.getContentPane().remove(runnerPanel);
			frame.getContentPane().add("Center", presenterPanel);
			frame.setJMenuBar(presenterPanel.menuBar);
			frame.addKeyListener(presenterPanel.mapPanel);
			frame.setSize(appletWidth, appletHeight);
			frame.validate();
			frame.repaint();
		} else {
			applet.remove(runnerPanel.menuBar);
			applet.remove(runnerPanel);
			applet.removeKeyListener(runnerPanel.component);
			applet.getContentPane().add("Center", presenterPanel);
			applet.setJMenuBar(presenterPanel.menuBar);
			applet.addKeyListener(presenterPanel.mapPanel);
			applet.validate();
		}
		runnerPanel = null;
	}

	/**
	 * Forces each listed class to load and initialize, running static initializers up front. A
	 * single try covers the whole list, so the first class that fails stops the remaining loads,
	 * and the error is only printed.
	 */
	static void loadClasses() {
		try {
			Class.forName("designer.ArcGeometry");
			Class.forName("designer.Block");
			Class.forName("designer.Capacitor");
			Class.forName("designer.CircleNode");
			Class.forName("designer.Connectable");
			Class.forName("designer.ConnectableGroup");
			Class.forName("designer.Connection");
			Class.forName("designer.ControlPanel");
			Class.forName("designer.ImageFileFilter");
			Class.forName("designer.ImageLoader");
			Class.forName("designer.MapScaleDialog");
			Class.forName("designer.NetworkEditor");
			Class.forName("designer.NetworkFileFilter");
			Class.forName("designer.OptionsDialog");
			Class.forName("designer.RoundConnector");
			Class.forName("designer.Station");
			Class.forName("designer.TextFileFilter");
			Class.forName("general.AboutDialog");
			Class.forName("general.CircularQueue");
			Class.forName("general.Counter");
			Class.forName("general.KeysDialog");
			Class.forName("general.MapView");
			Class.forName("general.NumberFormatter");
			Class.forName("general.PinControl");
			Class.forName("general.Simulator");
			Class.forName("general.SimulatorApplet");
			Class.forName("general.Vector2");
			Class.forName("general.CapacitorExitQueue");
			Class.forName("presenter.AllStatisticsDialog");
			Class.forName("presenter.CapacitorRecord");
			Class.forName("presenter.CapacitorStatisticsDialog");
			Class.forName("presenter.CapacitorTableModel");
			Class.forName("presenter.EmptyHolder");
			Class.forName("presenter.GroupStats");
			Class.forName("presenter.LineStatisticsDialog");
			Class.forName("presenter.MainPanel");
			Class.forName("presenter.MapPanel");
			Class.forName("presenter.MonteCarloDialog");
			Class.forName("presenter.MonteCarloTableModel");
			Class.forName("presenter.RouteEntry");
			Class.forName("presenter.RouteEntryComparator");
			Class.forName("presenter.RouteTableModel");
			Class.forName("presenter.SimulationStatistics");
			Class.forName("presenter.StationData");
			Class.forName("presenter.StationStatisticsDialog");
			Class.forName("presenter.StationTableModel");
			Class.forName("presenter.StatisticsDialog");
			Class.forName("presenter.StatisticsTableModel");
			Class.forName("presenter.SummaryTableModel");
			Class.forName("presenter.TripColorsDialog");
			Class.forName("presenter.TripStatisticsDialog");
			Class.forName("presenter.TripTableModel");
			Class.forName("runner.Area");
			Class.forName("runner.Clock");
			Class.forName("runner.DemandPlanner");
			Class.forName("runner.DemandProgramStep");
			Class.forName("runner.Dispatcher");
			Class.forName("runner.DistanceComparator");
			Class.forName("runner.Element");
			Class.forName("runner.EmergencyReportDialog");
			Class.forName("runner.EmergencyStats");
			Class.forName("runner.EventComparator");
			Class.forName("runner.GenerateGroupDialog");
			Class.forName("runner.GridCell");
			Class.forName("runner.Group");
			Class.forName("runner.GroupComparator");
			Class.forName("runner.Line");
			Class.forName("runner.MotionState");
			Class.forName("runner.Node");
			Class.forName("runner.Occupancy");
			Class.forName("runner.RankComparator");
			Class.forName("runner.Route");
			Class.forName("runner.RouteFinder");
			Class.forName("runner.RunnerComponent");
			Class.forName("runner.RunnerPanel");
			Class.forName("runner.Scheduler");
			Class.forName("runner.SearchNode");
			Class.forName("runner.Section");
			Class.forName("runner.ShortestPaths");
			Class.forName("runner.Station");
			Class.forName("runner.StationRatesTable");
			Class.forName("runner.StationTrafficDialog");
			Class.forName("runner.TrackPiece");
			Class.forName("runner.Trip");
			Class.forName("runner.TripQueue");
			Class.forName("runner.Vehicle");
		} catch (Exception e) {
			System.out.println("Exception during loading all classes:" + e.getMessage());
		}
	}

	/**
	 * Worked example with speed 18 and timeStep 0.3: frameLength 5.4, halfWidth 54, cellCount 20,
	 * maxSteps 10, extent 74.
	 */
	public static void initConstants(double speed, double timeStep) {
		Simulator.timeStep = timeStep;
		Simulator.speed = speed;
		// frameLength is the distance covered in one time step: 18 * 0.3 = 5.4. It must be set
		// before maxSteps.
		frameLength = Simulator.timeStep * Simulator.speed;

		// halfWidth grows with the square of speed: 18 * 18 / 6 = 54.
		halfWidth = Simulator.speed * Simulator.speed / 6;
		cellCount = (int) (Simulator.speed / 3.0 / Simulator.timeStep);
		// Subtracting 0.001 before ceil keeps a ratio that lands a hair above a whole number, such
		// as 10.0000001, at 10 instead of 11.
		maxSteps = (int) Math.ceil((halfWidth / frameLength) - 0.001);
		// Area.extent adds 20 to halfWidth, the same offset that Station's outer anchors use.
		Area.extent = halfWidth + 20;

		// The casts truncate: with timeStep 0.3, headwaySteps is (int) 6.67 = 6,
		// doubleHeadwaySteps 12, waitSteps (int) 66.67 = 66, stepsPerMinute and transferPenalty
		// 200, and emergencySteps 100.
		Group.headwaySteps = (int) (2.0 / Simulator.timeStep);
		Group.doubleHeadwaySteps = Group.headwaySteps * 2;
		Group.waitSteps = (int) (20.0 / Simulator.timeStep);
		DemandPlanner.stepsPerMinute = (int) (60.0 / Simulator.timeStep);
		DemandPlanner.stepsPerUpdate = DemandPlanner.stepsPerMinute;
		MapPanel.transferPenalty = (int) (60.0 / Simulator.timeStep);
		EmergencyStats.emergencySteps = (int) (30.0 / Simulator.timeStep);

		// Integer division. With 200 steps per update the stride is 66.
		Area.sampleStride = DemandPlanner.stepsPerUpdate / 3;

		// These run after halfWidth is set because Station.setupAnchors reads it.
		designer.Station.setupAnchors();
		Block.initSharedPoints();
		designer.CircleNode.reset();
		designer.Capacitor.setupAnchors();

		// Parts already placed in the editor refresh their children against the new anchors, and
		// then the view repaints; this needs instance and its designerPanel.
		for (designer.ConnectableGroup part : (ArrayList<designer.ConnectableGroup>) instance.designerPanel.simulationView.parts) {
			part.updateChildren();
		}
		instance.designerPanel.simulationView.repaint();
	}
}
