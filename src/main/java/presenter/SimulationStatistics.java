/*
 * Collects run-wide statistics for a simulation. The constructor walks the runtime's lines, nodes,
 * junction areas and station groups and creates a record object for each. For areas, groups and
 * lines, it stores the same record on the runtime object while also keeping it in a list here.
 * reset clears the counters and marks the current cycle as the new start, and recordTrip counts
 * each finished trip by length. prepareStatistics derives the run time, the largest pair trip
 * count and a sorted pair list; showDialog calls it before opening StatisticsDialog.
 */
package presenter;

import general.Simulator;

import java.util.ArrayList;
import java.util.Collections;

import runner.Area;
import runner.Group;
import runner.RunnerComponent;
import runner.Section;
import runner.Station;

public final class SimulationStatistics
{
    // Instance variables
    public double speed, headway;
    public double onlineLength, offlineLength, emptyDistance, loadedDistance,
                    maxAcceleration, totalTravel;
    public ArrayList stations, nodeStats, capacitorStats, pairStats, lines,
                        sortedPairStats;
    /**
     * Static, so the value last computed by prepareStatistics is shared by every instance.
     */
    public static int simulationTime;
    public int vehicleCount, tripCount, loadedCount, emptyCount,
                waveoffVehicles, startTime, smallestLoop;
    /**
     * Trip counts by length rounded to whole kilometres, indexed 0 to 99; lengthSumsPerKm holds
     * the summed metres for the same bins.
     */
    public int[] countsPerKm;
    public double[] lengthSumsPerKm;
    public String networkFilename, demandFilename;
    /**
     * Clears only the trip, waveoff, distance and start-time fields; the constructor sets the rest
     * itself.
     */
    private void resetCounters()
    {
        tripCount = 0;
        waveoffVehicles = 0;
        emptyDistance = loadedDistance = 0;
        startTime = 0;
    }

    //------------------------------------------------------------------------
    public SimulationStatistics()
    {
        resetCounters();
        RunnerComponent runner = Simulator.runtime;
        lines = new ArrayList();
        // One line object per running line, in the runtime's order.
        for(int f=0;f<runner.runningLines.size();f++)
            lines.add(((Station)runner.runningLines.get(f)).line);
        
        nodeStats = new ArrayList();
        for(int f=0;f<runner.nodes.size();f++)
        {
            runner.nodes.get(f);
            EmptyHolder h = new EmptyHolder();
            nodeStats.add(h);
        }

        capacitorStats = new ArrayList();
        // This loop must run before the station loop below, which increments counters on
        // area.record and would otherwise find it unset.
        for(int f=0;f<runner.junctions.size();f++)
        {
            CapacitorRecord record = new CapacitorRecord();
            Area area = (Area)runner.junctions.get(f);
            area.record = record;
            // Both bounds start at the fleet size.
            area.record.maxVehicles = area.fleet.size();
            area.record.minVehicles = area.fleet.size();
            record.position = area.position;
            capacitorStats.add(record);
        }

        stations = new ArrayList();
        for(int f=0;f<runner.stations.size();f++)
        {
            GroupStats stats = new GroupStats();
            Group group = (Group)runner.stations.get(f);
            group.stats = stats;
            stats.position = group.position;
            stats.entryNodeIndex = group.entryNode.index;
            stats.exitNodeIndex = group.exitNode.index;
            // Upstream uses the group entry node's distance table at the source area's entry node.
            // Downstream uses the first sink area's table at the group's exit node, and no other
            // sink area is consulted. abs makes both values non-negative whatever sign the table
            // stores.
            stats.upstreamTime = Math.abs(group.entryNode.distances
                                                [group.sourceArea.entryNode.index]);
            stats.downstreamTime = Math.abs(((Area)group.sinkAreas.get(0)).
                                                entryNode.distances[group.exitNode.index]);
            stations.add(stats);
            // Each group counts once as a sender on its source area and once as a receiver on its
            // first sink area, so an area serving several groups accumulates several counts.
            group.sourceArea.record.emptySent++;
            (((Area)group.sinkAreas.get(0)).record).emptyReceived++;
        }

        pairStats = new ArrayList();
        for(int f=0;f<runner.runningLines.size();f++)
        {
            RouteEntry entry = new RouteEntry();
            // lineNumber is the position in runningLines, the same index used for the lines list
            // above.
            entry.lineNumber = f;
            Station station = (Station)runner.runningLines.get(f);
            station.entry = entry;
            entry.startPoint = station.entryNode.position;
            entry.endPoint = station.exitNode.position;
            
            pairStats.add(entry);
        }

        vehicleCount = 0;
        countsPerKm = new int[100];
        lengthSumsPerKm = new double[100];
        // New Java arrays are already zero; the loop writes the same values that reset uses.
        for(int f=0;f<100;f++)
        {
            countsPerKm[f] = 0;
            lengthSumsPerKm[f] = 0;
        }
        loadedCount = emptyCount = 0;
        onlineLength = offlineLength = 0;

        // Online length sums the running lines, and offline length sums the sections in
        // components.
        for(int f=0;f<runner.runningLines.size();f++)
        {
            onlineLength += ((Station)runner.runningLines.get(f)).line.length;
        }

        for(int f=0;f<runner.components.size();f++)
        {
            offlineLength += ((Section)runner.components.get(f)).line.length;
        }
        
        speed = Simulator.speed;
        headway = Simulator.timeStep;
        networkFilename = (Simulator.instance.designerPanel.simulationView.fileName);
        demandFilename = "no file";

    }

