/*
 * JUnit tests that drive the network designer through its Swing interface. Before each test the
 * application is started through Simulator.main and the designer panel and its editor are taken
 * from Simulator.instance; tests then build parts directly or load files, click menu items, and
 * check editor parts, the static Simulator settings or the runner graph built from the design.
 * Clicks that open a dialog go through Gui.start and are followed by a Gui call that answers that
 * dialog. Several checks address parts by their position in editor.parts, so the order in which
 * helpers add parts matters.
 */
package designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import general.Gui;
import general.Simulator;

public class NetworkEditorTest {
	/**
	 * Gives each test its own fresh files, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ControlPanel menus;
	private NetworkEditor editor;

	@Before
	public void startDesigner() throws Exception {
		// Must finish before the next lines, which read the designer panel from
		// Simulator.instance.
		Gui.run(() -> Simulator.main(new String[0]));
		menus = Simulator.instance.designerPanel;
		editor = menus.simulationView;
	}

	/**
	 * Pose first, then add: the part's index in editor.parts is the order of these calls, which
	 * describe, indices and the index checks below rely on.
	 */
	private void place(ConnectableGroup part, double x, double y, double angle) {
		part.setPoseAngle(x, y, angle);
		editor.parts.add(part);
	}

	/** Two stations joined through a capacitor (or through a node when there is none). */
	private void buildLoop(boolean withCapacitor) {
		// Parts are added as upper (0), capacitor or node (1), lower (2), the order the later
		// tests read back by index.
		Block upper = new Block(0, 0);
		Block lower = new Block(0, 0);
		place(upper, 400, 200, 0);
		if (withCapacitor) {
			Station capacitor = new Station(0, 0);
			place(capacitor, 700, 400, Math.PI / 2);
			// Upper station's exit to the capacitor, capacitor to lower station, and lower back to
			// upper below, closing a loop.
			Connectable.connect(upper.rightLink, capacitor.endA);
			Connectable.connect(capacitor.endB, lower.leftLink);
		} else {
			CircleNode node = new CircleNode(700, 400);
			node.connector.clockwise = true;
			editor.parts.add(node);
			Connectable.connect(upper.rightLink, node.connector);
			Connectable.connect(node.connector, lower.leftLink);
		}
		place(lower, 400, 600, Math.PI);
		Connectable.connect(lower.rightLink, upper.leftLink);
	}

	private void save(File file) throws Exception {
		// The click opens a file dialog, which chooseFile then answers with the given file.
		Gui.start(menus.saveNetworkItem::doClick);
		Gui.chooseFile(file);
	}

	private void load(File file) throws Exception {
		Gui.start(menus.loadNetworkItem::doClick);
		Gui.chooseFile(file);
	}

