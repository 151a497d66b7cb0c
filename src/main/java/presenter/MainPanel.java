/*
 * Builds the application's main Swing panel. A MapPanel fills the centre, and a one-row,
 * two-column strip along the bottom shows that panel's coordinate and spare labels. A menu bar is
 * assembled here but not attached to any window, so whoever owns the frame has to install the
 * public menuBar. The menus mix items created here with the exit item and the menus that the
 * MapPanel owns. Every item created here, plus that exit item, sends its action events to the one
 * MapPanel, which tells them apart by comparing the event source with these fields.
 */
package presenter;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public final class MainPanel extends JPanel {
	BorderLayout borderLayout =new BorderLayout();
	GridLayout gridLayout;
	JPanel southPanel;
//	Необходимые составляющие для MainPanel
	public MapPanel mapPanel;
	public JMenuBar menuBar;
	/**
	 * These fields are package-private so that MapPanel.actionPerformed can reach them through its
	 * mainPanel reference and compare them with the event source.
	 */
	JMenu fileMenu, statisticsMenu, timeMapMenu, lineColorsMenu;
	JMenuItem timeColorsItem;
	JMenuItem monteCarlo300Item; 
	JMenuItem createMapItem, createFineMapItem, monteCarlo1000Item;
	JMenuItem generalStatsItem, stationStatsItem, capacitorStatsItem, lineStatsItem, tripStatsItem, allStatsItem;
	JMenuItem absoluteColorItem, relativeColorItem, blackColorItem, blockedLinesItem;
	
	
	
	
	public MainPanel() {
		super();
		setLayout(borderLayout);
		mapPanel = new MapPanel();
		// The back-reference must be set before events arrive, because MapPanel reads these menu
		// items through it and calls createImage on this panel when rendering its overlay.
		mapPanel.mainPanel=this;
		// The string form of Container.add passes "Center" as the BorderLayout constraint.
		add("Center",mapPanel);
		
		southPanel=new JPanel();
		gridLayout=new GridLayout(1, 2);
		southPanel.setLayout(gridLayout);
		// These labels belong to MapPanel, which writes the distance and time text into
		// spareLabel; this panel only lays them out side by side.
		southPanel.add(mapPanel.coordinateLabel); 
		southPanel.add(mapPanel.spareLabel);
		add("South", southPanel);
		
		menuBar = new JMenuBar();
		
		fileMenu = new JMenu("File");
		statisticsMenu=new JMenu("Statistics");
		timeMapMenu = new JMenu("Time Map");
		lineColorsMenu = new JMenu ("Line Colors");
		
		timeColorsItem = new JMenuItem("Set Time Colors");
		monteCarlo300Item = new JMenuItem("Monte Carlo 300X300");
		monteCarlo1000Item = new JMenuItem("Monte Carlo 1000X1000");
		createMapItem = new JMenuItem("Create Map");
		createFineMapItem = new JMenuItem("Create Fine Map");
		generalStatsItem = new JMenuItem("General Statistics"); 
		stationStatsItem=new JMenuItem("Station Statistics"); 
		capacitorStatsItem = new JMenuItem("Capacitor Statistics"); 
		lineStatsItem=new JMenuItem("Line Statistics"); 
		tripStatsItem=new JMenuItem("Trip Statistics");
		allStatsItem=new JMenuItem("All Stats");
		absoluteColorItem = new JMenuItem("Absolute color");
	    relativeColorItem = new JMenuItem("Relative color"); 
	    blackColorItem = new JMenuItem("Black color"); 
	    blockedLinesItem = new JMenuItem("Blocked lines");
	    
		
		fileMenu.add(mapPanel.exitItem);
		
		statisticsMenu.add(generalStatsItem); 
		statisticsMenu.add(stationStatsItem); 
		statisticsMenu.add(capacitorStatsItem); 
		statisticsMenu.add(lineStatsItem); 
		statisticsMenu.add(tripStatsItem); 
		statisticsMenu.add(allStatsItem); 
		statisticsMenu.add(monteCarlo300Item);
		statisticsMenu.add(monteCarlo1000Item);
		
		timeMapMenu.add(createMapItem);
		timeMapMenu.add(createFineMapItem);
		timeMapMenu.add(timeColorsItem);
		
		lineColorsMenu.add(blackColorItem);
		lineColorsMenu.add(absoluteColorItem);
		lineColorsMenu.add(relativeColorItem);
		lineColorsMenu.add(blockedLinesItem);
		
		
		// The exit item is created by MapPanel but wired here like the others; MapPanel forwards
		// every event to its superclass before checking its own items.
		mapPanel.exitItem.addActionListener(mapPanel);
		
		timeColorsItem.addActionListener(mapPanel);
		monteCarlo300Item.addActionListener(mapPanel); 
		monteCarlo1000Item.addActionListener(mapPanel);
		createMapItem.addActionListener(mapPanel);
		createFineMapItem.addActionListener(mapPanel);
		generalStatsItem.addActionListener(mapPanel);
		stationStatsItem.addActionListener(mapPanel);
		capacitorStatsItem.addActionListener(mapPanel);
		lineStatsItem.addActionListener(mapPanel);
		tripStatsItem.addActionListener(mapPanel);
		allStatsItem.addActionListener(mapPanel);
		blackColorItem.addActionListener(mapPanel);
		absoluteColorItem.addActionListener(mapPanel);
		relativeColorItem.addActionListener(mapPanel);
		blockedLinesItem.addActionListener(mapPanel);
		
		// Bar order is fileMenu, the map panel's cityMenu, statisticsMenu, timeMapMenu,
		// lineColorsMenu, then the map panel's pinsMenu and helpMenu.
		menuBar.add(fileMenu);
		menuBar.add(mapPanel.cityMenu); 
		menuBar.add(statisticsMenu);
		menuBar.add(timeMapMenu);
		menuBar.add(lineColorsMenu);
		menuBar.add(mapPanel.pinsMenu);
		menuBar.add(mapPanel.helpMenu);
	
	}
}
