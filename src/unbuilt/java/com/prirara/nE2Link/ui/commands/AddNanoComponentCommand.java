/*
 * Builds a command that is labelled with the given name and shows the template component's icon.
 * When invoked, it copies the template, adjusts the copy's wsAnnotation property to match the
 * annotation supplied at construction, and hands the copy to Workbench's transfer insert under the
 * stored parent. Because only the copy is edited and inserted, the same command can be invoked
 * repeatedly from one template.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.tridium.workbench.transfer.TransferUtil;

import javax.baja.gx.BImage;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BWsAnnotation;

/**
 * Inserts a copy of a nano component under a parent component.
 *
 */
public class AddNanoComponentCommand
        extends Command
{


    BComponent parent;
    BNanoBaseComponent child;
    BWsAnnotation anno;
    String name;

    public AddNanoComponentCommand(BWidget owner, BComponent parent, BNanoBaseComponent child, BWsAnnotation anno, String name)
    {
        super(owner, name);
        this.icon = BImage.make(child.getIcon());

        this.parent = parent;
        this.child = child;
        this.anno = anno;
        this.name = name;
    }


    @Override
    public CommandArtifact doInvoke()
            throws Exception
    {
        // Working on a fresh copy keeps the annotation changes below off the template, so later
        // invocations start from the unchanged original.
        BComponent child = (BComponent) this.child.newCopy(true);

        // Remove the annotation property when no annotation is given,
        // otherwise add it if missing or merge it into the existing one
        Property annoProp = child.getProperty("wsAnnotation");
        if (anno == null)
        {
            // Only a dynamic property can be removed, so a frozen wsAnnotation slot is left in
            // place even when no annotation is given.
            if (annoProp != null && annoProp.isDynamic())
                child.remove(annoProp);
        }
        else
        {
            if (annoProp == null)
                child.add("wsAnnotation", anno);
            else
                child.set(annoProp, BWsAnnotation.merge((BWsAnnotation) child.get(annoProp), anno));
        }

        // The copy is inserted under the stored name as its mark name, and the artifact produced
        // by TransferUtil is returned to the caller unchanged.
        return TransferUtil.insert(getOwner(), 16, new Mark(child, name), parent, (BComponent) null, (Context) null);
    }

}
