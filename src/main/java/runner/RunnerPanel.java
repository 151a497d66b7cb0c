/*
 * Builds the runner screen: a BorderLayout panel whose centre is a newly created RunnerComponent
 * and whose south strip shows two of that component's labels side by side. It then creates the
 * menus and items, nests the Speed and Draw delay menus inside Simulation, and makes the component
 * the action listener of every item it creates, so all menu handling happens in the component.
 * Besides its labels, the component supplies the exit item and the city, pins and help menus, so
 * these must already exist when this constructor reads them. The menu bar is only built here.
 */
package runner;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The runner's panel: the RunnerComponent in the centre, its two status labels below it and the
 * menu bar that the window installs. Every item reports to the component.
 */
public final class RunnerPanel extends JPanel {
	BorderLayout borderLayout = new BorderLayout();
	GridLayout gridLayout;
	JPanel southPanel;

	/**
	 * One component per panel, created by the constructor and reachable by others through this
	 * field.
	 */
	public RunnerComponent component;
	public JMenuBar menuBar;
	JMenu fileMenu, simulationMenu, speedMenu, drawDelayMenu, demandMenu, viewMenu, statisticsMenu, followMenu;
	JMenuItem statisticsItem, resultsItem;
	JMenuItem reloadDemandItem, loadDemandItem, generationItem, attractionItem, tripClassItem, stationRatesItem, stationTrafficItem;
	JMenuItem speed1Item, speed2Item, speed5Item, speed10Item, speed20Item, speed100Item, speed1000Item;
	JMenuItem drawDelay0Item, drawDelay02Item, drawDelay1Item;
	JMenuItem viewMode1Item, viewMode2Item, viewMode3Item, labelsItem;
	JMenuItem drawMode1Item, drawMode2Item, drawMode3Item;
	JMenuItem generateGroupItem, hidePointerItem;
	public JMenuItem selectVehicleItem;

