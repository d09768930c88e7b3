/*
 * Inserts a new copy of a template nano component under a parent component, giving the copy a
 * wire-sheet annotation first. The constructor keeps the parent, the template, an optional
 * annotation and the slot name, and takes the command icon from the template. On invoke the
 * template is copied. The supplied annotation, or one sized by makeAnnotation, is merged into the
 * copy's wsAnnotation slot, or added as that slot when the copy has none. The copy is then handed
 * to TransferUtil.insert under the stored name.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.tridium.workbench.transfer.TransferUtil;

import javax.baja.gx.BImage;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BWsAnnotation;

public class AddNanoComponentCommand extends Command {
    public AddNanoComponentCommand(BWidget owner, BComponent parent, BNanoBaseComponent child, BWsAnnotation anno, String name) {
        super(owner, name);
        icon = BImage.make(child.getIcon());
        this.parent = parent;
        this.child  = child;
        this.anno   = anno;
        this.name   = name;
    }

    @Override
    public CommandArtifact doInvoke() throws Exception {
        // A new copy is made on each invoke, so the stored template itself is never inserted and
        // the command can run repeatedly.
        BComponent child    = (BComponent) this.child.newCopy(true);
        BWsAnnotation defaultAnno = (child instanceof BNanoBaseComponent)
                ? makeAnnotation((BNanoBaseComponent) child)
                : BWsAnnotation.make(20, 20, 8, 0);

        // An existing wsAnnotation is merged with the chosen annotation rather than replaced; a
        // copy without that slot gets the chosen annotation added as a new slot.
        Property annoProp = child.getProperty("wsAnnotation");
        if (annoProp != null) {
            if (anno != null)
                child.set(annoProp, BWsAnnotation.merge((BWsAnnotation) child.get(annoProp), anno));
            else
                child.set(annoProp, BWsAnnotation.merge((BWsAnnotation) child.get(annoProp), defaultAnno));
        } else {
            if (anno != null)
                child.add("wsAnnotation", anno);
            else
                child.add("wsAnnotation", defaultAnno);
        }
        return TransferUtil.insert(getOwner(), 16,
            new Mark(child, name), parent, (BComponent) null, (Context) null);
    }

     /**
     * Builds an annotation wide enough for the component name and its
     * properties that are visible everywhere.
     */
    BWsAnnotation makeAnnotation(BNanoBaseComponent component){
    Integer p=5,q=5;
      // Width starts from the name length divided by 2.5 and truncated, e.g. a 10-character name
      // gives 4.
      Integer Width = (int)(component.getNanoName().length()/2.5);
      Slot[] slots = component.getSlotsArray();
      for (int i = 0; i < slots.length; i++) {  
          // Any exception while checking a slot skips just that slot and keeps the width found so
          // far.
          try {
              // Only slots whose nano_attr_visibility facet is "everywhere" can widen it, e.g.
              // name "setpoint" (8) plus value "72.0" (4) gives 12/2.5 = 4.8, truncated to 4.
              if(component.getSlotsArray()[i].getFacets().getFacet("nano_attr_visibility").equals(BString.make("everywhere"))){
              String                     name = component.getSlotsArray()[i].getName();
                  int calc = (int)((name.length()+(component.get(name).toString().length()))/2.5); 
              if(calc > Width)
                  Width = calc;}
          } catch (Exception e) {
          }
           
      }
        // Position is fixed at 5,5; only the width depends on content.
        return BWsAnnotation.make(p,q,Width.intValue(),0); 
    }

    /**
     * Set once by the constructor and read on each invoke.
     */
    BComponent parent;
    BNanoBaseComponent child;
    BWsAnnotation anno;
    String name;
}
