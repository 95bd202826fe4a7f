package com.pribenia.hopg.stateprovider.megaparameter;

/*
 * An interface (required by DesktopStateLoader)
 * to restrict data access to the methods used to get states of a HOPG element
 * 
 */
public interface IStatefulElement
{
  /**
   * The idabs is both the dedup key and the single path element used to find stored state.
   */
  public String getIdabs();
}