	public RunnerPanel() {
		super();
		setLayout(borderLayout);
		// Created first because every later step reads its labels, its exit item or its menus.
		component = new RunnerComponent();
		// Set before any menu event, because the component reads its items through controlPanel.
		component.controlPanel = this;
		// BorderLayout gives the centre all the space that the south strip leaves over.
		add("Center", component);

		southPanel = new JPanel();
		// One row and two equal cells: coordinate label on the left, spare label on the right, in
		// the order they are added.
		gridLayout = new GridLayout(1, 2);
		southPanel.setLayout(gridLayout);
		southPanel.add(component.coordinateLabel);
		// spareLabel receives the time, screen rate and speed written by each tick
		southPanel.add(component.spareLabel);
		add("South", southPanel);

		menuBar = new JMenuBar();
		fileMenu = new JMenu("File");
		simulationMenu = new JMenu("Simulation");
		speedMenu = new JMenu("Speed");
		drawDelayMenu = new JMenu("Draw delay");
		demandMenu = new JMenu("Demand");
		viewMenu = new JMenu("View");
		statisticsMenu = new JMenu("Statistics");
		followMenu = new JMenu("Follow");

		speed1Item = new JMenuItem("Real time x1");
		speed2Item = new JMenuItem("Real time x2");
		speed5Item = new JMenuItem("Real time x5");
		speed10Item = new JMenuItem("Real time x10");
		speed20Item = new JMenuItem("Real time x20");
		speed100Item = new JMenuItem("Real time x100");
		speed1000Item = new JMenuItem("Real time x1000");
		drawDelay0Item = new JMenuItem("No delay");
		drawDelay02Item = new JMenuItem("0.2 seconds");
		drawDelay1Item = new JMenuItem("1 second");
		reloadDemandItem = new JMenuItem("Load demand program");
		loadDemandItem = new JMenuItem("Load actual generations program");
		generationItem = new JMenuItem("Edit group generating cells");
		attractionItem = new JMenuItem("Edit attraction cells");
		tripClassItem = new JMenuItem("Trip classes");
		stationRatesItem = new JMenuItem("Station traffic rates");
		stationTrafficItem = new JMenuItem("Actual station traffic rates");
		viewMode1Item = new JMenuItem("View mode 1");
		viewMode2Item = new JMenuItem("View mode 2");
		viewMode3Item = new JMenuItem("View mode 3");
		drawMode1Item = new JMenuItem("Draw mode 1");
		drawMode2Item = new JMenuItem("Draw mode 2");
		drawMode3Item = new JMenuItem("Draw mode 3");
		labelsItem = new JMenuItem("Show/hide labels");
		statisticsItem = new JMenuItem("Statistics");
		resultsItem = new JMenuItem("Show results");
		generateGroupItem = new JMenuItem("Generate group to follow");
		hidePointerItem = new JMenuItem("Hide pointer");
		selectVehicleItem = new JMenuItem("Emergency: select vehicle");

		// the actual generations program needs the /ddp mode
		loadDemandItem.setEnabled(RunnerComponent.actualGenerations);

		// The exit item comes from the component, so the File menu holds no item made by this
		// class.
		fileMenu.add(component.exitItem);
		speedMenu.add(speed1Item);
		speedMenu.add(speed2Item);
		speedMenu.add(speed5Item);
		speedMenu.add(speed10Item);
		speedMenu.add(speed20Item);
		speedMenu.add(speed100Item);
		speedMenu.add(speed1000Item);
		drawDelayMenu.add(drawDelay0Item);
		drawDelayMenu.add(drawDelay02Item);
		drawDelayMenu.add(drawDelay1Item);
		// Simulation holds no items of its own, only the Speed and Draw delay submenus.
		simulationMenu.add(speedMenu);
		simulationMenu.add(drawDelayMenu);
		demandMenu.add(reloadDemandItem);
		demandMenu.add(loadDemandItem);
		demandMenu.add(generationItem);
		demandMenu.add(attractionItem);
		demandMenu.add(tripClassItem);
		demandMenu.add(stationRatesItem);
		demandMenu.add(stationTrafficItem);
		viewMenu.add(viewMode1Item);
		viewMenu.add(viewMode2Item);
		viewMenu.add(viewMode3Item);
		viewMenu.add(drawMode1Item);
		viewMenu.add(drawMode2Item);
		viewMenu.add(drawMode3Item);
		viewMenu.add(labelsItem);
		statisticsMenu.add(statisticsItem);
		statisticsMenu.add(resultsItem);
		followMenu.add(generateGroupItem);
		followMenu.add(hidePointerItem);
		followMenu.add(selectVehicleItem);

		// The component tells items apart by comparing the event source with these fields.
		component.exitItem.addActionListener(component);
		// Lists every JMenuItem made in this constructor, 29 in all; an item added to a menu but
		// left out of this array would show but never reach the component.
		JMenuItem[] items = { speed1Item, speed2Item, speed5Item, speed10Item, speed20Item, speed100Item, speed1000Item,
				drawDelay0Item, drawDelay02Item, drawDelay1Item, reloadDemandItem, loadDemandItem, generationItem,
				attractionItem, tripClassItem, stationRatesItem, stationTrafficItem, viewMode1Item, viewMode2Item,
				viewMode3Item, drawMode1Item, drawMode2Item, drawMode3Item, labelsItem, statisticsItem, resultsItem,
				generateGroupItem, hidePointerItem, selectVehicleItem };
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(component);

		// only JMenu children: setMenusEnabled enables them through getMenu
		menuBar.add(fileMenu);
		// Menus appear left to right in the order added: File, the component's city menu,
		// Simulation, Demand, View, Statistics, Follow, then the component's pins and help menus.
		menuBar.add(component.cityMenu);
		menuBar.add(simulationMenu);
		menuBar.add(demandMenu);
		menuBar.add(viewMenu);
		menuBar.add(statisticsMenu);
		menuBar.add(followMenu);
		menuBar.add(component.pinsMenu);
		menuBar.add(component.helpMenu);
	}
}
