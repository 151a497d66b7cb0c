package general;

import designer.NetworkEditor;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public class SimulatorApplet extends JApplet {

	@Override
	public void init() {

		try {
			// A host that calls init() on the event thread (IcedTea-Web does) gets the GUI built at
			// once: invokeAndWait would throw an Error there.
			if (SwingUtilities.isEventDispatchThread()) { createGui(); return; }
			// invokeAndWait blocks init() until the GUI is built on the event thread. A failure is
			// only printed, not rethrown.
			SwingUtilities.invokeAndWait(new Runnable() {
				public final void run() {
					createGui();
				}
			});
		} catch (Exception e) {
			System.err.println("createGUI didn't complete successfully " + e.getMessage());
		}
	}

	public final void createGui() {

		this.setLayout(new BorderLayout());
		new Simulator(this);
		NetworkEditor.viewWidth = 1000;
		NetworkEditor.viewHeight = 600;
		Simulator.instance.designerPanel.simulationView.loadDemoNetwork();
		Simulator.instance.designerPanel.simulationView.simulate();
		// Needs Simulator.instance.runnerPanel to be non-null by this point.
		Simulator.instance.runnerPanel.component.demandPlanner.loadDefaultProgram();
		Simulator.instance.runnerPanel.selectVehicleItem.setEnabled(false);

	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
}
