package com.prirara.nE2Link.tagging.util;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.tagging.dict.BNe2SimpleTagInfo;
import com.prirara.nE2Link.tagging.dict.BNe2TagDictionary;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Logger;

import javax.baja.data.BIDataValue;
import javax.baja.file.types.text.BJsonFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMarker;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.tag.Id;
import javax.baja.tag.TagInfo;
import javax.baja.tagdictionary.BTagDictionary;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.tagdictionary.BTagInfoList;
import javax.baja.util.Lexicon;
import javax.baja.util.Version;

/**
 * Collection of util functions for using BNe2TagDictionaries and their
 * definitions.
 */
public class Ne2TagHelper {
	public static Lexicon LEX = Lexicon.make(Ne2TagHelper.class);
	public static Logger LOGGER = Logger.getLogger(Sys.getModuleForClass(Ne2TagHelper.class).getModuleName());

	public static final String TAG_TYPE_DOUBLE = "Double";
	public static final String TAG_TYPE_NUMERIC_CONST = "NumericConst";
	public static final String TAG_TYPE_MARKER = "Marker";
	public static final String TAG_TYPE_NO_VALUE = "NoValue";
	public static final String TAG_TYPE_STRING = "String";
	public static final String TAG_TYPE_TEXT_CONST = "TextConst";
	public static final String TAG_TYPE_BOOLEAN = "Boolean";
	public static final String TAG_TYPE_BINARY_CONST = "BinaryConst";
	public static final String TAG_TYPE_INTEGER = "Integer";
	public static final String TAG_TYPE_ENUM = "Enum";
	public static final String TAG_TYPE_ID_REFERENCE = "IdReference";
	public static final String TAG_TYPE_REFERENCE_CONST = "ReferenceConst";

	/**
	 * Creates and fills a {@link BNe2TagDictionary} from the JSON
	 * representation of a nE2 dictionary file.
	 * 
	 * @param fileOrd
	 *             ORD address of the JSON file
	 * @return A BNe2TagDictionary; left empty if the file could not be read
	 */
	public static BNe2TagDictionary readJsonDictionary(BOrd fileOrd) {
		// The dictionary is created before any reading, so callers always get a dictionary back,
		// left empty when the file is missing, unreadable or holds no JSON object.
		BNe2TagDictionary tagDictionary = new BNe2TagDictionary();

		try {
			JSONSource jsonSource = readJsonFile(fileOrd);
			// A null root means the file held no JSON object at all, so nothing is imported.
			if (jsonSource.getJsonRoot() == null) {
				LOGGER.severe(LEX.getText("TagDict.noContent", new Object[] { fileOrd }));
			} else {
				// Metadata and tags are imported only when a root object exists, and each handles
				// its own missing section.
				importMetaDataToDictionary(tagDictionary, jsonSource);
				importTagsToDictionary(tagDictionary, jsonSource);

			}
		} catch (UnresolvedException ex) {
			LOGGER.severe(LEX.getText("TagDict.noFile", new Object[] { fileOrd }));
		} catch (IOException e) {
			LOGGER.severe(LEX.getText("TagDict.noAccess", new Object[] { fileOrd }));
		}

		return tagDictionary;
	}

	/**
	 * Reads the given {@link BJsonFile} an parses the content.
	 * 
	 * @param fileOrd
	 *             ORD to find a {@link BJsonFile}
	 * @return A {@link JSONSource} container with the parsed content of the
	 *         file. May be empty if the file contains no JSON object.
	 * @throws IOException
	 *              if file cannot be read
	 * @throws UnresolvedException
	 *              if ord cannot be resolved
	 */
	public static JSONSource readJsonFile(BOrd fileOrd) throws IOException, UnresolvedException {
		JSONSource source = new JSONSource(fileOrd);
		source.readFile();

		return source;
	}

