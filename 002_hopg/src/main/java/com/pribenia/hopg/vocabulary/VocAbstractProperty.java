/*
 * Defines the string keys for an abstract property: its ID, the attributes that record a
 * meta-attribute's type and length, and the link to its referenced meta-class. The type
 * attribute's allowed values are the fixed codes below.
 */
package com.pribenia.hopg.vocabulary;

public interface VocAbstractProperty
{

  public static final String ID = "~HQTxP4GkETZT[Abstract Property]";

  /** Meta-Attribute Type */
  public static final String MA_MetaAttributeType = "~Q10000000f10[X]";
  /**
   * The ten type codes are all different, so a value read for MA_MetaAttributeType can be matched
   * with equals against them. Boolean uses the digit "1" rather than a letter, so code must not
   * assume the codes are alphabetic.
   */
  public static final String MAV_MetaAttributeType_VarBinary = "B";
  public static final String MAV_MetaAttributeType_Float = "F";
  public static final String MAV_MetaAttributeType_Short = "S";
  public static final String MAV_MetaAttributeType_VarChar = "A";
  public static final String MAV_MetaAttributeType_MegaIdentifier = "H";
  public static final String MAV_MetaAttributeType_Boolean = "1";
  public static final String MAV_MetaAttributeType_DateTime = "D";
  public static final String MAV_MetaAttributeType_Binary = "Q";
  public static final String MAV_MetaAttributeType_String = "X";
  public static final String MAV_MetaAttributeType_Long = "L";

  /** Meta-Attribute Length */
  public static final String MA_MetaAttributeLength = "~R10000000j10[X]";

  /** Referenced MetaClass */
  public static final String MAE_ReferencedMetaClass = "~aKGNgvbpELRA[Abstract Property.Referenced MetaClass]";

}
