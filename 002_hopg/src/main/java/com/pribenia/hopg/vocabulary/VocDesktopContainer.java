/*
 * Gathers the keys for a desktop container: attribute keys for styling, size, layout, position and
 * behaviour, with their allowed values, and link keys to tools, scopes, affinities, its desktop,
 * aggregation and component. Most attribute values are short String codes. DisplayMode uses a
 * short number, and the two capability attributes use int flags that can be combined.
 */
package com.pribenia.hopg.vocabulary;

/**
 * Both interfaces declare an ID. Without the ID below, VocDesktopContainer.ID would fail to
 * compile as an ambiguous reference; declaring it here hides both. MAE_AbstractProperty and
 * MAE_MetaPicture are still inherited from the interfaces.
 */
public class VocDesktopContainer
  implements VocSystemElementWithTaggedValue, VocSystemElementWithPicture
{

  public static String ID = "~m91)yx)dEbaC[Desktop Container]";

  /** CSS Identifier */
  public static final String MA_CSSClass = "~eJz96b2JHfy5[X]";

  /** Display Mode */
  public static final String MA_DisplayMode = "~flKFMsJeFDv2[X]";
  /**
   * This DisplayMode value is a short, not a String code like the other values here, so it must be
   * compared as a number.
   */
  public static final short MAV_DisplayMode_Nothing = 3;

  /** Width */
  public static final String MA_Width = "~4E2uHxH)BP41[X]";

  /** Height */
  public static final String MA_Height = "~yE2uLxH)Bf71[X]";

  /** MinimumHeight */
  public static final String MA_MinimumHeight = "~Ky6DaSJfET07[X]";

  /** MinimumWidth */
  public static final String MA_MinimumWidth = "~Mz6DjSJfE147[X]";

  /** MinTabWidth */
  public static final String MA_MinTabWidth = "~88ng8nApLbSR[X]";

  /** MaxTabWidth */
  public static final String MA_MaxTabWidth = "~u8ngHnApL1VR[X]";

  /** Analytics Information */
  public static final String MA_AnalyticsInformation = "~7dxtMuWEMXqC[X]";

  /** Container Layout */
  public static final String MA_ContainerLayout = "~9y6D(TJfE9A7[X]";
  /**
   * Only the fourth constant names its value, PORTAL, in its identifier; the others are only
   * numbered, so read the string to tell them apart.
   */
  public static final String MAV_ContainerLayout_ContainerLayout1 = "TABPAN";
  public static final String MAV_ContainerLayout_ContainerLayout2 = "ACCORD";
  public static final String MAV_ContainerLayout_ContainerLayout3 = "BORDER";
  public static final String MAV_ContainerLayout_ContainerLayout4_PORTAL = "PORTAL";

  /** Behavior Capabilities */
  public static final String MA_BehaviorCapabilities = "~MZUVmy73FT1K[X]";
  /**
   * The capability values are distinct powers of two, so several can be OR-ed into one int and
   * tested with a mask. For example, closable plus resizable is 2 | 256 = 258, and (258 & 8) == 0
   * shows the container is not collapsible.
   */
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesAcceptsDroppedItems = 1;
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesIsClosable = 2;
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesIsCollapsed = 4;
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesIsCollapsible = 8;
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesIsDefaultContainer = 16;
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesIsHidden = 64;
  public static final int MAV_BehaviorCapabilities_BehaviorCapabilitiesIsResizable = 256;

  /** CollapseMode */
  public static final String MA_CollapseMode = "~VeW5)RHPHro1[X]";

  /** Name */
  public static final String MA_GUIName = "~hXFYOdOKsC00[X]";

  /** Position */
  public static final String MA_Position = "~dmyvFd(jEHsK[X]";
  /**
   * The codes T, L, R and B also appear among the TitlePosition values below, so a code alone does
   * not show which attribute it came from. C exists only for Position.
   */
  public static final String MAV_Position_Position1 = "T";
  public static final String MAV_Position_Position2 = "L";
  public static final String MAV_Position_Position3 = "C";
  public static final String MAV_Position_Position4 = "R";
  public static final String MAV_Position_Position5 = "B";

  /** Title Position */
  public static final String MA_TitlePosition = "~wxjycpVrETX3[X]";
  /**
   * TitlePosition has no C value; only these four letters are defined for it.
   */
  public static final String MAV_TitlePosition_TitlePosition1 = "T";
  public static final String MAV_TitlePosition_TitlePosition2 = "L";
  public static final String MAV_TitlePosition_TitlePosition3 = "R";
  public static final String MAV_TitlePosition_TitlePosition4 = "B";

  /** Number of columns */
  public static final String MA_NumberOfColumns = "~ZOAGv0tBH9kC[X]";

  /** PortalBehaviorCapabilities */
  public static final String MA_PortalBehaviorCapabilities = "~x6iHZlqDH5QN[X]";
  /**
   * These portal flags reuse the numbers 1 to 16 that BehaviorCapabilities also uses, so a value
   * only has meaning together with its attribute key. For example, 8 means ToolbarAtTop here but
   * IsCollapsible there.
   */
  public static final int MAV_PortalBehaviorCapabilities_PortalBehaviorCapabilitiesInitializeWithDefaultWidgets = 1;
  public static final int MAV_PortalBehaviorCapabilities_PortalBehaviorCapabilitiesEnablePersistentState = 2;
  public static final int MAV_PortalBehaviorCapabilities_PortalBehaviorCapabilitiesEnableEndUserWidgetSelectionUI = 4;
  public static final int MAV_PortalBehaviorCapabilities_PortalBehaviorCapabilitiesToolbarAtTop = 8;
  public static final int MAV_PortalBehaviorCapabilities_PortalBehaviorCapabilitiesNotEditableMode = 16;

  /** Desktop Container Affinity */
  public static final String MAE_DesktopContainerAffinity = "~FRQQfgsNFHwM[Desktop Container.Desktop Container Affinity]";

  /** Parameterized Tool */
  public static final String MAE_ParameterizedTool = "~dA1)kz0eEfFD[Desktop Container.Parameterized Tool]";

  /** Aggregation-Of */
  public static final String MAE_AggregationOf = "~991)r(0eEHLD[Desktop Container.Aggregation-Of]";

  /** Component */
  public static final String MAE_Component = "~A91)r(0eELLD[Desktop Container.Component]";

  /** Candidate Parameterized Tool */
  public static final String MAE_CandidateParameterizedTool = "~Duw6px1eEPzR[Desktop Container.Candidate Parameterized Tool]";

  /** Candidate Tool */
  public static final String MAE_CandidateTool = "~duw6Zz1eEv7S[Desktop Container.Candidate Tool]";

  /** Subcribed Desktop Scope */
  public static final String MAE_SubcribedDesktopScope = "~b8YIFCNgELmE[Desktop Container.Subcribed Desktop Scope]";

  /** Desktop */
  public static final String MAE_Desktop = "~1B1)7y)dEveC[Desktop Container.Desktop]";

  /** Overloading Macro */
  public static final String MAE_OverloadingMacro = "~F1LRfvM1MTVQ[ GUI Macro]";

}
