/*
 * Shows nine device properties as label and value rows read from a BSoftwareManager: each rebuild
 * reloads the manager's slots, then appends one two-value row per property. columnNames must
 * therefore hold exactly two names, or addRow throws IllegalArgumentException.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.utils.BSoftwareManager;

public class NanoPropertiesTableModel extends NanoTableModel
{
    private BSoftwareManager softwareManager;

    public NanoPropertiesTableModel(BSoftwareManager softwareManager, String[] columnNames)
    {
        this.softwareManager = softwareManager;
        this.columnNames = columnNames;
        // softwareManager must be assigned before this line because makeRows reads it.
        rows=makeRows();
        updateTable(true);
    }

    @Override
    public Row[] makeRows()
    {
        removeAllRows();
        // Starting from an empty array, addRow grows capacity as count*2+1, so 1, 3, 7, then 15,
        // which holds the nine rows.
        rows = new Row[0];
        softwareManager.loadSlots();
        addRow(new Object[] {"Model",softwareManager.getModel()});
        addRow(new Object[] {"IP Address",softwareManager.getIpAddress()});
        addRow(new Object[] {"iFnet Port",softwareManager.getIFnetPort()});
        addRow(new Object[] {"Maximum Data Points",softwareManager.getMaximumDataPoints()});
        addRow(new Object[] {"Last Connected",softwareManager.getLastConnected()});
        addRow(new Object[] {"Ping",softwareManager.getPing()});
        addRow(new Object[] {"Serial number",softwareManager.getSerialNumber()});
        addRow(new Object[] {"OS Version",softwareManager.getOSVersion()});
        addRow(new Object[] {"Mac Address",softwareManager.getMacAddress()});
        return rows;
    }
}
