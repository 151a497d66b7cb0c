package general;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test support: runs jobs on the Swing thread and answers the modal dialogs they open. */
public final class Gui {
	private Gui() {
	}

	/** Runs the job on the Swing thread and waits for it. */
	public static void run(Runnable job) throws Exception {
		SwingUtilities.invokeAndWait(job);
	}

	/** Starts the job on the Swing thread without waiting: it may open a modal dialog. */
	public static void start(Runnable job) {
		SwingUtilities.invokeLater(job);
	}

	/** Starts the program, loads the bundled demo network and runs Design Done on it. */
	public static runner.RunnerComponent openDemoRunner() throws Exception {
		run(() -> {
			Simulator.main(new String[0]);
			Simulator.instance.designerPanel.simulationView.loadDemoNetwork();
			Simulator.instance.designerPanel.simulationView.simulate();
		});
		return Simulator.runtime;
	}

	/** Starts the program, loads a network file's contents and runs Design Done on it. */
	public static runner.RunnerComponent openRunner(java.io.InputStream network) throws Exception {
		run(() -> {
			Simulator.main(new String[0]);
			Simulator.instance.designerPanel.simulationView.loadNetwork(new java.io.DataInputStream(network));
			Simulator.instance.designerPanel.simulationView.simulate();
		});
		return Simulator.runtime;
	}

	/** Waits until the Swing thread has handled everything queued so far. */
	public static void settle() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	public static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	public static <T extends Component> T awaitDialog(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					T found = find((JDialog) w, type);
					if (found != null) return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName() + " appeared");
	}

	/** Waits for a message dialog, closes it and returns its message. */
	public static String answerMessage() throws Exception {
		JOptionPane pane = awaitDialog(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		run(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return message;
	}

	/** Types the text into the field and presses Enter; the field's action may open a modal dialog. */
	public static void enter(JTextField field, String text) throws Exception {
		start(() -> {
			field.setText(text);
			field.postActionEvent();
		});
		settle();
	}

	/** Waits for a file chooser and approves the given file. */
	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = awaitDialog(JFileChooser.class);
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		settle();
	}
}
