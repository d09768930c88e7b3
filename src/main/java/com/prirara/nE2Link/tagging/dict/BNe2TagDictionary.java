/*
 * Keeps a tag dictionary filled from JSON files inside the module. On start it imports the
 * standard dictionary if it holds no tag definitions, or if the standard file's version is newer
 * than its own dictionaryVersion. Both the start-up import and the importDictionary action run on
 * a new thread. That thread unfreezes the dictionary and copies metadata and then tag definitions
 * from the parsed file through Ne2TagHelper. It then restores the frozen state it found. Neither
 * import runs while the dictionary lives in a module palette.
 */
package com.prirara.nE2Link.tagging.dict;

import com.prirara.nE2Link.tagging.util.Ne2TagHelper;
import com.tridium.sys.module.BModulePaletteNode;

import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tagdictionary.BSmartTagDictionary;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.Version;

@NiagaraType
@NiagaraProperties({@NiagaraProperty(name="namespace", type="String", defaultValue="", override=true, flags= 1), @NiagaraProperty(name="frozen", type="boolean", defaultValue="true", override=true, flags= 1), @NiagaraProperty(name="nanoName", type="String", defaultValue="undefined", flags= 1), @NiagaraProperty(name="dictionaryVersion", type="String", defaultValue="undefined", flags= 1), @NiagaraProperty(name="created", type="BAbsTime", defaultValue="BAbsTime.make(0, BTimeZone.UTC)", flags= 1), @NiagaraProperty(name="importDictionaryOrd", type="BOrd", defaultValue="BOrd.make(TAG_DICT_BASE)", override=true, flags= 4), @NiagaraProperty(name="standardDictionaryOrd", type="BOrd", defaultValue="BOrd.make(TAG_DICT_BASE)", flags= 5)})
@NiagaraAction(name="importDictionary", parameterType="baja:Ord", defaultValue="BOrd.make(TAG_DICT_BASE)", override=true, flags= 16)
public class BNe2TagDictionary extends BSmartTagDictionary {
    // Root of the bundled dictionary files. The ord constants, property defaults and action
    // default below are built from this value once, when the class loads.
    public static String TAG_DICT_BASE = "module://nE2Link/rc/tagDictionaries";
    public static BOrd NE2_HAYSTACK_DICT_ORD = BOrd.make(TAG_DICT_BASE + "/haystack.json");
    public static BOrd WEBSERVER_DICT_ORD = BOrd.make(TAG_DICT_BASE + "/webserver.json");

    public static final Property namespace = newProperty(1, "", null);

    public static final Property frozen = newProperty(1, true, null);

    public String getNanoName() {
        return getString(nanoName);
    }

    public void setNanoName(String v) {
        setString(nanoName, v, null);
    }

    public static final Property nanoName = newProperty(1, "undefined", null);

    public String getDictionaryVersion() {
        return getString(dictionaryVersion);
    }

    public void setDictionaryVersion(String v) {
        setString(dictionaryVersion, v, null);
    }

    public static final Property dictionaryVersion = newProperty(1, "undefined", null);

    public BAbsTime getCreated() {
        return (BAbsTime)this.get(created);
    }

    public void setCreated(BAbsTime v) {
        this.set(created, v, null);
    }

    // Defaults to time zero in UTC.
    public static final Property created = newProperty(1, BAbsTime.make(0L, BTimeZone.UTC), null);
    public static final Property importDictionaryOrd = newProperty(4, BOrd.make(TAG_DICT_BASE), null);

    public BOrd getStandardDictionaryOrd() {
        return (BOrd)this.get(standardDictionaryOrd);
    }

    public void setStandardDictionaryOrd(BOrd v) {
        this.set(standardDictionaryOrd, v, null);
    }

