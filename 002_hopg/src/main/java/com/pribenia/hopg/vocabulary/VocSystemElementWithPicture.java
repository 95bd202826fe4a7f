/*
 * Declares the ID and meta picture link key that VocDesktopContainer inherits.
 */
package com.pribenia.hopg.vocabulary;

public interface VocSystemElementWithPicture
{

  public static final String ID = "~D8wTFyxoE1UB[System Element with Picture]";

  /** MetaPicture */
  public static final String MAE_MetaPicture = "~vBwTyQyoEHHC[MetaPicture]";

}
