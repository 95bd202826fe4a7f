/*
 * Holds a generic click manager's ID, which hides the interface's ID, and its macro link key.
 */
package com.pribenia.hopg.vocabulary;

public class VocGenericClickManager
  implements VocGenericObjectSystem
{

  public static String ID = "~WVJHTsa6GHF7[Gestionnaire de clic generique]";

  /** Macro */
  public static final String MAE_Macro = "~3oo3qPYFGfl9[Gestionnaire de clic generique.Macro]";

}
