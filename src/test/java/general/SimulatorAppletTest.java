/*
 * Checks an applet hosted in a plain frame: after init and start run on the Swing thread,
 * Simulator must point to the applet, the runner panel and its menu bar must be showing, and the
 * demo network of two stations and one junction must be loaded.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class SimulatorAppletTest {

	@Test
	public void initShowsTheDemoNetworkInTheRunner() throws Exception {
		SimulatorApplet applet = new SimulatorApplet();
		JFrame frame = new JFrame("applet host");
		Gui.run(() -> {
			frame.add(applet);
			frame.setSize(1000, 600);
			frame.setVisible(true);
			// IcedTea-Web calls init() and start() on the Swing thread
			applet.init();
			applet.start();
		});
		// Lets the Swing thread finish any events that init or start queued before the assertions
		// read state.
		Gui.settle();

		assertSame(applet, Simulator.applet);
		assertTrue(Simulator.instance.runnerPanel.isShowing());
		assertSame(Simulator.instance.runnerPanel.menuBar, applet.getJMenuBar());
		assertEquals(2, Simulator.runtime.stations.size());
		assertEquals(1, Simulator.runtime.junctions.size());
		assertFalse(Simulator.instance.runnerPanel.selectVehicleItem.isEnabled());
		Gui.run(frame::dispose);
	}
}
