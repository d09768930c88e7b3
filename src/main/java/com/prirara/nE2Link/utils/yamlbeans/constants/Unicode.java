/*
 * Holds named char constants for control and special code points, and its private constructor
 * keeps it from being instantiated.
 */
package com.prirara.nE2Link.utils.yamlbeans.constants;

public final class Unicode {

    public static final char BELL = 0x7;
    public static final char BACKSPACE = 0x8;
    public static final char HORIZONTAL_TABULATION = 0x9;
    public static final char VERTICAL_TABULATION = 0xB;
    public static final char FORM_FEED = 0xC;
    public static final char ESCAPE = 0x1B;

    /**
     * SPACE and TILDE bound the printable ASCII range, 0x20 to 0x7E.
     */
    public static final char SPACE = 0x20;
    public static final char TILDE = 0x7E;

    public static final char NEXT_LINE = 0x85;
    public static final char NO_BREAK_SPACE = 0xA0;

    private Unicode(){

    }
}
