/*
 * Holds only the ID key of a system person object.
 */
package com.pribenia.hopg.vocabulary;

public class VocPersonSystem
{

  public static String ID = "~T20000000s10[Person (System)]";

}
