/*
 * Holds the line statistics rows for a JTable as a list of five-element Object arrays, whose order
 * matches the column names set up in the constructor.
 */
package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model used for line statistics
 * 
 */
public final class RouteTableModel extends AbstractTableModel {

	String[] columnNames;
	ArrayList rows;

	private void initColumns() {
		columnNames = new String[5];
		columnNames[0] = "Line";
		columnNames[1] = "Coordinates (beginning)";
		columnNames[2] = "Coordinates (end)";
		columnNames[3] = "Vehicles passed";
		columnNames[4] = "avg Rate (groups/hour)";
	}

	public RouteTableModel() {
		super();
		initColumns();
		rows = new ArrayList();
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final int getRowCount() {
		return rows.size();
	}

	@Override
	public final String getColumnName(int col) {

		return columnNames[col];
	}

	public final Object getValueAt(int row, int col) {
		return ((Object[]) rows.get(row))[col];
	}

	@Override
	public final Class getColumnClass(int c) {
		// The column type is taken from the first row's value, so Integer columns get numeric
		// rendering; this needs at least one row to be present.
		return getValueAt(0, c).getClass();
	}

	/**
	 * Add a row to the table
	 */

	public final void addRow(int i, String start, String end, int passed,
			int rate) {

		// The index order here must match columnNames.
		Object[] row = new Object[5];

		row[0] = new Integer(i);
		row[1] = new String(start);
		row[2] = new String(end);
		row[3] = new Integer(passed);
		row[4] = new Integer(rate);

		// Rows are appended, so the display order is the insertion order.
		rows.add(row);
	}

}
