/*
 * Holds the ID key of a command component and its link key to a parent command group.
 */
package com.pribenia.hopg.vocabulary;

public interface VocCommandComponent
{

  public static final String ID = "~8xw6nC2eEjaS[Command Component]";

  /** Parent Command Group */
  public static final String MAE_ParentCommandGroup = "~Jvw6pK2eEzST[Parent Command Group]";

}
