/*
 * A learn table whose cell renderer dims discovered rows that already exist in the database table
 * or that no discovery recipe accepts. Cell text is formatted by the manager's own column code.
 * For each foreground request, the renderer reads the discovery job and its recipes from the
 * manager's controller and the existing rows from the manager's component model. The constructor
 * casts the learn's manager to BSharedManager, and the renderer casts that manager's controller to
 * PointController.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BIdentifyingValues;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoRecipe;
import com.prirara.nE2Link.jobs.BNanoRecipeAction;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.treetable.TreeTableCellRenderer;
import javax.baja.ui.treetable.TreeTableNode;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BLearnTable;
import javax.baja.workbench.mgr.MgrLearn;

@NiagaraType
public class BNanoLearnTable extends BLearnTable {


  /*-
  class BNanoLearnTable_ {
  declared_types:
    - BNanoLearnTable extends BLearnTable
  }
  -*/

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoLearnTable.class);
  ///////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////
  BAbstractManager manager;
  MgrLearn learn;
  ///////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////
  public BNanoLearnTable(MgrLearn learn) {
    super(learn);
    this.manager = learn.getManager();
    this.learn = learn;
    // The cast throws ClassCastException when the learn belongs to a manager that is not a
    // BSharedManager.
    setCellRenderer(new Renderer((BSharedManager) manager));
  }

  public class Renderer extends TreeTableCellRenderer {
    BSharedManager manager;
    Renderer(BSharedManager manager) {
      this.manager = manager;
    }

    @Override
    public BBrush getForeground(TableCellRenderer.Cell cell) {
      // Group rows take the default renderer's text brush and skip the recipe checks.
      if (getTreeTableModel().rowToNode(cell.row).isGroup()) {
        return super.getForeground(cell);
      } else {
        // Nothing is cached, so the job, its recipes and the database rows are fetched again for
        // every non-group cell drawn.
        TreeTableNode ttn = getTreeTableModel().rowToNode(cell.row);
        BComponent discoveredComponent = (BComponent) ttn.getSubject();
        BNanoDiscoverJob job = ((BSharedManager.PointController) manager.getController()).getJob(); // get the job

        BNanoRecipes recipes = job.getRecipes();
        BComponent[] databaseComponents = manager.getModel().getTable().getComponentModel().getRows();

        // A row is dimmed if either check holds. For example, a discovered object that a recipe
        // accepts, but whose identifying values find it among the database rows, is dimmed even
        // though its type is valid.
        boolean grayOut = isExisting(databaseComponents, discoveredComponent, recipes);
        grayOut |= isInvalidType(discoveredComponent, recipes);

        // Rows that are not dimmed get the theme's selection foreground, not the default text
        // brush that group rows receive.
        return grayOut ? BBrush.makeSolid(BColor.dimGray) : Theme.table().getSelectionForeground(getTable());
      }

    }

    @Override
    public String getCellText(TableCellRenderer.Cell cell) {
      // Any failure, such as a column that is not a NanoPropColumn or a formatting error, leaves
      // the cell blank instead of breaking painting.
      try {
        Object obj = BNanoLearnTable.this.getObjectAt(cell.row);
        BSharedManager.NanoPropColumn col = (BSharedManager.NanoPropColumn) BNanoLearnTable.this.columnIndexToMgrColumn(cell.column);

        String result = col.toDisplayStringLearn(obj, cell.value, BNanoLearnTable.this.manager.getCurrentContext());
        return result;
      } catch (Exception e) {
        return "";
      }
    }

    /**
     * Returns false as soon as one recipe is valid for the object. It returns true when no recipe
     * matches, when the recipe list is empty, or when the subject is not a discovered object, so
     * such rows are always dimmed.
     */
    boolean isInvalidType(BComponent toCheck, BNanoRecipes recipes)
    {
      if (toCheck instanceof BDiscoveredNanoObject) {
        for (int i = 0; i < recipes.length(); i++) {
          BNanoRecipe recipe = recipes.getItem(i);
          if (recipe.isValidFor((BDiscoveredNanoObject) toCheck))
            return false;
        }
      }
      return true;
    }

    /**
     * Uses the identifying values of the first action that has any, in the first recipe valid for
     * the object, and lets them search the existing rows.
     */
    boolean isExisting(BComponent[] listOfExisting, BComponent toCheck, BNanoRecipes recipes)
    {
      if (!(toCheck instanceof BDiscoveredNanoObject))
        return false;
      BIdentifyingValues identifyingValues = null;
      for (int i = 0; i < recipes.length(); i++) {
        BNanoRecipe recipe = recipes.getItem(i);
        // Recipes that do not accept this object are not consulted for identifying values.
        if (!recipe.isValidFor((BDiscoveredNanoObject) toCheck)) {
          continue;
        }
        for (int j = 0; j < recipe.getRecipeActions().length(); j++) {
          BNanoRecipeAction recipeAction = recipe.getRecipeActions().getItem(j);
          identifyingValues = recipeAction.getIdentifyingValues();
          if (identifyingValues != null)
            break;
        }
        if (identifyingValues != null) // stop searching once identifying values were found
          break;
      }

      // Without identifying values there is nothing to compare against, so the object counts as
      // new.
      if (identifyingValues == null)
        return false;

      return identifyingValues.exists(listOfExisting, toCheck);
    }

  }
}
