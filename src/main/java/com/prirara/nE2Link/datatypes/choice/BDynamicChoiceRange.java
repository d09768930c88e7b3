/*
 * Implements a simple value that describes a dynamic choice range. The range maps keys (double,
 * long, string, boolean, integer or 64-bit integer values) one-to-one onto tags and belongs to an
 * owner identified by a persistent id, a slot id and a string id. Ranges can be created through
 * the public make overloads, through parse from a SerializableForm, or through decodeFromString
 * from the text form. All three paths end in the private make, which converts and validates the
 * keys, escapes the tags, sorts the keys and interns the result. Lookups use two inverse maps, and
 * display names come from a lexicon with the unescaped tag as fallback. The encoded text, toString
 * text, hash code and boolean/enum facets are computed lazily and cached in instance fields.
 */
package com.prirara.nE2Link.datatypes.choice;

import com.prirara.nE2Link.datatypes.BInt64;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

@NiagaraType
public final class BDynamicChoiceRange extends BSimple {

    // region Public Static Fields

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * NULL and DEFAULT are built identically in the static block: no keys, owner slot id -1, no
     * owner persistent id and the invalid-key name "null". decodeFromString returns them for the
     * exact texts "osId=-1{}!" and "osId=-1{}!null".
     */
    public static final BDynamicChoiceRange NULL;

    public static final BDynamicChoiceRange DEFAULT;

    /**
     * Facet key in the options whose string value selects the lexicon module; the constructor
     * falls back to DEFAULT_LEXICON_NAME when the facet is absent.
     */
    public static final String FACET_NAME_LEXICON = "lexicon";

    public static final String FACET_NAME_RANGE_AS_SUBFORM = "rangeAsSubform";

    public static final String FACET_VALUE_NANO_TYPE_BOOLEAN = "booleanRange";

    public static final String FACET_VALUE_NANO_TYPE_MULTISTATE = "multistateRange";

    // endregion

    // region Package Private/Protected Static Fields

    static final BSimple[] noKeys = new BSimple[0];

    static final String[] noTags = new String[0];

    /**
     * Empty containers shared by NULL, DEFAULT and every range built without keys or tags. Nothing
     * in this class writes to them after construction.
     */
    static final HashMap<BSimple, String> noByKey = new HashMap<>();

    static final HashMap<String, BSimple> noByTag = new HashMap<>();

    /**
     * Key under which asFacets stores displayNameForInvalidKey next to the boolean or enum facet.
     */
    static final String FACET_DISPLAY_NAME_INVALID_KEY = "displayNameInvalidKey";

    /**
     * Prefix of lexicon keys built in getDisplayTag. For example, id "labels" and tag "On" give
     * "DynamicChoice.labels.On", and an empty id gives "DynamicChoice.On".
     */
    static final String LEX_KEY_DYNAMIC_CHOICE = "DynamicChoice.";

    static final String LEX_KEY_EMPTY_DYNAMIC_CHOICE = "DynamicChoice.empty";

    /**
     * The three header tags of the encoded text, written in the order osId, id, opId, as in
     * "osId=2;id=labels;opId=…".
     */
    static final String OWNER_PERSISTENT_ID_TAG = "opId";

    static final String OWNER_SLOT_ID_TAG = "osId";

    static final String ID_TAG = "id";

    // endregion

    // region Private Static Fields

    private static final String DEFAULT_DISPLAY_NAME_INVALID_KEY = "null";

    /**
     * Lexicon module used when the options carry no "lexicon" facet, including when they are
     * BFacets.DEFAULT.
     */
    private static final String DEFAULT_LEXICON_NAME = "nE2Link";

    // endregion

    // region Private Fields

    private final BSimple[] keys;

    /**
     * The two maps always hold the same pairs, key to tag and tag to key, because make rejects
     * duplicate keys and duplicate tags before inserting. Lookups rely on BSimple equality, so
     * BDouble 1.0 and BBoolean true are different keys; makeDoubleKey bridges this in getTag and
     * getDisplayTag.
     */
    private final HashMap<BSimple, String> byKey;
    private final HashMap<String, BSimple> byTag;

    /**
     * Can be null for NULL, DEFAULT and decoded texts without "opId"; in that case encodeToString
     * leaves the opId tag out, and equals compares it with Objects.equals.
     */
    private final BUInt64 ownerPersistentId;
    /**
     * A value of -1 means that no owner slot is set; parse maps the byte 255 to -1.
     */
    private final int ownerSlotId;
    private final String id;

    /**
     * Returned by getDisplayTag whenever the key is null, cannot be converted, or is not in the
     * range.
     */
    private final String displayNameForInvalidKey;

    /**
     * booleanFacets and enumFacets are filled on the first asFacets call for their type and
     * returned unchanged afterwards.
     */
    private final BFacets options;
    private BFacets booleanFacets;
    private BFacets enumFacets;

    /**
     * Bit 1 marks the range as read-only (see isReadOnly); parse sets it when the serialized data
     * says the range is not editable.
     */
    private final int flags;
    private final String lexicon;

