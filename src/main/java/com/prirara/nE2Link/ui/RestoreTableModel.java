/*
 * Backs a Workbench table of backups: each row component is read as a BBackupFile, and the columns
 * show its backup name, timestamp and device model. setRows replaces all rows under the model's
 * lock and then refreshes the table once. Rows register for no component events and
 * handleComponentEvent does nothing, so component changes do not refresh this table. Column
 * alignment comes from columns that implement IAlignableCol and otherwise from the base class.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.utils.BBackupFile;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.ui.enums.BHalign;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

public class RestoreTableModel extends ComponentTableModel implements BWbComponentView.Attachable {

    static final Lexicon LEX = Lexicon.make(RestoreTableModel.class);
    static String INVALID_COL_VALUE = "--";



    /**
     * Kept alongside the base class's columns so getColumn can index them; the constructor and
     * setColumns keep both in step.
     */
    ComponentTableModel.Column[] columns = new ComponentTableModel.Column[0];

    /**
     * Set by attached and cleared by detached; only getView reads it here.
     */
    BWbComponentView view;


    public RestoreTableModel(ComponentTableModel.Column[] columns) {
        super(columns);
        this.columns = columns;

    }
    public BWbComponentView getView() {
        return view;
    }

    @Override
    public void attached(BWbComponentView view) {
        this.view = view;

    }

    @Override
    public void detached(BWbComponentView view) {
        this.view = null;
    }

    public void handleComponentEvent(BComponentEvent componentEvent) {
    }


    /**
     * Clears and refills inside the model's lock, then calls updateTable(true) once for the whole
     * batch rather than once per row.
     */
    @Override
    public void setRows(BComponent[] components) {
        synchronized (this) {
            removeAllRows();
            for (BComponent c : components) {
                addRow(c);
            }
        }
        updateTable(true);
    }

    @Override
    public void addRow(BComponent component) {
        super.addRow(component);
    }

    @Override
    public void removeAllRows() {

        for(int i=0; i<getRowCount(); i++)
        {
            getComponentAt(i);
        }

        super.removeAllRows();
    }

    @Override
    public boolean removeRow(BComponent component) {

        return super.removeRow(component);
    }

    @Override
    public void setColumns(ComponentTableModel.Column[] columns)
    {
        this.columns = columns;
        super.setColumns(columns);
    }

    public ComponentTableModel.Column getColumn(int col) {
        return columns[col];
    }

    /**
     * Example: a TimestampCol built with BHalign.right reports right, while a column without
     * IAlignableCol uses the base class's alignment.
     */
    @Override
    public BHalign getColumnAlignment(int col)
    {
        ComponentTableModel.Column column = getColumn(col);

        if(column instanceof IAlignableCol)
            return ((IAlignableCol) column).getAlignment();
        else
            return super.getColumnAlignment(col);

    }

    /**
     * Lets a column report the horizontal alignment that getColumnAlignment returns.
     */
    public interface IAlignableCol{
        BHalign getAlignment();
    }


    ////////////////////////////////
    // Column definitions
    ////////////////////////////////

    public static class DisplayNameCol implements ComponentTableModel.Column, IAlignableCol {
        String name;
        BHalign alignment;

        public DisplayNameCol(String displayName) {
            this(displayName, BHalign.left);
        }

        public DisplayNameCol(String displayName, BHalign alignment) {
            this.alignment = alignment;
            this.name = displayName;
        }

        public BHalign getAlignment() {
            return alignment;
        }

        public String getName() {
            return name;
        }

        /**
         * The row is cast through Object to BBackupFile, so every row must be one, or this throws
         * ClassCastException.
         */
        public Object getValue(BComponent c) {

            return ((BBackupFile)(Object)c).getBackupName();
        }
    }

    public static class TimestampCol implements ComponentTableModel.Column, IAlignableCol {
        String name;
        BHalign alignment;

        public TimestampCol(String displayName) {
            this(displayName, BHalign.left);
        }

        public TimestampCol(String displayName, BHalign alignment) {
            this.name = displayName;
            this.alignment = alignment;
        }

        public String getName() { return name; }
        public BHalign getAlignment()
        {
            return alignment;
        }

        public Object getValue(BComponent c) {

            // Same cast as the name column; the timestamp object is returned as is for the table
            // to render.
            return ((BBackupFile)(Object)c).getTimestamp();
        }
    }



    public static class DeviceModelCol implements ComponentTableModel.Column, IAlignableCol {

        String name;
        BHalign alignment;

        public DeviceModelCol(String displayName) {
            this(displayName, BHalign.left);
        }

        public DeviceModelCol(String displayName, BHalign alignment) {
            this.name = displayName;
            this.alignment = alignment;
        }

        public String getName() { return name; }
        public BHalign getAlignment()
        {
            return alignment;
        }

        public Object getValue(BComponent c) {

            // Same cast as the name column; returns the device model recorded in the backup.
            return ((BBackupFile)(Object)c).getDeviceModel();
        }

    }


}
