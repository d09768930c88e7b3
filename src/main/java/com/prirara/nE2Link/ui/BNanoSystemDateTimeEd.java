/*
 * Shows a controller component's clock next to a form for choosing a new time and time zone to
 * send to it, as a Workbench view. The constructor builds both panels and links the radio buttons
 * and the Set Time button to this view's actions. doLoadValue reads the component's "currentTime",
 * "timezone" and "DSTStatus" slots, fills the read-only editors, fills the zone drop-down and
 * starts a one-second clock that runs doUpdateValues. doUpdateValues repeats the current-time part
 * of that load on each tick and, in station mode, also reloads the desired editors from the
 * station clock. doSetTime asks for confirmation, builds one timestamp from the editable date,
 * time and zone, and passes it with a restart flag to the device extension; the saving flag stops
 * the ticks from overwriting the editors meanwhile.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.actions.BNanoTimeChangeArg;
import com.tridium.workbench.fieldeditors.BDateFE;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.data.BIDataValue;
import javax.baja.gx.BImage;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.ListModel;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The agent registration makes this view available for components of type nE2Link:NanoComponent.
 */
@NiagaraType(agent = @AgentOn(
        types = {"nE2Link:NanoComponent"},
        defaultAgent = AgentOn.Preference.NORMAL
))
@NiagaraActions({
        // Each action is routed by the framework to the matching do-method: doTimeSourceModified,
        // doUpdateValues and doSetTime.
        @NiagaraAction(name = "timeSourceModified"),
        @NiagaraAction(name = "updateValues"),
        @NiagaraAction(name = "setTime")
})
public class BNanoSystemDateTimeEd extends BWbComponentView {

    //region Action "timeSourceModified"
    public static final Action timeSourceModified = newAction(0, null);

    /**
     * Invoke the "timeSourceModified" action.
     */
    public void timeSourceModified() {
        invoke(timeSourceModified, null, null);
    }
    //endregion

    //region Action "updateValues"
    public static final Action updateValues = newAction(0, null);

    /**
     * Invoke the "updateValues" action.
     */
    public void updateValues() {
        invoke(updateValues, null, null);
    }
    //endregion

    //region Action "setTime"
    public static final Action setTime = newAction(0, null);

    /**
     * Invoke the "setTime" action.
     */
    public void setTime() {
        invoke(setTime, null, null);
    }
    //endregion

