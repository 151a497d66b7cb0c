/*
 * Turns the per-station GroupStats of a SimulationStatistics into a table of counts and times in
 * seconds, plus a three-row summary of totals. buildStationTable returns the station table and
 * leaves the summary in the static summaryModel, which getSummary hands out, so each caller must
 * build before it reads the summary. The constructor runs both and shows them in a modal dialog:
 * the table in the middle, the summary on top, and OK and help buttons below.
 */
package presenter;

import general.Simulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class StationStatisticsDialog
   extends JDialog
   implements ActionListener
{
   public static StationTableModel buildStationTable( SimulationStatistics simulationStatistics )
   {
      StationTableModel sumTable = new StationTableModel();
      // accumulate information on groups
      int totalWaiting = 0;
      int groupCount;
      int leftCount = 0;
      int arrivedCount = 0;
      StatisticsTableModel statisticsList = new StatisticsTableModel();
      GroupStats groupStats;
      int stationAverageWaiting;
      int averageWaiting = 0;
      // Stations are numbered from 1 in the table. Wait and link times are held in simulation
      // steps and multiplied by Simulator.timeStep to give seconds.
      for( int j = 0; j < simulationStatistics.stations.size(); j++ )
      {
         groupStats = (GroupStats)simulationStatistics.stations.get( j );
         groupCount = groupStats.leftGroups;
         // The average counts only groups that have left; with none left it is 0 rather than a
         // division by zero. For example, 40 waiting steps over 4 groups at a 0.5 s step gives 10
         // steps, or 5 seconds.
         if( groupCount != 0 )
            averageWaiting = (int)( ( groupStats.totalWaiting / groupCount ) * Simulator.timeStep );
         else
            averageWaiting = 0;
         // Totals stay in steps and are converted once, after the loop.
         totalWaiting += groupStats.totalWaiting;
         int stationMaximumWaiting = (int)(groupStats.maxWaiting * Simulator.timeStep);
         leftCount += groupCount;
         arrivedCount += groupStats.arrivedGroups;
         // upstreamTime fills the source column and downstreamTime the sink column.
         sumTable.addRow(
                         j + 1,
                         "(" + (int)(groupStats.position.x ) +
                         "," + (int)(groupStats.position.y ) + ")",
                         groupStats.arrivedGroups,
                         groupCount,
                         averageWaiting,
                         stationMaximumWaiting,
                         (int)(groupStats.upstreamTime * Simulator.timeStep ),
                         (int)(groupStats.downstreamTime * Simulator.timeStep )
                       );
      }
      // The overall average is weighted by groups, not a mean of station averages: 10 steps for 1
      // group at one station and 30 steps for 3 at another give 40 / 4 = 10 steps.
      if( leftCount != 0 )
         stationAverageWaiting = (int)( ( totalWaiting / leftCount ) * Simulator.timeStep );
      else
         stationAverageWaiting = 0;
      // form summary list
      statisticsList.addRow(
                      "sum of groups left from stations",
                      "" + leftCount,
                      ""
                     );
      statisticsList.addRow(
                      "sum of groups arrived at stations",
                      "" + arrivedCount,
                      ""
                     );
      statisticsList.addRow(
                      "Average wait at all stations (sec)",
                      "" + stationAverageWaiting,
                      ""
                     );
      // Overwritten on every call, so getSummary refers to the most recent build.
      summaryModel = statisticsList;
      // return data
      return sumTable;
   }


   /**
    * Shared by every caller, including the all-statistics dialog; null until buildStationTable has
    * run once.
    */
   static StatisticsTableModel summaryModel;

   public static StatisticsTableModel getSummary()
   {
      return summaryModel;
   }

   JButton okButton;
   JButton helpButton;

   public StationStatisticsDialog(
      final SimulationStatistics simulationStatistics )
   {
      super( Simulator.instance,
             "Station Statistics",
             true // modal dialog
             );
      JPanel panel = new JPanel();
      JTable table = new JTable( buildStationTable( simulationStatistics ) );
      JScrollPane scrollPane = new JScrollPane( table );
      setLayout( new BorderLayout( 10, 10 ) );
      // Relies on the buildStationTable call just before it to hold this data's summary.
      JTable summary = new JTable( getSummary() );
      helpButton = new JButton( "What are these values?" );
      helpButton.addActionListener( this );
      getContentPane().add( scrollPane, BorderLayout.CENTER );
      okButton = new JButton( "OK" );
      okButton.addActionListener( this );
      panel.setLayout( new GridLayout( 1, 2, 20, 0 ) );
      panel.add( helpButton );
      panel.add( okButton );
      getContentPane().add( panel, BorderLayout.SOUTH );
      getContentPane().add( summary, BorderLayout.NORTH );
      setSize( 650, 400 );
      setVisible( true );
   }

   /**
    * OK only hides the dialog. Help assembles the column explanations with the platform line
    * separator and shows them in a message box owned by the main window.
    */
   @Override
public void actionPerformed( ActionEvent event )
   {
      String helpText;
      if( event.getSource() == okButton )
      {
         setVisible( false );
      }
      if( event.getSource() == helpButton )
      {
         helpText = "Arrived: number of groups in vehicles that arrived to this station";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Left: number of groups in vehicles that left from this station";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "avg Wait: average waiting time in seconds";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "max Wait: maximum waiting time in seconds";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Source: time needed (in seconds) for an empty vehicle ";
         helpText += System.getProperty( "line.separator" );
         helpText += "     to go from the nearest capacitor to this station ";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Sink: time needed (in seconds) for a surplus empty vehicle ";
         helpText += System.getProperty( "line.separator" );
         helpText += "     to go from this station to the nearest capacitor";
         JOptionPane.showMessageDialog( Simulator.instance, helpText, "Help", JOptionPane.INFORMATION_MESSAGE );
      }
   }
}
