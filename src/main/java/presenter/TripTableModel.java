package presenter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Each row is an Object[6] of Integers in column order.
 */
public final class TripTableModel extends AbstractTableModel{
	String[] columnNames; ArrayList rows;
	
//	Необходимые составляющие для TripTableModel
	private void initColumnNames() {
		columnNames = new String[] {"From (km)","To (km)","Number of trips","% of trips","Total length","% of length"};
	}
	
	public TripTableModel() {
		super();
		initColumnNames();
		rows = new ArrayList();
	}
	
	
//	возвращает количество полей таблицы
	public final int getColumnCount() {
		return columnNames.length;
	}
	
//	возвращает количество строк таблицы
	public final int getRowCount() {
		return rows.size();
	}

//	возвращает имя колонки под номером columnIndex
	public final String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}
	
//	возвращает значение ячейки под номером rowIndex, columnIndex
	public final Object getValueAt(int rowIndex, int columnIndex) {
		return ((Object[])rows.get(rowIndex))[columnIndex];
	}
	
//	возвращает тип объектов в колонке под номером columnIndex
	public final Class getColumnClass(int columnIndex) {
		// Column types come from the first row, so this needs at least one row; on an empty list
		// rows.get(0) throws IndexOutOfBoundsException.
		return getValueAt(0, columnIndex).getClass();
	}
	
	
//	добавляет строку элементов table
	public final void addRow(int fromKm, int toKm, int numberOfTrips, int perOfTrips, int totalLength, int prefOfLength) {
				// Values must be given in the order of columnNames, because getValueAt indexes the
				// array directly.
				Object[] values=new Object[6];
				values[0]=new Integer(fromKm);
				values[1]=new Integer(toKm);
				values[2]=new Integer(numberOfTrips);
				values[3]=new Integer(perOfTrips);
				values[4]=new Integer(totalLength);
				values[5]=new Integer(prefOfLength);
				rows.add(values);
				
		
	}


}
