/*
 * Holds the keys for a desktop scope: its ID, a name key shared with VocDesktop, an event scope
 * type, and links to its desktop, publishing component and subscribing container.
 */
package com.pribenia.hopg.vocabulary;

public class VocDesktopScope
{

  public static String ID = "~n9YIo7NgED7E[Desktop Scope]";

  /** Name */
  public static final String MA_GenericLocalName = "~g20000000f60[X]";

  /** Event Scope Type */
  public static final String MA_EventScopeType = "~FYWVgKOgEHmN[X]";
  /**
   * These are the four-letter codes for MA_EventScopeType; compare them as whole strings.
   */
  public static final String MAV_EventScopeType_EventScopeType1 = "CURR";
  public static final String MAV_EventScopeType_EventScopeType2 = "INTR";

  /** Desktop */
  public static final String MAE_Desktop = "~vBYIJ8NgEbDE[Desktop Scope.Desktop]";

  /** Publishing Desktop Component */
  public static final String MAE_PublishingDesktopComponent = "~k9YIUANgE9SE[Desktop Scope.Publishing Desktop Component]";

  /** Subcribing Desktop Container */
  public static final String MAE_SubcribingDesktopContainer = "~a8YIFCNgEHmE[Desktop Scope.Subcribing Desktop Container]";

}
