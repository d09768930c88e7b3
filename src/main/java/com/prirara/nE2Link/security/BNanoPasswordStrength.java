package com.prirara.nE2Link.security;

import java.util.Objects;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Struct defining requirements the password of a user must meet
 */
@NiagaraType
/*
 The facet sets the Min value of the int properties to 0.
 */
@NiagaraProperties({
    // A minimum of 0 turns that check off, since every count is at least 0.
    @NiagaraProperty(
        name = "minLength",
        type = "int",
        defaultValue = "8",
        facets = @Facet(name = "BFacets.MIN", value = "0")
    ),
    @NiagaraProperty(
        name = "minLowerCase",
        type = "int",
        defaultValue = "1",
        facets = @Facet(name = "BFacets.MIN", value = "0")
    ),
    @NiagaraProperty(
        name = "minUpperCase",
        type = "int",
        defaultValue = "1",
        facets = @Facet(name = "BFacets.MIN", value = "0")
    ),
    @NiagaraProperty(
        name = "minDigits",
        type = "int",
        defaultValue = "1",
        facets = @Facet(name = "BFacets.MIN", value = "0")
    ),
    @NiagaraProperty(
        name = "minSpecialChars",
        type = "int",
        defaultValue = "1",
        facets = @Facet(name = "BFacets.MIN", value = "0")
    ),
    @NiagaraProperty(
        name = "spacesAllowed",
        type = "boolean",
        defaultValue = "false"
    )
})
public class BNanoPasswordStrength
    extends BStruct {
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "minLength"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>minLength</code> property.
   * Mimimal number of characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#getMinLength
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#setMinLength
   */
  public static final Property minLength = newProperty(0, 8, BFacets.make(BFacets.MIN, BInteger.make(0)));

  /**
   * Get the <code>minLength</code> property.
   * Mimimal number of characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minLength
   */
  public int getMinLength() {
    return getInt(minLength);
  }

  /**
   * Set the <code>minLength</code> property.
   * Mimimal number of characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minLength
   */
  public void setMinLength(int v) {
    setInt(minLength, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "minLowerCase"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>minLowerCase</code> property.
   * Minimal number of lowercase characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#getMinLowerCase
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#setMinLowerCase
   */
  public static final Property minLowerCase = newProperty(0, 1, BFacets.make(BFacets.MIN, BInteger.make(0)));

  /**
   * Get the <code>minLowerCase</code> property.
   * Minimal number of lowercase characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minLowerCase
   */
  public int getMinLowerCase() {
    return getInt(minLowerCase);
  }

  /**
   * Set the <code>minLowerCase</code> property.
   * Minimal number of lowercase characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minLowerCase
   */
  public void setMinLowerCase(int v) {
    setInt(minLowerCase, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "minUpperCase"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>minUpperCase</code> property.
   * Minimal number of uppercase characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#getMinUpperCase
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#setMinUpperCase
   */
  public static final Property minUpperCase = newProperty(0, 1, BFacets.make(BFacets.MIN, BInteger.make(0)));

  /**
   * Get the <code>minUpperCase</code> property.
   * Minimal number of uppercase characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minUpperCase
   */
  public int getMinUpperCase() {
    return getInt(minUpperCase);
  }

  /**
   * Set the <code>minUpperCase</code> property.
   * Minimal number of uppercase characters password must contain
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minUpperCase
   */
  public void setMinUpperCase(int v) {
    setInt(minUpperCase, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "minDigits"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>minDigits</code> property.
   * Minimal number of digits password must contain.
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#getMinDigits
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#setMinDigits
   */
  public static final Property minDigits = newProperty(0, 1, BFacets.make(BFacets.MIN, BInteger.make(0)));

  /**
   * Get the <code>minDigits</code> property.
   * Minimal number of digits password must contain.
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minDigits
   */
  public int getMinDigits() {
    return getInt(minDigits);
  }

  /**
   * Set the <code>minDigits</code> property.
   * Minimal number of digits password must contain.
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minDigits
   */
  public void setMinDigits(int v) {
    setInt(minDigits, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "minSpecialChars"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>minSpecialChars</code> property.
   * Minimal number of special characters password must contain.
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#getMinSpecialChars
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#setMinSpecialChars
   */
  public static final Property minSpecialChars = newProperty(0, 1, BFacets.make(BFacets.MIN, BInteger.make(0)));

  /**
   * Get the <code>minSpecialChars</code> property.
   * Minimal number of special characters password must contain.
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minSpecialChars
   */
  public int getMinSpecialChars() {
    return getInt(minSpecialChars);
  }

  /**
   * Set the <code>minSpecialChars</code> property.
   * Minimal number of special characters password must contain.
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#minSpecialChars
   */
  public void setMinSpecialChars(int v) {
    setInt(minSpecialChars, v, null);
  }

////////////////////////////////////////////////////////////////
// Property "spacesAllowed"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>spacesAllowed</code> property.
   * Indicates if spaces inside are allowed
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#getSpacesAllowed
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#setSpacesAllowed
   */
  public static final Property spacesAllowed = newProperty(0,false,null);

  /**
   * Get the <code>spacesAllowed</code> property.
   * Indicates if spaces inside are allowed
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#spacesAllowed
   */
  public boolean getSpacesAllowed() {
    return getBoolean(spacesAllowed);
  }

  /**
   * Set the <code>spacesAllowed</code> property.
   * Indicates if spaces inside are allowed
   * @see com.prirara.nE2Link.security.BNanoPasswordStrength#spacesAllowed
   */
  public void setSpacesAllowed(boolean v) {
    setBoolean(spacesAllowed, v, null);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoPasswordStrength.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  public static final char[] NANO_VALID_SPECIAL_CHARS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();
  public static final BNanoPasswordStrength DEFAULT = new BNanoPasswordStrength(8, 1, 1, 1, 1, false, NANO_VALID_SPECIAL_CHARS);
  // Same values as DEFAULT, but a separate instance.
  public static final BNanoPasswordStrength NANO_DEFAULT = new BNanoPasswordStrength(8, 1, 1, 1, 1, false, NANO_VALID_SPECIAL_CHARS);
  // This is not a property slot, so only the constructors set it. Property setters never change
  // it.
  private char[] allowedSpecialChars;

  // Properties take their slot defaults (8, 1, 1, 1, 1, false), which match DEFAULT.
  public BNanoPasswordStrength() {
    super();
    this.allowedSpecialChars = NANO_VALID_SPECIAL_CHARS;
  }

  // The array is kept by reference, not copied. It must not be null, because isSpecialCharacter
  // iterates over it.
  public BNanoPasswordStrength(int minLength, int minLowerCase, int minUpperCase, int minDigits, int minSpecialChars, boolean spacesAllowed
      , char[] allowedSpecialChars) {
    this.setMinLength(minLength);
    this.setMinLowerCase(minLowerCase);
    this.setMinUpperCase(minUpperCase);
    this.setMinDigits(minDigits);
    this.setMinSpecialChars(minSpecialChars);
    this.setSpacesAllowed(spacesAllowed);
    this.allowedSpecialChars = allowedSpecialChars;
  }

  // A linear scan of the allowed set. Any character listed here counts as special, even a letter
  // or digit.
  public boolean isSpecialCharacter(char characterToCheck) {
    boolean valid = false;

    for (char specialChar : allowedSpecialChars) {
      if (characterToCheck == specialChar) {
        valid = true;
        break;
      }
    }

    return valid;
  }

  // Returns the array itself. Changing it changes what every instance sharing it accepts.
  public char[] getAllowedSpecialChars() {
    return allowedSpecialChars;
  }


  // password must not be null. Counting is per UTF-16 char, so a character outside the Basic
  // Multilingual Plane becomes two surrogates. Each surrogate is counted as invalid and adds to
  // the length.
  public PasswordCheckResults checkPassword(String password) {
    int lowerCase = 0;
    int upperCase = 0;
    int digits = 0;
    int specialChars = 0;
    boolean spacesFound = false;
    boolean allCharsValid = true;

    int len = password.length();
    char[] pwdChars = password.toCharArray();

    for (char character : pwdChars) {
      // Special characters are tested first. A letter or digit placed in the allowed set counts
      // only as special.
      if (isSpecialCharacter(character)) {
        specialChars++;
      } else if (Character.isLetter(character)) {
        // Letters that are not uppercase, such as titlecase or uncased scripts, count as
        // lowercase.
        if (Character.isUpperCase(character)) {
          upperCase++;
        } else {
          lowerCase++;
        }
      } else if (Character.isDigit(character)) {
        digits++;
      } else if (character == ' ') {
        spacesFound = true;
      } else {
        allCharsValid = false;
      }
    }

    // Equivalent to spacesAllowed || !spacesFound. Folding it into allCharsValid means a
    // disallowed space fails both flags.
    boolean spacesOK = getSpacesAllowed() ? true : (!getSpacesAllowed() && !spacesFound) ? true : false;
    allCharsValid &= spacesOK;

    // The booleans are positional, in the constructor's order, so swapping two still compiles.
    // With defaults, "Ab1!" fails only the length check (4 < 8). "Ab1! cdef" with spaces
    // disallowed fails spacesOK and allCharsValid.
    return new PasswordCheckResults(
        allCharsValid
        , len >= getMinLength()
        , lowerCase >= getMinLowerCase()
        , upperCase >= getMinUpperCase()
        , digits >= getMinDigits()
        , specialChars >= getMinSpecialChars()
        , spacesOK);
  }


  /**
   * Class used to hold results of a password quality test
   */
  public class PasswordCheckResults {

    private final boolean allCharsValid;
    private final boolean minLengthOK;
    private final boolean minLowerCaseOK;
    private final boolean minUpperCaseOK;
    private final boolean minDigitsOK;
    private final boolean minSpecialCharsOK;
    private final boolean spacesOK;

    /**
     * Parameter order must match the call in checkPassword.
     */
    PasswordCheckResults(boolean allCharsValid
      , boolean minLength
      , boolean minLowerCase
      , boolean minUpperCase
      , boolean minNumbers
      , boolean minSpecialChars
      , boolean spaces) {
      this.allCharsValid = allCharsValid;
      this.minLengthOK = minLength;
      this.minLowerCaseOK = minLowerCase;
      this.minUpperCaseOK = minUpperCase;
      this.minDigitsOK = minNumbers;
      this.minSpecialCharsOK = minSpecialChars;
      this.spacesOK = spaces;
    }


    public boolean allCharactersValid() {
      return allCharsValid;
    }

    public boolean isMinLengthOK() {
      return minLengthOK;
    }

    public boolean isMinLowerCaseOK() {
      return minLowerCaseOK;
    }

    public boolean isMinUpperCaseOK() {
      return minUpperCaseOK;
    }

    public boolean isMinDigitsOK() {
      return minDigitsOK;
    }

    public boolean isMinSpecialCharsOK() {
      return minSpecialCharsOK;
    }

    public boolean isSpacesOK() {
      return spacesOK;
    }

    /**
     * spacesOK is already folded into allCharsValid, so its term here never changes the result.
     */
    public boolean isAllOk() {
      return minDigitsOK && minLengthOK && minSpecialCharsOK && minUpperCaseOK && minLowerCaseOK && spacesOK && allCharsValid;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PasswordCheckResults that = (PasswordCheckResults) o;
      return allCharsValid == that.allCharactersValid() &&
          minLengthOK == that.minLengthOK &&
          minLowerCaseOK == that.minLowerCaseOK &&
          minUpperCaseOK == that.minUpperCaseOK &&
          minDigitsOK == that.minDigitsOK &&
          minSpecialCharsOK == that.minSpecialCharsOK &&
          spacesOK == that.spacesOK;
    }

    @Override
    public int hashCode() {
      return Objects
          .hash(allCharsValid, minLengthOK, minLowerCaseOK, minUpperCaseOK, minDigitsOK, minSpecialCharsOK, spacesOK);
    }

    @Override
    public String toString() {
      return "PasswordCheckResults{" +
          "allCharactersValid" + allCharsValid +
          "minLengthOK=" + minLengthOK +
          ", minLowerCaseOK=" + minLowerCaseOK +
          ", minUpperCaseOK=" + minUpperCaseOK +
          ", minNumbersOK=" + minDigitsOK +
          ", minSpecialCharsOK=" + minSpecialCharsOK +
          ", spacesOk=" + spacesOK +
          '}';
    }
  }
}
