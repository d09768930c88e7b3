/*
 * Holds a numeric status value whose text form can follow a caption template taken from the
 * nano_attr_caption facet of the formatting context. valueToString has getOutputFormatter turn
 * that template into a BFormat and cache it in a static map keyed by caption and parent. It then
 * formats this object through it, so the template's scripts call back into valueValueToString,
 * getDisplayUnit and slots of the parent. getUnit and getDisplayUnit supply the unit through
 * context facets, and valueValueToString can map the value to a display name read from a JSON
 * list. Cached formatters are dropped after a formatting error, when the parent's force-init flag
 * is set, or through the static removeOutputFormatter methods.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.utils.FileUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONException;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;
import com.tridium.sys.Nre;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.baja.data.BIDataValue;
import javax.baja.file.types.text.BJsonFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.ModuleNotFoundException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.BUnitConversion;
import javax.baja.util.BFormat;

/**
 * Adds a double value property next to the inherited status; all text produced below starts from
 * getValue and getStatus.
 */
@NiagaraType
@NiagaraProperty(
  name = "value",
  type = "double",
  defaultValue = "0.0d"
)
public class BNanoStatusNumeric extends BStatusNumeric
{

  // region Property "value"

  public static final Property value = newProperty(0, 0.0, null);

  /**
   * Get the {@code value} property.
   * @see #value
   */
  public double getValue() { return getDouble(value); }

  /**
   * Set the {@code value} property.
   * @see #value
   */
  public void setValue(double v) { setDouble(value, v, null); }

  //endregion Property "value"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoStatusNumeric.class);

  //endregion Type

  private static final BIcon icon = BIcon.std("statusNumeric.png");

  /**
   * getUnit checks whether a built formatter contains this text; a template slot named units is
   * turned into it.
   */
  public static final BFormat FORMAT_FOR_DISPLAY_UNIT = BFormat.make("%getDisplayUnit%");
  public static final BFormat FORMAT_FOR_UNIT_ORDINAL = BFormat.make("%parent.units.value.ordinal%");

  public static final String NANO_PROP_NAME_UNITS = "units";
  /**
   * Facet key holding the caption template; when the facet is present, valueToString switches from
   * plain number formatting to template formatting.
   */
  private static final String NANO_FORMAT_ATTRIB = "nano_attr_caption";
  /**
   * Facet that valueToString adds when unit conversion maps the unit to a different one;
   * getDisplayUnit prefers it over the units facet.
   */
  private static final String FACET_NAME_DESIRED_UNITS = "desiredUnits";

  /**
   * Static cache shared by every instance, keyed by the string built in getValueFormatter; entries
   * are only added, never removed.
   */
  private static Map<String, DecimalFormat> valueFormatters = new HashMap<>();
  /**
   * Keys have the form caption@parentHandleOrd, or use the parent's debug string when the parent
   * is not a component, so the same caption on two parents gets separate entries.
   */
  private static Map<String, BFormat> outputFormatters = new HashMap<>();
  private static Map<BComponent, Map<Property, List<Property>>> dependentProperties = new HashMap<>();



  public BNanoStatusNumeric(double value, BStatus status)
  {
    super(value, status);
  }

  public BNanoStatusNumeric(double value)
  {
    super(value);
  }

  public BNanoStatusNumeric()
  {
  }

  /**
   * Leases the parent only outside a station and only when it is a BNanoBaseComponent attached to
   * a component space.
   */
  private void leaseIfRequired(Context context)
  {
    if (Sys.isStation()) return;

    BComponent parentComponent = this.getParentComponent();
    if (parentComponent instanceof BNanoBaseComponent) {
      BComponentSpace componentSpace = parentComponent.getComponentSpace();
      if (null != componentSpace) {
        // Depth 2 is used for a non-empty caption, so the parent's children, such as extensions
        // whose slots a template can reference, are leased too.
        boolean deepLease =
          (context != null) && !(context.getFacets().gets(NANO_FORMAT_ATTRIB, "").isEmpty());
        if (deepLease) {
          parentComponent.lease(2);
        } else {
          parentComponent.lease(1);
        }
      }
    }
  }

