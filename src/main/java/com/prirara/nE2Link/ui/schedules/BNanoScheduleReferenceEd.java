/*
 * Lets a user choose which device calendar a schedule reference points to, using a
 * single-selection drop-down. The constructor fills the list through loadList, which keeps
 * persistentIDs parallel to the list items: item i always belongs to persistentIDs.get(i). A list
 * action runs doListModified through the listModified action. doListModified maps the selected
 * index back to a persistent id, resolves it to an ord and stores that ord as the reference's
 * target. It then fires modified so the enclosing editor sees the change.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.tridium.schedule.ui.BAbstractScheduleWidget;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.sys.Action;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BGridPane;

/**
 * 
 * BNanoScheduleReferenceEd controls one or more BScheduleRefernce
 * It contains a list of BNanoCalendar associated to the BNe2DeviceExt
 * 
 */
@NiagaraType
@NiagaraAction(name = "listModified")
public class BNanoScheduleReferenceEd extends BAbstractScheduleWidget {

	public BNanoScheduleReferenceEd(BNe2DeviceExt ne2DeviceExt, BAbstractSchedule base, BScheduleReference schedule) {
		
		this.ne2DeviceExt = ne2DeviceExt;
		this.base = base;
		this.schedule = schedule;

		calendarsList = new BListDropDown();
		calendarsList.getList().setMultipleSelection(false);
		
		// loadList reads base, schedule, ne2DeviceExt and calendarsList, so it can only run after
		// all four are assigned. It ends by invoking listModified, so the reference is already set
		// to the initial selection while the widget is being built.
		loadList(calendarsList.getList());
		
		calendarsList.setEnabled(!isReadonly());

		// Every list action performed on the drop-down now invokes the listModified action, whose
		// handler is doListModified.
		linkTo(calendarsList, BListDropDown.listActionPerformed, listModified);

		BGridPane gp = new BGridPane(1);
		gp.setValign(BValign.center);
		gp.setHalign(BHalign.center);
		gp.add("refCalendars", calendarsList);
		setContent(gp);
	}

	/**
	 * The selected index is used directly as an index into persistentIDs, which is valid only
	 * because loadList appends one id for each item it adds, in the same order. With an empty list
	 * or no selection the reference is left unchanged. The same holds when the id no longer
	 * resolves to an ord.
	 */
	public void doListModified() {
		if (calendarsList.getList().getItemCount() > 0 && calendarsList.getList().getSelectedIndex() >= 0){
			BUInt64 persistentIdOfReferencedSchedule = persistentIDs.get(calendarsList.getList().getSelectedIndex());
			BOrd refOrd = getRefOrdForPersistentId(persistentIdOfReferencedSchedule);
			if (!refOrd.isNull()){
				schedule.setRef(refOrd);
			}
		}
		// Fired in every case, even when the reference was not changed, so listeners always hear
		// about a list action.
		fireModified((BValue) null);
	}

	@Override
	public void setReadonly(boolean ro) {
		super.setReadonly(ro);
		if (null != calendarsList.getList()) {
			calendarsList.getList().setEnabled(!ro);
		}
	}

	/**
	 * Returns the component's slot path ord text with "/NanoCalendar" appended, so a component
	 * whose ord text is S yields the ord S/NanoCalendar. The result is BOrd.NULL when there is no
	 * device extension or the id matches no component, and doListModified treats that as "leave
	 * the reference alone".
	 */
	private BOrd getRefOrdForPersistentId(BUInt64  persistentId) {
		if (ne2DeviceExt != null) {
			BOrd refCalendarOrd = ne2DeviceExt.getNanoComponentByPersistentId(persistentId);
			if (!refCalendarOrd.isNull()) {
				BNanoComponent refCalendar = (BNanoComponent) refCalendarOrd.get(ne2DeviceExt);
				return BOrd.make(refCalendar.getSlotPathOrd().toString() + "/" + "NanoCalendar");
			}
		}
		return BOrd.NULL;
	}
	
	/**
	 * 
	 * loadList method fills calendarsList with the BNanoCalendar names
	 * 
	 */
	void loadList(BList list) {
		// Slots are loaded first so that the dynamic "calendars" slot can be read on the next
		// line.
		base.loadSlots();
		BDynamicChoiceRange calendars = (BDynamicChoiceRange) base.get("calendars");
		if (null != ne2DeviceExt) {
			// The keys of the calendars range are the candidate persistent ids. Keys that are not
			// BUInt64, and ids with no matching component, are skipped, so the list can hold fewer
			// items than there are keys.
			BSimple[] calendarPersistentIDs = ((BDynamicChoiceRange) calendars).getKeys();
			for (int i = 0; i < calendarPersistentIDs.length; i++) {
				if ((Object) calendarPersistentIDs[i] instanceof BUInt64) {
					BUInt64 persistentId = (BUInt64) (Object) calendarPersistentIDs[i];
					BOrd refCalendarOrd = ne2DeviceExt.getNanoComponentByPersistentId(persistentId);
					if (!refCalendarOrd.isNull()) {
						BNanoComponent refCalendar = (BNanoComponent) refCalendarOrd.get(ne2DeviceExt);
						// Items show the unescaped slot path, and the id is appended right after
						// the item so both lists keep the same indices.
						calendarsList.getList().addItem(SlotPath.unescape(refCalendar.getSlotPath().toString()));
						persistentIDs.add(persistentId);
					}
				}
			}
		}
		// To preselect, an existing reference is resolved to its NanoCalendar and the item
		// matching its parent's unescaped slot path is selected; this is the same text used for
		// the items. Any failure while resolving or casting falls back to the first item. With no
		// reference, the first item is chosen when the list is not empty.
		BOrd current = schedule.getRef();
		if (!current.isNull()) {
			try {
				BNanoCalendar nanoCalendar = (BNanoCalendar) ((BScheduleReference) schedule).getRef().resolve(ne2DeviceExt).get();
				BNanoComponent parent = (BNanoComponent) nanoCalendar.getParentComponent();
				String selectedParentCalenadarOrd = SlotPath.unescape(parent.getSlotPath().toString());
				calendarsList.getList().setSelectedItem(selectedParentCalenadarOrd);
			} catch (Exception e) {
				calendarsList.getList().setSelectedIndex(0);
			}
		} else if (!persistentIDs.isEmpty()) {
			calendarsList.getList().setSelectedIndex(0);
		}
		// force selection
		listModified();
	}

	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	// persistent ids of associated nanocalendars, in list order
	private List<BUInt64> persistentIDs = new ArrayList<BUInt64>();

	// actual scheduleReference
	private final BScheduleReference schedule;

	// base class
	private final BAbstractSchedule base;

	// drop down with the list of nanocalendars associated
	private final BListDropDown calendarsList;
	
	/**
	 * the BNe2DeviceExt owning the nanocalendars
	 */
	private final BNe2DeviceExt ne2DeviceExt;

	////////////////////////////////////////////////////////////////
	// Action
	////////////////////////////////////////////////////////////////

	/**
	 * 
	 * this action is needed for listActionPerformed function
	 * 
	 */
	public static final Action listModified = newAction(0, null);

	/**
	 * Invokes the listModified action, which runs doListModified.
	 */
	public void listModified() {
		invoke(listModified, null, null);
	}

	/////////////////////////////////////////////////////////////////
	// Type
	/////////////////////////////////////////////////////////////////

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BNanoScheduleReferenceEd.class);
}