	/**
	 * Reads the version information from a given nE2 dictionary definition file.
	 * 
	 * If no valid file can be read, the default version is returned.
	 * 
	 * @param fileOrd
	 *             ORD address of the JSON file
	 * @return The version of the dictionary.
	 */
	public static Version getDictionaryVersion(BOrd fileOrd) {
		// The lexicon supplies the fallback version; "0.0.0" is used when the lexicon has no
		// entry.
		Version defaultVersion = new Version(LEX.get("TagDict.defaultVersion", "0.0.0"));

		try {
			JSONSource source = readJsonFile(fileOrd);
			if (source.getJsonRoot() != null) {
				JSONObject jsonMetaData = source.getJsonRoot().optJSONObject("metadata");
				if (jsonMetaData == null) {
					return defaultVersion;
				}
				// A null default makes an absent key come back as null rather than an empty
				// string, so the fallback can be detected.
				String version = jsonMetaData.optString("dictionaryVersion", null);
				return version == null ? defaultVersion : new Version(version);
			}
		} catch (UnresolvedException ex) {
			LOGGER.severe(LEX.getText("TagDict.noFile", new Object[] { fileOrd }));
		} catch (IOException e) {
			LOGGER.severe(LEX.getText("TagDict.noAccess", new Object[] { fileOrd }));
		}

		return defaultVersion;
	}

	/**
	 * Copies the metadata of a parsed {@link JSONSource} to a
	 * {@link BNe2TagDictionary}.
	 * 
	 * @param destDict
	 *             The {@link BNe2TagDictionary} which should be filled with
	 *             metadata.
	 * @param source
	 *             The {@link JSONSource} as a source of metadata.
	 */
	private static void importMetaDataToDictionary(BNe2TagDictionary destDict, JSONSource source) {
		// Without a "metadata" object, the dictionary's metadata properties keep whatever values
		// they already had.
		JSONObject jsonMetaData = source.getJsonRoot().optJSONObject("metadata");
		if (jsonMetaData == null) {
			LOGGER.warning(LEX.getText("TagDict.noMetaData", new Object[] { source.getSourceFileOrd() }));
			return;
		}

		// read and verify  Name and Namespace
		String nanoName = jsonMetaData.optString("name", null);
		if (nanoName == null) {
			LOGGER.warning(LEX.getText("TagDict.invalidMetaData", new Object[] { "name", source.getSourceFileOrd() }));
			nanoName = LEX.get("TagDict.defaultName", "unknown");
		}
		destDict.setNanoName(nanoName);

		String namespace = jsonMetaData.optString("namespace", null);
		if (namespace == null) {
			LOGGER.warning(
					LEX.getText("TagDict.invalidMetaData", new Object[] { "namespace", source.getSourceFileOrd() }));
			namespace = LEX.get("TagDict.defaultNamespace", "unknown");
		}
		destDict.setNamespace(namespace);

		// read Version
		String version = jsonMetaData.optString("dictionaryVersion", null);
		if (version == null) {
			LOGGER.warning(LEX.getText("TagDict.invalidMetaData",
					new Object[] { "dictionaryVersion", source.getSourceFileOrd() }));
			version = LEX.get("TagDict.defaultVersion", "0.0.0");
		}
		destDict.setDictionaryVersion(version);

		// read creation date
		String creationDate = jsonMetaData.optString("created", null);
		if (creationDate == null) {
			LOGGER.warning(
					LEX.getText("TagDict.invalidMetaData", new Object[] { "created", source.getSourceFileOrd() }));
			creationDate = LEX.get("TagDict.defaultCreationDate", "1900-01-01T00:00:00.0000000Z");
		}
		// This value is used when the "created" string cannot be parsed, including a lexicon
		// default that does not parse.
		BAbsTime created = BAbsTime.make(1900, BMonth.january, 1, 0, 0, 0, 0);
		try {
			created = BAbsTime.make(creationDate);
		} catch (Exception ex) {
			LOGGER.warning(
					LEX.getText("TagDict.invalidDateFormat", new Object[] { "created", source.getSourceFileOrd() }));
		}
		destDict.setCreated(created);
	}

