/* Stand-in for the host platform's API (see stubs/README.md): canonical object ids of the in-memory repository. */
package com.pribenia.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An absolute id: 12 characters of 0-9 A-Z a-z ( ). One instance per id, so == compares ids. */
public final class Id {
  private static final Map<String, Id> ALL = new ConcurrentHashMap<>();
  public static final Id NULL = of("000000000000");
  static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz()";

  public final String abs;

  private Id(String abs) {
    this.abs = abs;
  }

  public static Id of(String abs) {
    return ALL.computeIfAbsent(abs, Id::new);
  }

  /** The 12 characters of an id written "~abs[Label]", "~abs", "abs" (label and trailing blanks ignored), else null. */
  public static String abs(String s) {
    if (s == null) return null;
    s = s.trim();
    if (s.startsWith("~")) s = s.substring(1);
    int b = s.indexOf('[');
    if (b >= 0) s = s.substring(0, b).trim();
    return s.matches("[0-9A-Za-z()]{12}") ? s : null;
  }

  /** The label of "~abs[Label]", or null. */
  static String label(String s) {
    int b = s == null ? -1 : s.indexOf('[');
    int e = b < 0 ? -1 : s.lastIndexOf(']');
    return e > b ? s.substring(b + 1, e) : null;
  }

  static boolean isHex(String s) {
    return s != null && s.trim().matches("[0-9A-Fa-f]{16}");
  }

  /** The 16-hex-digit form (_HexaIdAbs): FNV-1a 64-bit hash of the 12 characters, upper case. */
  public String hex() {
    long h = 0xcbf29ce484222325L;
    for (char c : abs.toCharArray()) {
      h ^= c;
      h *= 0x100000001b3L;
    }
    return this == NULL ? "0000000000000000" : String.format("%016X", h);
  }

  @Override
  public String toString() {
    return "~" + abs;
  }
}
