/*
 * Shows one modal dialog that stacks the general, station, capacitor, line and trip statistics
 * into a single eight-column table. buildTable calls each statistics dialog's static builder in
 * turn. For stations and trips it also picks up a summary model, fetched right after the matching
 * builder. For stations, getSummary returns whatever the last buildStationTable call stored, so
 * that order matters. appendModel copies each source model into the summary as text rows, with its
 * column names as a leading row.
 */
package presenter;

import general.Simulator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class AllStatisticsDialog
   extends JDialog
   implements ActionListener
{
   /**
    * Each section is framed by a blank row, a heading spread over the first two columns and
    * another blank row, then the copied model. The station and trip sections add a blank row and
    * their summary model below the table.
    */
   private SummaryTableModel buildTable( SimulationStatistics simulationStatistics )
   {
      // collect every statistics table into one summary table
      SummaryTableModel sumTable = new SummaryTableModel();
      StatisticsTableModel statistics = StatisticsDialog.buildStatistics( simulationStatistics );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      sumTable.addRow( "---General---", "---statistics---", "", "", "", "", "", "" );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, statistics );
      StationTableModel stationTable = StationStatisticsDialog.buildStationTable( simulationStatistics );
      // Must follow buildStationTable, which stores the summary this returns in a static field.
      // Called first, it would yield an earlier run's summary, or null if none was built.
      statistics = StationStatisticsDialog.getSummary();
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      sumTable.addRow( "---Station---", "---statistics---", "", "", "", "", "", "" );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, stationTable );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, statistics );
      CapacitorTableModel capacitorTable = CapacitorStatisticsDialog.buildCapacitorStatistics( simulationStatistics );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      sumTable.addRow( "---Capacitor---", "---statistics---", "", "", "", "", "", "" );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, capacitorTable );
      RouteTableModel lineTable = LineStatisticsDialog.buildLineStatistics( simulationStatistics );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      sumTable.addRow( "---Line---", "---statistics---", "", "", "", "", "", "" );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, lineTable );
      TripTableModel tripTable = TripStatisticsDialog.buildTripStatistics( simulationStatistics );
      statistics = TripStatisticsDialog.getLastStatistics();
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      sumTable.addRow( "---Trip---", "---statistics---", "", "", "", "", "", "" );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, tripTable );
      sumTable.addRow( "", "", "", "", "", "", "", "" );
      appendModel( sumTable, statistics );
      return sumTable;
   }


   JButton okButton;

   public AllStatisticsDialog(
      final SimulationStatistics simulationStatistics )
   {
      super( Simulator.instance,
             "All Statistics",
             true // modal dialog
             );
      // The table is filled completely before the dialog is laid out. Since the dialog is modal,
      // setVisible at the end blocks the constructor until OK hides it.
      JTable table = new JTable( buildTable( simulationStatistics ) );
      JScrollPane scrollPane = new JScrollPane( table );
      setLayout( new BorderLayout( 10, 10 ) );
      setSize( 800, 500 );
      okButton = new JButton( "OK" );
      okButton.addActionListener( this );
      getContentPane().add( scrollPane, BorderLayout.CENTER );
      getContentPane().add( okButton, BorderLayout.SOUTH );
      setVisible( true );
   }

   @Override
   public final void actionPerformed( ActionEvent event ) 
   {
      if( event.getSource() == okButton )
      {
         setVisible( false );
      }
   }
   
   /**
    * Writes a header row of the source's column names, then one row per source row with each value
    * turned into text by toString. Unused cells stay empty strings, so a five-column model fills
    * cells 0 to 4 of each row. The source may have at most eight columns, the size of names, and
    * must have no null cells.
    */
   private static void appendModel( SummaryTableModel model, AbstractTableModel stats )
   {
      String[] names = { "", "", "", "", "", "", "", "" };
      int cc = stats.getColumnCount();
      int rc = stats.getRowCount();
      for( int c = 0; c < cc; c++ )
         names[c] = stats.getColumnName( c );
      model.addRow( names[0], names[1], names[2], names[3], names[4], names[5], names[6], names[7] );
      for( int r = 0; r < rc; r++ )
      {
         for( int b = 0; b < 8; b++ )
            names[b] = "";
         for( int c = 0; c < cc; c++ )
            names[c] = stats.getValueAt( r, c ).toString();
         model.addRow( names[0], names[1], names[2], names[3], names[4], names[5], names[6], names[7] );
      }
   }
}
