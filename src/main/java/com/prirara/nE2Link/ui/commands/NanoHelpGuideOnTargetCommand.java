/*
 * Opens the help guide for whatever object is selected in the widget that owns the command. The
 * target is found by checking the owner's kind in turn: the selected object of a nav tree, the
 * selected component glyph of a wire sheet canvas, the target of a property sheet entry, or the
 * selected component of a manager table. For nano components, a help facet can replace the
 * standard guide ord before Workbench's help viewer opens. If no target is found, nothing is
 * opened.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.tridium.util.ObjectUtil;
import com.tridium.wiresheet.BWsCanvas;
import com.tridium.wiresheet.Glyph;
import com.tridium.wiresheet.StdComponentGlyph;
import com.tridium.workbench.propsheet.BComplexEntry;
import com.tridium.workbench.shell.WbMain;

import javax.baja.naming.BOrd;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.nav.tree.BNavTree;

public class NanoHelpGuideOnTargetCommand
        extends Command
{
    public NanoHelpGuideOnTargetCommand(BWidget owner) {
        super(owner, LEXICON_MODULE, LEXICON_KEY_BASE);
    }
    public CommandArtifact doInvoke()
    {
        BWbShell shell = (BWbShell) getShell();

        BObject target = null;
        if (getOwner() instanceof BNavTree)
        {
            target = ((BNavTree) getOwner()).getSelectedObject();
        }
        else if (getOwner() instanceof BWsCanvas)
        {
            Glyph[] glyphs = ((BWsCanvas)getOwner()).getRootGlyph().componentLayer.getChildGlyphs();
            for (int i = 0; i < glyphs.length; i++)
            {
                // The loop does not stop at the first match, so when several glyphs are selected
                // the last selected glyph in layer order supplies the target.
                if (glyphs[i].isSelected())
                {
                    target  = ((StdComponentGlyph)glyphs[i]).component;
                }
            }
        }
        else if (getOwner() instanceof BComplexEntry)
        {
            target = ((BComplexEntry)getOwner()).getTarget();
        }
        else if (getOwner() instanceof BMgrTable)
        {
            target = ((BMgrTable)getOwner()).getSelectedComponent();
        }

        if (target != null)
        {
          // Starts from the guide ord that ObjectUtil gives for the target, which stays in use
          // unless the facet below replaces it.
          BOrd ord = ObjectUtil.getGuideHelpOrd(target);
          // Override Help url location if defined in the component facets
          if (target instanceof BNanoBaseComponent)
          {
              // Check and open custom help/guide url defined in the component facets
              BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent) target;
              BString nanoHelpUrl = (BString) (nanoBaseComponent).getComponentFacets().get("nano_attr_help", BString.DEFAULT);
              // If the facet string is empty, the standard ord is kept; any other text is parsed
              // as the ord to open.
              if (!nanoHelpUrl.getString().isEmpty()) // open custom url
              {
                  ord = BOrd.make(nanoHelpUrl.toString());
              }
              System.out.println("Workbench: invoking custom help/guide on target menu");
          }
      WbMain.openHelp(shell,
        ord);
    }
        return null;
    }

    /**
     * The label and icon come from the guide-on-target entries of the core bajaui lexicon, not
     * from this module's lexicon.
     */
    final static private BModule LEXICON_MODULE = UiLexicon.bajaui().module;
    final static private String LEXICON_KEY_BASE = "commands.help.guideOnTarget";
}
