/*
 * Read-only table model with eight unnamed columns for per-station summary rows: addRow stores
 * eight strings in parameter order, and the AbstractTableModel callbacks serve them to a JTable.
 */
package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class SummaryTableModel extends AbstractTableModel
{
    // Instance variables
    String[] columnNames;
    ArrayList rows;

    //------------------------------------------------------------------------
    private void initColumns()
    {
        // Eight blank headers; this array's length is the column count.
        columnNames = new String[]
        {
            "", "", "", "", "", "", "", "",
        };
    }

    //------------------------------------------------------------------------
    public SummaryTableModel()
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
        // col indexes straight into the stored eight-element array.
        Object[] strings = (Object[])rows.get(row);
        return (strings[col]);
    }

    //------------------------------------------------------------------------
    public final Class getColumnClass(int col)
    {
        // Uses the same first-row lookup as the other models: it needs at least one row and yields
        // String.
        return getValueAt(0, col).getClass();
    }

    //------------------------------------------------------------------------
    public final void addRow(String station, String upstreamTime,
                        String downstreamTime, String total, String empties,
                        String interval,
                        String net, String percentTotal)
    {
        // Column order is station, upstream time, downstream time, total, empties, interval, net,
        // percent of total; each argument is copied and must be non-null.
        Object[] strings;
        (strings = new Object[8])[0] = new String(station);
        strings[1] = new String(upstreamTime);
        strings[2] = new String(downstreamTime);
        strings[3] = new String(total);
        strings[4] = new String(empties);
        strings[5] = new String(interval);
        strings[6] = new String(net);
        strings[7] = new String(percentTotal);
        // As with the other models, no change event is fired, so a table already bound to this
        // model does not learn of new rows.
        rows.add(strings);
    }

}
