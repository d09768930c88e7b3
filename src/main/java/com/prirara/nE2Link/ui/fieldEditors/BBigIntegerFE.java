/*
 * Edits a BBigInteger as text. Loading records the value's min and max bounds, builds the text
 * field on the first call and shows the value's string. Saving parses the text as decimal, or as
 * hexadecimal when it contains an x, and rejects values outside the recorded bounds. It then
 * builds the result by decoding the decimal string into a fresh instance of the current value's
 * runtime type. A brush-setting code in fw sets foreground and background brushes, which the inner
 * renderer applies.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.datatypes.BBigInteger;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Locale;

import javax.baja.gx.BBrush;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextRenderer;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * A field editor for editing {@link BBigInteger} type.
 *
 */
@NiagaraType(
        agent = @AgentOn(types = "nE2Link:BigInteger")
)
public class BBigIntegerFE
        extends BWbFieldEditor
{

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBigIntegerFE.class);

    
////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////

    BTextEditor textEditor;
    /**
     * These are set by doLoadValue and read by doSaveValue, so a save depends on a successful
     * earlier load.
     */
    BigInteger min, max;

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    boolean mustBeSlotName = false;

    /**
     * BBrush.NULL means the renderer keeps its default colors until fw code 306 supplies brushes.
     */
    BBrush fg = BBrush.NULL;
    BBrush bg = BBrush.NULL;

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

    @Override
    protected void doSetReadonly(boolean readonly)
    {
        // Read-only can be set before the first load creates the editor. In that case the flag is
        // applied at creation through isReadonly().
        if (textEditor != null)
        {
            textEditor.setEditable(!readonly);
        }
    }

////////////////////////////////////////////////////////////////
// BWbFieldEditor
////////////////////////////////////////////////////////////////

    @Override
    protected void doLoadValue(BObject value, Context cx)
    {
        // Values of other types are ignored, so the earlier text and bounds stay as they were.
        if (!(value instanceof BBigInteger)) return;
        BBigInteger bigInt =  (BBigInteger) value;

        min = bigInt.getMinValue();
        max = bigInt.getMaxValue();

        // The text field and its links are created once and reused by every later load.
        if (textEditor == null)
        {
            int fieldWidth = 40;
            if (cx != null)
            {
                BInteger fw = (BInteger) cx.getFacet("fieldWidth");
                // The fieldWidth facet is clamped to at least 1, so 0 gives 1. Without the facet
                // the width is 40.
                if (fw != null) fieldWidth = Math.max(fw.getInt(),1);
            }
            BTextField field = new BTextField("",fieldWidth);
            // Pressing enter in the text field fires this editor's actionPerformed.
            linkTo(field, BTextField.actionPerformed, actionPerformed);
            textEditor = field;
            textEditor.setRenderer(new Renderer());
            setEditor(textEditor);
            // Any typed change marks the editor as modified.
            linkTo(textEditor, BTextEditor.textModified, setModified);
            textEditor.setEditable(!isReadonly());
        }

        textEditor.setText(bigInt.toString(cx));

    }

    @Override
    protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException
    {
        Lexicon lex = Lexicon.make(TYPE.getModule(), cx);

        String s = textEditor.getText();
        String number = s;
        // Text containing an x is treated as having a prefix: everything after the first x is read
        // as hexadecimal digits, e.g. "-0x15" becomes -21.
        int radix = 10;
        int xPos = s.toLowerCase(Locale.ROOT).indexOf("x");
        if (xPos != -1) {
            radix = 16;
            // A trailing x with no digits reads as "0", so "0x" saves zero.
            number = xPos < s.length() - 1 ? s.substring(xPos + 1) : "0";
            String sign = "";
            // Only a leading + or - is carried over. "+0xFF" becomes "+FF", which parses to 255.
            if (s.length() > 1 && (s.charAt(0) == '+' || s.charAt(0) == '-')) {
                sign = s.substring(0, 1);
            }
            number = sign + number;
        }

        BigInteger bigInteger = null;
        try
        {
            // Empty or malformed text fails here and is reported through the wrongFormat lexicon
            // text.
            bigInteger = new BigInteger(number, radix);
        }
        catch (NumberFormatException e) {
            throw new CannotSaveException(
                    lex.getText("BigIntegerFE.wrongFormat",new Object[]{e.toString()}));
        }

        // Both bounds are inclusive. With max 255, "0xFF" passes and "0x100" (256) is rejected as
        // too large.
        if (bigInteger.compareTo(max) > 0)
        {
            throw new CannotSaveException(
                    lex.getText("BigIntegerFE.tooLarge",new Object[]{bigInteger,max}));
        }
        if (bigInteger.compareTo(min) < 0)
        {
            throw new CannotSaveException(
                    lex.getText("BigIntegerFE.tooSmall",new Object[]{bigInteger,min}));
        }

        // An instance of the current value's runtime type is used, so a subtype is returned rather
        // than the base BBigInteger.
        Type type = Sys.getType(getCurrentValue().getClass());

        BBigInteger niagaraBigInt = (BBigInteger) type.getInstance();
        try
        {
            // The parsed number goes back in as decimal text, whatever radix the user typed.
            niagaraBigInt = (BBigInteger) niagaraBigInt.decodeFromString(bigInteger.toString());
        }
        catch (IOException e)
        {
            throw new CannotSaveException(
                    lex.getText(
                            "BigIntegerFE.cannotDecode",
                            new Object[] {bigInteger,getCurrentValue().getType().getTypeName()}));
        }
        return niagaraBigInt;
    }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

    protected void setEditor(BWidget editor)
    {
        setContent(editor);
    }

////////////////////////////////////////////////////////////////
// BWidget
////////////////////////////////////////////////////////////////

    @Override
    public Object fw(int x, Object a, Object b, Object c, Object d)
    {
        // Code 306 stores the two brushes and repaints. Every other code goes to the superclass.
        switch(x)
        {
            case 306: // set foreground and background brushes
                fg = (BBrush)a;
                bg = (BBrush)b;
                repaint();
                return null;
            default: return super.fw(x, a, b, c, d);
        }
    }

////////////////////////////////////////////////////////////////
// Renderer
////////////////////////////////////////////////////////////////

    class Renderer extends TextRenderer
    {

        @Override
        public BBrush getBackground()
        {
            // The stored brushes take effect only when they are not null. Otherwise the renderer's
            // defaults apply.
            return bg.isNull() ? super.getBackground() : bg;
        }

        @Override
        public BBrush getForeground(Segment s)
        {
            return fg.isNull() ? super.getForeground(s) : fg;
        }
    }
  
}
