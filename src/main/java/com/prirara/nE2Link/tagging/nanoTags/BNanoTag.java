package com.prirara.nE2Link.tagging.nanoTags;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.tagging.util.Ne2TagHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.util.BDataSet;
import javax.baja.util.Lexicon;

/**
 * One tag held as a namespace, a name, nano flag bits and a value. Instances are built from
 * serialized data or from a tag slot on a host component, and its flags convert to and from
 * Niagara slot flags.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name="namespace", type="String", defaultValue=""), @NiagaraProperty(name="tagName", type="String", defaultValue=""), @NiagaraProperty(name="nanoFlags", type="long", defaultValue="INVALID_FLAGS"), @NiagaraProperty(name="tagValue", type="BNanoTagValue", defaultValue="new BNanoTagValue()")})
public class BNanoTag extends BComponent {
    // Long.MAX_VALUE marks flags that were never set. Every bit is set in this value, so
    // isReadOnly and isAutoTag both return true for it.
    static long INVALID_FLAGS = Long.MAX_VALUE;
    // Nano flag bits: bit 0x1 means auto tag and bit 0x2 means read-only. niagaraToNanoFlags and
    // nanoToNiagaraFlags rely on these values.
    public static int NANO_AUTO_TAG = 0x1;
    public static int NANO_READ_ONLY = 0x2;


    /* ------------------------------------------------------------------------------------------------------- */

    //-------------------------------------------------------------------------
    // Property "namespace"
    //-------------------------------------------------------------------------
    /**
     *The namespace of the tag.
     * @see #getNamespace
     * @see #setNamespace
     */
    public static final Property namespace = newProperty(0, "", null);

    /**
     * Get the namespace property.
     * @see #namespace
     */
    public String getNamespace() { return getString(namespace); }

    /**
     * Set the namespace property.
     * @see #namespace
     */
    public void setNamespace(String v) { setString(namespace, v, null); }

    //-------------------------------------------------------------------------
    // Property "tagName"
    //-------------------------------------------------------------------------

    /**
     * The tag name
     * @see #getTagName
     * @see #setTagName
     */
    public static final Property tagName = newProperty(0, "", null);

    /**
     * Get the tag property.
     * @see #tagName
     */
    public String getTagName() { return getString(tagName); }

    /**
     * Set the tag property.
     * @see #tagName
     */
    public void setTagName(String v) { setString(tagName, v, null); }

    //-------------------------------------------------------------------------
    // Property "nanoFlags"
    //-------------------------------------------------------------------------


    /**
     * Slot for the {@code nanoFlags} property.
     * The nanoFlags of the tag.
     * @see #getNanoFlags
     * @see #setNanoFlags
     */
    public static final Property nanoFlags = newProperty(0, INVALID_FLAGS, null);

    /**
     * Get the {@code nanoFlags} property.
     * The nanoFlags of the tag.
     * @see #getNanoFlags
     */
    public long getNanoFlags() { return getLong(nanoFlags); }

    /**
     * Set the {@code nanoFlags} property.
     * The nanoFlags of the tag.
     * @see #getNanoFlags
     */
    public void setNanoFlags(long v) { setLong(nanoFlags, v, null); }

    //-------------------------------------------------------------------------
    // Property "tagValue"
    //-------------------------------------------------------------------------

    /**
     * Slot for the {@code tagValue} property.
     * @see #getTagValue
     * @see #setTagValue
     */
    public static final Property tagValue = newProperty(0, new BNanoTagValue(), null);

    /**
     * Get the {@code tagValue} property.
     * @see #getTagValue
     */
    public BNanoTagValue getTagValue() { return (BNanoTagValue)get(tagValue); }

    /**
     * Set the {@code tagValue} property.
     * @see #getTagValue
     */
    public void setTagValue(BNanoTagValue v) { set(tagValue, v, null); }

    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------

    @Override
    public Type getType() { return TYPE; }
    // Type loaded once. The logger below takes its name from this type's module.
    public static final Type TYPE = Sys.loadType(BNanoTag.class);
    private static final Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
    // Messages are read from the lexicon of BSetOfNanoTags' module.
    private static final Lexicon LEX = Lexicon.make(BSetOfNanoTags.class);
    // Same bit value as NANO_READ_ONLY.
    private static final int NANO_READONLY_FLAG = 0x02;
    // --------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------


    /**
     * Default constructor.
     */
    public BNanoTag() {}

    // Builds a tag from serialized form. data holds the namespace, name and long flags in that
    // order, and elements holds the value form. Returns null on a wrong marker or when the value
    // cannot be parsed.
    static BNanoTag parse(BNanoBaseComponent hostComponent, SerializableForm tagForm)
    {

        // Only Tag markers are accepted. Any other marker is logged and gives null, so the caller
        // must handle a null result.
        DataMarker marker = tagForm.marker;

        if (marker != DataMarker.Tag)
        {
            LOGGER.severe(
                    String.format("[BNanoTag.parse()]: Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
                            DataMarker.Tag, marker));

            return null;
        }

        // The casts assume the data order given above. Wrong types throw ClassCastException.
        String namespace = (String)tagForm.data[0];
        String tagName = (String)tagForm.data[1];
        Id tagId = Id.newId(namespace, tagName);

        // Casting to a primitive long needs a boxed Long. A boxed Integer would throw
        // ClassCastException here.
        long nanoFlags = (long)tagForm.data[2];
        // Only the first element is used as the value. Any further elements are ignored.
        BNanoTagValue tagValue = BNanoTagValue.parse(hostComponent, tagId, tagForm.elements.First());
        // The web:order tag is always treated as read-only.

        if(namespace.equals("web") && tagName.equals("order"))
            nanoFlags |= NANO_READONLY_FLAG;

        // A value that fails to parse drops the whole tag.
        if (tagValue != null)
            return new BNanoTag(namespace, tagName, nanoFlags, tagValue);

        return null;
    }

    /**
     * Extract the given tag slot from the component using the property.
     */
    public static BNanoTag makeFromNiagaraTag(BNanoBaseComponent hostComponent, Property slot)
            throws IllegalArgumentException
    {
        // The slot must be a tag slot: metadata, with a namespace and a valid id. Otherwise the
        // call throws.
        if (!isTag(hostComponent, slot))
            throw new IllegalArgumentException(LEX.getText("Tags.noTag", new Object[] { slot.getName(), hostComponent.getSlotPath() }));

        BValue value = hostComponent.get(slot);
        Id tagId = slotToId(slot);
        // Only the auto-tag and read-only bits survive the conversion to nano flags. All other
        // slot flags are dropped.
        int niagaraFlags = hostComponent.getFlags(slot);
        BNanoTag nanoTag = null;

        try
        {
            // A value that cannot convert is rethrown with the slot and component added to the
            // message.
            nanoTag = new BNanoTag(hostComponent, tagId, niagaraFlags, value);
        }
        catch (IllegalArgumentException e)
        {
            // The original exception is not chained, so only the lexicon message reaches the
            // caller.
            throw new IllegalArgumentException(LEX.getText("Tags.invalidTagValue", new Object[] { slot, hostComponent.getSlotPath(), value }));
        }

        return nanoTag;
    }

    /**
     * Build a nano tag from the given slot name and value of the component.
     */
    public static BNanoTag makeFromNiagaraTag(BNanoBaseComponent hostComponent, String slotName, BValue value)
            throws IllegalArgumentException
    {
        // Unlike the Property overload, this one does not call isTag, so any slot name that parses
        // as an Id is accepted.
        Id tagId = slotToId(slotName);
        // The slot must already exist on the component. The given value is used in place of the
        // slot's current value.
        Property slot = hostComponent.getProperty(slotName);
        int niagaraFlags = hostComponent.getFlags(slot);
        BNanoTag nanoTag = null;

        try
        {
            nanoTag = new BNanoTag(hostComponent, tagId, niagaraFlags, value);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalArgumentException(LEX.getText("Tags.invalidTagValue", new Object[] { slot, hostComponent.getSlotPath(), value }));
        }

        return nanoTag;
    }

    /**
     * Create a nano tag with the given id, value and tag type.
     */

    public static BNanoTag make(BNanoBaseComponent hostComponent, Id tagId, BValue value, String tagType)
    {
        // Throws IllegalArgumentException when the value cannot convert. nanoFlags stays at
        // INVALID_FLAGS.
        return new BNanoTag(hostComponent, tagId, value, tagType);
    }

    /**
     * Get the SerializableForm of a nano tag.
     */
    SerializableForm getSerializableForm() {
        // Only the namespace and name go into data. Flags are not written here, while parse reads
        // the flags from data[2].
        Object[] data = new Object[2];
        SerializableForm form = new SerializableForm(DataMarker.Tag, data, new SerializableCollection());


        data[0] = getNamespace();
        data[1] = getTagName();

        // The value form is the single element, which matches what parse reads with First().
        form.elements.Add( getTagValue().getSerializableForm() );

        return form;
    }

    // Used by parse. The values are stored as given.
    private BNanoTag(String namespace, String tagName, long nanoFlags, BNanoTagValue tagValue)
    {
        setNamespace(namespace);
        setTagName(tagName);
        setNanoFlags(nanoFlags);
        setTagValue(tagValue);
    }

    // Flags come from Niagara slot flags, so only the auto-tag and read-only bits can be set.
    private BNanoTag(BNanoBaseComponent hostComponent, Id tagId, int niagaraFlags, BValue niagaraTagValue)
    {
        setNamespace(tagId.getDictionary());
        setTagName(tagId.getName());
        setNanoFlags(niagaraToNanoFlags(niagaraFlags));

        // The null tag type lets make choose the value type from the value itself.
        BNanoTagValue nanoTagValue = BNanoTagValue.make(hostComponent, tagId, niagaraTagValue, null);

        if (nanoTagValue != null)
            setTagValue(nanoTagValue);
        else
            throw new IllegalArgumentException("Invalid tag value: " + niagaraTagValue);
    }
    // Used by make. The flags are left at the INVALID_FLAGS default, so both flag checks report
    // true.
    private BNanoTag(BNanoBaseComponent hostComponent, Id tagId, BValue niagaraTagValue, String tagType)
    {
        setNamespace(tagId.getDictionary());
        setTagName(tagId.getName());

        BNanoTagValue nanoTagValue = BNanoTagValue.make(hostComponent, tagId, niagaraTagValue, tagType);

        if (nanoTagValue != null)
            setTagValue(nanoTagValue);
        else
            throw new IllegalArgumentException("Invalid tag value: " + niagaraTagValue);
    }

    // A new Id is built from the stored strings on each call.
    public Id getTagId() {
        return Id.newId(getNamespace(), getTagName());
    }

    // Sets auto tag as 0x10000000 and read-only as Flags.READONLY. 0x4000 is always added, so the
    // result is never 0. Bits other than the two nano bits are ignored; for example, nano flags
    // 0x3 give 0x10000000 | READONLY | 0x4000.
    static int nanoToNiagaraFlags(long nanoFlags)
    {
        int retval = ((nanoFlags & NANO_AUTO_TAG) != 0 ? 0x10000000 : 0) |
                ((nanoFlags & NANO_READ_ONLY) != 0 ? Flags.READONLY : 0) |
                0x4000;

        return retval;
    }

    // Niagara's flags are ints, while nano flags are longs.
    static long niagaraToNanoFlags(int niagaraFlags)
    {
        // The reverse mapping drops 0x4000 and any other bits, so converting nano flags to Niagara
        // flags and back returns only bits 0x1 and 0x2.
        long retval = ((niagaraFlags & 0x10000000) != 0 ? NANO_AUTO_TAG : 0) |
                ((niagaraFlags & Flags.READONLY) != 0 ? NANO_READ_ONLY : 0);

        return retval;
    }

    public boolean isReadOnly()
    {
        return (getNanoFlags() & NANO_READ_ONLY) != 0;
    }

    public boolean isAutoTag()
    {
        return (getNanoFlags() & NANO_AUTO_TAG) != 0;
    }
    // A slot counts as auto-tagged only when it is metadata and userDefined1 is set.
    public static boolean isAutoTag(BNanoBaseComponent hostComponent, Property slot)
    {
        return Flags.isMetadata(hostComponent, slot) && Flags.isUserDefined1(hostComponent, slot);
    }

    // A slot counts as read-only only when it is metadata and its readonly flag is set.
    public static boolean isReadOnly(BNanoBaseComponent hostComponent, Property slot)
    {
        return Flags.isMetadata(hostComponent, slot) && Flags.isReadonly(hostComponent, slot);
    }

    // True when the unescaped slot name parses as a dictionary-qualified Id and the slot is
    // metadata. Ids that do not parse give false instead of throwing.
    public static boolean isTag(BNanoBaseComponent hostComponent, Property slot)
    {
        try
        {
            Id tagId = slotToId(slot);
            Id.verifyTagId(tagId.getDictionary(), tagId.getName());

            return tagId.hasDictionary() && Flags.isMetadata(hostComponent, slot);
        }
        catch (IllegalArgumentException ignore)
        {
            return false;
        }
    }


    /**
     * Return true if this slot is a tag whose nano tag type is defined in a dictionary.
     * @param slot Slot whose status is to be determined
     * @return true if slot is a nanoTag
     */
    public static boolean isNanoTag(BNanoBaseComponent hostComponent, Property slot) {
        // Also requires a dictionary entry that gives a tag type. The dictionary is looked up only
        // when the slot is a tag.
        return isTag(hostComponent, slot) && (Ne2TagHelper.getNanoTagTypeFromDictionary(hostComponent, slotToId(slot))!=null);
    }

    /**
     * Set the specified tag on the host component.
     *
     * @param   tag                 The tag to set.
     * @param   niagaraFlags        Slot flags for a newly added tag.
     * @param   context             A context object (optional).
     * @return  true if the tag was added or changed.
     */
    static boolean setTag(BNanoBaseComponent hostComponent, Tag tag, int niagaraFlags, Context context)
    {
        // =====================================================================
        // STEP 0: Verify that we actually have a tag
        // =====================================================================

        Objects.requireNonNull(tag);

        // The value is read as a BValue, so it may be any type the host component accepts.
        Id id = tag.getId();
        BValue newValue = tag.getValue().as(BValue.class);

        // =====================================================================
        // STEP 1: Lookup the target property
        // =====================================================================

        Optional<Property> maybeProp = idToTaggableProperty(hostComponent, id);

        // =====================================================================
        // STEP 2: If there is no existing property, call add() to create one.
        // =====================================================================

        if (!maybeProp.isPresent())
        {
            // A new slot uses the escaped qname as its name and the given flags. niagaraFlags
            // matters only on this path.
            hostComponent.add(idToSlotName(id), newValue, niagaraFlags, context);
            return true;
        }

        // =====================================================================
        // STEP 3: Deal with an update to an existing value. We should throw an
        // exception if that update would throw an exception.
        // =====================================================================

        Property p = maybeProp.get();

        // Data set slots are multi-valued, so they are refused instead of overwritten.
        if (p.getType().is(BDataSet.TYPE))
        {
          String cause = "Cannot call set on a multi-value tag";
          throw new IllegalArgumentException(String.format("%s maps to existing property %s that cannot be updated. %s", id, p, cause));
        }

        BValue currentValue = hostComponent.get(p);

        // An equal value counts as no change, so nothing is set and no change event fires.
        if (newValue.equals(currentValue))
        {
          return false;
        } 

        // The new value's class must equal the current class or be a subclass of it. Widening the
        // type of an existing slot is refused.
        if (currentValue.getClass().isAssignableFrom(newValue.getClass()))
        {
          hostComponent.set(p, newValue, context);
          return true;
        }

        String cause = String.format("Incompatible types: Existing tag value has type %s, but new value has type %s", currentValue.getType(), newValue.getType());
        throw new IllegalArgumentException(String.format("%s maps to existing property %s that cannot be updated. %s", id, p, cause));
    }

    // Slot names hold the escaped qname. Unescaping gives back the dictionary and name; for
    // example, a slot for "hs:site" is unescaped before parsing.
    private static Id slotToId(Slot s) 
    {
        return Id.newId(SlotPath.unescape(s.getName()));
    }

    private static Id slotToId(String slotName)
    {
        return Id.newId(SlotPath.unescape(slotName));
    }

    // Returns empty when the component has no slot with the escaped qname.
    static Optional<Slot> idToSlot(BNanoBaseComponent hostComponent, Id id) 
    {
        String slotName = idToSlotName(id);

        return Optional.ofNullable(hostComponent.getSlot(slotName));
    }

    // Escaping is the reverse of slotToId, so idToSlotName and slotToId round-trip a tag id.
    private static String idToSlotName(Id id) 
    {
        return SlotPath.escape(id.getQName());
    }

    // Returns empty when there is no slot. A slot that exists but cannot hold a tag throws instead
    // of returning empty, so setTag never adds a second slot under the same name.
    private static Optional<Property> idToTaggableProperty(BNanoBaseComponent hostComponent, Id id)
    {
        Optional<Slot> maybeSlot = idToSlot(hostComponent, id);

        if (!maybeSlot.isPresent())
            return Optional.empty();

        Slot slot = maybeSlot.get();

        if (!slot.isProperty())
        {
          throw new IllegalArgumentException(String.format("%s maps to untaggable slot type %s. Only property slots can be tagged.",
              id, slot.getClass()));
        }

        // Transient properties are refused.
        if (Flags.isTransient(hostComponent, slot))
        {
            throw new IllegalArgumentException(String.format("Transient properties cannot be tagged. %s", id));
        }

        // Only data values and data sets can hold a tag.
        if (!slot.asProperty().getType().is(BIDataValue.TYPE) && !slot.asProperty().getType().is(BDataSet.TYPE))
        {
            throw new IllegalArgumentException(String.format("Only properties with type BIDataValue or BDataSet can be tagged. %s is a %s", id, slot.asProperty().getType()));
        }

        return Optional.of(slot.asProperty());
    }

    /**
     * Return the string form of a NanoTag as "tagId=value".
     */
    @Override
    public String toString(Context context)
    {
        // The empty string at the start forces string concatenation. The value is formatted with
        // the given context.
        return "" + getTagId().toString() + "=" + getTagValue().toString(context);
    }
}
