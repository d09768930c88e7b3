/*
 * Builds the AddData form sent to add a component to the device. Its data array holds assembly
 * info, library origin name, nano name and the parent global index as a short. Its elements follow
 * in a fixed order. First comes the component's slot values, then one AddExtensionData form per
 * BNanoExtension child. Next comes one "Library.Core" CustomUserData form per dynamic choice range
 * child. Last, if any schedule children exist, a single "Library.Schedules" CustomUserData form
 * holds them all.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.scheduleLogic.NotationOfSchedule;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import javax.baja.schedule.BAbstractSchedule;

public class AddData extends AbstractNanoData {

    private AddData(final SerializableForm serializableForm){
        super(serializableForm);
    }

    /**
     * The call may write the parent global index back into the component before building.
     */
    public static AddData make(final BNanoBaseComponent component){

        // Take the parent's global index when none is set yet
        if(component.getParentGlobalIndex()  == -1){
            // -1 means no parent index has been set. The parent's global index is stored on the
            // component, which requires the parent to be a BNanoBaseComponent or the cast throws.
            component.setParentGlobalIndex(((BNanoBaseComponent)component.getParent()).getGlobalIndex());
        }

        //Create data of root parent
        Object[] addData = new Object[4];
        addData[0] = String.valueOf(component.getAssemblyInfo());
        addData[1] = String.valueOf(component.getOriginNameFromLibrary());
        addData[2] = String.valueOf(component.getNanoName());
        // The index is sent as a 16-bit short.
        addData[3] =(short) component.getParentGlobalIndex();


        SerializableCollection elements = new SerializableCollection();

        //Create serializableform of the edited root BNanoComponent
        SlotsValuesData slotsValues = SlotsValuesData.make(component);
        elements.Add(slotsValues.getSerializableForm());

        /*
        AddExtension
         */

        BNanoExtension[] extensions = component.getChildren(BNanoExtension.class);
        for(BNanoExtension extension : extensions){
            // An extension's parent index is the component's own global index, not the component's
            // parent index.
            final Short parentGlobalIndex = (short)component.getGlobalIndex();
            SerializableForm serializableForm = new SerializableForm(DataMarker.AddExtensionData, new Object[]{extension.getAssemblyInfo(), extension.getOriginNameFromLibrary(),parentGlobalIndex });
            elements.Add(serializableForm);
        }

        /*
        Choice List serialization
         */

        BDynamicChoiceRange[] dynamicChoiceRanges = component.getChildren(BDynamicChoiceRange.class);
        for(BDynamicChoiceRange dynamicChoiceRange : dynamicChoiceRanges){

            // Each choice range gets its own CustomUserData form keyed by the component's
            // persistent id, so three ranges add three forms.
            BUInt64 persistentId = component.getPersistentId();
            SerializableForm nanoChoice = dynamicChoiceRange.getSerializableForm(persistentId, true);

            SerializableCollection customUserDataElements = new SerializableCollection();
            customUserDataElements.Add(nanoChoice);

            SerializableForm CustomUserData = new SerializableForm(DataMarker.CustomUserData, new Object[]{persistentId, "Library.Core"}, customUserDataElements);
            elements.Add(CustomUserData);
        }

        /*
        Schedule List serialization
         */

        BAbstractSchedule[] abstSchedules = component.getChildren(BAbstractSchedule.class);
        // Schedules share one form that is added only when at least one exists; two schedules give
        // one form with two elements.
        if(abstSchedules != null && abstSchedules.length > 0){
            SerializableCollection customUserDataElements = new SerializableCollection();

            for (BAbstractSchedule schedule : abstSchedules){
                customUserDataElements.Add(NotationOfSchedule.WithSchedule(component.getPersistentId(), schedule));
            }

            SerializableForm sustomUserData = new SerializableForm(DataMarker.CustomUserData, new Object[]{component.getPersistentId(), "Library.Schedules"}, customUserDataElements);
            elements.Add(sustomUserData);
        }

        // The four data values and every collected element make up the single AddData form.
        SerializableForm serializableForm = new SerializableForm(DataMarker.AddData, addData, elements);

        return new AddData(serializableForm);
    }
}
