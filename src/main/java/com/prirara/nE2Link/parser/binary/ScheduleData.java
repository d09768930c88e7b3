/*
 * Wraps a schedule in its serialized form. The form is either built from a persistent id and
 * schedule through NotationOfSchedule.WithSchedule, or accepted from received data by parse. parse
 * rejects a null form, or one without the schedule marker, by logging and returning null, so its
 * callers must handle null.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.scheduleLogic.NotationOfSchedule;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import javax.baja.schedule.BAbstractSchedule;

public class ScheduleData extends AbstractNanoData {

    private ScheduleData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    public static ScheduleData make(BUInt64 persistentId, BAbstractSchedule schedule) {
        // The whole serialized layout comes from NotationOfSchedule; this class adds no fields of
        // its own.
        SerializableForm serializableForm = NotationOfSchedule.WithSchedule(persistentId, schedule);
        return new ScheduleData(serializableForm);
    }

    public static ScheduleData parse(SerializableForm serializableForm) {
        if (serializableForm == null) {
            LOGGER.severe(String.format("[ObjectIdsData.parse()]): Unexpected null data for serializableForm"));
            return null;
        }
        // The marker check runs after the null check because reading the marker of a null form
        // would throw.
        if (!serializableForm.marker.equals(DataMarker.ScheduleMarker)) {
            LOGGER.severe(String.format("[ScheduleData.parse()]): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
                    DataMarker.ScheduleMarker,
                    serializableForm.marker));
            return null;
        }
        return new ScheduleData(serializableForm);
    }
}
