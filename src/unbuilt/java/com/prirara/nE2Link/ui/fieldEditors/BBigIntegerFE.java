/*
 * Edits nE2Link BigInteger values as text, taking the bounds from the value being loaded.
 * doLoadValue records min and max, builds the text field on first load and shows the value.
 * doSaveValue parses the text, checks it against those bounds and returns a fresh instance of the
 * current value's class. A link marks the editor modified on each edit, and fw code 306 supplies
 * brushes that the inner Renderer uses in place of the default colors. doSaveValue relies on
 * textEditor, min and max being set by an earlier doLoadValue.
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

@NiagaraType(
        agent = {@AgentOn(
                types = {"nE2Link:BigInteger"}
        )}
)
public class BBigIntegerFE extends BWbFieldEditor {
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BBigIntegerFE.class);
    BTextEditor textEditor;
    BigInteger min;
    BigInteger max;
    boolean mustBeSlotName = false;
    BBrush fg;
    BBrush bg;

    public BBigIntegerFE() {
        this.fg = BBrush.NULL;
        this.bg = BBrush.NULL;
    }

    // Before the first load there is no editor yet; the readonly state is applied when the field
    // is created.
    protected void doSetReadonly(boolean readonly) {
        if (this.textEditor != null) {
            this.textEditor.setEditable(!readonly);
        }

    }

    // Values of any other type are ignored, leaving the previous text and bounds in place.
    protected void doLoadValue(BObject value, Context cx) {
        if (value instanceof BBigInteger) {
            BBigInteger bigInt = (BBigInteger)value;
            this.min = bigInt.getMinValue();
            this.max = bigInt.getMaxValue();
            if (this.textEditor == null) {
                // The default width is 40; a fieldWidth facet below 1 is raised to 1, so 0 gives
                // 1.
                int fieldWidth = 40;
                if (cx != null) {
                    BInteger widthFacet = (BInteger)cx.getFacet("fieldWidth");
                    if (widthFacet != null) {
                        fieldWidth = Math.max(widthFacet.getInt(), 1);
                    }
                }

                BTextField field = new BTextField("", fieldWidth);
                // The field's actionPerformed is forwarded, and textModified drives setModified,
                // so each text change marks the editor modified.
                this.linkTo(field, BTextField.actionPerformed, actionPerformed);
                this.textEditor = field;
                this.textEditor.setRenderer(new BBigIntegerFE.Renderer());
                this.setEditor(this.textEditor);
                this.linkTo(this.textEditor, BTextEditor.textModified, setModified);
                this.textEditor.setEditable(!this.isReadonly());
            }

            // The field is built only once; later loads only replace the bounds and the text.
            this.textEditor.setText(bigInt.toString(cx));
        }
    }

    protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException {
        Lexicon lex = Lexicon.make(TYPE.getModule(), cx);
        String text = this.textEditor.getText();

        // Drop everything up to an 'x' prefix, keeping a leading sign
        String number = text;
        int radix = 10;
        // Example: "-0x1F" has its x at index 2, so number becomes "1F", the leading "-" is put
        // back and base 16 gives -31. A trailing x, as in "0x", parses as "0". Text without an x,
        // such as "255", stays base 10.
        int xPos = text.toLowerCase(Locale.ROOT).indexOf("x");
        if(xPos != -1) {
            number = xPos < text.length() - 1 ? text.substring(xPos + 1) : "0";
            String sign = text.length() > 1 && (text.charAt(0) == '+' || text.charAt(0) == '-') ? text.substring(0,1) : "";
            number = sign + number;
            radix = 16;
        }

        BigInteger bigInteger = null;
        try {
            // Parsed in base 16 after an 'x' prefix, otherwise in base 10.
            bigInteger = new BigInteger(number, radix);
        } catch (NumberFormatException e) {
            throw new CannotSaveException(lex.getText("BigIntegerFE.wrongFormat", new Object[]{e.toString()}));
        }

        // Bounds are inclusive, so a value equal to min or max passes. Above max reports tooLarge,
        // and below min reports tooSmall.
        if(bigInteger.compareTo(this.max) > 0) {
            throw new CannotSaveException(lex.getText("BigIntegerFE.tooLarge", new Object[]{bigInteger, this.max}));
        } else if(bigInteger.compareTo(this.min) < 0) {
            throw new CannotSaveException(lex.getText("BigIntegerFE.tooSmall", new Object[]{bigInteger, this.min}));
        } else {

            // The result is a new instance of the current value's runtime class, filled by
            // decoding the decimal string form, so a subclass of BBigInteger keeps its type.
            Type type = Sys.getType(this.getCurrentValue().getClass());
            BBigInteger niagaraBigInt = (BBigInteger)type.getInstance();
            try {
                niagaraBigInt = (BBigInteger)niagaraBigInt.decodeFromString(bigInteger.toString());
                return niagaraBigInt;
            } catch (IOException e) {
                throw new CannotSaveException(lex.getText("BigIntegerFE.cannotDecode", new Object[]{bigInteger, this.getCurrentValue().getType().getTypeName()}));
            }
        }
    }

    protected void setEditor(BWidget editor) {
        this.setContent(editor);
    }

    // Code 306 stores the two arguments as the foreground and background brushes and repaints;
    // every other code goes to the superclass.
    public Object fw(int code, Object foreground, Object background, Object arg3, Object arg4) {
        switch(code) {
            case 306:
                this.fg = (BBrush) foreground;
                this.bg = (BBrush)background;
                this.repaint();
                return null;
            default:
                return super.fw(code, foreground, background, arg3, arg4);
        }
    }

    // Falls back to the default colors while a brush is still BBrush.NULL, as the constructor sets
    // it.
    class Renderer extends TextRenderer {
        Renderer() {
        }

        public BBrush getBackground() {
            return BBigIntegerFE.this.bg.isNull() ? super.getBackground() : BBigIntegerFE.this.bg;
        }

        public BBrush getForeground(Segment seg) {
            return BBigIntegerFE.this.fg.isNull() ? super.getForeground(seg) : BBigIntegerFE.this.fg;
        }
    }
}