    /**
     * Both texts are cached on first use. toString keeps the text built with the first Context it
     * was given, and encodedString also serves as the basis of hashCode.
     */
    private String encodedString;
    private String toString;

    /**
     * -1 means "not computed yet". If the encoded text happens to hash to -1, the hash is
     * recomputed on each call with the same result.
     */
    private int hashCode = -1;

    // endregion

    // region Private Constructor

    private BDynamicChoiceRange(BUInt64 ownerPersistentId,
                                int ownerSlotId,
                                String id,
                                HashMap<BSimple, String> byKey,
                                HashMap<String, BSimple> byTag,
                                BSimple[] sortedKeyList,
                                String displayNameForInvalidKey,
                                int flags,
                                BFacets options
    ) {
        this.ownerPersistentId = ownerPersistentId;
        this.ownerSlotId = ownerSlotId;
        // Normalising null to "" keeps getId, the lexicon key and encodeToString free of null
        // checks; NULL and DEFAULT therefore have id "".
        this.id = id != null ? id : "";
        this.displayNameForInvalidKey = displayNameForInvalidKey;
        this.flags = flags;
        this.options = options;
        this.byKey = byKey;
        this.byTag = byTag;
        this.keys = sortedKeyList;
        // The lexicon name is derived once from the options here; later lookups only read the
        // field.
        var lex = options.gets(FACET_NAME_LEXICON, null);
        this.lexicon = lex == null ? DEFAULT_LEXICON_NAME : lex;
    }

    // endregion

    // region Files Static Fields & Methods

    static Comparator<BSimple> compareKeysAscending = (key1, key2) -> {
        if(key1 == null && key2 == null) {
            return 0;
        }
        else if (key1 == null && key2 != null) {
            return -1;
        }
        else if (key1 != null && key2 == null) {
            return 1;
        }

        BigDecimal keyDec1 = BDynamicChoice.keyToBigDecimal(key1);
        BigDecimal keyDec2 = BDynamicChoice.keyToBigDecimal(key2);
        // The string form is computed only when no decimal form exists, so each key ends up with
        // at most one of the two.
        String keyStr1 = keyDec1 == null ? BDynamicChoice.keyToString(key1) : null;
        String keyStr2 = keyDec2 == null ? BDynamicChoice.keyToString(key2) : null;


        if(keyDec1 != null && keyDec2 != null) {
            return keyDec1.compareTo(keyDec2);
        }
        if(keyStr1 != null && keyStr2 != null) {
            return keyStr1.compareTo(keyStr2);
        }
        if(keyDec1 != null && keyStr2 != null) {
            return -1;
        }
        if(keyDec2 != null && keyStr1 != null) {
            return 1;
        }
        else {
            // Reached only when a key has neither a decimal nor a string form, so such a key
            // cannot be sorted into a range.
            throw new IllegalStateException(String.format("not possible to compare key '%s' with key '%s'.", key1, key2));
        }
    };

    /**
     * Unwraps key values into plain Java objects for getSerializableForm. BDouble, BLong, BString,
     * BBoolean and BInteger give their primitive values, BUInt64 and BInt64 are passed through as
     * they are, and any other type maps to null.
     */
    static Function<BSimple, Object> simpleToObject = simple -> {
        if(simple.getType().is(BDouble.TYPE))
            return ((BDouble) simple).getDouble();
        if(simple.getType().is(BLong.TYPE))
            return ((BLong) simple).getLong();
         if(simple.getType().is(BString.TYPE))
            return ((BString) simple).getString();
         if(simple.getType().is(BBoolean.TYPE))
            return ((BBoolean) simple).getBoolean();
        if(simple.getType().is(BUInt64.TYPE))
            return (BUInt64) simple;
        if(simple.getType().is(BInt64.TYPE))
            return (BInt64) simple;
        if(simple.getType().is(BInteger.TYPE))
            return ((BInteger) simple).getInt();

        return null;
    };

    // endregion

    // region Static Constructor

    static {
        // Both instances call the constructor directly instead of make, so they skip key
        // validation and interning.
        NULL = new BDynamicChoiceRange(null, -1, null, noByKey, noByTag, noKeys, DEFAULT_DISPLAY_NAME_INVALID_KEY, 0, BFacets.DEFAULT);
        DEFAULT = new BDynamicChoiceRange(null, -1, null, noByKey, noByTag, noKeys, DEFAULT_DISPLAY_NAME_INVALID_KEY, 0, BFacets.DEFAULT);
    }

    // endregion

    // region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDynamicChoiceRange.class);

    // endregion

    // region Static Setup
    public static BDynamicChoiceRange make(String id) {
        // Produces an empty range that carries only an id, with no owner, slot id -1 and the
        // invalid-key name "null".
        return make(null, -1, id, noKeys, noTags, "null", 0);
    }

