/*
 * Holds the behaviour attribute key of the container-to-candidate-tool link.
 */
package com.pribenia.hopg.vocabulary;

public class VocLinkDesktopContainerLinkMegaTool
{

  /** Behavior */
  public static final String MA_CANDIDATE_TOOL_BEHAVIOR = "~iOhnQUiXFrKB";

}
