/*
 * Holds the keys for a parameterized tool: its ID and links to the tool, the containers that hold
 * or accept it, a command, subscribed and publication scopes, and a click manager.
 */
package com.pribenia.hopg.vocabulary;

public class VocMEGAParameterizedTool
  implements VocSystemElementWithTaggedValue
{

  /**
   * Hides VocSystemElementWithTaggedValue.ID; MAE_AbstractProperty is still inherited and
   * reachable through this class.
   */
  public static String ID = "~LB1)U80eEPuC[MEGA Parameterized Tool]";

  /** Tool */
  public static final String MAE_Tool = "~oA1)mx0eEH8D[MEGA Parameterized Tool.Tool]";

  /** Desktop Container */
  public static final String MAE_DesktopContainer = "~cA1)kz0eEbFD[MEGA Parameterized Tool.Desktop Container]";

  /** Accepting Desktop Container */
  public static final String MAE_AcceptingDesktopContainer = "~Cuw6px1eELzR[MEGA Parameterized Tool.Accepting Desktop Container]";

  /** Command */
  public static final String MAE_Command = "~xxw6FN2eEfjT[MEGA Parameterized Tool.Command]";

  /** Subscribed Desktop Scope */
  public static final String MAE_SubscribedDesktopScope = "~ZeG32x05F58M[MEGA Parameterized Tool.Subscribed Desktop Scope]";

  /** Publication Desktop Scope */
  public static final String MAE_PublicationDesktopScope = "~l9YIUANgEDSE[MEGA Parameterized Tool.Publication Desktop Scope]";

  /** Gestionnaire de clic */
  public static final String MAE_ClickManager = "~qaRZsX9FGzVL[MEGA Parameterized Tool.Gestionnaire de clic]";

}
