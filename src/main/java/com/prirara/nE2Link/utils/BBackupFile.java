package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Backup data object for the application
 *
 */

@NiagaraType
@NiagaraProperties({
        // flags = 3 is repeated as the first argument of each generated newProperty call below, so
        // a change to the flags must be made in both places.
        @NiagaraProperty(
                name = "backupName",
                type = "BString",
                defaultValue = "BString.make(\"\")",
                flags = 3
        ),
        @NiagaraProperty(
                name = "timestamp",
                type = "BString",
                defaultValue = "BString.make(\"\")",
                flags = 3
        ),
        @NiagaraProperty(
                name = "deviceModel",
                type = "BString",
                defaultValue = "BString.make(\"\")",
                flags = 3
        )
})
public class BBackupFile
extends BComponent {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "backupName"

  /**
   * Slot for the {@code backupName} property.
   * @see #getBackupName
   * @see #setBackupName
   */
  public static final Property backupName = newProperty(3, BString.make(""), null);

  /**
   * Get the {@code backupName} property.
   * @see #backupName
   */
  public String getBackupName() { return getString(backupName); }

  /**
   * Set the {@code backupName} property.
   * @see #backupName
   */
  public void setBackupName(String v) { setString(backupName, v, null); }

  //endregion Property "backupName"

  //region Property "timestamp"

  /**
   * Slot for the {@code timestamp} property.
   * @see #getTimestamp
   * @see #setTimestamp
   */
  public static final Property timestamp = newProperty(3, BString.make(""), null);

  /**
   * Get the {@code timestamp} property.
   * @see #timestamp
   */
  public String getTimestamp() { return getString(timestamp); }

  /**
   * Set the {@code timestamp} property.
   * @see #timestamp
   */
  public void setTimestamp(String v) { setString(timestamp, v, null); }

  //endregion Property "timestamp"

  //region Property "deviceModel"

  /**
   * Slot for the {@code deviceModel} property.
   * @see #getDeviceModel
   * @see #setDeviceModel
   */
  public static final Property deviceModel = newProperty(3, BString.make(""), null);

  /**
   * Get the {@code deviceModel} property.
   * @see #deviceModel
   */
  public String getDeviceModel() { return getString(deviceModel); }

  /**
   * Set the {@code deviceModel} property.
   * @see #deviceModel
   */
  public void setDeviceModel(String v) { setString(deviceModel, v, null); }

  //endregion Property "deviceModel"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupFile.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public BBackupFile() {
    }

    /**
     * Backup File constructor
     * @param backupName formatted backup name
     * @param timeStamp formatted timestamp
     * @param deviceModel device model
     */
    public BBackupFile(String backupName, String timeStamp, String deviceModel)
    {
        // Values go into the property slots through the setters, not into plain fields, so they
        // take part in the component's slot state like any other property.
        this.setBackupName(backupName);
        this.setTimestamp(timeStamp);
        this.setDeviceModel(deviceModel);
    }
}