  @Override
  public String valueToString(Context context)
  {
    double value = getValue();
    // A null status wins over whatever number is stored.
    if ((getStatus() == BStatus.nullStatus)) return "null";

    if (context == null || context.getFacet(NANO_FORMAT_ATTRIB) == null)
    {
      return BDouble.toString(value, context);
    }

    leaseIfRequired(context);

    String valueString = "";
    // At most two passes: a formatter whose output contains "%err:" is evicted and rebuilt once
    // from the current slots; if the rebuilt one also fails, its text is returned as is.
    for (int retries = 0; retries < 2; ++retries) {
      BFormat outputFormat = getOutputFormatter(context);
      if (outputFormat == null) {
        return BDouble.toString(value, context);
      }

      // Handle units
      BUnit unit = getUnit(context);
      // Units travel in the facets with SHOW_UNITS false, so numbers printed by scripts omit the
      // symbol and the symbol appears only where the template asks for getDisplayUnit.
      BFacets facets = BFacets.make(BFacets.SHOW_UNITS, BBoolean.FALSE);
      if (unit != null) {
        facets = BFacets.make(facets, BFacets.make(BFacets.UNITS, unit));
        int convert = Nre.unitConversion;
        // The context's unitConversion facet overrides the system default; 0 means no conversion
        // and no desiredUnits facet.
        convert = context.getFacets().geti("unitConversion", convert);

        if (convert != 0) {
          BUnitConversion unitConversion = BUnitConversion.make(convert);
          BUnit desiredUnit = unitConversion.getDesiredUnit(unit);
          // The desired unit is recorded only when conversion actually changes the unit.
          if (desiredUnit != unit) {
            facets =
              BFacets.make(facets,
                           BFacets.make(FACET_NAME_DESIRED_UNITS,
                                               desiredUnit));
          }
        }
      }

      Context unitNoShowContext = new BasicContext(context, facets);
      // Formatting with this as the base object lets %valueValueToString% and %getDisplayUnit%
      // resolve on this instance and parent.<slot> scripts resolve on the parent.
      valueString = outputFormat.format(this, unitNoShowContext);

      if (!valueString.contains("%err:"))
      {
        break;
      }
      removeOutputFormatter(context);
    }
    return valueString;
  }