	private File demoFile() throws Exception {
		File file = folder.newFile("network.her");
		// The demo network is copied out of the resources into the temporary folder so it can be
		// loaded as an ordinary file.
		try (InputStream in = Simulator.class.getResourceAsStream("demofiles/network.her")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Test
	public void savedDesignLoadsBackIdentically() throws Exception {
		// Adds a counter-clockwise node (index 3) and a turned capacitor (index 4), and sets speed
		// 20 and time step 0.5 so the file has settings other than those set before loading.
		Gui.run(() -> {
			buildLoop(true);
			CircleNode node = new CircleNode(1200, 100);
			node.connector.clockwise = false;
			editor.parts.add(node);
			Capacitor crossing = new Capacitor(0, 0);
			place(crossing, 1200, 400, 0.5);
			Connectable.connect(node.connector, crossing.nodeB);
			Simulator.initConstants(20, 0.5);
		});
		File first = folder.newFile("first.her");
		save(first);
		assertTrue(Simulator.frame.getTitle().endsWith(" (first.her)"));
		String saved = describe();

		// Clearing the design and setting 18 and 0.3 ensures the checks after loading can only
		// pass if the file restored parts and settings.
		Gui.start(menus.newNetworkItem::doClick);
		Gui.run(() -> Simulator.initConstants(18, 0.3));
		Gui.settle();
		assertEquals(0, editor.parts.size());

		load(first);
		assertEquals(20.0, Simulator.speed, 0);
		assertEquals(0.5, Simulator.timeStep, 0);
		assertEquals(saved, describe());
		// Confirms the extra parts made it into the description: clockwise false is written as
		// ccw, and the capacitor's angle 0.5 follows its position.
		assertTrue(saved.contains("CircleNode 1200.0,100.0 ccw"));
		assertTrue(saved.contains("Capacitor 1200.0,400.0,0.5"));
	}

	/** Each part's kind, place, angle and node direction, and per child the sorted indices of its links. */
	private String describe() {
		// Two designs with the same parts, poses, directions and links in the same order give
		// equal text.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < editor.parts.size(); i++) {
			ConnectableGroup part = (ConnectableGroup) editor.parts.get(i);
			text.append(part.getClass().getSimpleName()).append(' ').append(part.position.x).append(',')
					.append(part.position.y);
			if (part instanceof CircleNode) {
				text.append(((CircleNode) part).connector.clockwise ? " cw" : " ccw");
			} else {
				text.append(',').append(part.position.angle);
			}
			for (Object child : part.children) {
				Connectable c = (Connectable) child;
				text.append(" in").append(indices(c.entrance, c.secondEntrance))
						.append(" out").append(indices(c.exit, c.secondExit));
			}
			text.append('\n');
		}
		return text.toString();
	}

	private java.util.List<Integer> indices(Connectable first, Connectable second) {
		java.util.List<Integer> list = new java.util.ArrayList<>();
		for (int i = 0; i < editor.parts.size(); i++) {
			java.util.List<?> children = ((ConnectableGroup) editor.parts.get(i)).children;
			for (int j = 0; j < children.size(); j++) {
				// Part index times ten plus child index, so child 1 of part 2 is 21; distinct only
				// while every part has fewer than ten children.
				if (children.get(j) == first || children.get(j) == second) list.add(10 * i + j);
			}
		}
		return list;
	}

	@Test
	public void fileOfAnotherVersionIsRefused() throws Exception {
		File bad = folder.newFile("bad.her");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(bad))) {
			// A file holding just the int 7, which the loader must refuse with this message (note
			// the trailing space).
			out.writeInt(7);
		}
		load(bad);
		assertEquals("Problem while loading network ", Gui.answerMessage());
	}

	@Test
	public void designDoneBuildsTheRunnerGraphOfTheDemoNetwork() throws Exception {
		load(demoFile());
		// The demo file holds three parts.
		assertEquals(3, editor.parts.size());

		Gui.start(menus.designDoneItem::doClick);
		Gui.settle();

		assertSame(Simulator.instance.runnerPanel, Simulator.frame.getContentPane().getComponent(0));
		// The demo network must yield 6 nodes and 9 running lines, and 3 components split into 2
		// stations and 1 junction.
		assertEquals(6, Simulator.runtime.nodes.size());
		assertEquals(9, Simulator.runtime.runningLines.size());
		assertEquals(3, Simulator.runtime.components.size());
		assertEquals(2, Simulator.runtime.stations.size());
		assertEquals(1, Simulator.runtime.junctions.size());
	}

	@Test
	public void designWithoutCapacitorIsRefusedAndKept() throws Exception {
		// The loop with a plain node has no capacitor, so finishing the design is refused.
		Gui.run(() -> buildLoop(false));
		Gui.start(menus.designDoneItem::doClick);
		assertEquals("There must be at least 2 stations and 1 capacitor", Gui.answerMessage());
		Gui.settle();

		// After refusal no runner panel exists, the designer stays on screen and the three parts
		// keep their links.
		assertNull(Simulator.instance.runnerPanel);
		assertSame(menus, Simulator.frame.getContentPane().getComponent(0));
		assertEquals(3, editor.parts.size());
		// Index 1 is the node, by the order buildLoop adds the parts.
		CircleNode node = (CircleNode) editor.parts.get(1);
		assertSame(((Block) editor.parts.get(0)).rightLink, node.connector.entrance);
		assertSame(((Block) editor.parts.get(2)).leftLink, node.connector.exit);
	}

	@Test
	public void designDoneTakesAPortPairingThatHasARoute() throws Exception {
		// The capacitor's entry sits just below the upper station's exit: one of the four port
		// pairings of that line has no tangent, the others have one.
		Gui.run(() -> {
			buildLoop(true);
			((ConnectableGroup) editor.parts.get(1)).setLocation(440, 330);
		});
		Gui.start(menus.designDoneItem::doClick);
		Gui.settle();

		assertSame(Simulator.instance.runnerPanel, Simulator.frame.getContentPane().getComponent(0));
		assertEquals(6, Simulator.runtime.nodes.size());
	}

	@Test
	public void deleteRemovesEveryLineOfANodeAtOnce() throws Exception {
		// Four nodes joined so that merge has two entrances and split two exits, the case where a
		// node holds both lines of a pair.
		CircleNode a = new CircleNode(0, 0), b = new CircleNode(0, 400);
		CircleNode merge = new CircleNode(300, 200), split = new CircleNode(600, 200);
		Gui.run(() -> {
			for (CircleNode node : new CircleNode[] { a, b, merge, split }) {
				editor.parts.add(node);
			}
			// merge has two entrances and one exit, split one entrance and two exits
			Connectable.connect(a.connector, merge.connector);
			Connectable.connect(b.connector, merge.connector);
			Connectable.connect(merge.connector, split.connector);
			Connectable.connect(split.connector, a.connector);
			Connectable.connect(split.connector, b.connector);
			for (CircleNode node : new CircleNode[] { merge, split }) {
				// Selection is set directly, then a Delete key press is sent, for merge and then
				// split.
				editor.selected = node;
				editor.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
						KeyEvent.CHAR_UNDEFINED));
			}
		});

		// The part count stays at four, so the key removed the lines while the nodes themselves
		// stayed in parts.
		assertEquals(4, editor.parts.size());
		for (CircleNode node : new CircleNode[] { a, b, merge, split }) {
			Connectable c = node.connector;
			assertTrue(c.entrance == null && c.secondEntrance == null && c.exit == null && c.secondExit == null);
		}
	}

	@Test
	public void optionsRefuseTooBigSlotAndSetAllowedPair() throws Exception {
		Gui.start(menus.setOptionsItem::doClick);
		// The options dialog is found through one of its combo boxes and that box's window.
		OptionsDialog options = (OptionsDialog) SwingUtilities.getWindowAncestor(Gui.awaitDialog(JComboBox.class));
		Gui.run(() -> {
			options.speedBox.setSelectedItem("20");
			options.headwayBox.setSelectedItem("1.6");
		});
		Gui.start(options.okButton::doClick);
		// 20 m/s times 1.6 s is 32 m, over the 30 m limit, so the dialog stays open and speed and
		// time step keep their earlier values.
		assertEquals("Slot size is too big. Maximum is 30 meters", Gui.answerMessage());
		Gui.settle();
		assertTrue(options.isShowing());
		assertEquals(18.0, Simulator.speed, 0);
		assertEquals(0.3, Simulator.timeStep, 0);

		// 20 m/s x 1.5 s is exactly the 30 m maximum
		Gui.run(() -> options.headwayBox.setSelectedItem("1.5"));
		Gui.start(options.okButton::doClick);
		Gui.settle();
		assertFalse(options.isShowing());
		assertEquals(20.0, Simulator.speed, 0);
		assertEquals(1.5, Simulator.timeStep, 0);
		// After acceptance the derived settings must be updated together with speed and time step.
		assertEquals(30.0, Simulator.frameLength, 0);
		assertEquals(4, Simulator.cellCount);
		assertEquals(1, runner.Group.headwaySteps);
	}

	@Test
	public void mapPictureAndScaleAreSavedAndLoadedBack() throws Exception {
		File picture = folder.newFile("city.png");
		// A 3 by 2 picture, so its width of 3 identifies it after loading.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gui.start(menus.loadMapItem::doClick);
		Gui.chooseFile(picture);
		assertEquals(3, editor.background.getWidth(null));

		Gui.start(menus.setScalingItem::doClick);
		JTextField input = Gui.awaitDialog(JTextField.class);
		// Text that is not a number leaves the dialog open with the field showing 1.0; the number
		// 2.5 is taken and closes it.
		Gui.enter(input, "abc");
		assertEquals("1.0", input.getText());
		assertTrue(input.isShowing());
		Gui.enter(input, "2.5");
		assertFalse(input.isShowing());
		assertEquals(2.5, editor.imageScale, 0);

		File network = folder.newFile("city.her");
		save(network);
		Gui.start(menus.newNetworkItem::doClick);
		// Cleared after the new network so the checks below only pass if loading restores the
		// picture name and scale.
		Gui.run(() -> {
			editor.imageName = null;
			editor.imageScale = 1.0;
		});
		load(network);
		// The network file keeps the picture's file name, and loading it reads the picture again,
		// giving width 3.
		assertEquals("city.png", editor.imageName);
		assertEquals(2.5, editor.imageScale, 0);
		assertEquals(3, editor.background.getWidth(null));
	}
}
