/*
 * Wraps the serialized form of a nano tag set as nano data, built through make from the form the
 * tag set supplies.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.SerializableForm;

public class SetOfTagsData extends AbstractNanoData {

    /**
     * SetOfTagsData constructor
     *
     */
    protected SetOfTagsData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    public static SetOfTagsData make(BSetOfNanoTags tags) {
        return new SetOfTagsData(tags.getSerializableForm());
    }
}
