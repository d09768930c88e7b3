/*
 * A dialog pane for putting in order the nano components under a target container that carry a
 * "web:order" slot. The constructor walks the target's children, and the children of any folder,
 * into Row objects sorted by that slot. It keeps that sequence as oldOrder and a copy as newOrder.
 * The single-column table reads names and icons straight from newOrder, and the Up and Down
 * commands swap entries of newOrder around the current selection. Callers read the result through
 * newOrder() and oldOrder(), which return the components in each sequence.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BWsAnnotation;

@NiagaraType
public class BTagReorderPad extends BEdgePane {

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTagReorderPad.class);

    /**
     * Constructor.
     */
    public BTagReorderPad()
    {
        ByPosComparator = new TagReorder();
        throw new IllegalStateException();
    }

    Comparator<BWsAnnotation> ByPosComparator;
    /// Constructor
    public BTagReorderPad(BIPropertyContainer target)
    {
        ByPosComparator = new Tagreorder();
        this.target = target;
        // getDynamicRows needs target set first, so the assignment above must come before it;
        // newOrder is a separate array holding the same Row objects, so later swaps change only
        // newOrder and oldOrder keeps the loaded sequence.
        this.oldOrder = getDynamicRows();
        newOrder = new Row[oldOrder.length];
        System.arraycopy(oldOrder, 0, newOrder, 0, newOrder.length);

        model  = new Model();
        table  = new BTable(model);
        table.setHeaderVisible(false);
        table.setMultipleSelection(true);
        table.setHgridVisible(false);

        BGridPane buttons = new BGridPane(1);
        buttons.setValign(BValign.top);
        buttons.setColumnAlign(BHalign.fill);
        buttons.add("up", up   = newButton(new UpCommand(this)));
        buttons.add("down", down = newButton(new DownCommand(this)));

        // With nothing to move both buttons are disabled; otherwise the first row is selected so
        // Up and Down have a target at once.
        if (oldOrder.length == 0)
        {
            up.setEnabled(false);
            down.setEnabled(false);
        }
        else
        {
            table.getSelection().select(0);
        }

        BEdgePane edge = new BEdgePane();
        edge.setCenter(new BBorderPane(table, BBorder.inset, BInsets.make(0,0,0,0)));
        edge.setRight (new BBorderPane(buttons, 0, 0, 0, 10));

        setCenter(new BBorderPane(edge));
    }
    /**
     * Orders annotations with nulls first, then by p, with ties broken by q; equal p and q compare
     * as 0.
     */
    class Tagreorder implements Comparator<BWsAnnotation>
    {
        public int compare(BWsAnnotation a, BWsAnnotation b)
        {
            if (a == null && b == null) return 0;
            if (a == null) return -1;
            if (b == null) return 1;
            if (a.p < b.p) return -1;
            if (a.p > b.p) return 1;
            if (a.q < b.q) return -1;
            if (a.q > b.q) return 1;
            return 0;
        }
    }

    Row [] getDynamicRows()
    {
        ArrayList<Row> v = new ArrayList<>();

        // Slots are loaded before the children are read so the list reflects the target's current
        // children; the cast below requires target to be a BNanoBaseComponent.
        target.loadSlots();
        target.getProperties();
        BNanoBaseComponent[] components = ((BNanoBaseComponent)target).getChildren(BNanoBaseComponent.class);
        lease(components, 1);
        for(int i=0;i<components.length;i++) {
            v = addComponentOrItsChildren(v, components[i]);
        }


        Row[] array = v.toArray(new Row[v.size()]);
        // sort by the "web:order" value
        Arrays.sort(array, Comparator.comparingDouble(d -> {
            BValue val = d.component.get(SlotPath.escape("web:order"));
            if(val instanceof BInteger) {
                return ((BInteger)val).getInt();
            } else if(val instanceof  BDouble) {
                return ((BDouble)val).getDouble();
            } else {
                return 0;
            }
        }));
        return array;
    }

    /**
     * Add the component to the list if it is the right type with the right properties
     * Otherwise, check to see if it is a folder. If yes, add its children.
     */
    private ArrayList<Row> addComponentOrItsChildren(ArrayList<Row> list, BNanoBaseComponent component) {
        // A component is listed only when it is a nano component or equipment and has a
        // "web:order" slot; a folder is searched recursively whether or not it was listed itself.
        if((component instanceof BNanoComponent||component instanceof BNanoEquipment)
                &&component.get(SlotPath.escape("web:order"))!=null) {
            list.add(new Row(target, component));
        }
        if(component instanceof BNanoFolder) {
            BNanoBaseComponent[] components = component.getChildren(BNanoBaseComponent.class);
            for(int i=0;i<components.length;i++) {
                list = addComponentOrItsChildren(list, components[i]);
            }
        }
        // This interim sort treats only double values as numbers (integers count as 0) and runs
        // after every recursive call; the order that reaches the table is set by the sort in
        // getDynamicRows.
        list.sort(Comparator.comparing(c-> {
            BValue val = c.component.get(SlotPath.escape("web:order"));
            return val instanceof BDouble? ((BDouble) val).getDouble():0;
        }));
        return list;
    }

    /**
     * Buttons are built from the command so their text and icon come from it, and they are left
     * aligned inside the button column.
     */
    static BButton newButton(Command cmd)    { BButton b = new BButton(cmd, true, true); b.setHalign(BHalign.left); return b; }

    public void computePreferredSize() { setPreferredSize(300, 280); }

    //////////////////////////////////////////////////////////////////////
    // Selection
    //////////////////////////////////////////////////////////////////////

    void up()
    {
        // contiguous moves only (not checking for non-contig here)
        int[] rows = table.getSelection().getRows();
        if (rows.length == 0) return;

        table.getSelection().deselectAll();
        for(int i=0; i<rows.length; ++i)
        {
            // rows[i] == i means this row and every selected row above it form a block already at
            // the top, so it stays put. Processing from the top down lets each row move into the
            // slot just freed; for example selected {0,1,3} leaves 0 and 1 and moves 3 to 2, while
            // {2,3} moves to {1,2}.
            if (rows[i] == i)
            {
                table.getSelection().select(rows[i]);
                table.ensureRowIsVisible( rows[i]);
            }
            else
            {
                swap(rows[i], rows[i]-1);
                table.getSelection().select(rows[i]-1);
                table.ensureRowIsVisible(rows[i]-1);
            }
        }

        table.repaint();
    }

    void down()
    {
        int[] rows = table.getSelection().getRows();
        if (rows.length == 0) return;

        table.getSelection().deselectAll();
        // n is the last index; rows are handled from the bottom of the selection up, mirroring
        // up().
        int n = newOrder.length-1;
        for(int i=0; i<rows.length; ++i)
        {
            int r = rows.length-1-i;
            // rows[r] == n-i means the row is part of a block already at the bottom. With 5 rows
            // (n = 4), selection {3,4} stays, while {1,2} is handled as 2 to 3 then 1 to 2, ending
            // as {2,3}.
            if (rows[r] == n-i)
            {
                table.getSelection().select(rows[r]);
                table.ensureRowIsVisible(rows[r]);
            }
            else
            {
                swap(rows[r], rows[r]+1);
                table.getSelection().select(rows[r]+1);
                table.ensureRowIsVisible(rows[r]+1);
            }
        }

        table.repaint();
    }

    int swap(int index1, int index2)
    {
        Row temp = newOrder[index1];
        newOrder[index1] = newOrder[index2];
        newOrder[index2] = temp;
        return index2;
    }

    /**
     * Built from the current newOrder each call, so it reflects every Up and Down made so far.
     */
    public BNanoBaseComponent[] newOrder() {
        BNanoBaseComponent[] p = new BNanoBaseComponent[newOrder.length];
        for(int i = 0; i < p.length; ++i)
            p[i] = newOrder[i].component;
        return p;
    }
    public BNanoBaseComponent[] oldOrder() {
        BNanoBaseComponent[] p = new BNanoBaseComponent[oldOrder.length];
        for(int i = 0; i < p.length; ++i)
            p[i] = oldOrder[i].component;
        return p;
    }

    //////////////////////////////////////////////////////////////////////
    // Table Model
    //////////////////////////////////////////////////////////////////////

    static class Row
    {
        BNanoBaseComponent component;
        String name;
        BImage icon;
        String type;

        /**
         * Display name, type name and icon are captured once here, so the table does not re-read
         * the component on repaint.
         */
        Row(BIPropertyContainer target, BNanoBaseComponent v)
        {
            this.component  = v;
            this.name   = v.getDisplayName(null);
            this.type   = v.getType().getTypeName();
            icon = BImage.make(v.getIcon());
            // Falls back to the module's generic object icon when no image comes from the
            // component's icon.
            if(icon==null)
                icon= defaultIcon;
        }
    }

    /**
     * Every call reads newOrder, so a swap shows after the repaint that up() and down() issue.
     */
    class Model extends TableModel
    {
        public int getRowCount()    { return newOrder.length; }
        public int getColumnCount() { return 1; }
        public String getColumnName(int col)  { return ""; }
        public Object getValueAt(int row, int col)
        {
            return newOrder[row].name;
        }

        /**
         * The subject of a row is the Row itself, not the component.
         */
        public Object getSubject(int row) {  return newOrder[row]; }

        public BImage getRowIcon(int row) { return newOrder[row].icon; }
    }

    //////////////////////////////////////////////////////////////////////
    // Up Command
    //////////////////////////////////////////////////////////////////////

    public class UpCommand extends Command
    {
        /**
         * Text and icon come from the bajaui lexicon key "reorder.up".
         */
        UpCommand(BWidget owner) { super(owner, UiLexicon.bajaui().module, "reorder.up"); }

        public CommandArtifact doInvoke()
        {
            up();
            return null;
        }
    }


    //////////////////////////////////////////////////////////////////////
    // Down Command
    //////////////////////////////////////////////////////////////////////

    public class DownCommand extends Command
    {
        /**
         * Text and icon come from the bajaui lexicon key "reorder.down".
         */
        DownCommand(BWidget owner) { super(owner, UiLexicon.bajaui().module, "reorder.down"); }

        public CommandArtifact doInvoke()
        {
            down();
            return null;
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////

    static final BImage defaultIcon = BImage.make("module://icons/x16/object.png");

    BIPropertyContainer target;

    /**
     * oldOrder is the sequence as loaded and sorted; newOrder starts as a copy and is rearranged
     * in place by swap.
     */
    Row[] oldOrder;
    Row[] newOrder;

    BTable  table;
    Model   model;
    BButton up;
    BButton down;

    /**
     * Same ordering as Tagreorder: nulls first, then by p, then by q.
     */
    class TagReorder implements Comparator<BWsAnnotation>
    {
        public int compare(BWsAnnotation a, BWsAnnotation b)
        {
            if (a == null && b == null) return 0;
            if (a == null) return -1;
            if (b == null) return 1;
            if (a.p < b.p) return -1;
            if (a.p > b.p) return 1;
            if (a.q < b.q) return -1;
            if (a.q > b.q) return 1;
            return 0;
        }
    }
}
