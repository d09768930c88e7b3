package com.prirara.nE2Link.tagging.nanoTags;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.tag.Tags;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperty(
        name = "ownerPersistentId",
        type = "BUInt64",
        defaultValue = "BUInt64.ZERO")
public class BSetOfNanoTags extends BVector
{
    public BUInt64 getOwnerPersistentId() {
        return (BUInt64) get(ownerPersistentId);
    }

    public void setOwnerPersistentId(BUInt64 value) {
        set(ownerPersistentId, value, null);
    }

    public static final Property ownerPersistentId = newProperty(0, BUInt64.ZERO, null);

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSetOfNanoTags.class);

    private final static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

    private final static Lexicon LEX = Lexicon.make(BSetOfNanoTags.class);

    public final static String DEFAULT_PROPERTY_NAME = "NanoTags";

    /**
     * Index from tag Id to tag, kept in step with the dynamic slots by added() and removed(); it
     * is filled only on a station, and tags decoded with the set are indexed in started().
     */
    private final HashMap<Id, BNanoTag> tagsById = new HashMap<>();


    public static BSetOfNanoTags parse(BNanoBaseComponent hostComponent, SerializableForm setOfTagsForm) {
        // Check marker:
        DataMarker received = setOfTagsForm.marker;
        if (received != DataMarker.SetOfTags) {
            LOGGER.severe(String.format("[BSetOfNanoTags.parse()]: Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\n" +
                            "Skipping data processing.",
                    DataMarker.SetOfTags, received));
            return null;
        }

        // Parse SerializableForm
        BUInt64 ownerPersistentId = (BUInt64) setOfTagsForm.data[0];
        BSetOfNanoTags setOfNanoTags = new BSetOfNanoTags(ownerPersistentId);

        // Parse elements into NanoTags
        List<SerializableForm> tagForms = setOfTagsForm.elements.toSerializableForms();
        for (int i = 0; i < tagForms.size(); i++) {
            BNanoTag nanoTag = BNanoTag.parse(hostComponent, tagForms.get(i));
            // Tags that fail to parse are dropped so one bad entry does not lose the whole set.
            if (nanoTag != null ) { setOfNanoTags.add(nanoTag); }
        }
        return setOfNanoTags;
    }

    public static BSetOfNanoTags make(BNanoBaseComponent hostComponent, Property slot) {
        // The owner id is taken from the host so createNiagaraTag's owner check passes for tags
        // added here.
        BSetOfNanoTags nanoTags = new BSetOfNanoTags(hostComponent.getPersistentId());

        // Create tags and add them to setOfNanotags
        BNanoTag nanoTag = BNanoTag.makeFromNiagaraTag(hostComponent, slot);
        nanoTags.add(nanoTag);

        return nanoTags;
    }

    public static BSetOfNanoTags make(BNanoBaseComponent hostComponent, String tagName, BValue tagValue) {
        BSetOfNanoTags nanoTags = new BSetOfNanoTags(hostComponent.getPersistentId());

        // Create tags and add them to setOfNanoTags
        BNanoTag nanoTag = BNanoTag.makeFromNiagaraTag(hostComponent, tagName, tagValue);
        nanoTags.add(nanoTag);

        return nanoTags;
    }

    /**
     * No arg constructor for serialisation - do not use directly
     */
    public BSetOfNanoTags() {
        super();
    }

    public BSetOfNanoTags(BUInt64 ownerPersistentId) {
        this();

        // A null owner id is stored as zero, since the property cannot hold null.
        setOwnerPersistentId(ownerPersistentId != null ? ownerPersistentId : BUInt64.ZERO);
    }

    @Override
    public void started() throws Exception {
        super.started();
        // The tags decoded with the set are indexed as added() indexes a tag added later.
        tagsById.clear();
        for (Property property : getDynamicPropertiesArray()) {
            added(property, null);
        }
    }

    public void added(Property property, Context context) {
        // Outside a station the Id index is not updated, so lookups by Id return nothing for
        // those tags; tags added while decoding are indexed in started().
        if (Sys.isStation()) {
            if (Context.decoding == context) {
                return;
            }

            BNanoTag tag = (BNanoTag) get(property);
            try {
                // Only add if is a NanoTag
                if (property.getType().is(BNanoTag.TYPE)) {
                    tagsById.put(tag.getTagId(), tag);
                }
            } catch (IllegalArgumentException iae) {
                LOGGER.severe("Tag with invalid Id cannot be added to " + getParent());
            }
        }
    }

    public void removed(Property property, BValue oldValue, Context context) {
        BNanoTag tag = (BNanoTag) get(property);
        if (property.getType().is(BNanoTag.TYPE)) {
            // The property is already gone, so the old value is the only source of the tag Id to
            // drop from the index.
            tagsById.remove(((BNanoTag) oldValue).getTagId());
        }
    }

    public SerializableForm getSerializableForm() {
        // Initialize SerializableForm
        SerializableForm setOfTagsForm = new SerializableForm(DataMarker.SetOfTags);

        // Set data
        setOfTagsForm.data = new Object[]{getOwnerPersistentId()};

        // Set Elements (= tags in this set)
        setOfTagsForm.elements = new SerializableCollection();
        for (int i = 0; i < this.length(); i++) {
            BNanoTag tag = getNanoTag(i);

            setOfTagsForm.elements.Add(tag.getSerializableForm());
        }

        // Return
        return setOfTagsForm;
    }

    public Tags createNiagaraTags() {
        for (int i = 0; i < this.length(); i++) {
            BNanoTag nanoTag = getNanoTag(i);

            // Create Niagara Tag from NanoTag
            createNiagaraTag(nanoTag, false);
        }

        var hostComponent = (BNanoBaseComponent) this.getParent();
        return hostComponent.tags();
    }

    public Tags createNiagaraTags(BNanoBaseComponent hostComponent) {
        for (int i = 0; i < this.length(); i++) {
            BNanoTag nanoTag = getNanoTag(i);

            // Create Niagara Tag from NanoTag
            createNiagaraTag(hostComponent, nanoTag);
        }

        return hostComponent.tags();
    }

    private Tag createNiagaraTag(BNanoTag nanoTag, boolean failSilent) {
        var hostComponent = (BNanoBaseComponent) this.getParent();
        if (hostComponent != null) {
            return createNiagaraTag(hostComponent, nanoTag);
        } else {
            if (!failSilent) {
                throw new IllegalStateException("[BNanoTag.createNiagaraTag()]: Unable to create Niagara Tag: Host component must not be null");
            } else {
                return null;
            }
        }
    }

    private Tag createNiagaraTag(BNanoBaseComponent hostComponent, BNanoTag nanoTag) {
        // Tags are applied only to the component whose persistent id matches this set; a mismatch
        // throws rather than tagging the wrong component.
        if (this.getOwnerPersistentId().equals(hostComponent.getPersistentId())) {
            Id tagId = nanoTag.getTagId();
            Tag tag = new Tag(tagId, nanoTag.getTagValue().getValue().toDataValue());
            if (hostComponent.tags().contains(tagId)) {
                LOGGER.finer(String.format("Tag with Id '%s' already exists and will be overridden", tagId));
            }

            // Match flags
            int niagaraFlags = BNanoTag.nanoToNiagaraFlags(nanoTag.getNanoFlags());

            // Add tag with correct flags:
            BNanoTag.setTag(hostComponent, tag, niagaraFlags, Context.decoding);
            return tag;
        } else {
            throw new IllegalStateException(String.format("[BNanoTag.createNiagaraTag(hostComponent)]: Host component persistent id does not match the SetOfTags",
                    hostComponent.getPersistentId()));
        }
    }

    private boolean removeNiagaraTag(BNanoTag nanoTag, boolean failSilent) {
        var hostComponent = (BNanoBaseComponent) this.getParent();
        if (hostComponent != null) {
            return removeNiagaraTag(hostComponent, nanoTag);
        } else {
            if (!failSilent) {
                throw new IllegalStateException("[BNanoTag.createNiagaraTag()]: Unable to remove Niagara Tag: Host component must not be null");
            } else {
                return false;
            }
        }
    }

    private boolean removeNiagaraTag(BNanoBaseComponent hostComponent, BNanoTag nanoTag) {
        // Search for a niagara slot with the same Id
        Slot slot = BNanoTag.idToSlot(hostComponent, nanoTag.getTagId()).orElse(null);
        if (slot != null) {
            // And remove if exists
            hostComponent.remove(slot.asProperty(), Context.decoding);
        }
        return slot != null;
    }

    @SuppressWarnings("unchecked")
    public void updateTags(BSetOfNanoTags newTags) {
        BNanoBaseComponent hostComponent = (BNanoBaseComponent) getParent();
        if (hostComponent == null) {
            throw new IllegalStateException("BSetOfNanoTags is not parented");
        }

        if (newTags != null) {
            // update owner Id
            setOwnerPersistentId(newTags.getOwnerPersistentId());

            // First: copy over or overwrite any new tags that are in newTags
            for (int i = 0; i < newTags.length(); i++) {
                BNanoTag newTag = newTags.getNanoTag(i);
                BNanoTag matchingExistingTag = this.getNanoTag(newTag.getTagId());

                if (matchingExistingTag != null) {
                    // Tag with that Id exists

                    // Overwrite if not equivalent to newTag
                    if (!matchingExistingTag.equivalent(newTag)) {
                        // Remove the old tag
                        remove(matchingExistingTag);

                        // Add New tag
                        BNanoTag unparentedNewTag = (BNanoTag) newTag.newCopy();
                        this.add(unparentedNewTag);
                    }
                } else {
                    // Tag with newTag.getTagId() does not exist yet -> simply add the new tag to existingTags
                    BNanoTag unparented = (BNanoTag) newTag.newCopy();
                    this.add(unparented);
                }
            }

            // Second: remove any existing NanoTags that are not part of newTags
            if (tagsById != null) {
                ((HashMap<Id, BNanoTag>) tagsById.clone()).entrySet().stream()
                        .filter((tag) -> !newTags.contains(tag.getKey()))
                        .forEach((tag) -> remove(tag.getValue()));
            }

        } else {
            // Remove all existing tags
            ((HashMap<Id, BNanoTag>) tagsById.clone()).entrySet().stream()
                    .forEach((tag) -> remove(tag.getValue()));
        }
    }

    /**
     * Add a NanoTag and create the corresponding Niagara Tag on the parent host component, if parented.
     * NOTE: No Id Conflict check is performed.
     *
     * @param nanoTag the NanoTag to add
     */
    public Property add(BNanoTag nanoTag) {
        // Add tag (with automatic slot name)
        Property p = add((String) null, nanoTag);

        // create corresponding Niagara Tag
        createNiagaraTag(nanoTag, true);
        return p;
    }

    public void remove(BNanoTag nanoTag) {
        if (nanoTag != null) {
            // Let this box remove the corresponding property
            // This will internally call removed() and remove corresponding object from tagsById
            super.remove(nanoTag);
        }

        // Remove corresponding NiagaraTag from the host component
        removeNiagaraTag(nanoTag, true);
    }

    /**
     * Counts dynamic properties only, so the frozen ownerPersistentId property is not counted as
     * an element.
     */
    public int length() {
        return getDynamicPropertiesArray().length;
    }

    private Property getItemProperty(int index) {
        return getDynamicPropertiesArray()[index];
    }

    public String getNanoTagType(Id niagaraId) {
        BNanoTag foundTag = getNanoTag(niagaraId);
        if (foundTag != null) {
            return foundTag.getTagValue().getTagType();
        } else {
            return null;
        }
    }

    public BNanoTag getNanoTag(int idx) {
        return (BNanoTag) get(getDynamicPropertiesArray()[idx]);
    }

    /**
     * Looks up through the Id index, so it finds nothing for tags that were never indexed.
     */
    public BNanoTag getNanoTag(Id niagaraTagId) {
        return tagsById.get(niagaraTagId);
    }

    public boolean contains(Id niagaraTagId) {
        return getNanoTag(niagaraTagId) != null;
    }

    public boolean isChildLegal(BComponent child) {
        return child instanceof BNanoTag;
    }

    public boolean isParentLegal(BComponent parent) {
        return parent instanceof BNanoBaseComponent;
    }

    @Override
    public String toString(Context cx) {
        StringBuilder builder = new StringBuilder(getOwnerPersistentId().toString(cx)).append("[")
                .append(super.toString(cx)).append("]{");
        for (int i = 0; i < this.length(); i++) {
            BNanoTag nanoTag = getNanoTag(i);
            builder.append(nanoTag.toString(cx));
            if (i != this.length() - 1) { builder.append(","); }
        }
        builder.append("}");
        return builder.toString();
    }

    public boolean isEmpty() {
        return this.length() == 0;
    }
}
