/*
 * Two-column Swing table model over an in-memory list of HyveData: column 0 shows each entry's key
 * and column 1 the entry itself. put, remove and clear change the list and then fire the matching
 * row events so an attached JTable redraws.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.HyveData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class HyveDataTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 2550866156235744866L;
	private String[] columnNames = { "DataKey", "HyveData" };
	private List<HyveData> data = new ArrayList<>();

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return data.get(row).getKey();
		} else if (col == 1) {
			return data.get(row);
		}
		return null;
	}

	@Override
	public Class<Object> getColumnClass(int col) {
		if (col == 0) {
			return Object.class;
		} else if (col == 1) {
			return Object.class;
		}

		return null;
	}

	public void clear() {
		// The size is read before clearing because the deleted range 0..size-1 must describe the
		// old rows; no event fires when the table was already empty.
		int size = getRowCount();
		this.data.clear();
		if (size > 0) {
			fireTableRowsDeleted(0, size - 1);
		}
	}

	public void remove(HyveData d) {
		int index = this.data.indexOf(d);
		this.data.remove(d);
		fireTableRowsDeleted(index, index);
	}

	public void put(HyveData d) {
		this.data.add(d);
		int index = this.data.size() - 1;
		fireTableRowsInserted(index, index);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only column 1 is writable; replacing the entry also changes its key, so both cells of
		// the row are reported as updated.
		if (col == 1) {
			data.set(row, (HyveData) value);
			fireTableCellUpdated(row, col);
			fireTableCellUpdated(row, 0);
		}
	}

	
}
