/*
 * Builds the choice list of a numeric list field editor from a JSON file stored in the station.
 * The parent component's library origin name (or a facet fallback) and the edited property's name
 * (or a facet fallback) select one of six JSON files under the custom points file ord. The file is
 * resolved against the current value's session and read up to its first JSON object, and each
 * object in its "entities" array becomes a model element. Loading is left to the base class, which
 * gets the list through the createModel hook, and read or parse failures are logged and return
 * whatever model was built so far.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONException;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.types.text.BJsonFile;
import javax.baja.gx.BBrush;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.ModuleNotFoundException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BExpandablePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

/**
 * BNumericJsonListFE gets the data from a JSON file.
 */
@NiagaraType
public class BNumericJsonListFE
    extends BNumericListAbstractFE
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    @Override public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNumericJsonListFE.class);

    protected static Lexicon LEX = Lexicon.make(BNumericJsonListFE.class);

    protected static String LEX_KEY_CANNOT_LOAD = "NumericListFE.cannotLoad";

    /**
     * The logger is named after this type's module, so these messages go to the module-wide
     * logger.
     */
    protected static Logger LOGGER = Logger.getLogger(BNumericJsonListFE.TYPE.getModule().getModuleName());

    /**
     * Public no-arg constructor is required to comply with the Baja component
     * model. However, the super-class constructor has already been called by
     * the time we arrive here. Be careful of what code might be added here.
     */
    public BNumericJsonListFE()
    {
    } // BNumericJsonListFE


    // Internal declarations
    protected BExpandablePane expander;
    protected BTextField summary;
    protected BGridPane editPane;

    protected BCheckBox checkBoxNull = new BCheckBox("null");

    protected NullToggleCommand nullToggleCommand;
    protected BTextDropDown comboBox = new BTextDropDown("", 15, true);
    BBrush fg = BBrush.NULL;
    BBrush bg = BBrush.NULL;
    
	
////////////////////////////////////////////////////////////////
// BIFieldEditor implementation
////////////////////////////////////////////////////////////////


    @Override
    protected void doLoadValue(final BObject value, Context cx)
            throws Exception
    {
        // Nothing is added here; the choice list itself comes from createModel below.
        super.doLoadValue(value, cx);
    }

