/*
 * Edits numeric slots whose choices come from a JSON file. The file is chosen from the parent
 * component's library origin name and the edited property's name. Context facets stand in when the
 * parent is not a nano component or there is no property. The file is read from the station of the
 * current session, and its "entities" array becomes model elements of id, name and display name.
 * Unknown combinations, a missing session or a file without an object give an empty model. Read
 * and parse errors are logged, and the model built so far is returned.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.utils.FileUtil;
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
 * Field Editor to edit numeric slots
 * linked to some enum/choice values defined in a JSON file.
 *
 */
@NiagaraType
public class BNumericJsonListFE extends BNumericListAbstractFE {

    @Override
    public Type getType() { return TYPE; }

    /** Instance of {@link BNumericJsonListFE}. */
    public static final Type TYPE = Sys.loadType(BNumericJsonListFE.class);

    protected static Lexicon LEX = Lexicon.make(BNumericJsonListFE.class);

    protected static String LEX_KEY_CANNOT_LOAD = "NumericListFE.cannotLoad";

    /**
     * The logger is named after this type's module.
     */
    protected static Logger LOGGER = Logger.getLogger(TYPE.getModule().getModuleName());

    protected BExpandablePane expander;
    protected BTextField summary;
    protected BGridPane editPane;

    protected BCheckBox checkBoxNull = new BCheckBox("null");
    protected BNumericListAbstractFE.NullToggleCommand nullToggleCommand;
    protected BTextDropDown comboBox = new BTextDropDown("", 15, true);

    BBrush fg = BBrush.NULL;
    BBrush bg = BBrush.NULL;

    private Property valueProperty;
    private BComponent valueParentComponent;
    private BNumericListAbstractFE.Model model;

    @Override
    protected void doLoadValue(BObject v, Context cx) throws Exception {
        super.doLoadValue(v, cx);
    }

    @Override
    protected BNumericListAbstractFE.Model createModel(Context cx) {
        // Each call reads the JSON file again and builds a new model.
        return createModelFromJson(cx);
    }

    private BNumericListAbstractFE.Model createModelFromJson(Context cx) {
        // This empty, unnamed model is what the method returns when no file applies.
        var model = new BNumericListAbstractFE.Model("");
        var valueParent = getValueParentComponent();
        var valueProperty = getValueProperty();

        // Non-nano parents use the feFallbackValueType facet. Without a context the name is "",
        // which matches no case.
        var valueParentType = valueParent instanceof BNanoBaseComponent
                ? ((BNanoBaseComponent)valueParent).getOriginNameFromLibrary()
                : cx != null
                    ? cx.getFacets().gets("feFallbackValueType", "")
                    : "";

        // Without a property, the name comes from the feFallbackPropertyName facet, or "" when
        // there is no context.
        var valuePropertyName = valueProperty != null
                ? valueProperty.getName()
                : cx != null
                    ? cx.getFacets().gets("feFallbackPropertyName", "")
                    : "";

        BOrd jsonFileOrd = null;

        // The labelled break leaves both switches once an ord is chosen. For example, a
        // BinaryCustomPoint parent with property "property" picks
        // BinaryCustomPointProperties.json. Other property names fall through to the inner break
        // and leave the ord null.
        jsonOrdBlock :
        switch (valueParentType) {
            case "Library.BACnet.AnalogCustomPoint":
                switch (valuePropertyName) {
                    case "objectType":
                        jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD, "file:AnalogCustomPointsObjectTypes.json");
                        break jsonOrdBlock;
                    case "property":
                        jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD, "file:AnalogCustomPointProperties.json");
                        break jsonOrdBlock;
                }
                break;
            case "Library.BACnet.BinaryCustomPoint":
                switch (valuePropertyName) {
                    case "objectType":
                        jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD, "file:BinaryCustomPointsObjectTypes.json");
                        break jsonOrdBlock;
                    case "property":
                        jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD, "file:BinaryCustomPointProperties.json");
                        break jsonOrdBlock;
                }
                break;
            case "Library.BACnet.StringCustomPoint":
                switch (valuePropertyName) {
                    case "objectType":
                        jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD, "file:StringCustomPointsObjectTypes.json");
                        break jsonOrdBlock;
                    case "property":
                        jsonFileOrd = BOrd.make(FileUtil.CUSTOM_POINTS_FILE_ORD, "file:StringCustomPointProperties.json");
                        break jsonOrdBlock;
                }
        }

        // Without an ord or a session, the empty model is returned.
        if (jsonFileOrd == null || getCurrentValueSession() == null) {
            return model;
        }

        JSONObject rootObject = null;

        // The file ord is resolved against the session's station, and try-with-resources closes
        // both the reader and the stream.
        try (InputStream inputStream = ((BJsonFile) BOrd.make(
                    BOrd.make(getCurrentValueSession().getAbsoluteOrd(), "station:"),
                    jsonFileOrd).get()).getInputStream();
             Reader reader = new InputStreamReader(inputStream)) {
            JSONTokener tokener = new JSONTokener(reader);

            // Only the first top-level JSON object is used. Any values before it are skipped.
            while (tokener.more() && rootObject == null) {
                Object o = tokener.nextValue();
                if (o instanceof JSONObject) {
                    rootObject = (JSONObject) o;
                }
            }

            if (rootObject == null) {
                return model;
            }

            // optString gives "" when the file has no "name".
            var modelName = rootObject.optString("name");
            model = new BNumericListAbstractFE.Model(modelName);

            JSONArray entities = rootObject.optJSONArray("entities");
            if (entities == null) {
                return model;
            }

            for (int i = 0; i < entities.length(); ++i) {
                var entity = entities.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (entity == null) {
                    continue;
                }

                // A missing id, name or displayName throws JSONException. That stops the loop, and
                // the elements added before it are kept.
                var id = entity.getInt("id");
                var lexKey = entity.getString("name");
                var defaultDisplayName = entity.getString("displayName");
                var element = model.new Element(id, lexKey, defaultDisplayName);
                model.addElement(element, cx);
            }
        } catch (IOException | ModuleNotFoundException | UnresolvedException e) {
            // Resolve and read failures are logged with the ord. The method then returns the model
            // as it stands.
            LOGGER.log(Level.SEVERE, "[BNumericJsonListFE]: Failed loading entities from " + jsonFileOrd, e);
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "[BNumericJsonListFE]: Cannot parse JSON file. ", e);
        }

        return model;
    }
}
