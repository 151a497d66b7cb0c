/*
 * Builds and shows a three-column table of run-wide figures taken from a SimulationStatistics.
 * buildStatistics is static and does all the work. It converts guideway lengths, distances,
 * capacitor-to-station times and counts into display strings, then appends them to a
 * StatisticsTableModel in display order, with blank rows and starred headings separating the
 * sections. The constructor wraps that model in a scrolling table inside a modal dialog. The OK
 * button hides the dialog, which lets the blocked constructor return.
 */
package presenter;

import general.Simulator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import runner.Group;

public class StatisticsDialog extends JDialog implements ActionListener
{                                    

//------------------------------------------------------------------------
public StatisticsDialog(SimulationStatistics statistics)
{                                    
    super(Simulator.instance, "General Simulation Statistics", true);
    
    // The table is built from a fresh model each time, so it reflects the statistics at the moment
    // the dialog opens.
    JTable table = new JTable(buildStatistics(statistics));
    JScrollPane scroll = new JScrollPane(table);

    setSize(800, 650);
    // The first column holds the long descriptions, so it gets most of the width.
    table.getColumnModel().getColumn(0).setPreferredWidth(300);
    
    getContentPane().add(scroll, BorderLayout.CENTER);
    JButton ok;
    (ok = new javax.swing.JButton("OK")).addActionListener(this);
    getContentPane().add(ok, BorderLayout.SOUTH);
    
    // Modal: this call blocks until OK hides the dialog.
    setVisible(true);
}
                                    
//------------------------------------------------------------------------
public static StatisticsTableModel buildStatistics(SimulationStatistics statistics)
{
    String startTime, description, value, per;
    int maxDownstream = 0, maxUpstream = 0;
    GroupStats groupStats;
    int vehiclesUsed, downstreamTime, upstreamTime, simulationTime;
    int online, offline, totalOnline, percentOnline;
    int maxUpstreamSeconds, maxDownstreamSeconds;
    int avgDownstreamTime, avgUpstreamTime, totalMinVehicles, loadedKm, emptyKm;
    int loadedPercent, totalKm, stationCount, failedGroups;
    int capacitorCount;
    Calendar calendar;
    StatisticsTableModel m = new StatisticsTableModel();
    
    calendar = Calendar.getInstance();
    // Accumulators for the loops below; they must start at zero.
    totalKm = totalOnline = totalMinVehicles = emptyKm = loadedKm = upstreamTime = downstreamTime = 0;

    SimulationStatistics sts = statistics;
    online = (int)sts.onlineLength;
    offline = (int)sts.offlineLength;
    totalOnline = online + offline;
    // Integer percentage, e.g. 750 m online and 250 m offline give 75. The offline share is shown
    // as 100 minus this, so the two always add to 100. totalOnline must be non-zero here.
    percentOnline = 100 * online / totalOnline;
    stationCount = sts.stations.size();
    capacitorCount = sts.capacitorStats.size();
    // Each station adds 100 to this baseline. Subtracting the smallest fleet seen at every
    // capacitor gives the vehicles reported as used, e.g. 3 stations and minimum counts summing to
    // 260 give 300 - 260 = 40.
    int totalPossible = 100 * stationCount;
    for(int f=0;f<capacitorCount;f++)
    {
        totalMinVehicles += ((CapacitorRecord)sts.capacitorStats.get(f)).minVehicles;
    }
    vehiclesUsed = totalPossible - totalMinVehicles;
    // A negative difference, which occurs when the capacitors together held more than the
    // baseline, is reported as 0.
    if( vehiclesUsed < 0 )
        vehiclesUsed = 0;
    // These are static counters on Group, so they cover every group, not only those in this
    // statistics object.
    failedGroups = Group.lateCount + Group.delayedCount;
    
    // The first pass finds the largest upstream and downstream times, and the second pass sums
    // them for the averages.
    for(int f=0;f<stationCount;f++)
    {
        groupStats = (GroupStats)sts.stations.get(f);
        if( groupStats.downstreamTime > maxDownstream )
            maxDownstream = groupStats.downstreamTime;
        if( groupStats.upstreamTime > maxUpstream )
            maxUpstream = groupStats.upstreamTime;
    }
    for(int f=0;f<stationCount;f++)
    {
        groupStats = (GroupStats)sts.stations.get(f);
        upstreamTime += groupStats.upstreamTime;
        downstreamTime += groupStats.downstreamTime;
    }
    // These hold the largest per-group times, for the "Max time" rows.
    // Like the averages below, they are scaled by Simulator.timeStep.
    maxDownstreamSeconds = (int)(maxDownstream * Simulator.timeStep);
    maxUpstreamSeconds = (int)(maxUpstream * Simulator.timeStep);
    // Averages divide the scaled sums by the station count, e.g. a sum of 40 with timeStep 2 over
    // 4 stations gives 20; stationCount must be non-zero.
    avgUpstreamTime = (int)(upstreamTime * Simulator.timeStep / stationCount);
    avgDownstreamTime = (int)(downstreamTime * Simulator.timeStep / stationCount);
    // Distances are kept in metres and shown in whole kilometres, truncated.
    loadedKm = (int)(sts.loadedDistance / 1000);
    emptyKm = (int)(sts.emptyDistance / 1000);
    totalKm = loadedKm + emptyKm;
    // The floor of 1 keeps the division below defined. A run with no distance reports 0% loaded.
    if( totalKm < 1 )
        totalKm = 1;
    loadedPercent = 100 * loadedKm / totalKm;
    // The cycle count is multiplied by timeStep to give the figure for the Simulation time (sec)
    // row.
    simulationTime = (int)(sts.simulationTime * Simulator.timeStep);
    // Wall-clock time when the table is built, shown as the run time; it is not the simulation's
    // start cycle.
    startTime = calendar.getTime().toString();
    
    // Every row holds three strings: description, value, and a unit or share. Headings and spacers
    // leave the last two empty.
    description = "***Simulation info***";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "Simulation run at";                          value = startTime;        per = "";
    m.addRow( description,  value,  per );
    description = "Network filename"; value = sts.networkFilename; per = "";
    m.addRow( description,  value,  per );
    description = "Demand program filename"; value = sts.demandFilename; per = "";
    m.addRow( description,  value,  per );

    description = "";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "***Guideway lengths***";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "Total guideway length (main lines)(meters)"; value = (totalOnline + "");          per = "";
    m.addRow( description,  value,  per );
    description = "Online guideway (meters)"; value = (online + "");          per = ( percentOnline + "" + "% of total" );
    m.addRow( description,  value,  per );
    description = "Offline guideway (meters)";          value = (offline + ""); per = ( (100-percentOnline) + "" + "% of total" );
    m.addRow( description,  value,  per );

    description = "";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "***Vehicle kilometers***";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    // Shown as the sum of the unclamped kilometre values, so a run with no distance shows 0 here.
    description = "Total distance " + " travelled by vehicles (km)";      value = ((loadedKm + emptyKm) + "");              per = "";
    m.addRow( description,  value,  per );
    description = "Distance travelled by loaded vehicles (km)";               
    value = (loadedKm + "");              per = ( loadedPercent + "" + "% of total" );
    m.addRow( description,  value,  per );
    description = "Distance travelled by empty vehicles (km)";               
    value = (emptyKm + "");              per = ( (100-loadedPercent) + "" + "% of total" );
    m.addRow( description,  value,  per );
    
    description = "";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "***Capacitor-Station distances***";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "Average time from upstream (vehicle source) capacitor (sec)";                     value = avgUpstreamTime + "";       per = "";
    m.addRow( description,  value,  per );
    description = "Average time to downstream (vehicle sink) capacitor (sec)";               value = avgDownstreamTime + "";       per = "";
    m.addRow( description,  value,  per );
    description = "Max time from upstream (vehicle source) capacitor (sec)";                     value = maxUpstreamSeconds + "";       per = "";
    m.addRow( description,  value,  per );
    description = "Max time to downstream (vehicle sink) capacitor (sec)";               value = maxDownstreamSeconds + "";       per = "";
    m.addRow( description,  value,  per );

    description = "";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "***General***";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    // Speed and headway were copied from Simulator when the statistics object was created.
    description = "Speed";                       value = (sts.speed +"");                          per = "m/s";
    m.addRow( description,  value,  per );
    description = "Headway";                       value = (sts.headway +"");                          per = "sec";
    m.addRow( description,  value,  per );
    description = "Number of stations";            value = stationCount + "";  per = "";
    m.addRow( description,  value,  per );
    description = "Number of capacitors";           value = capacitorCount + "";  per = "";
    m.addRow( description,  value,  per );
    description = "Number of vehicles used during simulation";                     value = vehiclesUsed + "";               per = "";
    m.addRow( description,  value,  per );
    description = "Number of groups that the system failed to service (due to delays)";       value = failedGroups + "";          per = "";
    m.addRow( description,  value,  per );
    description = "Number of waveoff vehicles with passengers";                  value = sts.waveoffVehicles + "";              per = "";
    m.addRow( description,  value,  per );
    description = "Simulation time (sec)";                       value = simulationTime + "";             per = "";
    m.addRow( description,  value,  per );

    description = "";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "***Synchronous control related***";                       value = "";                          per = "";
    m.addRow( description,  value,  per );
    description = "Smallest loop (slots)";                               value = sts.smallestLoop+"";         per = "";
    m.addRow( description,  value,  per );
    // Shown with at most five characters
    String acceleration = java.math.BigDecimal.valueOf(sts.maxAcceleration).toPlainString();
    // toPlainString avoids exponent notation, so a small value such as 0.0001 prints as digits
    // rather than 1.0E-4. The cut then keeps the first five characters, e.g. 0.123456 becomes
    // 0.123.
    description = "Max Acceleration during cruise needed (m/sec2)";     value = acceleration.substring(0, Math.min(5, acceleration.length()));  per = " slip back capability may require up to 0.5m/sec2";
    m.addRow( description,  value,  per );

    return m;
}

//------------------------------------------------------------------------
public void actionPerformed(ActionEvent e)
{
    // Hides rather than disposes; for this modal dialog, that lets setVisible in the constructor
    // return.
    setVisible(false);
}

                   
}
