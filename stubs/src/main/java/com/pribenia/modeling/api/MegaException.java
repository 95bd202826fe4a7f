/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api;

public class MegaException extends Exception {
  private static final long serialVersionUID = 1L;

  public MegaException(String message) {
    super(message);
  }
}
