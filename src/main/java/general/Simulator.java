package general;

import designer.i;

import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;

import presenter.q;
import presenter.r;

import runner.I;
import runner.M;
import runner.n;
import runner.o;
import runner.x;

/**
 * Holds the global constants and switches one window between the designer, runner and presenter
 * panels.
 */
public class Simulator extends JFrame {
	public static double timeStep;
	public static double span;
	public static double frameLength; 

	public static double halfWidth;
	public static int cellCount;
	public static int maxSteps;
	public static Simulator instance;
	public static o runtime;
	/**
	 * Fixed seed, so every run draws the same random sequence.
	 */
	public static Random random = new Random(0);
	public designer.c designerPanel;
	public runner.f runnerPanel;
	public r presenterPanel;
	public static JFrame frame = null;
	public static SimulatorApplet applet = null;
	public boolean standalone;

	/**
	 * In standalone mode the window is a separate JFrame in the static field frame, not this
	 * object.
	 */
	public Simulator(SimulatorApplet a) {
		standalone = (a == null);
		// Both instance and designerPanel must be set before initConstants(), which reads
		// instance.designerPanel.
		instance = this;
		designerPanel = new designer.c();

		initConstants(18, 0.3);

		if (standalone) {
			frame = new JFrame("Hermes Network Simulator");
			frame.setJMenuBar(designerPanel.menuBar);
			frame.getContentPane().add("Center", designerPanel);

			frame.setSize(700, 500);
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// Key events go to the designer view until showRunner() swaps listeners.
			frame.addKeyListener(designerPanel.simulationView);
		} else {
			applet = a;
			applet.getContentPane().add("Center", designerPanel);
			applet.setJMenuBar(designerPanel.menuBar);
			applet.addKeyListener(designerPanel.simulationView);
			applet.setFocusable(true);
			applet.requestFocusInWindow();
			applet.validate();
		}
	}

	public static void main(String[] argv) {

		new Simulator(null);
		loadClasses();

		if (argv.length > 0) {
			// The flag is set only after the designer window is built and classes are loaded.
			if ("/ddp".equals(argv[0])) {
				o.ddpMode = true;
			}
		}
	}

