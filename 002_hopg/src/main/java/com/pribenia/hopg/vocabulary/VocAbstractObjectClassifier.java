/*
 * Holds the string keys for an abstract object classifier: its ID and two link keys, one for
 * membership of an object collection and one for contained fields.
 */
package com.pribenia.hopg.vocabulary;

public interface VocAbstractObjectClassifier
{

  public static final String ID = "~RRTxEEGkEX0U[Abstract Object Classifier]";

  /** Membership of an Object Collection */
  public static final String MAE_ObjectCollectionContained = "~AQTxUGGkELIU[Abstract Object Classifier.Object Collection Contained]";

  /** Contained Field */
  public static final String MAE_FieldContained = "~XQTxcLGkEDVU[Abstract Object Classifier.Field Contained]";

}
