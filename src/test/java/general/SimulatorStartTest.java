/*
 * Starts the program through main with a /ddp argument and checks the designer window. The control
 * panel must fill the content pane and hold a NetworkEditor, and the menu bar must hold six menus
 * in a fixed order. RunnerComponent.actualGenerations must be set, and a numpad plus sent straight
 * to the frame's key listeners must raise the editor's zoom.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import designer.ControlPanel;
import designer.NetworkEditor;
import runner.RunnerComponent;

public class SimulatorStartTest {

	@Test
	public void mainOpensTheDesignerWindowWithItsMenus() throws Exception {
		SwingUtilities.invokeAndWait(() -> Simulator.main(new String[] {"/ddp"}));
		// An empty job queued after main returns only when every event main queued ahead of it has
		// run, so the frame is showing before it is checked.
		SwingUtilities.invokeAndWait(() -> { });

		assertTrue(Simulator.frame.isShowing());
		Component center = Simulator.frame.getContentPane().getComponent(0);
		assertSame(Simulator.instance.designerPanel, center);
		ControlPanel panel = (ControlPanel) center;
		assertTrue(panel.simulationView instanceof NetworkEditor);
		assertTrue(panel.simulationView.isShowing());

		JMenuBar bar = Simulator.frame.getJMenuBar();
		assertSame(panel.menuBar, bar);
		String[] titles = {"File", "City map", "Options", "Action", "Pins", "Help"};
		assertEquals(titles.length, bar.getMenuCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], bar.getMenu(i).getText());
		}
		assertTrue(RunnerComponent.actualGenerations);

		// The first numpad plus after the start magnifies the map.
		NetworkEditor view = panel.simulationView;
		double before = view.zoom;
		SwingUtilities.invokeAndWait(() -> {
			// The key event is handed to each listener directly instead of through the event
			// queue, so the zoom has changed when invokeAndWait returns.
			for (KeyListener listener : Simulator.frame.getKeyListeners())
				listener.keyPressed(new KeyEvent(Simulator.frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ADD, '+'));
		});
		assertTrue(view.zoom > before);
	}
}