////////////////////////////////////////////////////////////////
// Helper methods and classes
////////////////////////////////////////////////////////////////
    @Override
    protected BNumericListAbstractFE.Model createModel(Context cx)
    {
        // Each call reads the JSON file again, so the choices reflect the file's current content.
        return createModelFromJson(cx);
    }


    private Property valueProperty;
    private BComponent valueParentComponent; // the nano or parent component
    private BNumericListAbstractFE.Model model;
    
    private BNumericListAbstractFE.Model createModelFromJson(Context cx)
    {
        //empty one...
        BNumericListAbstractFE.Model model = new BNumericListAbstractFE.Model("");

        BComponent valueParent = getValueParentComponent();
        Property valueProperty = getValueProperty();

        // For a nano component its library origin name decides. Otherwise the
        // "feFallbackValueType" facet is used, or "" with no context, which matches no case below,
        // so no file is read.
        String valueParentType = valueParent instanceof BNanoBaseComponent ? ((BNanoBaseComponent) valueParent).getOriginNameFromLibrary() :
                                 cx != null                                ? cx.getFacets().gets("feFallbackValueType", "") : "";
        // Without a value property the "feFallbackPropertyName" facet names the property, or ""
        // with no context.
        String valuePropertyName = valueProperty != null ?
                                   valueProperty.getName() : cx != null ? cx.getFacets().gets("feFallbackPropertyName", "") : "";
        
        BOrd jsonFileOrd = null;
        // Example: origin "Library.BACnet.BinaryCustomPoint" with property "property" selects
        // BinaryCustomPointProperties.json. Any other pair leaves jsonFileOrd null.
        switch (valueParentType)
        {
            case "Library.BACnet.AnalogCustomPoint":
                switch (valuePropertyName)
                {
                    case "objectType": jsonFileOrd = BOrd.make(BNe2DeviceExt.CUSTOM_POINTS_FILE_ORD, "file:" + "AnalogCustomPointsObjectTypes.json"); break;
                    case "property": jsonFileOrd = BOrd.make(BNe2DeviceExt.CUSTOM_POINTS_FILE_ORD, "file:" + "AnalogCustomPointProperties.json"); break;
                }
                break;
            case "Library.BACnet.BinaryCustomPoint":
                switch (valuePropertyName)
                {
                    case "objectType": jsonFileOrd = BOrd.make(BNe2DeviceExt.CUSTOM_POINTS_FILE_ORD, "file:" + "BinaryCustomPointsObjectTypes.json"); break;
                    case "property": jsonFileOrd = BOrd.make(BNe2DeviceExt.CUSTOM_POINTS_FILE_ORD, "file:" + "BinaryCustomPointProperties.json"); break;
                }
                break;
            case "Library.BACnet.StringCustomPoint":
                switch (valuePropertyName)
                {
                    case "objectType": jsonFileOrd = BOrd.make(BNe2DeviceExt.CUSTOM_POINTS_FILE_ORD, "file:" + "StringCustomPointsObjectTypes.json"); break;
                    case "property": jsonFileOrd = BOrd.make(BNe2DeviceExt.CUSTOM_POINTS_FILE_ORD, "file:" + "StringCustomPointProperties.json"); break;
                }
                break;
        }
        
        // A session is needed to build the absolute station ord the file path is resolved against.
        if (jsonFileOrd != null  && getCurrentValueSession() != null)
        {
            JSONObject rootObject = null;
            try
            {
                // The session's absolute ord is narrowed to "station:", and the custom points file
                // path is appended to it before resolving.
                BJsonFile jsonFile = (BJsonFile) (BOrd.make(BOrd.make(getCurrentValueSession().getAbsoluteOrd(),"station:"), jsonFileOrd)
                        .get());
                InputStream inputStream = jsonFile.getInputStream();
                Reader reader = new InputStreamReader(inputStream);
                JSONTokener tokener = new JSONTokener(reader);
                // Leading values that are not objects are skipped, and reading stops at the first
                // JSON object, so anything after it is ignored.
                while (tokener.more() && rootObject == null)
                {
                    Object nextValue = tokener.nextValue();
                    if (nextValue instanceof JSONObject)
                    {
                        rootObject = (JSONObject) nextValue;
                    }
                }
                if (rootObject == null)
                {
                    return model;
                }

                // optString yields "" when "name" is missing, giving an unnamed model.
                String modelName = rootObject.optString("name");
                model = new BNumericListAbstractFE.Model(modelName);

                // optJSONArray yields null when "entities" is missing or is not an array, so the
                // named but empty model is returned.
                JSONArray entities = rootObject.optJSONArray("entities");
                if (entities == null)
                {
                    return model;
                }
                for (int i = 0; i < entities.length(); i++)
                {
                    // Array entries that are not objects are skipped silently.
                    JSONObject entity = entities.optJSONObject(i);
                    if (entity != null)
                    {
                        // getInt and getString throw JSONException when "id", "name" or
                        // "displayName" is missing. That exception is caught below, and the
                        // elements added before that entry are kept.
                        int id = entity.getInt("id");
                        String lexKey = entity.getString("name");
                        String defaultDisplayName = entity.getString("displayName");
                        // Element is an inner class, so each element is created bound to this
                        // model instance.
                        BNumericListAbstractFE.Model.Element element = model.new Element(id, lexKey, defaultDisplayName);
                        model.addElement(element, cx);
                    }

                }
            }
            catch (IOException | ModuleNotFoundException | UnresolvedException e)
            {
                // A missing file, an unknown module or an unresolvable ord only logs, and the
                // model built up to that point is still returned.
                LOGGER.log(Level.SEVERE, "[BNumericJsonListFE]: Failed loading entities from " + jsonFileOrd, e);
            }
            catch (JSONException e)
            {
                // Malformed JSON is logged without the file ord; the model built up to that point
                // is still returned.
                LOGGER.log(Level.SEVERE, "[BNumericJsonListFE]: Cannot parse JSON file. ", e);
            }
        }
        return model;
    } // createModelFromJson

} // class BNumericJsonListFE
