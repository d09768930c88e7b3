/*
 * Wraps a CustomUserData serialized form that carries an owner persistent id, a base library name
 * and one nested element, and converts that element into a Niagara value. make() builds such a
 * form to send a schedule under the schedules library. parse() reads a form received from the
 * device, checks its marker, and chooses an extractor by library name: schedule or calendar, tag
 * set, or dynamic choice range. equals and hashCode use only the owner id and library name, not
 * the converted value.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.scheduleLogic.NotationOfSchedule;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.util.List;
import java.util.Objects;

import javax.baja.sys.BValue;

public class CustomUserData extends AbstractNanoData
{
  /*-------------------------------------------------------------------------------
    Constructors, Factory Method
  -------------------------------------------------------------------------------*/
  protected CustomUserData(SerializableForm serializableForm)  {
    super(serializableForm);
  }
  public static CustomUserData make(BUInt64 persistentId, BNanoSchedule schedule)
  {
    final String baseLibraryId = schedulesLibraryId;
    // data[0] holds the owner id and data[1] the library name; parse() reads them back from the
    // same positions.
    SerializableForm serializableForm = new SerializableForm( DataMarker.CustomUserData, new Object[]{persistentId, baseLibraryId} );
    serializableForm.elements = new SerializableCollection();
    // The single nested element is the schedule notation, which is the only element parse() reads
    // back.
    serializableForm.elements.Add( NotationOfSchedule.WithSchedule( persistentId, schedule) );

    CustomUserData customUserData = new CustomUserData(serializableForm);
    customUserData.ownerPersistentId = persistentId;
    customUserData.baseLibraryName = baseLibraryId;
    customUserData.niagaraObject = schedule;

    return customUserData;
  }

  /*-------------------------------------------------------------------------------
    Parsing
  -------------------------------------------------------------------------------*/
  protected static CustomUserData parse( SerializableForm serializableForm, BNanoBaseComponent owner )
  {
    return parse(serializableForm, owner, false);
  }
  protected static CustomUserData parse( SerializableForm serializableForm, BNanoBaseComponent owner, boolean tagsOnly )
  {
    DataMarker marker = serializableForm.marker;
    // A form with any other marker is logged and rejected with null, so the caller can skip it.
    if (marker != DataMarker.CustomUserData) {
      LOGGER.severe(String.format("CustomUserData.parse(): Unexpected Data type: Expected marker: '%s', Received marker: '%s'." +
                                "\nSkipping data processing.", DataMarker.CustomUserData, marker ));
      return null;
    }

    CustomUserData customUserData = new CustomUserData(serializableForm);
    // String.valueOf turns a missing name into "null", so the switch below never receives a null
    // string and simply matches no case.
    customUserData.baseLibraryName = String.valueOf(serializableForm.data[1]);
    // In tags-only mode, every library other than Library.Tagging is dropped with null before the
    // owner id or elements are read.
    if( tagsOnly && !"Library.Tagging".equals( customUserData.baseLibraryName ) ) return null;
    customUserData.ownerPersistentId = (BUInt64)serializableForm.data[0];

    String originNameFromLibrary = owner.getOriginNameFromLibrary();
    // The owner's origin name decides between calendar and schedule extraction, and it must be
    // non-null because equals is called on it.
    boolean isCalendar = originNameFromLibrary.equals("Library.Schedules.Calendar");

    List<SerializableForm> elements = serializableForm.elements.toSerializableForms();
    Object o = null;
    // Only the first nested element is converted. With no elements, o stays null.
    if(elements.size() > 0) {
      SerializableForm form = elements.get(0);
    switch(customUserData.baseLibraryName){
      // A String constant can serve as a case label here because schedulesLibraryId is a
      // compile-time constant.
      case schedulesLibraryId:
            if( isCalendar ) o = NotationOfSchedule.ExtractCalendar(form);
            else o = NotationOfSchedule.ExtractSchedule( form, originNameFromLibrary );
            break;
        case "Library.Tagging":
            o = BSetOfNanoTags.parse( owner, form);
            break;
        case "Library.Core":
            o = BDynamicChoiceRange.parse( form, customUserData.getOwnerPersistentId() );
            break;
        }//end switch
    }//end if

    // An unknown library name or a failed extraction leaves o null. This is logged, but the object
    // is still returned, with a null niagaraObject.
    if(o==null) {
        LOGGER.severe(String.format("CustomUserData.parse(): Cannot parse custom user data for persistentId='%s', base library name='%s' into niagara object." +
                "\nNiagara object will be null", customUserData.ownerPersistentId, customUserData.baseLibraryName));
    }
    customUserData.niagaraObject = (BValue) o;
    return customUserData;
  }
    /*-------------------------------------------------------------------------------
    Getters, Setters
  -------------------------------------------------------------------------------*/
    public String getBaseLibraryName()   { return baseLibraryName; }
    public BValue getNiagaraObject()     { return niagaraObject; }
    public BUInt64 getOwnerPersistentId(){ return  ownerPersistentId; }

    /*-----------------------------------------------------------------------------------
        Standard Object class methods
    -----------------------------------------------------------------------------------*/
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomUserData that = (CustomUserData) o;
        return Objects.equals(ownerPersistentId, that.ownerPersistentId) &&
               Objects.equals(baseLibraryName, that.baseLibraryName);
    } //equals

    @Override
    public int hashCode() { return Objects.hash(ownerPersistentId, baseLibraryName); }

    @Override
    public String toString() {
      return "CustomUserData{ownerId=" + ownerPersistentId + ", baseLibraryName=" + baseLibraryName + '}';
    }

  /*-----------------------------------------------------------------------------------
    Member Variables
  -----------------------------------------------------------------------------------*/
    private BUInt64 ownerPersistentId;
    private String baseLibraryName;
    private BValue niagaraObject;
    private static final String schedulesLibraryId = "Library.Schedules";
}
