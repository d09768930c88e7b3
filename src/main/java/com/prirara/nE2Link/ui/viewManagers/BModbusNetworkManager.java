/*
 * Network manager view for Nano components that keeps all behavior of BBacnetNetworkManager. It
 * only starts with an empty typeIdsList and sets the add type list to the single core network
 * library name.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)
public class BModbusNetworkManager
        extends BBacnetNetworkManager
{

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BModbusNetworkManager.class);

    public BModbusNetworkManager()
    {
        super();
        this.typeIdsList = new ArrayList<>();

        this.typeNanoNameForAdd = new String[]
                {
                        "Library.Core.Network",
                };
    }
}
