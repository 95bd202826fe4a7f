/*
 * Holds the keys for a tool: its ID, attributes for object factory, batch and asynchronous flags,
 * and links to parameterized tools, accepting containers and a macro.
 */
package com.pribenia.hopg.vocabulary;

public class VocMEGATool
{

  public static String ID = "~Z81)f80eEbyC[MEGA Tool]";

  /** Object Factory */
  public static final String MA_ObjectFactory = "~wQjFw3qYoyA0[X]";

  /** Is Batchtool? */
  public static final String MA_IsBatchTool = "~81JDPQ3aFL24[X]";

  /** Is Asynchronous? */
  public static final String MA_IsAsynchronous = "~pa6BODpEGPc8[X]";

  /** Parameterized Tool */
  public static final String MAE_ParameterizedTool = "~nA1)mx0eED8D[MEGA Tool.Parameterized Tool]";

  /** Accepting Desktop Container */
  public static final String MAE_AcceptingDesktopContainer = "~cuw6Zz1eEr7S[MEGA Tool.Accepting Desktop Container]";

  /** Macro */
  public static final String MAE_Macro = "~7gFAe6JkEzYL[MEGA Tool.Macro]";

}
