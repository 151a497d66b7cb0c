package general;

import designer.m;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public class SimulatorApplet extends JApplet {

	@Override
	public void init() {

		try {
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
		m.viewWidth = 1000;
		m.viewHeight = 600;
		Simulator.instance.designerPanel.simulationView.loadDemoNetwork();
		Simulator.instance.designerPanel.simulationView.simulate();
		// Needs Simulator.instance.runnerPanel to be non-null by this point.
		Simulator.instance.runnerPanel.component.actions.initialize();
		Simulator.instance.runnerPanel.emergencyItem.setEnabled(false);

	}

	@Override
	public void paint(Graphics g) {
	}
}
