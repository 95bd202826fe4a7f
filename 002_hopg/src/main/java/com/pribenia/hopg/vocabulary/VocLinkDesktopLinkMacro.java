/*
 * Holds the event type attribute key of the desktop-to-macro link.
 */
package com.pribenia.hopg.vocabulary;

public class VocLinkDesktopLinkMacro
{

  /** Event Type */
  public static final String MA_EventType = "~5UJHJWa6GX27";

}