    //------------------------------------------------------------------------
    public final void prepareStatistics()
    {
        // Cycles elapsed since the last reset (startTime is 0 until then). The value is clamped to
        // at least 1, so later per-time figures never divide by zero.
        simulationTime = RunnerComponent.currentCycle - startTime;
        if( simulationTime < 1 )
            simulationTime = 1;
        
        // Largest trip count over all pairs, never below 1. It is published as
        // RouteEntry.maxTripCount.
        int maxYet = 1;
        for(int f=0;f<pairStats.size();f++)
        {
            if( ((RouteEntry)pairStats.get(f)).tripCount > maxYet )
                maxYet = ((RouteEntry)pairStats.get(f)).tripCount;
        }

        RouteEntry.maxTripCount = maxYet;
        
        // Sorting a copy leaves pairStats in line order, so its positions still match lineNumber.
        int size = pairStats.size();
        sortedPairStats = new ArrayList();
        for(int f=0;f<size;f++)
            sortedPairStats.add(pairStats.get(f));
        RouteEntryComparator c = new RouteEntryComparator();
        Collections.sort(sortedPairStats, c);
    }

    //------------------------------------------------------------------------
    public final void showDialog()
    {
        // StatisticsDialog reads simulationTime, so the figures are prepared first.
        prepareStatistics();
        new StatisticsDialog(this);
    }

    //------------------------------------------------------------------------
    public final void reset()
    {
        for(int f=0;f<capacitorStats.size();f++)
            ((CapacitorRecord)capacitorStats.get(f)).reset();
        for(int f=0;f<pairStats.size();f++)
            ((RouteEntry)pairStats.get(f)).resetTripCount();
        for(int f=0;f<stations.size();f++)
            ((GroupStats)stations.get(f)).reset();
        // simulationTime is later measured from this cycle, so the figures cover only the part of
        // the run after the reset.
        startTime = RunnerComponent.currentCycle;
        vehicleCount = tripCount = waveoffVehicles = 0;
        emptyDistance = loadedDistance = 0;
        for(int f=0;f<100;f++)
        {
            countsPerKm[f] = 0;
            lengthSumsPerKm[f] = 0;
        }
        loadedCount = emptyCount = 0;
    }

    //------------------------------------------------------------------------
    public final void recordTrip(double trip, boolean loaded)
    {
        if( loaded )
            loadedCount++;
        else
            emptyCount++;
        // Metres are rounded to the nearest kilometre: 2400 m gives bin 2 and 2600 m gives bin 3.
        // The trip must stay below 99500 m to keep the index within 0 to 99.
        int km = (int)(trip / 1000 + .5d);
        countsPerKm[km]++;
        lengthSumsPerKm[km] += trip;
    }
                
}
