/*
 * Holds the behaviour attribute key of the container-to-candidate-parameterized-tool link.
 */
package com.pribenia.hopg.vocabulary;

public class VocLinkDesktopContainerLinkMegaParameterizedTool
{

  /** Behavior */
  public static final String MA_CANDIDATE_PARAMETERIZED_TOOL_BEHAVIOR = "~MPhn9ZiXFPaB";

}
