/*
 * Builds the designer's main panel and its menu bar around one NetworkEditor. The editor fills the
 * centre, and its coordinate and spare labels share a two-column row at the bottom. Every menu
 * item made here, plus the editor's own exit item, reports to that editor as its ActionListener.
 * The editor must be created before anything else is wired, since the labels and the city, pins
 * and help menus belong to it.
 */
package designer;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Shows NetworkEditor in the centre with its two status labels along the bottom.
 */
public class ControlPanel extends JPanel {
	
	BorderLayout layout=new BorderLayout();
	GridLayout bottomLayout;
	JPanel bottomPanel;
	
	public NetworkEditor simulationView;
	
	public JMenuBar menuBar;
	JMenu fileMenu, actionMenu, optionsMenu;

	JMenuItem newNetworkItem, loadNetworkItem, saveNetworkItem, loadMapItem, setScalingItem, designDoneItem, setOptionsItem;

	public ControlPanel() {
		
		setLayout(layout);
		
		simulationView = new NetworkEditor();
		// Gives the editor a reference back to this panel.
		simulationView.menuBar = this;
		
		add("Center", simulationView);
		
		bottomPanel= new JPanel();
		
		bottomLayout = new GridLayout(1,2);
		
		bottomPanel.setLayout(bottomLayout);
		
		bottomPanel.add(simulationView.coordinateLabel);
		bottomPanel.add(simulationView.spareLabel);
		
		add("South", bottomPanel);
		
		menuBar=new JMenuBar();
		fileMenu=new JMenu("File");
		actionMenu = new JMenu("Action");
		optionsMenu = new JMenu("Options");
		
		newNetworkItem = new JMenuItem("New Network");
		loadNetworkItem=new JMenuItem("Load Network");
		saveNetworkItem=new JMenuItem("Save Network");
		loadMapItem=new JMenuItem("Load Map Picture");
		setScalingItem = new JMenuItem("Set Map Scaling");
		designDoneItem = new JMenuItem("Design Done");
		setOptionsItem = new JMenuItem("Set Options");
		
		fileMenu.add(newNetworkItem);
		fileMenu.add(loadNetworkItem);
		fileMenu.add(saveNetworkItem);
		fileMenu.add(simulationView.exitItem);
		actionMenu.add(designDoneItem);
		// The map items go into the editor's city menu rather than a menu of this panel.
		simulationView.cityMenu.add(loadMapItem);
		simulationView.cityMenu.add(setScalingItem);
		
		optionsMenu.add(setOptionsItem);
		
		newNetworkItem.addActionListener(simulationView);
		loadNetworkItem.addActionListener(simulationView);
		saveNetworkItem.addActionListener(simulationView);
		simulationView.exitItem.addActionListener(simulationView);
		loadMapItem.addActionListener(simulationView);
		setScalingItem.addActionListener(simulationView);
		designDoneItem.addActionListener(simulationView);
		setOptionsItem.addActionListener(simulationView);
										
		// Menus appear in the bar in the order added: File, city, Options, Action, pins, help.
		menuBar.add(fileMenu);
		menuBar.add(simulationView.cityMenu);
		menuBar.add(optionsMenu);
		menuBar.add(actionMenu);
		menuBar.add(simulationView.pinsMenu);
		menuBar.add(simulationView.helpMenu);
		
	}
	
	
	
}