    public static BDynamicChoiceRange make(BUInt64 ownerPersistentId, int ownerSlotId, String id, Object[] keys, String[] tags, String nameForInvalidKey) {
        // Convenience overloads default to flags 0 and no options, so the lexicon becomes
        // DEFAULT_LEXICON_NAME.
        return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, 0, (BFacets) null);
    }

    public static BDynamicChoiceRange make(BUInt64 ownerPersistentId, int ownerSlotId, String id, Object[] keys, String[] tags, String nameForInvalidKey, int flags) {
        return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags, (BFacets) null);
    }

    public static BDynamicChoiceRange make(BUInt64 ownerPersistentId, int ownerSlotId, String id, Object[] keys, String[] tags, String nameForInvalidKey, int flags, String lexiconModuleName) {
        // A null or empty module name is treated like no lexicon at all; any other name becomes
        // the "lexicon" option facet.
        if (lexiconModuleName == null || lexiconModuleName.isEmpty())
            return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags, (BFacets) null);

        return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags, BFacets.make(FACET_NAME_LEXICON, lexiconModuleName));
    }

    /**
     * Central factory used by every public make overload and by parse and decodeFromString. It
     * replaces null arguments with empty defaults, builds both maps, rejects duplicates, sorts the
     * keys and returns an interned instance.
     */
    private static BDynamicChoiceRange make(BUInt64 ownerPersistentId, int ownerSlotId, String id, Object[] keys, String[] tags, String displayNameForInvalidKey, int flags, BFacets options) {
        if (options == null) {
            options = BFacets.DEFAULT;
        }
        if (keys == null) {
            keys = noKeys;
        }
        if (tags == null) {
            tags = noTags;
        }
        if (displayNameForInvalidKey == null) {
            displayNameForInvalidKey = DEFAULT_DISPLAY_NAME_INVALID_KEY;
        }

        HashMap<BSimple, String> byKey = new HashMap<>();
        HashMap<String, BSimple> byTag = new HashMap<>();

        ArrayList<BSimple> sortedKeyList = new ArrayList<>();
        // id must be non-null here. For the "calendars" id, each tag is suffixed with "_" and the
        // key's text unless it already ends with it; for example, tag "Holiday" with a key whose
        // text is "7" becomes "Holiday_7". Decoding an encoded calendar range therefore does not
        // add the suffix a second time.
        boolean isCalendar = id.equals("calendars");
        // tags is indexed with the key positions, so it must be at least as long as keys; any
        // extra tags are ignored.
        for (int i = 0; i < keys.length; i++) {
            Object obj = keys[i];
            // Converts boxed Java values to their B types and throws IllegalArgumentException for
            // unsupported types, which aborts the whole range.
            BSimple key = makeKeyFromObject(keys[i]);
            // Tags are stored escaped with SlotPath.escape. getDisplayTag and decodeFromString
            // unescape them again.
            String tag = isCalendar && !tags[i].endsWith("_" + key) ?
                    SlotPath.escape(tags[i] + "_" + key) :
                    SlotPath.escape(tags[i]);

            // Duplicates are detected after conversion and escaping, so Integer 1 and BInteger 1
            // collide, as do two tags whose escaped forms are equal.
            if (byKey.get(key) != null) {
                throw new IllegalArgumentException("Duplicate key[" + i + "]: Tag " + tag + "= Key " + key);
            }

            if (byTag.get(tag) != null) {
                throw new IllegalArgumentException("Duplicate tag[" + i + "]: Tag " + tag + "= Key " + key);
            }

            byKey.put(key, tag);
            byTag.put(tag, key);

            sortedKeyList.add(key);
        }

        // Sorting makes getKeys and the encoded text independent of the input order, so ranges
        // with the same pairs encode and hash alike.
        sortedKeyList.sort(compareKeysAscending);

        // intern() can return an equal range that already exists instead of the new object.
        return (BDynamicChoiceRange) new BDynamicChoiceRange(
                ownerPersistentId,
                ownerSlotId,
                id,
                byKey,
                byTag,
                sortedKeyList.toArray(new BSimple[0]),
                displayNameForInvalidKey,
                flags,
                options
        ).intern();
    }

    /**
     * Returns null for null, boxes Double, Long, String, Boolean and Integer into their B types,
     * and returns BDouble, BLong, BString, BBoolean, BInteger, BUInt64 and BInt64 unchanged. Any
     * other type, such as Float, throws IllegalArgumentException.
     */
    public static BSimple makeKeyFromObject(Object key) {
        if (key == null) {
            return null;
        }

        if (key instanceof Double) {
            return BDouble.make((double) key);
        }
        if (key instanceof Long) {
            return BLong.make((Long) key);
        }
        if (key instanceof String) {
            return BString.make((String) key);
        }
        if (key instanceof Boolean) {
            return BBoolean.make((boolean) key);
        }
        if (key instanceof Integer) {
            return BInteger.make((Integer) key);
        }

        if (!(key instanceof BDouble) && !(key instanceof BLong) && !(key instanceof BString) && !(key instanceof BBoolean) && !(key instanceof BInteger) && !(key instanceof BUInt64) && !(key instanceof BInt64)) {
            throw new IllegalArgumentException("Key for BDynamicChoiceRange must be != null and of type Double, Boolean, Integer or String");
        }

        return (BSimple) key;
    }

    /**
     * Maps BBoolean false to 0.0 and true to 1.0 and every other key to null, so a boolean lookup
     * can find a range keyed by 0.0/1.0.
     */
    private static BDouble makeDoubleKey(BSimple key) {
        BDouble dblKey = null;
        if (BBoolean.FALSE.equals(key)) {
            dblKey = BDouble.make(0.0);
        } else if (BBoolean.TRUE.equals(key)) {
            dblKey = BDouble.make(1.0);
        }

        return dblKey;
    }

    /**
     * The seventh data element is consulted only for ids containing "labels"; it is the editable
     * flag written by getSerializableForm when createReadOnlyInfo is set. Without it, the range
     * counts as editable.
     */
    private static boolean isEditable(SerializableForm serializedDynamicChoice, String choiceId) {
        if (choiceId.contains("labels") && serializedDynamicChoice.data.length > 6) {
            return (boolean) serializedDynamicChoice.data[6];
        }

        return true;
    }

    // endregion

    // region SerializableForm to nE2Link Platform Data Constructor

    public static BDynamicChoiceRange parse(SerializableForm serializedDynamicChoice, BUInt64 ownerPersistentId) {
        // Logging is enabled by default.
        return parse(serializedDynamicChoice, ownerPersistentId, true);
    }

    public static BDynamicChoiceRange parse(SerializableForm serializedDynamicChoice,
                                            BUInt64 ownerPersistentId,
                                            boolean log) {
        try {

            // region Multi-node Data Type Validation

            var marker = serializedDynamicChoice.marker;
            // Data with any other marker is rejected with null instead of an exception.
            if (marker != DataMarker.DynamicChoice) {
                if(log) {
                    LOGGER.severe(String.format("[DynamicChoiceRange.parse()]: Unexpected Data type: Expected marker: '%s', " +
                                    "Received marker: '%s'.\nSkipping data processing.",
                            DataMarker.DynamicChoice, marker));
                }
                return null;
            }

            // endregion

            // region Data Extraction

            if (ownerPersistentId == null) {
                // A missing owner id becomes BUInt64.ZERO here, whereas decodeFromString leaves it
                // null; equals treats the two as different.
                ownerPersistentId = BUInt64.ZERO;
            }

            // The owner slot index travels as one byte read unsigned, so only -1 (sent as 255) and
            // 0..254 survive the round trip with getSerializableForm unchanged.
            int ownerIndex = Byte.toUnsignedInt((byte) serializedDynamicChoice.data[0]);
            if (ownerIndex == 255) {
                ownerIndex = -1;
            }

            // The data layout is: [0] owner index byte, [1] id, [2] invalid-key name, [3] Array of
            // keys, [4] Array of display names, [5] owner persistent id (not read here), [6]
            // optional editable flag.
            String id = (String) serializedDynamicChoice.data[1];
            String displayNameForInvalidKey = (String) serializedDynamicChoice.data[2];
            // A non-Array entry yields null, which make treats as an empty key or tag list.
            Object[] keys = serializedDynamicChoice.data[3] instanceof Array ?
                    ((Array<Object>) serializedDynamicChoice.data[3]).array() :
                    null;
            String[] displayNames = serializedDynamicChoice.data[4] instanceof Array ?
                    ((Array<String>) serializedDynamicChoice.data[4]).array() :
                    null;

            // A range that is not editable gets flag bit 1, which isReadOnly reports as read-only.
            int flags =  isEditable(serializedDynamicChoice, id) ? 0 : 1;

            return make(ownerPersistentId, ownerIndex, id, keys, displayNames, displayNameForInvalidKey, flags);

            // endregion

        } catch (Exception e) {
            if(log) {
                LOGGER.severe(String.format("[DynamicChoiceRange.parse()]: Failed to parse dynamic choice data. " +
                                "Skipping data processing.\nException: %s\nStacktrace: %s",
                        e.getMessage(), e.getStackTrace()));
            }
        }

        return null;
    }

    // endregion

    // region DynamicChoice Navigation

    public String getLexiconModuleName() {
        return lexicon;
    }

    /**
     * Returns the internal sorted array itself, so callers must not modify it.
     */
    public BSimple[] getKeys() {
        return keys;
    }

    /**
     * Uses an exact map lookup only; unlike getTag, there is no boolean-to-double fallback.
     */
    public boolean isKey(BSimple key) {
        return byKey.get(key) != null;
    }

    /**
     * Keys of unsupported types are reported as not present instead of throwing.
     */
    public boolean isKey(Object key) {
        try {
            return isKey(makeKeyFromObject(key));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Falls back to the 0.0/1.0 key for BBoolean keys; for other keys makeDoubleKey yields null,
     * so the second lookup only succeeds when null itself is stored as a key.
     */
    public String getTag(BSimple key) {
        String tag = byKey.get(key);
        if (tag == null) {
            // This check is to make a "BBoolean <--> BDouble" conversion in order to check if an equivalent true/false BDouble key exists.
            tag = byKey.get(makeDoubleKey(key));
        }
        return tag;
    }

    /**
     * Unsupported key types give null, the same as unknown keys.
     */
    public String getTag(Object key) {
        String tag = null;
        try {
            tag = getTag(makeKeyFromObject(key));
        } catch (IllegalArgumentException e) {
            // do nothing
        }
        return tag;
    }

    /**
     * Unsupported key types get the invalid-key display name.
     */
    public String getDisplayTag(Object key, Context cx) {
        try {
            return getDisplayTag(makeKeyFromObject(key), cx);
        } catch (IllegalArgumentException e) {
            return displayNameForInvalidKey;
        }
    }

    /**
     * Resolves in this order: a null key gives the invalid-key name; a range without keys shows
     * the key's own text; otherwise the tag (with boolean-to-double fallback) is looked up in the
     * lexicon and falls back to the unescaped tag; an unknown key gives the invalid-key name.
     */
    public String getDisplayTag(BSimple key, Context cx) {
        // The lexicon is created before any checks, so every call builds it even when the key is
        // null.
        final Lexicon lex = Lexicon.make(lexicon, cx);

        if (key == null) {
            return displayNameForInvalidKey;
        }

        if (keys.length == 0) {
            return key.toString(cx);
        }

        String tag = byKey.get(key);

        if (tag == null && key instanceof BBoolean) {
            // This check is to make a "BBoolean <--> BDouble" conversion in order to check if an equivalent true/false BDouble key exists.
            BDouble dblKey = makeDoubleKey(key);
            tag = byKey.get(dblKey);
        }

        if (tag != null) {
            // Only the escaped tag goes into the lexicon key, so lexicon entries must use the
            // escaped form.
            String lexKey = LEX_KEY_DYNAMIC_CHOICE + (!getId().isEmpty() ? getId() + "." : "") + tag;
            String lexDisplayName = lex.get(lexKey, null);
            return lexDisplayName != null ? lexDisplayName : SlotPath.unescape(tag);
        } else {
            return displayNameForInvalidKey;
        }
    }

    /**
     * The tag must be given in its escaped, stored form.
     */
    public boolean isTag(String tag) {
        return byTag.get(tag) != null;
    }

    /**
     * Uses the id when it is non-empty, otherwise the slot id as text; for example, id "" with
     * slot 4 gives "4".
     */
    public String getGenuineId() {
        return null != id && !id.isEmpty() ? id : String.valueOf(ownerSlotId);
    }

    public BUInt64 getOwnerPersistentId() {
        return ownerPersistentId;
    }

    public int getOwnerSlotId() {
        return ownerSlotId;
    }

    public String getId() {
        return id;
    }

    public String getDisplayNameForInvalidKey() {
        return displayNameForInvalidKey;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isReadOnly() {
        // bit 1 marks the range as read-only
        return (getFlags() & 1) != 0;
    }

    /**
     * Both overloads hand the key and this range to BDynamicChoice.make without checking
     * membership here.
     */
    public BDynamicChoice getChoiceForKey(Object key) {
        return BDynamicChoice.make(key, this);
    }

    public BDynamicChoice getChoiceForKey(BSimple key) {
        return BDynamicChoice.make(key, this);
    }

    /**
     * Unlike getChoiceForKey, an unknown tag fails at once with InvalidEnumException.
     */
    public BDynamicChoice getChoiceForTag(String tag) {
        if (byTag.get(tag) != null) {
            return BDynamicChoice.make(byTag.get(tag), this);
        } else {
            throw new InvalidEnumException(tag);
        }
    }

    public BFacets getOptions() {
        return options;
    }

    // endregion

    // region Validators

    public static boolean isKeyEmpty(Object key) {
        if (key == null) {
            return true;
        }

        if (key instanceof String) {
            return ((String) key).isEmpty();
        }

        if (key instanceof BString) {
            return ((BString) key).getString().isEmpty();
        }

        return false;
    }

    /**
     * Accepts fewer types than makeKeyFromObject: Long, Integer, BLong and BInteger are rejected
     * here.
     */
    public static boolean isKeyValid(Object key) {
        return  key instanceof BString      ||
                key instanceof BDouble      ||
                key instanceof BBoolean     ||
                key instanceof BUInt64      ||
                key instanceof BInt64       ||
                key instanceof String       ||
                key instanceof Double       ||
                key instanceof Boolean;
    }

    /**
     * Throws IllegalArgumentException with a separate message for null and for unsupported types.
     */
    public static void validateKey(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("Invalid null key: key= null");
        }
        if (!isKeyValid(key)) {
            throw new IllegalArgumentException("Invalid key type: key= " + key + " [" + key.getClass() + "]");
        }
    }

    // endregion

    // region Object Overrides

    public int length() {
        return keys.length;
    }

    /**
     * Any range without keys counts as null, including ranges that carry an id or an owner.
     */
    public boolean isNull() {
        return keys.length == 0;
    }

    /**
     * Derived from the encoded text and cached. If encoding throws, the identity hash is returned
     * and nothing is cached, so the next call tries again.
     */
    @Override
    public int hashCode() {
        try {
            if (hashCode == -1) {
                hashCode = encodeToString().hashCode();
            }
            return hashCode;
        } catch (Exception e) {
            return System.identityHashCode(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares the key-to-tag map, the owner ids, the id, the invalid-key name and the lexicon
        // name. Flags and options other than the lexicon do not take part.
        if (o instanceof BDynamicChoiceRange) {
            BDynamicChoiceRange x = (BDynamicChoiceRange) o;
            return byKey.equals(x.byKey)
                    && Objects.equals(ownerPersistentId, x.ownerPersistentId)
                    && ownerSlotId == x.ownerSlotId
                    && Objects.equals(id, x.id)
                    && displayNameForInvalidKey.equals(x.displayNameForInvalidKey)
                    && Objects.equals(lexicon, x.lexicon);
        }
        return false;
    }

    /**
     * Builds "{keyText=displayTag,…}" in key order, using the encoded key text and getDisplayTag
     * with the given context.
     */
    @Override
    public String toString(Context c) {
        try {
            if (toString == null) {
                StringBuilder s = new StringBuilder("{");
                for (int i = 0; i < keys.length; i++) {
                    BSimple key = keys[i];
                    if (i > 0) {
                        s.append(',');
                    }
                    s.append(key.encodeToString()).append('=').append(getDisplayTag(key, c));
                }
                s.append('}');
                toString = s.toString();
            }
            return toString;
        } catch (IOException e) {
            // Only an IOException from encoding a key leads to the inherited representation.
            return super.toString(c);
        }
    }

    // endregion

    // region Codec

    public void encode(DataOutput out) throws IOException {
        // writeUTF limits the encoded text to 65535 bytes; longer ranges make it throw
        // UTFDataFormatException.
        out.writeUTF(encodeToString());
    }

    @Override
    public BDynamicChoiceRange decode(DataInput in) throws IOException {
        return decodeFromString(in.readUTF());
    }

    /**
     * Format:
     * osId=<slot>[;id=<id>][;opId=<pid>]{tag=keyText[typeSpec],…}!<invalidName>[?x="<facets>",f="<flags>"].
     * For example, slot 2, id "labels", keys 0.0→Off and 1.0→On and invalid name "null" give
     * "osId=2;id=labels{Off=0.0[baja:Double],On=1.0[baja:Double]}!null".
     */
    @Override
    public String encodeToString() throws IOException {
        if (encodedString == null) {
            StringBuilder s = new StringBuilder();

            // osId is always written first, which guarantees the non-empty header before '{' that
            // decodeFromString requires.
            s.append(OWNER_SLOT_ID_TAG).append('=').append(String.valueOf(ownerSlotId));

            if (id != null && !id.isEmpty()) {
                s.append(';').append(ID_TAG).append('=').append(id);
            }

            if (ownerPersistentId != null) {
                s.append(';').append(OWNER_PERSISTENT_ID_TAG).append('=').append(ownerPersistentId);
            }

            s.append('{');

            for (int i = 0; i < keys.length; i++) {
                BSimple key = keys[i];
                String tag = byKey.get(key);
                if (i > 0) {
                    s.append(',');
                }
                // The type spec in brackets lets decodeKeyFromString recreate the exact key type.
                s.append(tag).append('=').append(key.encodeToString()).append("[").append(key.getType().getTypeSpec().encodeToString()).append("]");
            }

            s.append('}');
            s.append('!').append(displayNameForInvalidKey);

            // The '?' suffix is written only when there are options or flags; a comma separates
            // the two parts when both are present.
            if(! options.isNull() || flags != 0) {
                s.append('?');

                if(! options.isNull()) {
                    s.append("x=\"").append(options.encodeToString()).append("\"");
                    if(flags != 0)
                        s.append(",");
                }
                if(flags != 0) {
                    s.append("f=\"").append(Flags.encodeToString(flags)).append("\"");
                }
            }

            encodedString = s.toString();
        }

        return encodedString;
    }

    /**
     * Expects "value[typeSpec]", such as "1.0[baja:Double]". The text is split on '[', so it must
     * contain exactly one '['; the type spec supplies an instance whose decodeFromString parses
     * the value.
     */
    public static BSimple decodeKeyFromString(String keyStr) throws IOException {
        BSimple key = null;

        String[] valueType = keyStr.split("\\[");

        IOException malformedKey = new IOException("Malformed format for key '" + keyStr + "'. Expected: key[BTypeSpec]");

        if (valueType.length != 2) {
            throw malformedKey;
        }

        String valueStr = valueType[0];
        String datatype = valueType[1];

        if (!datatype.endsWith("]")) {
            throw malformedKey;
        }

        datatype = datatype.substring(0, datatype.length() - 1);
        try {
            BTypeSpec typeSpec = BTypeSpec.make(datatype);
            // A type spec that resolves to NULL is rejected instead of creating an instance.
            if (typeSpec.equals(BTypeSpec.NULL)) {
                throw new IOException("Invalid TypeSpec for key '" + keyStr + "'");
            }

            key = (BSimple) typeSpec.getInstance();

            key = valueStr != "null" ? (BSimple) key.decodeFromString(valueStr) : null;
            return key;
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    @Override
    public BDynamicChoiceRange decodeFromString(String s) throws IOException {
        try {
            // Texts for NULL and DEFAULT are matched exactly and return the shared constants.
            if (s.equals("osId=-1{}!")) {
                return NULL;
            }

            if (s.equals("osId=-1{}!null")) {
                return DEFAULT;
            }

            BFacets facets = null;
            int flags = 0;
            // The options suffix after the last '?' is parsed first. Each comma-separated part is
            // stripped of quotes, "f=" gives the flags, "x=" gives the facets, and other parts are
            // ignored.
            int question = s.lastIndexOf('?');
            if (question > 0) {
                var options = s.substring(question + 1).split(",");
                for (var option : options) {
                    option = option.replaceAll("\"", "");

                    if (option.startsWith("f=")) {
                        option = option.replaceFirst("f=", "");
                        flags = Flags.decodeFromString(option);
                    }
                    else if (option.startsWith("x=")) {
                        option = option.replaceFirst("x=", "");
                        facets = BFacets.make(option);
                    }
                }
                // The suffix is cut off so the later searches for '!' and '{' only see the main
                // part.
                s = s.substring(0, question);
            }

            String displayNameForInvalidKey = "";

            // The invalid-key name is everything after the last '!', and an empty tail gives "". A
            // missing '!' or one at index 0 raises IOException.
            int exclamation = s.lastIndexOf('!');
            if (exclamation > 0) {
                displayNameForInvalidKey = exclamation < s.length() - 1 ? s.substring(exclamation + 1) : "";
                s = s.substring(0, exclamation);
            } else {
                throw new IOException("Missing ! in serialized BDynamicChoiceRange");
            }

            // ID

            int ownerSlotId = -1;
            String id = "";
            BUInt64 ownerPersistentId = null;

            // The header before '{' must be non-empty, as in "osId=2;id=labels".
            int openingBrace = s.indexOf('{');

            if (openingBrace > 0) {
                String ids = s.substring(0, openingBrace);

                String[] idTokenArray = ids.split(";");

                // checks that contains at least one id tag, e.g. [osId=<ownerSlotId>]:
                if (idTokenArray.length < 1) {
                    throw new IOException("Missing ownerSlotId in serialized BDynamicChoiceRange");
                }

                // Each header token must be one of the three known tags; any other tag raises
                // IOException.
                for (String idToken : idTokenArray) {
                    String[] idKeyValue = idToken.split("=");
                    switch (idKeyValue[0]) {
                        case ID_TAG:
                            // A token without '=' fails here and is rewrapped by the generic
                            // handler below as IOException.
                            id = idKeyValue[1];
                            break;
                        case OWNER_SLOT_ID_TAG:
                            try {
                                ownerSlotId = Integer.parseInt(idKeyValue[1]);
                            } catch (Exception e) {
                                throw new IOException("Failed parsing ownerSlotId into integer", e);
                            }
                            break;
                        case OWNER_PERSISTENT_ID_TAG:
                            ownerPersistentId = BUInt64.make(idKeyValue[1]);
                            break;
                        default:
                            throw new IOException("Invalid id tag in serialized BDynamicChoiceRange");
                    }
                }

                // From here on s starts at '{' and must end with '}'; the text between them is the
                // pair list.
                s = s.substring(openingBrace);

                if (s.charAt(s.length() - 1) != '}') {
                    throw new IOException("Missing closing delimiter '}' for key/value pairs in serialized BDynamicChoiceRange");
                }
                // An empty pair list leaves keys and tags null, which make turns into an empty
                // range.
                s = s.substring(1, s.length() - 1).trim();
                BSimple[] keys = null;
                String[] tags = null;

                if (!s.isEmpty()) {
                    // Pairs are split on ',' and each pair on '='; any pair that does not split
                    // into exactly two parts is rejected.
                    String[] pairs = s.split(",");
                    keys = new BSimple[pairs.length];
                    tags = new String[pairs.length];
                    for (int i = 0; i < pairs.length; i++) {
                        String[] pair = pairs[i].split("=");
                        if (pair.length != 2) {
                            throw new IOException("Malformed 'value=key' pairs in serialized BDynamicChoiceRange");
                        }
                        // Tags are unescaped here and escaped again in make, so stored tags keep
                        // their escaped form.
                        tags[i] = SlotPath.unescape(pair[0]);

                        // Backward compatibility: integer keys of "labels" ranges are read as doubles.
                        if(id.equals("labels") && pair[1].contains("baja:Integer")) {
                            // For example, "0[baja:Integer]" becomes "0.0[baja:Double]".
                            pair[1] = pair[1].replace("[baja:Integer]", ".0[baja:Double]");
                        }

                        BSimple key = decodeKeyFromString(pair[1]);

                        // Null keys are rejected even though make would accept them.
                        if (key == null) {
                            throw new IOException("Illegal null key in serialized BDynamicChoiceRange");
                        }
                        keys[i] = key;
                    }
                }


                // Rebuilding through make reapplies the sorting, duplicate checks, calendar suffix
                // rule and interning.
                return make(ownerPersistentId, ownerSlotId, id, keys, tags, displayNameForInvalidKey, flags, facets);
            }

            throw new IOException("Missing opening delimiter '{' for key/value pairs in serialized BDynamicChoiceRange");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(s);
        }
    }

    // endregion

    // region nE2Link Platform Data Generator

    public SerializableForm getSerializableForm() {
        // Both overloads leave the persistent id null and omit the read-only information.
        return getSerializableForm(null);
    }

    public SerializableForm getSerializableForm(BUInt64 ownerPersistentId) {
        return getSerializableForm(ownerPersistentId, false);
    }

    /**
     * Keys are sorted again and unwrapped with simpleToObject. Display names come from
     * getDisplayTag with no context, so lexicon texts, not raw tags, are sent, and a parse of this
     * form uses them as tags.
     */
    public SerializableForm getSerializableForm(BUInt64 ownerPersistentId, boolean createReadOnlyInfo) {
        var objectArraySortedKeys = Arrays.stream(getKeys())
                .sorted(compareKeysAscending)
                .map(simpleToObject)
                .toArray();

        var stringArrayTags = Arrays.stream(objectArraySortedKeys).map(key -> getDisplayTag(key, null)).toArray(String[]::new);

        Array<Object> keysArray = new Array<>(Object.class, objectArraySortedKeys.length);
        keysArray.addAll(objectArraySortedKeys);

        Array<String> displayNamesArray = new Array<>(String.class, objectArraySortedKeys.length);
        displayNamesArray.addAll(stringArrayTags);

        SerializableForm serializedDynamicChoiceRange = null;

        // The element order matches what parse reads; only the read-only variant adds a seventh
        // element, which is true when the range is editable.
        if(!createReadOnlyInfo) {
            serializedDynamicChoiceRange = new SerializableForm(
                    DataMarker.DynamicChoice,
                    new Object[] {
                            (byte) getOwnerSlotId(),
                            getId(),
                            displayNameForInvalidKey,
                            keysArray,
                            displayNamesArray,
                            ownerPersistentId
                    }
            );
        } else {
            serializedDynamicChoiceRange = new SerializableForm(
                    DataMarker.DynamicChoice,
                    new Object[] {
                            (byte) getOwnerSlotId(),
                            getId(),
                            displayNameForInvalidKey,
                            keysArray,
                            displayNamesArray,
                            ownerPersistentId,
                            !isReadOnly()}
            );
        }

        return serializedDynamicChoiceRange;
    }

    /**
     * For boolean types, the true/false texts start as "true"/"false" and are replaced by the
     * display tags of keys 1.0/0.0 or of boolean keys, where later keys win. For enum types,
     * ordinals and tags come from double keys. Both results are cached, using the context of the
     * first call.
     */
    public BFacets asFacets(Type facetType, Context cx) {
        final BSimple[] keys = getKeys();

        if(facetType.is(BIBoolean.TYPE)) {
            if(booleanFacets != null) {
                return booleanFacets;
            }

            var trueText = "true";
            var falseText = "false";

            for(var key : keys) {
                if(key.getType().is(BDouble.TYPE)) {
                    if(((BDouble)key).getNumeric() == 1.0) {
                        trueText = getDisplayTag(key, cx);
                    }
                    else if(((BDouble)key).getNumeric() == 0.0) {
                        falseText = getDisplayTag(key, cx);
                    }
                } else if (key.getType().is(BIBoolean.TYPE)) {
                    // BBoolean keys reach this branch because BBoolean implements BIBoolean.
                    if(((BIBoolean)key).getBoolean())
                        trueText = getDisplayTag(key, cx);
                    else
                        falseText = getDisplayTag(key, cx);
                }
            }

            booleanFacets = BFacets.make(
                    BFacets.makeBoolean(trueText, falseText),
                    FACET_DISPLAY_NAME_INVALID_KEY, BString.make(displayNameForInvalidKey)
            );

            return booleanFacets;
        }
        else if(facetType.is(BIEnum.TYPE)) {
            if(enumFacets != null) {
                return enumFacets;
            }

            // Tags and ordinals are taken only for double keys (truncated to int), so both arrays
            // have the same length.
            var tagsArray = Arrays.stream(keys)
                    .filter(e -> e.getType().is(BDouble.TYPE))
                    .map(e -> getTag(e))
                    .toArray(String[]::new);

            // Double keys are truncated to int ordinals and paired with their raw escaped tags,
            // not lexicon texts; for example, 0.0→Off and 1.0→On give ordinals {0,1} and tags
            // {Off,On}.
            var keyArray = Arrays.stream(keys)
                    .filter(e -> e.getType().is(BDouble.TYPE))
                    .mapToInt(e -> ((BDouble)e).getInt())
                    .toArray();
            var range = BEnumRange.make(keyArray, tagsArray);

            enumFacets = enumFacets = BFacets.make(
                BFacets.makeEnum(range),
                FACET_DISPLAY_NAME_INVALID_KEY,
                BString.make(displayNameForInvalidKey)
            );

            return enumFacets;
        }

        // Other facet types get BFacets.NULL, which is not cached.
        return BFacets.NULL;
    }

    // endregion
}
