/*
 * Holds the behaviour attribute key of the container-to-affinity link.
 */
package com.pribenia.hopg.vocabulary;

public class VocLinkDesktopContainerLinkDesktopContainerAffinity
{

  /** Behavior */
  public static final String MA_BEHAVIOR = "~GYC7eqXOFncI";

}