    public static final Property standardDictionaryOrd = newProperty(5, BOrd.make(TAG_DICT_BASE), null);
    // The action's default argument is the dictionary folder, not a single file. Niagara
    // dispatches the chosen ord to doImportDictionary.
    public static final Action importDictionary = newAction(16, (BOrd.make(TAG_DICT_BASE)), null);

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNe2TagDictionary.class);
    // Logger named after the module, shared by both import paths.
    public static Logger LOGGER = Logger.getLogger(TYPE.getModule().getModuleName());

    /**
     * When starting the tag dictionary, if there are no dictionary items present,
     * or the standard dictionary has a newer version, the standard dictionary
     * is imported.
     */
    @Override
    public void started()
            throws Exception
    {
        // The base start-up runs before the existing tag definitions are inspected.
        super.started();
        //Check if we have any tags loaded - if not, then load the standard dictionary.
        if(!getTagDefinitions().iterator().hasNext()) {
            // An empty dictionary always gets the standard one, whatever the versions say.
            doImportStandardDictionary();
        } else {
            //If there are tags, but the standard dictionary is newer, then reload
            Version standardDictionaryVersion = Ne2TagHelper.getDictionaryVersion(getStandardDictionaryOrd());
            // Example: if the standard file reports 1.2 and this dictionary holds 1.1, compareTo
            // returns a positive value and the import runs. If both report 1.1, nothing is
            // imported.
            Version thisDictVersion = new Version(getDictionaryVersion());
            if(standardDictionaryVersion.compareTo(thisDictVersion)>0)
                doImportStandardDictionary();
        }
    }

    @Override
    public BNe2TagDictionary getStandardDictionary() {
        // The standard file is parsed again on each call, so each import reflects the file as it
        // is at that moment.
        BNe2TagDictionary standardDict = Ne2TagHelper.readJsonDictionary(getStandardDictionaryOrd());
        return standardDict;
    }

    public void doImportStandardDictionary() {
        // Inside a module palette the import is skipped with a warning.
        if(getSpace() instanceof BModulePaletteNode) {
            LOGGER.warning("importDictionary action does not function in a module palette.");
            return;
        }
        // The import runs on its own thread, so this method returns before any tags are copied.
        // Callers must not expect the new definitions to be present on return.
        Thread mainThread = new Thread(() -> {
            // The frozen state is captured when the thread runs. The finally block puts back that
            // value, even if reading or copying throws.
            boolean wasFrozen = getFrozen();
            try {
                //Read the dictionary from the known location.
                BNe2TagDictionary importDict = getStandardDictionary();

                //Unfreeze, and copy the new dictionary into this dict.
                setFrozen(false);
                // Metadata is copied first, then the tag definitions, both into this dictionary
                // while it is unfrozen.
                Ne2TagHelper.updateDictionaryMetaData(importDict,this,false);
                Ne2TagHelper.updateTagsInDictionary(importDict.getTagDefinitions(),
                        this.getTagDefinitions(),false);
            } finally {
                //Restore the original frozen state.
                setFrozen(wasFrozen);
           }
        });
        mainThread.start();
    }


    /**
     * The importDictionary action reads a JSON tag dictionary from the
     * given ord and copies it into itself in a background thread.
     */
    public void doImportDictionary(BOrd file) {

        // Same palette guard as the standard import.
        if (getSpace() instanceof BModulePaletteNode) {
            LOGGER.warning("importDictionary action does not function in a module palette.");
            return;
        }

        // Like the standard import, but the JSON is read from the ord passed to the action.
        Thread mainThread = new Thread(() -> {
            boolean wasFrozen = getFrozen();
            try {
                //Read the dictionary from the given ord.
                BNe2TagDictionary importDict = Ne2TagHelper.readJsonDictionary(file);

                //Unfreeze, and copy the new dictionary into this dict.
                setFrozen(false);
                // A failure in reading or copying ends the thread, but the finally block still
                // restores the frozen flag.
                Ne2TagHelper.updateDictionaryMetaData(importDict,this,false);
                Ne2TagHelper.updateTagsInDictionary(importDict.getTagDefinitions(),
                        this.getTagDefinitions(),false);
            } finally {
                //Restore the original frozen state.
                setFrozen(wasFrozen);
            }
        });
        // Returns at once, while the copy carries on in the background.
        mainThread.start();
    }
}
