/* Stand-in for the host platform's API (see stubs/README.md): the host's analysis macros "Html Complete Analysis" and "Analysis Plugin". */
package com.pribenia.standin;

/** The head references of an HTML analysis: the stand-in has no style sheets or scripts, so both give "". */
public final class AnalysisMacros {
  public String getCssAndJsReferences(Object root, Object analysis) {
    return "";
  }

  public String getCssJs(Object root, Object analysis) {
    return "";
  }
}
