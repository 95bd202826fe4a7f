/*
 * Collects the keys for a desktop: its ID, attribute keys for name, layout, compiled structure and
 * notification settings, and link keys to its container, default command group, scope,
 * application, event macro and click manager. MA_GenericLocalName holds the same key as
 * VocDesktopScope.MA_GenericLocalName.
 */
package com.pribenia.hopg.vocabulary;

/**
 * Through VocSystemElementWithTaggedValue, MAE_AbstractProperty is reachable as
 * VocDesktop.MAE_AbstractProperty. The ID declared here hides the interface's ID, so VocDesktop.ID
 * and VocSystemElementWithTaggedValue.ID give different strings.
 */
public class VocDesktop implements VocSystemElementWithTaggedValue
{

  public static String ID = "~081)dx)dEzUC[Desktop]";

  /** Name */
  public static final String MA_GenericLocalName = "~g20000000f60[X]";

  /** Desktop Layout */
  public static final String MA_DesktopLayout = "~84JZekfiErhI[X]";
  /**
   * These are the layout codes for MA_DesktopLayout. They are Strings, so match them with equals
   * rather than ==.
   */
  public static final String MAV_DesktopLayout_DesktopLayout1 = "BRD";
  public static final String MAV_DesktopLayout_DesktopLayout2 = "ABS";

  /** Compiled Structure */
  public static final String MA_DesktopCompiledStructure = "~JiYntPyqEfdI[X]";

  /** Show notification window */
  public static final String MA_ShowNotificationWindow = "~DaLmA7iXFnqH[X]";

  /** Notification display mode */
  public static final String MA_NotificationDisplayMode = "~qJiykC)4M9dG[X]";

  /** Desktop Container */
  public static final String MAE_DesktopContainer = "~2B1)7y)dEzeC[Desktop.Desktop Container]";

  /** Default Object Command Group */
  public static final String MAE_DefaultObjectCommandGroup = "~Dxw6jP2eEj0U[Desktop.Default Object Command Group]";

  /** Desktop Scope */
  public static final String MAE_DesktopScope = "~wBYIJ8NgEfDE[Desktop.Desktop Scope]";

  /** Desktop Application */
  public static final String MAE_DesktopApplication = "~gRcLq7diE9uH[Desktop.Desktop Application]";

  /** Event Behavior Macro */
  public static final String MAE_EventBehaviorMacro = "~kTJHYOa6GH07[Desktop.Event Behavior Macro]";

  /** Gestionnaire de clic */
  public static final String MAE_ClickManager = "~NbRZlV9FGfQL[Desktop.Gestionnaire de clic]";

}
