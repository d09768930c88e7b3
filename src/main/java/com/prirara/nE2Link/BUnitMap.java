/*
 * Translates between Niagara BUnit values and integer unit ids, using a mapping read from
 * unitMap.xml in this module's rc/conversion folder. Both lookups call initialize while the static
 * flag is false. initialize reads each unit element's id and Niagara unit name and resolves the
 * name to an existing unit, or builds a new unit from the element's symbol, scale and dimension
 * exponents. It then records the pair in two static maps, one for each direction. The flag is set
 * only after the loop finishes, so an empty file, an unparsable file or an empty root leaves it
 * false, and the next lookup reads the file again.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.parser.xml.XParserEx;

import java.io.IOException;
import java.util.HashMap;

import javax.baja.file.types.text.BXmlFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BDimension;
import javax.baja.units.BUnit;
import javax.baja.units.UnitException;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * Niagara units to nanoUnitId mapping.
 *
 */
@NiagaraType
public class BUnitMap
  extends BNanoBase
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnitMap.class);

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  public static final String ELEM_NAME_UNIT                    = "unit";
  public static final String ATTRIB_NAME_NANO                  = "nano";
  public static final String ATTRIB_NAME_NIAGARA               = "niagara";
  public static final String ATTRIB_SYMBOL_NIAGARA             =   "s";                   //unit.s
  public static final String ATTRIB_SCALE_NIAGARA              =   "scale";               //unit.scale
  public static final String ATTRIB_DIMENSION_NIAGARA          =   "dim";                 //unit.dim
  public static final String ATTRIB_DIMENSION_M_NIAGARA        =   "dim-m";               //unit.dim-m
  public static final String ATTRIB_DIMENSION_KG_NIAGARA       =   "dim-kg";              //unit.dim-kg
  public static final String ATTRIB_DIMENSION_S_NIAGARA        =   "dim-s";               //unit.dim-s
  public static final String ATTRIB_DIMENSION_A_NIAGARA        =   "dim-A";               //unit.dim-A
  public static final String ATTRIB_DIMENSION_K_NIAGARA        =   "dim-K";               //unit.dim-K
  public static final String ATTRIB_DIMENSION_MOL_NIAGARA      =   "dim-mol";             //unit.dim-mol
  public static final String ATTRIB_DIMENSION_CD_NIAGARA       =   "dim-cd";              //unit.dim-cd
  public static final String ATTRIB_DIMENSION_DOL_NIAGARA      =   "dim-dol";             //unit.dim-dol

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static boolean _isInitialized = false;
  /**
   * Keyed by unit id. A later element with the same id replaces the unit stored for an earlier
   * one.
   */
  private static HashMap<Integer, BUnit> _nanoToNiagaraMap = new HashMap<Integer, BUnit>();
  /**
   * Holds the reverse direction. When two ids map to the same unit, the id read last wins.
   */
  private static HashMap<BUnit, Integer> _niagaraToNanoMap = new HashMap<BUnit, Integer>();

