/*
 * Holds the per-station rows shown by the station statistics dialogs. addRow boxes eight values
 * into an Object array stored in rows, and getValueAt casts it back and indexes by column, so the
 * argument order of addRow has to follow columnNames.
 */
package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class StationTableModel
   extends AbstractTableModel
{
   String[] columnNames;
   /**
    * Each element is an Object[8] built by addRow.
    */
   ArrayList rows;

   private void initColumns()
   {
      columnNames = new String[]
                       { 
                          "Station",
                          "Coordinates",
                          "Arrived",
                          "Left",
                          "avg Wait",
                          "max Wait",
                          "source",
                          "sink"
                       }; 
   }

   public StationTableModel()
   {
      initColumns();
      rows = new ArrayList();
   }

   @Override
   public final int getColumnCount()
   {
      return columnNames.length;
   }

   @Override
   public final int getRowCount()
   {
      return rows.size();
   }

   @Override
   public final String getColumnName( int index )
   {
      return columnNames[index];
   }

   @Override
   public final Object getValueAt( int rowIndex, int columnIndex )
   {
      return ((Object[])rows.get( rowIndex ))[columnIndex];
   }

   /**
    * Takes each column's class from row 0, so at least one row must exist when a table asks for
    * it; an empty model throws here.
    */
   @Override
   public final Class getColumnClass( int index )
   {
      return getValueAt( 0, index ).getClass();
   }

   public final void addRow(
      int stationName,
      String stationCoordinates,
      int stationArrivedGroups,
      int stationLeftGroups,
      int stationAverageWaiting,
      int stationMaximumWaiting,
      int stationGenerationNeeds,
      int stationAbsorptionNeeds
                           )
   {
      Object[] row = new Object[8];
      row[0] = new Integer( stationName );
      row[1] = new String( stationCoordinates );
      row[2] = new Integer( stationArrivedGroups );
      row[3] = new Integer( stationLeftGroups );
      row[4] = new Integer( stationAverageWaiting );
      row[5] = new Integer( stationMaximumWaiting );
      // Generation needs fill the "source" column and absorption needs the "sink" column.
      row[6] = new Integer( stationGenerationNeeds );
      row[7] = new Integer( stationAbsorptionNeeds );
      rows.add( row );
   }
}
