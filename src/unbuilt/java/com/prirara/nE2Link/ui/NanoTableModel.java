package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;

import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.nre.util.SortUtil;
import javax.baja.ui.table.TableModel;

/**
 * <b>Class</b> <p>
 *
 * Abstract Class for Table Model, used to show and update values inside a table
 */
public abstract class NanoTableModel extends TableModel
{
    /**
     * Capacity buffer; entries at index count and above are unused.
     */
    protected Row[] rows;
    /**
     * Number of live rows; getRowCount reports this, not rows.length.
     */
    protected int count;
    protected String[] columnNames;
    protected BNe2DeviceExt ne2DeviceExt = null;

    /**
     * Needs to be overwritten to fill the table in the proper way
     * @return A specific Row value depending on the view that will be used to show it
     */
    public abstract Row[] makeRows();


    @Override
    public void updateTable()
    {
        rows=makeRows();
        updateTable(true);

    }
    @Override
    public int getRowCount()
    {
        return count;
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     *
     * @param index the associated column ID
     * @return the name depending on the ID
     */
    public String getColumnName(int index)
    {
        return columnNames[index];
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        return rows[row].columns[col];
    }

    @Override
    public synchronized BImage getRowIcon(int row)
    {
        return rows[row].icon;
    }

    public synchronized Object getSubject(int row)
    {
        return getRowValues(row);
    }

    public boolean isColumnSortable( int col )
    {
        return true;
    }

    public synchronized void sortByColumn(int col, boolean ascending)
    {
        // Keys cover only the live rows, so the copy ignores spare capacity and the sorted array
        // has exactly count entries.
        Object[] keys = getColumnValues(col);
        Row[] temp = new Row[keys.length];

        System.arraycopy(rows, 0, temp, 0, keys.length);

        // Sorts temp in step with keys, so each row follows its key value.
        SortUtil.sort(keys, temp, ascending);

        rows = temp;
    }

    public synchronized void set(int row, int col, Object value)
    {
        rows[row].columns[col] = value;
        updateTable(true);
    }

    public void addRow(Object[] rowValues)
    {
        addRow(new Row((BImage)null, rowValues));
    }

    public void addRow(BImage icon, Object[]rowValues)
    {
        addRow(new Row(icon, rowValues));
    }

    public void addRow(List<Object> rowData)
    {
        addRow(new Row((BImage)null, rowData.toArray()));
    }

    public void addRow(BImage icon, List<Object> rowData)
    {
        addRow(new Row(icon, rowData.toArray()));
    }

    private synchronized void addRow(Row row)
    {
        // Each row must have one value per column name, otherwise it is rejected.
        if (row.columns.length != columnNames.length)
            throw new IllegalArgumentException("invalid number of columns");
        if (count >= rows.length)
        {
            // Grows the capacity to count*2+1, so an empty array can take its first row.
            Row[] temp = new Row[count * 2 + 1];
            System.arraycopy(rows, 0, temp, 0, count);
            rows = temp;
        }

        rows[count++] = row;
        updateTable(true);
    }

    public Row getRow(int index)
    {
        return rows[index];
    }


    /**
     * Remove all rows from the table
     */
    public synchronized void removeAllRows()
    {
        // Rows are not nulled here; later inserts overwrite them.
        count = 0;
        updateTable(true);
    }

    /**
     * @param row index of the row to remove
     */
    public synchronized void removeRow(int row)
    {
        // Shifts the following rows down by one and clears the now unused last slot; row must be
        // in 0..count-1.
        System.arraycopy(rows,row+1,rows, row, count-row-1);
        rows[count-1]=null;
        count--;
        updateTable(true);
    }

    /**
     * <b>Class</b> <p>
     *
     * A table row holding an optional icon and its column values
     */
    protected static class Row
    {
        BImage icon;
        Object[] columns;

        Row(BImage icon, Object[] columns)
        {
            this.icon = icon;
            this.columns = columns;
        }
    }
}