	/**
	 * Copies all tags from a parsed {@link JSONSource} to a
	 * {@link BNe2TagDictionary}.
	 * 
	 * @param destDict
	 *             The {@link BNe2TagDictionary} which should be filled with
	 *             all tags.
	 * @param source
	 *             The {@link JSONSource} as a source of tags.
	 */
	private static void importTagsToDictionary(BNe2TagDictionary destDict, JSONSource source) {
		// Returning here, before the clear below, means a file without a "tags" array leaves the
		// existing tag definitions untouched.
		JSONArray jsonTags = source.getJsonRoot().optJSONArray("tags");
		if (jsonTags == null) {
			LOGGER.warning(LEX.getText("TagDict.noTags", new Object[] { source.getSourceFileOrd() }));
			return;
		}

		// clear all current tag definitions before importing the new ones
		destDict.getTagDefinitions().removeAll();

		for (int i = 0; i < jsonTags.length(); i++) {
			JSONObject jsonTagDef = jsonTags.getJSONObject(i);

			// optString returns an empty string for a missing name, so the empty check covers both
			// absent and blank names.
			String name = jsonTagDef.optString("name");

			if (name.isEmpty()) {
				LOGGER.warning(LEX.getText("TagDict.missingTagName", new Object[] { i, source.getSourceFileOrd() }));
				continue;
			}

			// Evaluate JSON tag type, e.g. NumericConst and BinaryConst
			String nanoTagType = jsonTagDef.optString("kind");

			// Evaluate EnumRange from JSON tag def
			BEnumRange enumRange = JSONArrayToEnumRange(jsonTagDef.optJSONArray("choices"));

			// default value is read as plain JSON value; a JSON null means no default
			Object defaultValue = jsonTagDef.isNull("defaultValue") ? null : jsonTagDef.opt("defaultValue");

			// A null result means the kind is unknown or the default does not match it; only that
			// tag is skipped and the import continues.
			BIDataValue tagDefaultValue = getNiagaraValueForNanoTagType(nanoTagType, defaultValue, enumRange);

			// if there is an issue with value deserialization, we skip that
			// tag, and keep those we could read
			if (tagDefaultValue == null) {
				LOGGER.warning(LEX.getText("TagDict.invalidTagValue", new Object[] { name, i, source.getSourceFileOrd() }));
				continue;
			}

			boolean readOnlyTag = jsonTagDef.optBoolean("readonly", false);
			boolean autoTag = jsonTagDef.optBoolean("autotag", false);
			String description = jsonTagDef.optString("doc");

			String wikipedia = jsonTagDef.optString("wikipedia");
			// An empty or absent link gives BOrd.NULL instead of an ORD made from an empty string.
			BOrd wikiOrd = wikipedia.isEmpty() ? BOrd.NULL : BOrd.make(wikipedia);

			BNe2SimpleTagInfo tagInfo = new BNe2SimpleTagInfo(tagDefaultValue, nanoTagType, autoTag, readOnlyTag, description, wikiOrd);

			// The tag name becomes the slot name, and the tag info supplies the slot flags.
			destDict.getTagDefinitions().add(name, tagInfo, tagInfo.getNiagaraFlags());
		}
	}

	/**
	 * Builds an enum range from the JSON choices, with ordinals starting at 1.
	 */
	private static BEnumRange JSONArrayToEnumRange(JSONArray enumChoices) {
		// A missing "choices" key returns null, so an Enum tag falls back to a range built from
		// its default value; an empty array returns BEnumRange.NULL instead.
		if (enumChoices == null) {
			return null;
		}

		int numChoices = enumChoices.length();
		if (numChoices == 0) {
			return BEnumRange.NULL;
		}

		int[] enumOrdinals = new int[numChoices];
		String[] enumTags = new String[numChoices];
		// Ordinals start at 1, so ["off", "on"] becomes off=1, on=2. Tags are escaped, so any
		// lookup by tag must escape the same way.
		for (int i = 1; i <= numChoices; i++) {
			enumOrdinals[i - 1] = i;
			enumTags[i - 1] = SlotPath.escape(enumChoices.getString(i - 1));
		}

		return BEnumRange.make(enumOrdinals, enumTags);
	}

