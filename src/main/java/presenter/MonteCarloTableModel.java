/*
 * Table model behind the Monte Carlo dialog: addRow appends rows as arrays of boxed integers, and
 * the AbstractTableModel callbacks serve them to a JTable. Column headers are fixed at
 * construction, and the row list only grows.
 */
package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class MonteCarloTableModel extends AbstractTableModel
{
    // Instance variables
    String[] columnNames;
    ArrayList rows;

    //------------------------------------------------------------------------
    private void initColumns()
    {
        // Seven headers, in the order in which addRow fills each row.
        columnNames = new String[]
        {
            "Trip length frrom (km)",
            "Trip length to (km)",
            "Number of trips",
            "Walking time",
            "Delay time",
            "Guideway time",
            "Total time"
        };
    }

    //------------------------------------------------------------------------
    public MonteCarloTableModel()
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
        // Each row is the Object array stored by addRow, and col indexes into it directly.
        Object[] strings = (Object[])rows.get(row);
        return (strings[col]);
    }

    //------------------------------------------------------------------------
    public final Class getColumnClass(int col)
    {
        // The column type is taken from the first row, so at least one row must exist before a
        // JTable asks. With Integer values, the default renderer treats these columns as numbers.
        return getValueAt(0, col).getClass();
    }

    //------------------------------------------------------------------------
    public final void addRow(int min, int max, int count, int walkingTime,
                                            int delay, int guideway, int total)
    {
        // Values go into the columns in parameter order.
        Object[] objs;
        (objs = new Object[8])[0] = new Integer(min);
        objs[1] = new Integer(max);
        objs[2] = new Integer(count);
        objs[3] = new Integer(walkingTime);
        objs[4] = new Integer(delay);
        objs[5] = new Integer(guideway);
        objs[6] = new Integer(total);
        // Rows are kept in insertion order, which is the order the table shows them.
        rows.add(objs);
    }

}
