/*
 * Holds the ID key of a desktop container affinity and the key of its compatibility identifier
 * attribute.
 */
package com.pribenia.hopg.vocabulary;

public class VocDesktopContainerAffinity
{

  public static String ID = "~xS(6QpnNFPsB[Desktop Container Affinity]";

  /** Compatibility Identifier */
  public static final String MA_CompatibilityIdentifier = "~RPQQ9gsNF1rM[X]";

}
