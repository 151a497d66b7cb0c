/*
 * Read-only table model of text rows for the statistics dialog: addRow appends three strings, and
 * the AbstractTableModel callbacks hand them to a JTable in insertion order.
 */
package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class StatisticsTableModel extends AbstractTableModel
{
    // Instance variables
    String[] columnNames;
    ArrayList rows;

    //------------------------------------------------------------------------
    private void initColumns()
    {
        // Three blank headers, so the table shows no column titles; the array length sets the
        // number of columns.
        columnNames = new String[]
        {
            "", "", "",
        };
    }

    //------------------------------------------------------------------------
    public StatisticsTableModel()
    {
        initColumns();
        rows = new ArrayList();
    }

    //------------------------------------------------------------------------
    public final int getColumnCount()
    {
        return columnNames.length;
    }

    //------------------------------------------------------------------------
    public final int getRowCount()
    {
        return rows.size();
    }

    //------------------------------------------------------------------------
    public final String getColumnName(int col)
    {
        return (columnNames[col]);
    }

    //------------------------------------------------------------------------
    public final Object getValueAt(int row, int col)
    {
        // Row arrays are the ones stored by addRow, so col can only be 0 to 2.
        Object[] strings = (Object[])rows.get(row);
        return (strings[col]);
    }

    //------------------------------------------------------------------------
    public final Class getColumnClass(int col)
    {
        // Takes the class from the first row, so at least one row must exist before a JTable asks;
        // every cell is a String.
        return getValueAt(0, col).getClass();
    }

    //------------------------------------------------------------------------
    public final void addRow(String description,
                            String value, String per)
    {
        // new String copies each argument, and a null argument would throw here.
        Object[] strings;
        (strings = new Object[3])[0] = new String(description);
        strings[1] = new String(value);
        strings[2] = new String(per);
        // No table-changed event is fired, so a table already showing this model is not told about
        // new rows.
        rows.add(strings);
    }

}
