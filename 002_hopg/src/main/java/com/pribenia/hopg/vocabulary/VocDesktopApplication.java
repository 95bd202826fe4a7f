/*
 * Holds a desktop application's ID, the key for its display name and its link keys to a desktop
 * and a meta picture. MA_GUIName holds the same key as in VocDesktopContainer and
 * VocMEGAApplication.
 */
package com.pribenia.hopg.vocabulary;

public class VocDesktopApplication
{

  public static String ID = "~cQcLO0diEjnH[Desktop Application]";

  /** Name */
  public static final String MA_GUIName = "~hXFYOdOKsC00[X]";

  /** Desktop */
  public static final String MAE_Desktop = "~hRcLq7diEDuH[Desktop Application.Desktop]";

  /** MetaPicture */
  public static final String MAE_MetaPicture = "~fQcLFNdiE56I[Desktop Application.MetaPicture]";

}
