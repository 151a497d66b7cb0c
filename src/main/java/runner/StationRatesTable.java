/*
 * Swing table model holding one seven-cell Object array per row, with cells in columnNames order.
 * addRow appends a row and reports just that new row as inserted, so an attached table redraws it.
 * Column 1 holds the coordinate text and every other column a boxed Integer, which getColumnClass
 * reports so the table treats them as numbers.
 */
package runner;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the station rate dialogs: one row per station.
 */
final class StationRatesTable extends AbstractTableModel
{
	static final String[] columnNames = { "Station", "Coordinates", "Generates", "Receives", "Attraction", "Source", "Sink" };
	ArrayList rows = new ArrayList();

	final void addRow(int station, String coordinates, int generates, int receives, int attraction, int source, int sink)
	{
		rows.add(new Object[] { Integer.valueOf(station), coordinates, Integer.valueOf(generates), Integer.valueOf(receives),
				Integer.valueOf(attraction), Integer.valueOf(source), Integer.valueOf(sink) });
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		// Matches the cells built by addRow: only column 1 is a String.
		return column == 1 ? String.class : Integer.class;
	}

	public Object getValueAt(int row, int column)
	{
		return ((Object[]) rows.get(row))[column];
	}
}