////////////////////////////////////////////////////////////////
// Operations
////////////////////////////////////////////////////////////////

  /**
   * Load conversion map from XML file.
   */
  private static synchronized void initialize()
  {
    // Search file by its Ord
    String moduleName = BUnitMap.TYPE.getModule().getModuleName();
    // The module name comes from this type, so the file is always looked up inside the module that
    // contains this class.
    BOrd mapOrd = BOrd.make("module://" + moduleName + "/rc/conversion/unitMap.xml");

    BXmlFile applicationFile;
    XElem _xmlRoot = null;

    // Search this File in this Module
    try {
      applicationFile = (BXmlFile) mapOrd.resolve().get();
    } catch (Exception e) {
      LOGGER.severe("CANNOT FIND FILE '" + mapOrd + "'");
      // A failed resolve is logged and rethrown, so the lookup that triggered it fails and the
      // flag stays false.
      throw e;
    }

    try {
      try {
        XParser xParser = XParser.make(applicationFile.getInputStream());
        _xmlRoot = xParser.parse();
      } catch (Exception e) {
        // A parse error is logged but not rethrown. _xmlRoot stays null, and the check below
        // returns early.
        LOGGER.severe("Failed to parse unitMap XML File\n" +
            "     File Space: " + applicationFile.getFileSpace() + "\n" +
            "     File Name: " + applicationFile.getFileName() + "\n" +
            "     File Path: " + applicationFile.getFilePath());
      }
    } finally {
      try { applicationFile.getInputStream().close(); }
      catch (IOException ex) { }
    }

    if (_xmlRoot == null)
    {
      LOGGER.severe("No content in unitMap XML File");
      return;
    }

    // Only unit children of the root element are read.
    XElem[] xmlUnits = _xmlRoot.elems(BUnitMap.ELEM_NAME_UNIT);
    if (xmlUnits.length == 0)
    {
      LOGGER.warning("Empty unitMap XML File: No units defined");
      return;
    }

    for (XElem xmlUnit : xmlUnits)
    {
      Integer nanoUnitId = XParserEx.readIntegerFromXMLAttribute(xmlUnit, BUnitMap.ATTRIB_NAME_NANO);
      String niagaraUnitName = XParserEx.readStringFromXMLAttribute(xmlUnit, BUnitMap.ATTRIB_NAME_NIAGARA);

      // An element with no id, or with a missing or empty Niagara name, is logged and skipped, and
      // the remaining elements are still loaded.
      if ((nanoUnitId == null) || (niagaraUnitName == null) || (niagaraUnitName.length() == 0))
      {
        LOGGER.severe("Cannot load unit from unitMap. \n" +
            "Skipping XML Element: " + xmlUnit);
        continue;
      }

      // An unknown name comes back as BUnit.NULL instead of throwing. That unit is then built from
      // the element's own attributes.
      BUnit niagaraUnit = BUnitMap.checkNiagaraUnitExistence(niagaraUnitName);

      if(niagaraUnit.isNull()) {
        niagaraUnit = BUnitMap.addMissingUnit(xmlUnit);
      }
      _nanoToNiagaraMap.put(nanoUnitId, niagaraUnit);
      _niagaraToNanoMap.put(niagaraUnit, nanoUnitId);
    }
    // Reached only after the loop completes, so units added before an exception would not mark the
    // map as loaded.
    _isInitialized = true;
  }

  /**
   * Get the Nano unit Id for the specified Niagara Unit.
   */
  public static Integer getNanoUnitId(BUnit niagaraUnit)
  {
    if (!_isInitialized) initialize();
    return _niagaraToNanoMap.get(niagaraUnit);
  }

  /**
   * Get the Niagara unit for the specified Nano Unit Id
   */
  public static BUnit getNiagaraUnit(Integer nanoUnitId)
  {
    if (!_isInitialized) initialize();
    return _nanoToNiagaraMap.get(nanoUnitId);
  }

  /**
   * Builds the unit from the element's s and scale attributes and eight dim-* exponents. The
   * exponents are passed in the order m, kg, s, A, K, mol, cd, dol, matching the arguments of
   * BDimension.make. Each exponent is unboxed into an int, so every dim-* attribute must be
   * readable as an integer.
   */
  private static BUnit addMissingUnit(XElem xmlUnit) {
    String niagaraUnitName       = XParserEx.readStringFromXMLAttribute(xmlUnit, ATTRIB_NAME_NIAGARA);
    String niagaraSymbol         = XParserEx.readStringFromXMLAttribute(xmlUnit, ATTRIB_SYMBOL_NIAGARA);
    Double niagaraScale          = XParserEx.readDoubleFromXMLAttribute(xmlUnit, ATTRIB_SCALE_NIAGARA);
    XParserEx.readStringFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_NIAGARA);    //unused
    int niagaraDimensionM        = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_M_NIAGARA);
    int niagaraDimensionKg       = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_KG_NIAGARA);
    int niagaraDimensionS        = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_S_NIAGARA);
    int niagaraDimensionA        = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_A_NIAGARA);
    int niagaraDimensionK        = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_K_NIAGARA);
    int niagaraDimensionMol      = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_MOL_NIAGARA);
    int niagaraDimensionCd       = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_CD_NIAGARA);
    int niagaraDimensionDol      = XParserEx.readIntegerFromXMLAttribute(xmlUnit, ATTRIB_DIMENSION_DOL_NIAGARA);

    BDimension dim = BDimension.make(
            niagaraDimensionM,
            niagaraDimensionKg,
            niagaraDimensionS,
            niagaraDimensionA,
            niagaraDimensionK,
            niagaraDimensionMol,
            niagaraDimensionCd,
            niagaraDimensionDol);
    LOGGER.info("The <" + niagaraUnitName + "> added to the niagara units.");
    return BUnit.make(niagaraUnitName, niagaraSymbol, dim, niagaraScale);
  }

  /**
   * Turns the UnitException thrown for an unknown name into BUnit.NULL. initialize takes that
   * value as the cue to build the unit itself.
   */
  private static BUnit checkNiagaraUnitExistence(String niagaraUnitName) {
    try {
      return BUnit.getUnit(niagaraUnitName);
    } catch (UnitException e) {
      LOGGER.warning("<" + niagaraUnitName + "> do not exist in the niagara units space");
      return BUnit.NULL;
    }
  }
}
