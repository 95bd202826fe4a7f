package com.pribenia.hopg.vocabulary;

/**
 * Both link attributes are given without the bracketed label that other identifiers carry.
 */
public class VocLinkSystemElementWithTaggedValueLinkAbstractProperty
{

  /** Refers to */
  public static final String MA_REFERS_TO = "~RqUiF9B5iiJ0";

  /** Text that refers to */
  public static final String MA__REFERSTEXT = "~kGZC79p5u000";

}
