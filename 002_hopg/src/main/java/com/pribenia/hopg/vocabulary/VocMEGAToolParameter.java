/*
 * Holds the keys for a tool parameter: its ID, its name, and an availability-sensitivity attribute
 * with three codes.
 */
package com.pribenia.hopg.vocabulary;

public class VocMEGAToolParameter
{

  public static String ID = "~M3B1cWGAFH2M[MEGA Tool Parameter]";

  /** Parameter Name */
  public static final String MA_ParameterName = "~C3B1uNJAF5XO[X]";

  /** Sensitive to Availability */
  public static final String MA_AvailabilitySensibility = "~MQhn4diXFbuB[X]";
  /**
   * "S" is a prefix of "SM", so compare these codes with equals; startsWith("S") would match both.
   */
  public static final String MAV_AvailabilitySensibility_AvailabilitySensibility_S = "S";
  public static final String MAV_AvailabilitySensibility_AvailabilitySensibility_U = "U";
  public static final String MAV_AvailabilitySensibility_AvailabilitySensibility_SM = "SM";

}
