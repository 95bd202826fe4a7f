/*
 * Declares the ID and abstract property link key inherited by VocDesktop, VocDesktopContainer and
 * VocMEGAParameterizedTool, each of which hides ID with its own.
 */
package com.pribenia.hopg.vocabulary;

public interface VocSystemElementWithTaggedValue
{

  public static final String ID = "~Mv4C5upt9nM0[System Element with TaggedValue]";

  /** Abstract Property */
  public static final String MAE_AbstractProperty = "~Jo8GQ9avEbdV[System Element with TaggedValue.Abstract Property]";

}
