/*
 * Holds capacitor rows for a JTable. Each addRow call boxes five values into an Object array
 * appended to rows, and getValueAt casts the stored array back and indexes it by column, so the
 * value order in addRow must match columnNames.
 */
package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class CapacitorTableModel
   extends AbstractTableModel
{
   String[] columnNames;
   ArrayList rows;

   private void initColumns()
   {
      columnNames = new String[]
                       { 
                          "Capacitor",
                          "Coordinates",
                          "Capacity Used",
                          "Source for",
                          "Sink for"
                       }; 
   }

   public CapacitorTableModel()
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
    * Reports the class of the value in row 0, so the model needs at least one row before this is
    * called; with no rows the list lookup throws.
    */
   @Override
   public final Class getColumnClass( int index )
   {
      return getValueAt( 0, index ).getClass();
   }

   public final void addRow(
      int capacitorName,
      String capacitorCoordinates,
      int capacityUsed,
      int generationNeeds,
      int absorptionNeeds
                           )
   {
      Object[] row = new Object[5];
      row[0] = new Integer( capacitorName );
      row[1] = new String( capacitorCoordinates );
      row[2] = new Integer( capacityUsed );
      // generationNeeds lands under "Source for" and absorptionNeeds under "Sink for".
      row[3] = new Integer( generationNeeds );
      row[4] = new Integer( absorptionNeeds );
      rows.add( row );
   }
}