	/**
	 * Swaps the designer for the runner. Afterwards designerPanel is null, so initConstants()
	 * would then throw a NullPointerException.
	 */
	public final void showRunner(runner.f rp) {
		int appletWidth = 0,
				appletHeight = 0;

		// Size is read before the panels are swapped, so the runner keeps the current window size.
		appletWidth = standalone ? frame.getWidth() : applet.getWidth();
		appletHeight = standalone ? frame.getHeight() : applet.getHeight();

		runnerPanel = rp;
		runtime = runnerPanel.component;
		runtime.controlPanel = runnerPanel;

		if (standalone) {
			frame.remove(designerPanel.menuBar);
			frame.remove(designerPanel);
			// The old view's key listener is removed so keys do not reach both views.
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
	 * Needs runnerPanel and runtime from showRunner(). It resets statistics and carries over the
	 * runner's background and image scale.
	 */
	public final void showPresenter(r mp) {
		int appletWidth = 0,
				appletHeight = 0;

		appletWidth = getWidth();
		appletHeight = getHeight();
		runtime.statistics.reset();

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
			setSize(appletWidth, appletHeight);
			frame.validate();
			repaint();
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
	 * Class.forName initializes each class and runs its static initializers. The first failure is
	 * printed, and any later classes in the list are not loaded here.
	 */
	static void loadClasses() {
		try {
			Class.forName("designer.b");
			Class.forName("designer.o");
			Class.forName("designer.g");
			Class.forName("designer.q");
			Class.forName("designer.m");
			Class.forName("designer.c");
			Class.forName("designer.a");
			Class.forName("designer.i");
			Class.forName("designer.l");
			Class.forName("designer.j");
			Class.forName("designer.h");
			Class.forName("designer.n");
			Class.forName("designer.k");
			Class.forName("designer.e");
			Class.forName("designer.p");
			Class.forName("general.c");
			Class.forName("general.g");
			Class.forName("general.d");
			Class.forName("general.e");
			Class.forName("general.b");
			Class.forName("general.j");
			Class.forName("general.f");
			Class.forName("general.Simulator");
			Class.forName("general.h");
			Class.forName("presenter.i");
			Class.forName("presenter.k");
			Class.forName("presenter.d");
			Class.forName("presenter.q");
			Class.forName("presenter.r");
			Class.forName("presenter.j");
			Class.forName("presenter.m");
			Class.forName("presenter.e");
			Class.forName("presenter.g");
			Class.forName("presenter.h");
			Class.forName("presenter.w");
			Class.forName("presenter.x");
			Class.forName("presenter.f");
			Class.forName("presenter.c");
			Class.forName("runner.D");
			Class.forName("runner.c");
			Class.forName("runner.r");
			Class.forName("runner.E");
			Class.forName("runner.K");
			Class.forName("runner.w");
			Class.forName("runner.p");
			Class.forName("runner.C");
			Class.forName("runner.u");
			Class.forName("runner.n");
			Class.forName("runner.y");
			Class.forName("runner.M");
			Class.forName("runner.F");
			Class.forName("runner.A");
			Class.forName("runner.L");
			Class.forName("runner.s");
			Class.forName("runner.g");
			Class.forName("runner.i");
			Class.forName("runner.h");
			Class.forName("runner.G");
			Class.forName("runner.k");
			Class.forName("runner.o");
			Class.forName("runner.f");
			Class.forName("runner.z");
			Class.forName("runner.x");
			Class.forName("runner.q");
			Class.forName("runner.e");
			Class.forName("runner.d");
			Class.forName("runner.v");
			Class.forName("runner.H");
			Class.forName("runner.N");
			Class.forName("runner.I");
			Class.forName("runner.t");
			Class.forName("runner.b");
			Class.forName("runner.m");
		} catch (Exception e) {
			System.out.println("Exception during loading all classes:" + e.getMessage());
		}
	}

	/**
	 * Worked example with span 18 and timeStep 0.3: frameLength 5.4, halfWidth 54, cellCount 20,
	 * maxSteps 10, extent 74.
	 */
	public static void initConstants(double span, double timeStep) {
		Simulator.timeStep = timeStep;
		Simulator.span = span;
		frameLength = Simulator.timeStep * Simulator.span;

		halfWidth = Simulator.span * Simulator.span / 6;
		// (int) truncates toward zero, so fractional counts are rounded down.
		cellCount = (int) (Simulator.span / 3.0 / Simulator.timeStep);
		// The 0.001 keeps floating-point noise from pushing an exact quotient such as 54 / 5.4
		// past 10 and ceil up to 11.
		maxSteps = (int) Math.ceil((halfWidth / frameLength) - 0.001);
		x.extent = halfWidth + 20;

		// Durations are converted to step counts by truncation. With timeStep 0.3: 2 / 0.3 ≈ 6.67
		// gives 6, 20 / 0.3 gives 66, 60 / 0.3 gives 200 and 30 / 0.3 gives 100.
		I.headwaySteps = (int) (2.0 / Simulator.timeStep);
		I.doubleHeadwaySteps = I.headwaySteps * 2;
		I.waitSteps = (int) (20.0 / Simulator.timeStep);
		n.vehicleCount = (int) (60.0 / Simulator.timeStep);
		n.tripsPerCell = n.vehicleCount;
		q.transferPenalty = (int) (60.0 / Simulator.timeStep);
		M.emergencySteps = (int) (30.0 / Simulator.timeStep);

		// Integer division. With 200 trips per cell the stride is 66.
		x.sampleStride = n.tripsPerCell / 3;

		// Anchor setup reads halfWidth, so it must follow the assignments above.
		designer.o.setupAnchors();
		i.initSharedPoints();
		designer.a.reset();
		designer.q.setupAnchors();

		// Existing parts rebuild their children from the new anchors.
		for (designer.g part : (ArrayList<designer.g>) instance.designerPanel.simulationView.parts) {
			part.updateChildren();
		}
		instance.designerPanel.simulationView.repaint();
	}
}
