/*
 * Declares the generic object system's ID and its object class attribute key, which
 * VocGenericClickManager inherits.
 */
package com.pribenia.hopg.vocabulary;

public interface VocGenericObjectSystem
{

  public static final String ID = "~q20000000I30[Generic Object System]";

  /** Object Class */
  public static final String MA_ObjectMetaClassIdAbs = "~d20000000T60[X]";

}
