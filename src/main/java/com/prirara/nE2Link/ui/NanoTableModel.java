/*
 * Abstract base for the nano table models, keeping rows in an array that can be longer than the
 * row count. count is the number of rows in use, and getRowCount reports it. Subclasses build
 * their rows in makeRows, usually by clearing and then calling addRow, and updateTable() stores
 * the array they return. Every change to the row data calls updateTable(true) so the table
 * refreshes.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;

import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.nre.util.SortUtil;
import javax.baja.ui.table.TableModel;

public abstract class NanoTableModel extends TableModel {

    protected int count;
    protected BNe2DeviceExt ne2DeviceExt = null;
    protected NanoTableModel.Row[] rows;
    protected String[] columnNames;

    public abstract NanoTableModel.Row[] makeRows();

    public void updateTable() {
        // The returned array replaces rows, so makeRows must return the array addRow has been
        // filling, which may be a larger one than it started with.
        rows = makeRows();
        updateTable(true);
    }

    public int getRowCount() {
        return count;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int index) {
        return columnNames[index];
    }

    public Object getValueAt(int row, int col) {
        return rows[row].columns[col];
    }

    public synchronized BImage getRowIcon(int row) {
        return rows[row].icon;
    }

    public synchronized Object getSubject(int row) {
        return getRowValues(row);
    }

    public boolean isColumnSortable(int col) {
        return true;
    }

    public synchronized void sortByColumn(int col, boolean ascending) {
        Object[] keys = getColumnValues(col);
        // Copies as many rows as there are keys and sorts them in step with the keys, so each row
        // follows its own column value.
        NanoTableModel.Row[] sorted = new NanoTableModel.Row[keys.length];
        System.arraycopy(rows, 0, sorted, 0, keys.length);
        SortUtil.sort(keys, sorted, ascending);
        rows = sorted;
    }


    public synchronized void set(int row, int col, Object value) {
        rows[row].columns[col] = value;
        updateTable(true);
    }

    public void addRow(Object[] rowValues) {
        addRow(new NanoTableModel.Row((BImage)null, rowValues));
    }

    public void addRow(BImage icon, Object[] rowValues) {
        addRow(new NanoTableModel.Row(icon, rowValues));
    }

    public void addRow(List<Object> rowData) {
        addRow(new NanoTableModel.Row((BImage)null, rowData.toArray()));
    }

    public void addRow(BImage icon, List<Object> rowData) {
        addRow(new NanoTableModel.Row(icon, rowData.toArray()));
    }

    private synchronized void addRow(NanoTableModel.Row row) {
        // Each row must have exactly one value per column name, otherwise an
        // IllegalArgumentException is thrown.
        if(row.columns.length != columnNames.length) {
            throw new IllegalArgumentException("invalid number of columns");
        } else {
            // grow the backing array when full
            if(count >= rows.length) {
                // Capacity grows to twice the count plus one: from an empty array 0 to 1, then 3,
                // 7, 15.
                NanoTableModel.Row[] grown = new NanoTableModel.Row[count * 2 + 1];
                System.arraycopy(rows, 0, grown, 0, count);
                rows = grown;
            }

            rows[count++] = row;
            updateTable(true);
        }
    }

    public NanoTableModel.Row getRow(int index) {
        return rows[index];
    }

    public synchronized void removeAllRows() {
        // Only the count is reset; old Row objects stay in the array until later adds overwrite
        // them.
        count = 0;
        updateTable(true);
    }

    public synchronized void removeRow(int row) {
        // Later rows shift down one slot; for example with count 4, removing row 1 copies rows 2
        // and 3 into 1 and 2, clears slot 3 and leaves count at 3.
        System.arraycopy(rows, row + 1, rows, row, count - row - 1);
        rows[count - 1] = null;
        --count;
        updateTable(true);
    }

    protected static class Row {
        BImage icon;
        Object[] columns;

        Row(BImage icon, Object[] columns) {
            this.icon = icon;
            this.columns = columns;
        }
    }
}