  /**
   * Returns the text that a template's this slot shows: a plain number, a number formatted for the
   * field editor, or a display name looked up by id in a JSON list.
   */
  public String valueValueToString(Context context)  throws Exception {
    double value = getValue();
    BComponent valueParent = null;

    if(context == null) {
      return BDouble.toString(value, context);
    }
    if ((getStatus() == BStatus.nullStatus)) return "null";

    // For this field editor the unit facet is set but hidden, so only the number is returned.
    if (String.valueOf(context.getFacet("fieldEditor")).equals("nE2Link:NanoStatusValueFE")) {
      BUnit unit = getUnit(context);

      BFacets facets =
        BFacets.make(new String[] { BFacets.UNITS, BFacets.SHOW_UNITS },
                     new BIDataValue[] { unit, BBoolean.FALSE });

      context = new BasicContext(context, facets);
      String retVal = BDouble.toString(value, context);

      return retVal;
    }
    BOrd jsonFileOrd = null;
    JSONArray entities = null;
    JSONObject rootObject = null;
    // The file is chosen from this slot's name and the parent's library origin name; any other
    // combination leaves the ord null and throws.
    if(getName().equals("objectType")) {
      switch(((BNanoBaseComponent)getParentComponent()).getOriginNameFromLibrary()) {
        case "Library.BACnet.AnalogCustomPoint":
            jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD
                                    ,"file:AnalogCustomPointsObjectTypes.json");
          break;
        case "Library.BACnet.BinaryCustomPoint":
            jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD
                                    ,"file:BinaryCustomPointsObjectTypes.json");
          break;
        case "Library.BACnet.StringCustomPoint":
            jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD
                                    ,"file:StringCustomPointsObjectTypes.json");
          break;
      }
    } else if(getName().equals("property")) {
        switch(((BNanoBaseComponent)getParentComponent()).getOriginNameFromLibrary()) {
          case "Library.BACnet.AnalogCustomPoint":
            jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD
                                    ,"file:AnalogCustomPointProperties.json");
            break;
          case "Library.BACnet.BinaryCustomPoint":
            jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD
                                    ,"file:BinaryCustomPointProperties.json");
            break;
          case "Library.BACnet.StringCustomPoint":
            jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD
                                    ,"file:StringCustomPointProperties.json");
            break;
        }
    }

    if(jsonFileOrd == null) {
      throw new Exception("Couldn't find file");
    }

    valueParent = getParentComponent();

    try (InputStream inputStream = ((BJsonFile)jsonFileOrd.get(valueParent)).getInputStream();
         Reader reader = new InputStreamReader(inputStream)) {
      JSONTokener tokener = new JSONTokener(reader);

      // Leading values that are not objects are skipped, and only the first JSON object is read.
      while (tokener.more() && rootObject == null) {
        Object o = tokener.nextValue();
        if (o instanceof JSONObject) {
          rootObject = ((JSONObject)o);
        }
      }

      if (rootObject == null) {
        throw new Exception("Couldn't find file");
      }

      rootObject.optString("name");

      entities = rootObject.optJSONArray("entities");

      if (entities == null) {
        throw new Exception("Couldn't load file");
      }
      for (int i = 0; i < entities.length(); i++) {
        JSONObject object = entities.optJSONObject(i);
        if (object == null) {
          continue;
        }

        // getInt and getString throw JSONException when an entity lacks id or displayName; that is
        // caught below, logged, and the method falls back to toString.
        int id = object.getInt("id");
        String defaultDisplayName = object.getString("displayName");
        // The int id is widened to double and must match exactly: value 3.0 matches id 3, while
        // 3.5 matches none.
        if (id == value) {
          return defaultDisplayName;
        }
      }
    } catch (IOException | ModuleNotFoundException | UnresolvedException e) {
      BNe2DeviceExt.LOGGER.log(Level.SEVERE, "[BNumericJsonListFE]: Failed loading entities from " + jsonFileOrd, e);
    } catch (JSONException e) {
      BNe2DeviceExt.LOGGER.log(Level.SEVERE, "[BNumericJsonListFE]: Cannot parse JSON file. ", e);
    }


    // Reached when no entity matched or reading failed.
    return toString();
  }

  /**
   * Returns the unit symbol to print, or "" when there is none; expects a non-null context.
   */
  public String getDisplayUnit(Context context) {
    // Allow custom desired unit to be set
    BUnit desiredUnit = (BUnit) context.getFacet(FACET_NAME_DESIRED_UNITS);
    BUnit unit = (BUnit) context.getFacet(BFacets.UNITS);
    if (desiredUnit != null) {
      // A desiredUnits facet that holds a null unit suppresses the symbol instead of falling back
      // to the units facet.
      return !desiredUnit.isNull() ? desiredUnit.getSymbol(context) : "";
    } else {
      if (unit != null && !unit.isNull()) {
        return unit.getSymbol(context);
      }
    }
    return "";
  }

  /**
   * Returns the unit from the parent's units slot when the output
   * format shows the display unit, otherwise the units facet of the
   * context.
   * @param context the context, may be <code>null</code>
   * @return the resolved unit, or <code>BUnit.NULL</code> if none.
   */
  public BUnit getUnit(Context context)
  {
    BUnit niagaraUnit = null;
    BUnit nanoUnit = null;
    BUnit unit = null;
    if (context != null){
      niagaraUnit = (BUnit) context.getFacet(BFacets.UNITS);
      if (niagaraUnit != null && niagaraUnit.isNull())
        niagaraUnit = null;


      // Calling getOutputFormatter here may build and cache the formatter as a side effect.
      BFormat outputFormat = getOutputFormatter(context);
      if (outputFormat != null 
          && outputFormat.getFormat().contains(FORMAT_FOR_DISPLAY_UNIT.getFormat())) {
        try {
          // Any failure, such as a missing units slot or one of another type, leaves nanoUnit null
          // so the context's unit is used.
          BComponent parent = (BComponent) this.getParent();
          // get the unit ordinal
          Integer ordinal = ((BStatusEnum) parent.get(NANO_PROP_NAME_UNITS))
            .getValue().getOrdinal();
          // if the unit ordinal maps to a valid NiagaraUnit, use it
          // otherwise, if NULL is returned, use the niagaraUnit
          nanoUnit = BUnitMap.getNiagaraUnit(ordinal);

        } catch (Exception e) {
          nanoUnit = null;
        }
      }

      unit = (null != nanoUnit) ? nanoUnit : niagaraUnit;
    }

    return (unit != null) ? unit : BUnit.NULL;
  }


  /**
   * Yields "+" only for positive values when forced; zero and negative values get "".
   */
  static String addForcedSign(boolean forceSign, double value) {
    return forceSign && value > 0 ? "+" : "";
  }


  /**
   * Returns a cached formatter for the given precision, separator,
   * notation and user language.
   */
  static DecimalFormat getValueFormatter(int precision,
                                                boolean showSeparators,
                                                boolean useScientificNotation, Context cx) {
    String userLang = Context.getLanguageTag(cx);

    // The key joins all four inputs, e.g. precision 2, separators on, no scientific notation and
    // language en-US give "2truefalseen-US".
    String key =
      "" + precision + showSeparators + useScientificNotation + userLang;

    DecimalFormat formatter = valueFormatters.get(key);

    if (formatter == null) {
      StringBuilder pattern = new StringBuilder(16);

      // Scientific notation ignores precision and separators and shows up to 15 fraction digits.
      if (useScientificNotation)
        pattern.append("0.###############E0");
      else {
        if (showSeparators)
          pattern.append("#,##0");
        else
          pattern.append("#0");
        // Precision 2 with separators gives "#,##0.00", so 1234.5 prints as 1,234.50 with English
        // symbols; precision 0 gives no decimal point.
        if (precision > 0) {
          pattern.append('.');
          for (int i = 0; i < precision; i++) {
            pattern.append('0');
          }
        }
      }

      // Use locale-specific symbols when a language is known
      if (!userLang.equals(""))
        formatter = new DecimalFormat(pattern.toString(),
                                      DecimalFormatSymbols.getInstance(Locale
                                                                       .forLanguageTag(userLang)));
      else {
        formatter = new DecimalFormat(pattern.toString());
      }
      // Without a language tag the formatter uses the default locale's symbols.
      valueFormatters.put(key, formatter);
    }
    return formatter;
  }

  /**
   * Evicts only the entry for this context's caption and this value's parent, using the same key
   * as makeOutputFormatKey.
   */
  private void removeOutputFormatter(Context cx) {
    String nanoFormatString = cx != null ? cx.getFacets().gets(NANO_FORMAT_ATTRIB, null):null;
    BComplex parent = getParent();
    if(nanoFormatString != null && !nanoFormatString.isEmpty() && parent != null) {
      String key = nanoFormatString +"@"+ 
          ((parent instanceof BComponent)?((BComponent)parent).getHandleOrd().toString():parent.toDebugString());
      outputFormatters.remove(key);
    }
  }


  public static void removeOutputFormatter(BComplex parent) {
    removeOutputFormatter(parent, null);
  }
  /**
   * A null parent matches entries of every parent, and a null or empty caption matches every
   * caption; e.g. (p, null) clears all captions cached for p.
   */
  public static void removeOutputFormatter(BComplex parent, String nanoFormatString) {
    String parentKey = (parent==null)?null:"@"+((parent instanceof BComponent)?((BComponent)parent).getHandleOrd().toString():parent.toDebugString());
    outputFormatters.entrySet().removeIf(
        entry -> ( 
            (parentKey==null || entry.getKey().endsWith(parentKey)) 
            && ( nanoFormatString == null || nanoFormatString.isEmpty() || entry.getKey().startsWith(nanoFormatString+"@") ) 
                 ));
  }

  /**
   * Returns null when there is no caption, the caption is empty or there is no parent;
   * getOutputFormatter then returns null and callers fall back to plain formatting.
   */
  private String makeOutputFormatKey(Context cx) {
    String nanoFormatString = cx != null ? cx.getFacets().gets(NANO_FORMAT_ATTRIB, null):null;
    BComplex parent = getParent();
    if(nanoFormatString != null && !nanoFormatString.isEmpty() && parent != null) {
      return nanoFormatString +"@"+ 
          ((parent instanceof BComponent)?((BComponent)parent).getHandleOrd().toString():parent.toDebugString());
    } else {
      return null;
    }
  }

  private BFormat getOutputFormatter(Context cx) {
    
    BComplex parent = getParent();
    // The parent's force flag clears every cached formatter for that parent once, then resets
    // itself, so templates are rebuilt from current slots.
    if(parent instanceof BNanoBaseComponent && ((BNanoBaseComponent)parent).getForceOutputFormatterInit()) {
      removeOutputFormatter(parent);
      ((BNanoBaseComponent)parent).setForceOutputFormatterInit(false);
    }


    String key = makeOutputFormatKey(cx);
    if(key == null) {
      return null;
    }
    // cx is non-null here because a non-null key needs a caption from it.
    String nanoFormatString = cx.getFacet(NANO_FORMAT_ATTRIB).toString();
    BFormat outputFormat = outputFormatters.get(key);

    if (outputFormat == null)
    {
      // Split string into chunks
      int processingIndex=0;
      String outputFormatString="";
      Property me = getPropertyInParent();
      
      // Translates the caption into BFormat text, e.g. "T {slot:=<this>} {slot:<units>}" becomes
      // "T =%valueValueToString% %getDisplayUnit%"; text outside braces is copied.
      while (processingIndex < nanoFormatString.length())
      {
        int scriptStart = nanoFormatString.indexOf('{', processingIndex);
        if (scriptStart != -1) {
          
          // Found a script
          int scriptEnd = nanoFormatString.indexOf('}', processingIndex);
          if (scriptEnd > -1) {
            String script = nanoFormatString.substring(scriptStart, scriptEnd + 1);
            String regex = "\\{slot:(.*?)<(.*?)>(.*?)\\}";
            String prefix = script.replaceAll(regex, "$1");
            String slotName = script.replaceAll(regex, "$2");
            String suffix = script.replaceAll(regex, "$3");
            String niagaraScript;
            Property property = null;
            // Special case script keywords
            switch (slotName) {
              case("this"):
              {
                niagaraScript=prefix+"%valueValueToString%"+suffix;
                break;
              }
              case(NANO_PROP_NAME_UNITS):
              {
                niagaraScript = prefix+"%getDisplayUnit%"+suffix;
                property = (null != parent)?parent.getProperty(slotName):null;
                break;
              }
              default:
              {
                property = (null != parent)?parent.getProperty(slotName):null;
                if(property == null && null != parent) {
                  // When the parent lacks the slot, the first extension that has it decides the
                  // host slot, either by its own mapping or by a name search on the parent.
                  BNanoExtension[] extensions = ((BComponent)parent).getChildren(BNanoExtension.class);
                  for (BNanoExtension extension : extensions) {
                    Property extProperty = extension.getProperty(slotName);
                    if(extProperty != null) {
                      slotName = extension.getHostNameForExtensionSlot(extProperty);
                      if(slotName != null) {
                        property = parent.getProperty(slotName);
                      } else {
                        property = (null != parent)?searchExtensionPropertyOnHost(parent, extProperty):null;
                        if(property != null) {
                          slotName = property.getName();
                        }
                      }
                      break;
                    }
                  }                  
                }

                
                // Only slots whose type access equals 7 produce a script; status values get
                // .valueToString so they print with their own formatting, and other slots yield no
                // text.
                if(property != null && property.getTypeAccess() == 7) {
                  niagaraScript="parent."+slotName;
                  if(property.getType().is(BStatusValue.TYPE)) {
                    niagaraScript=niagaraScript+".valueToString";
                  }
                } else {
                  niagaraScript = "";
                }
                if(!niagaraScript.isEmpty()) {
                  niagaraScript = prefix+'%'+niagaraScript+'%'+suffix;
                }
              }
            }

            //Save relation between property and this one to on change update
            if(!niagaraScript.isEmpty() && !slotName.equals("this") && parent instanceof BNanoBaseComponent
                && property != null) {
              ((BNanoBaseComponent)parent).addTriggerProperty(property.getName(), me.getName(), cx);
            }            


            // Literal text between the previous script and this one is kept ahead of the script.
            String literalsBeforeScript = nanoFormatString.substring(processingIndex, scriptStart);
            outputFormatString += literalsBeforeScript + niagaraScript;
            processingIndex = scriptEnd + 1;
          }
          else {
            //Invalid format, inclusion stopped
            processingIndex = nanoFormatString.length();
          }
        }
        else {
          // Got to the end of the string
          outputFormatString += nanoFormatString.substring(processingIndex);
          processingIndex = nanoFormatString.length();
        }        
      }
      outputFormat = BFormat.make(outputFormatString);
      // Cached even when empty, so later calls reuse it until it is evicted.
      outputFormatters.put(key, outputFormat);
    }
    return outputFormat;
  }  
  
  
  /**
   * Finds the first dynamic parent slot named e, a digit, an underscore and the extension slot
   * name, e.g. "setpoint" matches "e1_setpoint" or "e2_setpointLow".
   */
  public Property searchExtensionPropertyOnHost(BComplex parent, Property propInExtension) {
    String propNameInExtension = propInExtension.getName();
    Property[] properties = parent.getDynamicPropertiesArray();
    for(Property property : properties) {
      if(property.getName().matches("e\\d_"+propNameInExtension+".*")) {
        return property;
      }
    }
    return null;
  }  


}