    //region Type
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoSystemDateTimeEd.class);
    //endregion

    public BNanoSystemDateTimeEd() {
        // platformTime stays null until doLoadValue, so the refresh and save methods only work
        // after a load.
        this.saving = false;
        this.loading = false;
        this.platformTime = null;
        this.autoRegisterForComponentEvents = true;

        // current settings
        this.currentSettings = new BGridPane(2);
        this.currentSettings.setHalign(BHalign.left);
        this.currentSettings.setValign(BValign.top);
        this.currentSettings.setColumnGap(20);
        this.currentSettings.setRowGap(6);
        this.currentSettings.setColorRows(false);

        // time
        this.currentTimeEditor = BWbFieldEditor.makeFor(BAbsTime.DEFAULT, HOUR_MINUTE_SECOND);
        this.currentTimeEditor.setReadonly(true);
        this.currentTimeEditor.setBounds(currentTimeEditor.getX(), currentTimeEditor.getY(), 30, currentTimeEditor.getHeight());
        this.currentSettings.add(null, new BLabel(lex.get("NanoSystemDateTimeEd.time")));
        this.currentSettings.add(null, this.currentTimeEditor);

        // date
        this.currentDateEditor = new BDateFE();
        this.currentDateEditor.setReadonly(true);
        this.currentDateEditor.setBounds(currentDateEditor.getX(), currentDateEditor.getY(), 30, currentDateEditor.getHeight());
        this.currentSettings.add(null, new BLabel(lex.get("NanoSystemDateTimeEd.date")));
        this.currentSettings.add(null, this.currentDateEditor);

        // timezone
        this.currentTimeZoneTF = new BTextField();
        this.currentTimeZoneTF.setEditable(false);
        this.currentTimeZoneTF.setVisibleColumns(35);
        this.currentSettings.add(null, new BLabel(lex.get("NanoSystemDateTimeEd.timeZone")));
        this.currentSettings.add(null, this.currentTimeZoneTF);

        // dst active
        this.dstActiveCB = new BCheckBox();
        // The checkbox only displays state; its label is kept in a field so both can be hidden
        // when the component has no DSTStatus slot.
        this.dstActiveCB.setEnabled(false);
        this.dstActiveLabel = new BLabel(lex.get("NanoSystemDateTimeEd.dstActive"));
        this.currentSettings.add(null, this.dstActiveLabel);
        this.currentSettings.add(null, this.dstActiveCB);
        BBorderPane currentSettingsBP = new BBorderPane(this.currentSettings, 5, 5, 5, 5);

        double width = 200.;
        double height = 80.;
        currentSettingsBP.setSize(width, height);
        currentSettingsBP.setBorder(BBorder.make("solid"));

        // radio buttons
        ToggleCommandGroup<ToggleCommand> toggleCommands = new ToggleCommandGroup<>();
        this.stationTimeBtn = new BRadioButton(toggleCommands, lex.get("NanoSystemDateTimeEd.timeFromNiagaraStation"), false);
        this.customTimeBtn = new BRadioButton(toggleCommands, lex.get("NanoSystemDateTimeEd.customTime"), false);

        BGridPane radioButtons = new BGridPane(2);
        radioButtons.setColumnGap(20);
        radioButtons.add(null, this.stationTimeBtn);
        radioButtons.add(null, this.customTimeBtn);
        BBorderPane radioButtonsBP = new BBorderPane(radioButtons, 5, 5, 5, 5);

        // register actions for radio buttons
        this.linkTo(null, this.stationTimeBtn, BRadioButton.actionPerformed, BNanoSystemDateTimeEd.timeSourceModified);
        this.linkTo(null, this.customTimeBtn, BRadioButton.actionPerformed, BNanoSystemDateTimeEd.timeSourceModified);

        // customized editable time/tz settings
        this.desiredSettingsGP = new BGridPane(2);
        this.desiredSettingsGP.setHalign(BHalign.left);
        this.desiredSettingsGP.setValign(BValign.top);
        this.desiredSettingsGP.setColumnGap(20);
        this.desiredSettingsGP.setRowGap(6);
        this.desiredSettingsGP.setColorRows(false);

        // time
        this.desiredTimeEditor = BWbFieldEditor.makeFor(BAbsTime.DEFAULT, HOUR_MINUTE_SECOND);
        this.desiredTimeEditor.setBounds(desiredTimeEditor.getX(), desiredTimeEditor.getY(), 30, desiredTimeEditor.getHeight());
        this.desiredSettingsGP.add(null, new BLabel(lex.get("NanoSystemDateTimeEd.time")));
        this.desiredSettingsGP.add(null, this.desiredTimeEditor);

        // date
        this.desiredDateEditor = new BDateFE();
        this.desiredDateEditor.setBounds(desiredDateEditor.getX(), desiredDateEditor.getY(), 30, desiredDateEditor.getHeight());
        this.desiredSettingsGP.add(null, new BLabel(lex.get("NanoSystemDateTimeEd.date")));
        this.desiredSettingsGP.add(null, this.desiredDateEditor);

        // timezone
        this.desiredTimeZoneDropDown = new BListDropDown();
        this.desiredTimeZoneDropDown.setBounds(desiredTimeZoneDropDown.getX(), desiredTimeZoneDropDown.getY(), 60, desiredTimeZoneDropDown.getHeight());
        this.desiredTimeZoneDropDown.getList().setMultipleSelection(false);
        this.desiredSettingsGP.add(null, new BLabel(lex.get("NanoSystemDateTimeEd.timeZone")));
        this.desiredSettingsGP.add(null, this.desiredTimeZoneDropDown);

        // button pane
        this.buttonPane = new BGridPane(1);
        BButton setTimeBtn = new BButton(BImage.make(BIcon.std("save.png")), "Set Time");
        this.buttonPane.add(null, setTimeBtn);
        // The button invokes the setTime action, which runs doSetTime.
        this.linkTo(setTimeBtn, BButton.actionPerformed, BNanoSystemDateTimeEd.setTime);

        // border pane
        BBorderPane borderPane = new BBorderPane(this.desiredSettingsGP, 5, 5, 5, 5);
        borderPane.setBorder(BBorder.make("solid"));

        // This local grid shadows the field of the same name: the field holds only the bordered
        // editors, while this outer grid also holds the radio buttons, so enabling the field
        // leaves the radio buttons alone.
        BGridPane desiredSettingsGP = new BGridPane(1);
        desiredSettingsGP.add(null, radioButtonsBP);
        desiredSettingsGP.add(null, borderPane);

        // master grid pane
        BGridPane content = new BGridPane(1);
        content.setValign(BValign.center);
        content.setHalign(BHalign.center);
        content.setRowGap(30);
        // Rows stack as current settings, desired settings, then the Set Time button.
        content.add(null, new BTitlePane(lex.get("NanoSystemDateTimeEd.currentNanoControllerTime"), currentSettingsBP));
        content.add(null, new BTitlePane(lex.get("NanoSystemDateTimeEd.desiredNanoControllerTime"), desiredSettingsGP));
        content.add(null, this.buttonPane);
        this.setContent(content);

    }

    @Override
    protected void doLoadValue(BObject value, Context cx) {
        // The loaded value must be a BNanoComponent; anything else fails this cast.
        this.platformTime = (BNanoComponent) value;
        // The context is kept for later refreshes; a null context is replaced here, and the
        // TimeZone facet lookup below uses the kept context.
        this.currentUserContext = cx == null ? new BasicContext() : cx;
        // The previous loading value is restored at the end rather than cleared, so a nested load
        // does not reset an outer one.
        boolean loadingRestore = this.loading;
        this.loading = true;

        // Slot text that does not match this pattern makes the parse below throw, and the whole
        // load stops.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

        // current platform time and timezone
        LocalDateTime ldt = LocalDateTime.parse(((BStatusString) this.platformTime.get("currentTime")).getValue(), formatter);
        this.currentTimeZoneTF.setText(((BStatusString) this.platformTime.get("timezone")).getValue());

        // Any DSTStatus ordinal above 0 counts as DST active; without the slot the DST row is
        // hidden.
        if (this.platformTime.get("DSTStatus") != null) {
            this.dstActiveCB.setSelected(this.platformTime.get("DSTStatus") != null ? (((BStatusEnum) this.platformTime.get("DSTStatus")).getEnum().getOrdinal() > 0) : false);
        } else {
            this.dstActiveCB.setVisible(false);
            this.dstActiveLabel.setVisible(false);
        }

        loadCurrentTimeEditors(localDateTimeToMillis(ldt, BTimeZone.DEFAULT), BTimeZone.DEFAULT, this.currentUserContext);

        // station time and user time zone
        BLong milliseconds = this.platformTime.getNe2DeviceExt().getStationCurrentTime();
        // Station millis become wall time in the JVM's zone and are then read as wall time in the
        // user's zone. Example: with a JVM zone of UTC+01:00 and millis of 12:00 UTC, the wall
        // time is 13:00; with a user zone of UTC-05:00 the editors also show 13:00, labelled with
        // the user zone.
        LocalDateTime stationCurrentTime = Instant.ofEpochMilli(milliseconds.getLong())
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        Object userTimeZoneFacet = this.currentUserContext.getFacets().get("TimeZone");
        // The non-greedy regex removes each parenthesised part, so "(UTC+01:00) Europe/Paris"
        // becomes "Europe/Paris".
        String userTimeZone = userTimeZoneFacet == null ? null : userTimeZoneFacet.toString().replaceAll("\\(.*?\\)", "").trim();
        this.currentUserTimeZone = userTimeZone == null ? BTimeZone.DEFAULT : BTimeZone.getTimeZone(userTimeZone);

        // Labels have the form "(UTC+hh:mm) id"; the model turns each row back into a BTimeZone,
        // so the selection below compares BTimeZone values.
        ZoneListModel listModel = new ZoneListModel(getAllTimeZones(OffsetBase.UTC));
        this.desiredTimeZoneDropDown.getList().setModel(listModel);
        this.desiredTimeZoneDropDown.setSelectedItem(this.currentUserTimeZone);

        loadDesiredTimeEditors(localDateTimeToMillis(stationCurrentTime, this.currentUserTimeZone), this.currentUserTimeZone, this.currentUserContext);

        this.getContent().relayout();
        this.loading = loadingRestore;

        // The desired editors stay editable unless station time is selected.
        this.desiredSettingsGP.setEnabled(!this.stationTimeBtn.isSelected());

        // Drives doUpdateValues once per second until the view is deactivated; a new load
        // replaces the schedule of the previous one.
        if (this.updateTicket != null) {
            this.updateTicket.cancel();
        }
        this.updateTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, updateValues, null);

        this.platformTime.requestNanoSubscription();
    }

    @Override
    public void deactivated() {
        // The ticket is kept after cancelling so activated can restart the refresh.
        super.deactivated();
        if (this.updateTicket != null) {
            this.updateTicket.cancel();
        }
    }

    @Override
    public void activated() {
        super.activated();
        // The refresh resumes only when a previous load started it.
        if (this.updateTicket != null) {
            this.updateTicket.cancel();
            this.updateTicket = Clock.schedulePeriodically(this, BRelTime.SECOND, updateValues, null);
        }
    }

    // Both editors get the same instant, but only the time editor gets the HH:mm facets; both get
    // the zone so they show wall time in tz.
    protected void loadDesiredTimeEditors(long millis, BTimeZone tz, Context cx) {
        Context context = cx == null ? new BasicContext() : cx;
        BAbsTime time = BAbsTime.make(millis, tz);
        BasicContext feContext = new BasicContext(context, BFacets.make(HOUR_MINUTE_SECOND, "TimeZone", tz));
        this.desiredTimeEditor.loadValue(time, feContext);

        feContext = new BasicContext(context, BFacets.make("TimeZone", tz));
        this.desiredDateEditor.loadValue(time, feContext);

        // The drop-down is reset to the user's zone whatever tz is passed, so each station-mode
        // refresh undoes a zone picked by hand.
        this.desiredTimeZoneDropDown.setSelectedItem(this.currentUserTimeZone);

        this.getContent().relayout();
    }

    protected void loadCurrentTimeEditors(long millis, BTimeZone tz, Context cx) {
        Context context = cx == null ? new BasicContext() : cx;
        BAbsTime time = BAbsTime.make(millis, tz);
        BasicContext feContext = new BasicContext(context, BFacets.make(HOUR_MINUTE_SECOND, "TimeZone", tz));
        this.currentTimeEditor.loadValue(time, feContext);

        feContext = new BasicContext(context, BFacets.make("TimeZone", tz));
        this.currentDateEditor.loadValue(time, feContext);

        this.getContent().relayout();
    }

    // ZoneId.of throws when the BTimeZone id is not a Java zone id; a wall time in a DST gap is
    // moved forward, and in an overlap Java picks the earlier offset.
    private long localDateTimeToMillis(LocalDateTime ldt, BTimeZone tz) {
        return ldt.atZone(ZoneId.of(tz.getId()))   // Convert to ZonedDateTime
                .toInstant()                       // Get Instant
                .toEpochMilli();
    }

    private List<String> getAllTimeZones(OffsetBase base) {
        // Offsets are taken at the current moment, so zones now in DST show their summer offset.
        LocalDateTime now = LocalDateTime.now();
        // Sorting by offset leaves zones with equal offsets in no defined order, since the id set
        // is unordered.
        return ZoneId.getAvailableZoneIds()
                .stream()
                .map(ZoneId::of)
                .sorted(new ZoneComparator())
                .map(id -> String.format("(%s%s) %s", base, getOffset(now, id), id.getId()))
                .collect(Collectors.toList());
    }

    private String getOffset(LocalDateTime dateTime, ZoneId id) {
        // Java writes a zero offset as "Z"; replacing it makes every label end in the same
        // "+00:00" form, as in "(UTC+00:00) Europe/London".
        return dateTime.atZone(id).getOffset().getId().replace("Z", "+00:00");
    }


    // Only the enum name is used, as the label prefix text.
    private enum OffsetBase {

        GMT, UTC
    }

    // Choosing custom time leaves the editors as they were, so the user edits starting from the
    // last shown value.
    public void doTimeSourceModified() {
        this.desiredSettingsGP.setEnabled(!this.stationTimeBtn.isSelected());
        if (this.stationTimeBtn.isSelected()) {
            BLong milliseconds = this.platformTime.getNe2DeviceExt().getStationCurrentTime();
            LocalDateTime stationCurrentTime = Instant.ofEpochMilli(milliseconds.getLong())
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime();
            loadDesiredTimeEditors(localDateTimeToMillis(stationCurrentTime, this.currentUserTimeZone), this.currentUserTimeZone, this.currentUserContext);

        }
    }

    // Runs once a second from the clock ticket; the saving check keeps the ticks from rewriting
    // the editors while doSetTime reads them.
    public void doUpdateValues() {
        if (!saving) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

            // current platform time and timezone
            LocalDateTime ldt = LocalDateTime.parse(((BStatusString) this.platformTime.get("currentTime")).getValue(), formatter);
            this.currentTimeZoneTF.setText(((BStatusString) this.platformTime.get("timezone")).getValue());

            // dst
            if(this.platformTime.get("DSTStatus") != null) {
                this.dstActiveCB.setSelected(this.platformTime.get("DSTStatus") != null ? (((BStatusEnum) this.platformTime.get("DSTStatus")).getEnum().getOrdinal() > 0) : false);
            } else {
                this.dstActiveCB.setVisible(false);
                this.dstActiveLabel.setVisible(false);
            }

            loadCurrentTimeEditors(localDateTimeToMillis(ldt, BTimeZone.DEFAULT), BTimeZone.DEFAULT, this.currentUserContext);

            // In custom mode the desired editors are left alone, so the user's edits survive each
            // tick.
            if (this.stationTimeBtn.isSelected()) {
                BLong milliseconds = this.platformTime.getNe2DeviceExt().getStationCurrentTime();
                LocalDateTime stationCurrentTime = Instant.ofEpochMilli(milliseconds.getLong())
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime();
                loadDesiredTimeEditors(localDateTimeToMillis(stationCurrentTime, this.currentUserTimeZone), this.currentUserTimeZone, this.currentUserContext);
            }
        }

        this.getContent().relayout();
    }

    public void doSetTime() throws Exception {
        // 14: yes/no/cancel buttons; 2: cancel; 4: yes, which also restarts the device
        final int confirm = BDialog.confirm(this, lex.get("NanoSystemDateTimeEd.confirmTitle"), lex.get("NanoSystemDateTimeEd.confirmMessage"),
                14);
        if (confirm == 2) {
            return;
        }
        // Any answer other than cancel goes ahead, and only yes also asks the device to restart.
        final boolean restartDevice = confirm == 4;

        this.saving = true;

        // The date comes from the date editor and the hour and minute from the time editor;
        // seconds and millis are zeroed because the time editor never shows them. Example: a time
        // of 14:30 in the chosen zone gives 14:30:00.000 in that zone.
        BAbsTime date = (BAbsTime) this.desiredDateEditor.saveValue();
        BAbsTime time = (BAbsTime) this.desiredTimeEditor.saveValue();
        BAbsTime desiredTime = BAbsTime.make(
                date.getYear(),
                date.getMonth(),
                date.getDay(),
                time.getHour(),
                time.getMinute(),
                0,
                0,
                (BTimeZone) this.desiredTimeZoneDropDown.getSelectedItem()
        );

        if (desiredTime != BAbsTime.NULL) {
            // The zone goes to the device as the BTimeZone's string form, together with the
            // timestamp and the restart flag.
            String desiredTimezone = ((BTimeZone) this.desiredTimeZoneDropDown.getSelectedItem()).toString();
            this.platformTime.getNe2DeviceExt()
                    .setNanoTime(new BNanoTimeChangeArg(desiredTime, desiredTimezone, restartDevice));
        }
        // Clearing the flag lets the next tick refresh the editors again.
        this.saving = false;
    }

    // ZoneOffset.compareTo puts larger offsets first, so the list runs from UTC+14:00 down to
    // UTC-12:00.
    private class ZoneComparator implements Comparator<ZoneId> {

        @Override
        public int compare(ZoneId zoneId1, ZoneId zoneId2) {
            // A fresh current time is taken on each comparison, not once per sort.
            LocalDateTime now = LocalDateTime.now();
            ZoneOffset offset1 = now.atZone(zoneId1).getOffset();
            ZoneOffset offset2 = now.atZone(zoneId2).getOffset();
            return offset1.compareTo(offset2);
        }
    }

    // Keeps the display labels and gives back a BTimeZone for each row by removing the
    // parenthesised offset prefix.
    private static class ZoneListModel extends ListModel {

        String[] items;

        public ZoneListModel(List<String> items) {
            // The labels are copied into an array, so later changes to the source list do not
            // reach the model.
            this.items = items.stream().toArray(String[]::new);
        }

        @Override
        public int getItemCount() {
            return this.items.length;
        }

        public BTimeZone getTimeZone(int row) {
            String id = items[row].replaceAll("\\(.*?\\)", "").trim();
            return BTimeZone.getTimeZone(id);
        }

        @Override
        public Object getItem(int row) {
            return getTimeZone(row);
        }
    }

    class RefreshCmd extends Command {

        private BNanoSystemDateTimeEd owner;

        /**
         * The owner must be a BNanoSystemDateTimeEd, or this cast fails.
         */
        RefreshCmd(BWidget owner) {
            super(owner, "Refresh");
            this.owner = (BNanoSystemDateTimeEd) owner;
        }

        @Override
        public CommandArtifact doInvoke() {


            return null;
        }
    }

    class SaveCmd extends Command {

        private BNanoSystemDateTimeEd owner;

        /**
         * As with RefreshCmd, the owner widget must be this view type.
         */
        SaveCmd(BWidget owner) {
            super(owner, "Save");
            this.owner = (BNanoSystemDateTimeEd) owner;
        }

        @Override
        public CommandArtifact doInvoke() {


            return null;
        }
    }

    // The facets give a 24-hour HH:mm display with no date and no seconds.
    private static final BFacets HOUR_MINUTE_SECOND = BFacets.make(new String[]{"timeFormat", "showDate", "showTime", "showSeconds"}, new BIDataValue[]{BString.make("HH:mm"), BBoolean.FALSE, BBoolean.TRUE, BBoolean.FALSE});

    // Supplies the labels, dialog title and dialog message under NanoSystemDateTimeEd.* keys.
    protected final Lexicon lex = getLexicon();

    private BNanoComponent platformTime;
    // Set during each load from the context's TimeZone facet, and reused by every station-mode
    // refresh.
    private BTimeZone currentUserTimeZone;
    // The context is never null once loaded, since doLoadValue replaces a null context.
    private Context currentUserContext;
    // Null until the first load, which is how activated knows whether to restart the refresh.
    private Clock.Ticket updateTicket;

    private BGridPane currentSettings;
    private BWbFieldEditor currentTimeEditor;
    private BDateFE currentDateEditor;
    private BTextField currentTimeZoneTF;
    private BCheckBox dstActiveCB;
    private BLabel dstActiveLabel;

    private BGridPane desiredSettingsGP;
    private BListDropDown desiredTimeZoneDropDown;
    private BWbFieldEditor desiredTimeEditor;
    private BDateFE desiredDateEditor;

    private BRadioButton stationTimeBtn;
    private BRadioButton customTimeBtn;

    private BGridPane buttonPane;

    // True only while doSetTime runs; doUpdateValues reads it to skip its editor updates.
    protected boolean saving;
    protected boolean loading;

    private final String currentTimeProp = "currentTime";
    private final String timezoneProp = "timezone";
    private final String DSTStatusProp = "DSTStatus";
}
