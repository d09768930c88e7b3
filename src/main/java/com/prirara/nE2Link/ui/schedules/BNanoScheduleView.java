/*
 * Workbench view for a nano component, with a tabbed editor for its weekly schedule and its
 * special events. The constructor builds the panes and links each child editor's modified event to
 * scheduleModified. It also links the slider drag events so that isDragging is true while a slider
 * is held. doLoadValue fills both editors from nanoSchedule, builds a header showing the device
 * address, port and component name, and registers for component events. Each edit goes through
 * doScheduleModified, which sends a copy of the whole schedule to the device extension only while
 * its status ordinal is 0. Changes to the NanoWeeklySchedule slot reload the editors unless a drag
 * is in progress.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoConfig;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.ui.fieldEditors.BDynamicChoiceRangeDialog;
import com.tridium.schedule.ui.BAbstractScheduleWidget;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BAlign;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BLabelPane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.user.BUser;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

@NiagaraType(agent = @AgentOn(types = "nE2Link:NanoComponent", defaultAgent = AgentOn.Preference.PREFERRED))
@NiagaraActions({
	@NiagaraAction(name = "scheduleModified"),
	@NiagaraAction(name = "tabSelectionModified"),
	@NiagaraAction(name = "editLabels"),
	@NiagaraAction(name = "dragStarted"),
	@NiagaraAction(name = "dragFinished")
})
public class BNanoScheduleView extends BNanoAbstractScheduleView {

	public BNanoScheduleView() {
		
		tabbedPane = new BTabbedPane();
		tabbedPane.setTabPlacement(BAlign.bottom);

		dayEd = new BNanoDayEd(false);
		tabbedPane.addPane(new BLabel(Utils.imgSchedule, lex.get("NanoScheduler.weeklySchedule")), new BBorderPane(dayEd, 10, 10, 10, 10));
		
		specialEventsEd = new BNanoCompositeEd(this, true, false);
		tabbedPane.addPane(new BLabel(Utils.imgCalendar, lex.get("NanoScheduler.specialEvents")),
				new BBorderPane(specialEventsEd, 10, 10, 10, 10));

		contentPane = new BEdgePane();
		contentPane.setCenter(new BBorderPane(tabbedPane, 0, 0, 10, 0));
		BGridPane gp = new BGridPane(2);

		gp.setRowAlign(BValign.fill);
		gp.setColumnAlign(BHalign.fill);
		gp.setUniformColumnWidth(true);
		gp.setUniformRowHeight(true);
		contentPane.setBottom(gp);

		// Bind actions
		linkTo(dayEd, BAbstractScheduleWidget.modified, scheduleModified);
		// Every slider in the day editor, and in the special-events editor's day slider, reports
		// drag start and finish. Between those two events isDragging stays true, which stops
		// handleComponentEvent from reloading the editor under the user's pointer.
		for (int i = 0; i < dayEd.sliders.length; i++) {
			linkTo(dayEd.sliders[i], BNanoDaySlider.dragStarted, dragStarted);
			linkTo(dayEd.sliders[i], BNanoDaySlider.dragFinished, dragFinished);
		}
		linkTo(specialEventsEd, BAbstractScheduleWidget.modified, scheduleModified);
		for (int i = 0; i < specialEventsEd.daySlider.sliders.length; i++) {
			linkTo(specialEventsEd.daySlider.sliders[i], BNanoDaySlider.dragStarted, dragStarted);
			linkTo(specialEventsEd.daySlider.sliders[i], BNanoDaySlider.dragFinished, dragFinished);
		}
		// Each tab change records the selected tab's name in the static tabName.
		linkTo(tabbedPane, BTabbedPane.selectionModified, tabSelectionModified);

		setContent(contentPane);
		// Because tabName is static, a newly built view reopens on the tab last selected in any
		// instance. If no pane has that name, the default tab stays selected.
		BLabelPane selectedPane = (BLabelPane) tabbedPane.get(tabName);
		if (null != selectedPane) {
			tabbedPane.selectLabelPane(selectedPane);
		}
	}
	
	@Override
	protected void doLoadValue(BObject value, Context cx) throws Exception {
		super.doLoadValue(value, cx);
		// The current value is cast to a nano component, leased and asked for a nano subscription
		// before its schedule is read.
		currentValue = (BNanoComponent) getCurrentValue();
		currentValue.lease(3);
		currentValue.requestNanoSubscription();
		// The editors are filled only when the inherited nanoSchedule is present. The weekly
		// editor gets its week schedule. The special-events editor gets the NanoWeeklySchedule
		// child as its base, together with the special events.
		if (null != nanoSchedule && null != currentValue) {

			dayEd.setWeekSchedule(nanoSchedule, ((BNanoSchedule)(BNanoSchedule) nanoSchedule).getWeekSchedule());
			dayEd.setReadonly(readonly());

			specialEventsEd.setAbsSchedule((BAbstractSchedule)currentValue.get("NanoWeeklySchedule"));
			specialEventsEd.setSchedule( ((BNanoSchedule) nanoSchedule).getSpecialEvents());
			// Special events can stay writable in a read-only view when the user has operator
			// write on them; see getExceptionalDaysWritable.
			specialEventsEd.setReadonly(!getExceptionalDaysWritable(cx));
			// The first event row is selected when one exists. With no rows, selected() is called
			// directly instead.
			if (specialEventsEd.table.getModel().getRowCount() > 0) {
				specialEventsEd.table.getSelection().select(0);
			} else {
				specialEventsEd.selected();
			}

			((BNanoSchedule) nanoSchedule).getSpecialEvents().loadSlots();
			((BNanoSchedule) nanoSchedule).getSpecialEvents().lease(10);
		}

		BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
		// For host h, port p and component name N, the title reads "h:p - N".
		StringBuilder titleLabel = new StringBuilder("").append(ne2DeviceExt.getSoftwareManager().getIpAddress()).append(":").append(ne2DeviceExt.getSoftwareManager().getIFnetPort());
		titleLabel.append(" - ").append(currentValue.getNanoName());
		// The header is rebuilt on every load and replaces the previous top pane: an empty label,
		// then the centred title, then the edit-labels button.
		headerPane = new BGridPane(3);
		headerPane.setRowAlign(BValign.center);
		headerPane.setColumnAlign(BHalign.center);
		headerPane.setUniformColumnWidth(true);
		headerPane.add("empty", new BLabel(""), 4);
		headerPane.add("title", new BLabel(titleLabel + ""));
		headerPane.add("btn", editLabelsBtn);
		// A schedule type ordinal of 0 hides the button, while ordinals 1 and 2 link it to the
		// editLabels action. Any other ordinal leaves the button visible but unlinked.
		if (null != nanoSchedule) switch(((BNanoSchedule)nanoSchedule).getScheduleType().getOrdinal()){
	    case 0:
            editLabelsBtn.setVisible(false);
            break;
	    case 1:
	    case 2:
            linkTo(editLabelsBtn, BAbstractButton.actionPerformed, editLabels);
            break;
		}
		contentPane.setTop(headerPane);
		// Registration is what routes later component events to handleComponentEvent.
		registerForComponentEvents(currentValue);
		// Cleared on load so a drag that never reported finishing does not block reloads.
		isDragging = false;		
	}
	
	// True when the view is writable, or when the user holds operator write permission on the
	// special-events slot.
	private boolean getExceptionalDaysWritable(Context cx) {
		return !readonly() || ((BNanoSchedule)nanoSchedule).getSpecialEvents().getPermissions(cx).hasOperatorWrite(); 
	}

	public void doDragStarted() {
		isDragging = true;
	}

	public void doDragFinished() {
		isDragging = false;
	}

	// The schedule is validated, then a copy of it is paired with the component's persistent id,
	// so the argument does not change with later edits. The device extension and its config are
	// leased when they are not subscribed, before the config's status is read. When the status
	// ordinal is not 0 the edit is not sent: an error dialog is shown and the shell's refresh
	// command runs instead.
	public void doScheduleModified() {

		validateSchedule(nanoSchedule, null);
		BUInt64 persistentId = currentValue.getPersistentId();
		BNanoScheduleChangedArg scheduleChangedArg = new BNanoScheduleChangedArg(persistentId, (BAbstractSchedule)nanoSchedule.newCopy());
		BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
		if (!ne2DeviceExt.isSubscribed()) {
			lease();
		}
		BNanoConfig config = ne2DeviceExt.getConfig();
		if (!config.isSubscribed()) {
			config.lease(1);
		}
		// status ordinal 0 means the device is connected
		if (config.getCommunicationSettings().getStatus().getOrdinal() == 0) {
			ne2DeviceExt.handleNanoScheduleChanged(scheduleChangedArg);
		} else {
			BDialog.error(this, lex.get("deviceStatus.warning.notconnected"));
			((BWbShell) getShell()).getRefreshCommand().invoke();
		}
	}

	/**
	 * save the tab name (i.e. tab selected)
	 */
	public void doTabSelectionModified() {
		// Both checks are needed because the selection event can arrive while the tabbed pane has
		// no selected label pane.
		if (null != tabbedPane && null != tabbedPane.getSelectedLabelPane()) {
			tabName = tabbedPane.getSelectedLabelPane().getName();
		}
	}

	// The dialog edits the labels range under a context built from the facets of the "labels"
	// slot. A null result, or a pending value equal to the old value, changes nothing. Otherwise
	// the new labels are written and scheduleModified sends the whole schedule to the device.
	public void doEditLabels() {
		BDynamicChoiceRange value = ((BNanoSchedule)nanoSchedule).getLabels();
		BasicContext cx = new BasicContext((BUser)null, (BFacets)nanoSchedule.getSlotFacets(nanoSchedule.getSlot("labels")));
    	BDynamicChoiceRangeChangedArg result = BDynamicChoiceRangeDialog.open(this, value, true, cx);
    	if (result != null  && !result.getOldValue().equals(result.getPendingValue())) {
            nanoSchedule.set("labels", result.getPendingValue());
            scheduleModified();
    	}
	}

	// Reloads the editors when the NanoWeeklySchedule slot changes, unless a slider is being dragged
	public void handleComponentEvent(BComponentEvent event) {
		// syncObject is static, so this block runs for only one view instance at a time.
		synchronized (syncObject) {
			if (!isDragging && event.getSlotName().equals("NanoWeeklySchedule")) {
				try {
					// Only the superclass load runs here, so the header, leases and event
					// registration are not redone. An exception is printed and the editors are
					// still refreshed from whatever nanoSchedule holds.
					super.doLoadValue(currentValue, getCurrentContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != nanoSchedule && null != currentValue) {
					dayEd.setWeekSchedule(nanoSchedule, ((BNanoSchedule)(BNanoSchedule) nanoSchedule).getWeekSchedule());
					dayEd.setReadonly(readonly());

					specialEventsEd.setAbsSchedule((BAbstractSchedule)currentValue.get("NanoWeeklySchedule"));
					specialEventsEd.setSchedule( ((BNanoSchedule) nanoSchedule).getSpecialEvents());
					specialEventsEd.setReadonly(!getExceptionalDaysWritable(getCurrentContext()));
					// Unlike doLoadValue, the special-events editor always re-runs selected() and
					// reapplies its filter after every reload.
					specialEventsEd.selected();
					specialEventsEd.filterActionPerformed();
					((BNanoSchedule) nanoSchedule).getSpecialEvents().lease(3);
				}
			}
		}
	}

	// Valid only after doLoadValue has set currentValue.
	private BNe2DeviceExt getNe2DeviceExt() {
		return currentValue.getNe2DeviceExt();
	}

	// Shared by all instances, so the remembered tab survives when the view is closed and opened
	// again.
	private static String tabName = "";
	BNanoDayEd dayEd;
	BNanoCompositeEd specialEventsEd;
	BEdgePane contentPane;
	BTabbedPane tabbedPane;
	BGridPane headerPane;
	BNanoComponent currentValue;

	private final Lexicon lex = getLexicon();
	BButton editLabelsBtn = new BButton(lex.get("NanoScheduler.labels.editLabels"));

	private static Object syncObject = new Object();
	// Set and cleared only by doDragStarted and doDragFinished, and also cleared in doLoadValue.
	private boolean isDragging = false;

	// Each action below has a public wrapper that invokes it, and the framework dispatches the
	// action to the matching do method.
	public static final Action scheduleModified = newAction(0, null);

	public void scheduleModified() {
		invoke(scheduleModified, null, null);
	}

	public static final Action tabSelectionModified = newAction(0, null);

	public void tabSelectionModified() {
		invoke(tabSelectionModified, null, null);
	}

	public static final Action editLabels = newAction(0, null);

	public void editLabels() {
		invoke(editLabels, null, null);
	}
	
	public static final Action dragStarted = newAction(0, null);

	public void dragStarted() {
		invoke(dragStarted, null, null);
	}
	
	public static final Action dragFinished = newAction(0, null);

	public void dragFinished() {
		invoke(dragFinished, null, null);
	}

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BNanoScheduleView.class);
}