	/**
	 * Copies namespace, nanoName, dictionaryVersion and created by property name. A property
	 * missing from the source is left alone unless forceReset is set, in which case it returns to
	 * its default.
	 */
	public static void updateDictionaryMetaData(BTagDictionary sourceDict, BNe2TagDictionary destDict, boolean forceReset) {
		Property[] destProperties = { BNe2TagDictionary.namespace, BNe2TagDictionary.nanoName, BNe2TagDictionary.dictionaryVersion, BNe2TagDictionary.created };
		Property[] sourceProperties = new Property[] {
				sourceDict.getProperty(destProperties[0].getName()), // namespace
				sourceDict.getProperty(destProperties[1].getName()), // nanoName
				sourceDict.getProperty(destProperties[2].getName()), // dictionaryVersion
				sourceDict.getProperty(destProperties[3].getName()) // created
		};

		for (Property destProperty : destProperties) {
			Property sourceProperty = sourceDict.getProperty(destProperty.getName());

			BValue destVal = null;
			if (sourceProperty != null) {
				destVal = sourceDict.get(sourceProperty);
			} else if (forceReset) {
				destVal = destProperty.getDefaultValue();
			}
			if (destVal != null) {
				destDict.set(destProperty, destVal);
			}
		}

		// When a "version" slot exists, sourceDict must be a BNe2TagDictionary, or this cast
		// throws.
		if (destDict.get("version") != null) {
			destDict.set("version", BString.make(((BNe2TagDictionary) sourceDict).getDictionaryVersion()));
		}
	}

	/**
	 * With forceReset, the destination is emptied first; otherwise tags not in the source are
	 * kept, and tags with the same name are replaced.
	 */
	public static void updateTagsInDictionary(BTagInfoList sourceList, BTagInfoList destList, boolean forceReset) {
		if (forceReset) {
			destList.removeAll();
		}

		SlotCursor<Property> c = sourceList.getProperties();
		// Only properties holding TagInfo values are copied; other slots in the source list are
		// skipped.
		while (c.next(TagInfo.class)) {
			BComponent tag = (BComponent) c.get();
			Property p = c.slot();
			int flags = sourceList.getFlags(p);

			if (destList.getProperty(p.getName()) != null) {
				destList.remove(p.getName());
			}

			// The copy comes from newCopy(true), so the destination gets its own component rather
			// than the source's.
			destList.add(tag.getName(), tag.newCopy(true), flags);
		}
	}

	/**
	 * Converts a given nanoDataType tag string and default value to its
	 * equivalent Niagara value.
	 * 
	 * @param nanoTagType
	 *             The nanoDataType string, e.g. "Double"
	 * @param defaultValue
	 *             The default value, or null to use the type's default
	 * @param range
	 *             May be null for any types except "Enum"
	 * @return A niagara value for the given tag type. May be null, if the type was
	 *             not supported or its value could not be created.
	 */
	public static BIDataValue getNiagaraValueForNanoTagType(String nanoTagType, Object defaultValue, BEnumRange range) {
		// o stays null for any type string not listed below, so unknown kinds yield null.
		Object o = null;

		try {
			// A null type string makes the switch throw, and the catch below turns that into null.
			switch (nanoTagType) {
				case TAG_TYPE_MARKER:
				case TAG_TYPE_NO_VALUE:
					o = BMarker.MARKER;
					break;
				case TAG_TYPE_DOUBLE:
				case TAG_TYPE_NUMERIC_CONST:
					// The default must be a JSON number; a quoted value such as "1.5" fails the
					// cast and yields null.
					o = defaultValue != null ? BDouble.make(((Number) defaultValue).doubleValue()) : BDouble.DEFAULT;
					break;
				case TAG_TYPE_BOOLEAN:
				case TAG_TYPE_BINARY_CONST:
					o = defaultValue != null ? BBoolean.make((boolean) defaultValue) : BBoolean.FALSE;
					break;
				case TAG_TYPE_INTEGER:
					// intValue truncates, so a default of 2.9 becomes 2.
					o = defaultValue != null ? BInteger.make(((Number) defaultValue).intValue()) : BInteger.DEFAULT;
					break;
				case TAG_TYPE_STRING:
				case TAG_TYPE_TEXT_CONST:
				case TAG_TYPE_REFERENCE_CONST:
				case TAG_TYPE_ID_REFERENCE:
					o = defaultValue != null ? BString.make((String) defaultValue) : BString.DEFAULT;
					break;
				// An Enum with no range and a default that is not a string yields null.
				case TAG_TYPE_ENUM:
					if (range != null) {
						// The default is escaped so that it matches the escaped tags in the range.
						o = defaultValue == null ? BDynamicEnum.make(range)
								: BDynamicEnum.make(range.tagToOrdinal(SlotPath.escape((String) defaultValue)), range);
					} else if (defaultValue instanceof String) {
						// If no inline range is specified, create a range with the
						// default value as its only choice
						o = BDynamicEnum.make(0, BEnumRange.make(new String[] { SlotPath.escape((String) defaultValue) }));
					}
					break;
			}
		} catch (Exception ex) {
			// a value that cannot be converted yields null
		}

		return (BIDataValue) o;
	}

