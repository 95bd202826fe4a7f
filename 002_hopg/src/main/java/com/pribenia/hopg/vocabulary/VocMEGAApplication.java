/*
 * Lists the keys for an application object. These cover its ID; attributes for comment, log,
 * importance, availability, confidentiality and read/write permissions; a display name; and links
 * to profiles and a desktop. Flag-like attributes take the String codes "1" and "0" rather than
 * booleans.
 */
package com.pribenia.hopg.vocabulary;

public class VocMEGAApplication
{

  /**
   * This ID and MAE_Desktop share their leading code with the matching VocDesktopApplication
   * constants; only the bracketed labels differ.
   */
  public static String ID = "~cQcLO0diEjnH[MEGA Application]";

  /** Comment */
  public static final String MA_Comment = "~f10000000b20[X]";

  /** Object ID */
  public static final String MA_ObjectMetaClassIdAbs = "~d20000000T60[X]";

  /** Log */
  public static final String MA_Log = "~f20000000b60[X]";

  /** Comment Header */
  public static final String MA_CommentHeader = "~l20000000z60[X]";

  /** Comment Body */
  public static final String MA_CommentBody = "~m20000000170[X]";

  /** Meta-Object */
  public static final String MA_ObjectMetaClassName = "~p20000000D70[X]";

  /** Importance */
  public static final String MA_Importance = "~s20000000P70[X]";
  public static final String MAV_Importance_Primary = "P";
  public static final String MAV_Importance_Secondary = "S";
  public static final String MAV_Importance_Elementary = "E";

  /** Origin ID */
  public static final String MA_ObjectOriginIdAbs = "~y20000000n70[X]";

  /** Availability */
  public static final String MA_ObjectAvailability = "~z20000000r70[X]";
  /**
   * Availability is the String "1" or "0", so test it with equals; Boolean.parseBoolean would read
   * both as false.
   */
  public static final String MAV_ObjectAvailability_Available = "1";
  public static final String MAV_ObjectAvailability_Unavailable = "0";

  /** Confidentiality Area Identifier */
  public static final String MA_ConfidentialityAreaIdentifier = "~)20000000z70[X]";

  /** Confidentiality Area Name */
  public static final String MA_ConfidentialityAreaName = "~030000000180[X]";

  /** Confidential Object */
  public static final String MA_ConfidentialObject = "~930000000b80[X]";
  /**
   * Here "0" means public, while for availability "0" means unavailable, so read each code
   * together with its own attribute.
   */
  public static final String MAV_ConfidentialObject_Public = "0";
  public static final String MAV_ConfidentialObject_Confidential = "1";

  /** Is Readable */
  public static final String MA_IsReadable = "~L30000000L90[X]";
  public static final String MAV_IsReadable_IsReadableYes = "1";
  public static final String MAV_IsReadable_IsReadableNo = "0";

  /** Is Writable */
  public static final String MA_IsWritable = "~M30000000P90[X]";
  public static final String MAV_IsWritable_IsWritableYes = "1";
  public static final String MAV_IsWritable_IsWritableNo = "0";

  /** Access */
  public static final String MA_UIPermissions = "~P30000000b90[X]";

  /** Name */
  public static final String MA_GUIName = "~hXFYOdOKsC00[X]";

  /** Available in the following profiles */
  public static final String MAE_AvailableInTheFollowingProfiles = "~AQn19bmwELPJ[MEGA Application.Available in the following profiles]";

  /** Desktop */
  public static final String MAE_Desktop = "~hRcLq7diEDuH[MEGA Application.Desktop]";

}