	/**
	 * Looks up the definition of the given {@link Id} in the smart tag
	 * dictionaries and returns its nanoDataType.
	 * 
	 * @param hostComponent
	 *             Component providing the tag dictionary service
	 * @param tagId
	 *             The {@link Id} of the tag to be looked up for its current type.
	 * @return The nanoDataType of the given {@link Id}, or null
	 */
	public static String getNanoTagTypeFromDictionary(BNanoBaseComponent hostComponent, Id tagId) {
		// Returns null when there is no service, no dictionary for the tag's namespace, or no
		// definition for the tag.
		BTagDictionaryService tds = (BTagDictionaryService) hostComponent.getTagDictionaryService();
		if (tds == null) {
			return null;
		}

		BNe2TagDictionary dictionary = (BNe2TagDictionary) tds.getSmartTagDictionary(tagId.getDictionary()).orElse(null);
		if (dictionary == null) {
			return null;
		}

		BNe2SimpleTagInfo tagInfo = (BNe2SimpleTagInfo) dictionary.getTagDefinitions().getTag(tagId).orElse(null);
		if (tagInfo != null) {
			return tagInfo.getNanoTagType();
		}

		return null;
	}

	/**
	 * Returns a range only for Enum tags that have a definition; it returns null in every other
	 * case.
	 */
	public static BEnumRange getEnumRangeForNiagaraTag(BNanoBaseComponent hostComponent, Id tagId, String nanoTagType) {
		BEnumRange range = null;

		if (TAG_TYPE_ENUM.equals(nanoTagType)) {
			// Look up dictionary for Enum range
			BTagDictionaryService tds = (BTagDictionaryService) hostComponent.getTagDictionaryService();
			if (tds != null) {
				BNe2TagDictionary dictionary = (BNe2TagDictionary) tds.getSmartTagDictionary(tagId.getDictionary()).orElse(null);
				if (dictionary != null) {
					BNe2SimpleTagInfo tagInfo = (BNe2SimpleTagInfo) dictionary.getTagDefinitions().getTag(tagId).orElse(null);
					if (tagInfo != null) {
						// Enum defaults are built as BDynamicEnum by
						// getNiagaraValueForNanoTagType, so the cast to BEnum holds for
						// definitions read from JSON.
						range = ((BEnum) tagInfo.getDefaultValue()).getRange();
					}
				}
			}
		}

		return range;
	}

	/**
	 * This helper is responsible for reading the given JSON file and parsing the
	 * first valid JSON Object.
	 */
	public static class JSONSource {
		private final BOrd sourceFileOrd;
		private JSONObject jsonRoot;

		public JSONSource(BOrd sourceFileOrd) {
			this.sourceFileOrd = sourceFileOrd;
		}

		public void readFile() throws UnresolvedException, IOException {
			// resolve throws UnresolvedException when the ORD cannot be found; the target must be
			// a BJsonFile.
			BJsonFile jsonFile = (BJsonFile) sourceFileOrd.resolve(Sys.getStation()).get();
			InputStream inputStream = jsonFile.getInputStream();
			Reader reader = new InputStreamReader(inputStream);
			JSONTokener tokener = new JSONTokener(reader);

			// parse the file and read all data
			JSONObject rootObject = null;
			// Leading values that are not objects, such as arrays or numbers, are skipped. Reading
			// stops at the first object, and anything after it is never parsed.
			while (tokener.more() && rootObject == null) {
				Object o = tokener.nextValue();
				if (o instanceof JSONObject) {
					rootObject = (JSONObject) o;
				}
			}

			this.jsonRoot = rootObject;
		}

		public BOrd getSourceFileOrd() {
			return sourceFileOrd;
		}

		public JSONObject getJsonRoot() {
			return jsonRoot;
		}
	}
}
