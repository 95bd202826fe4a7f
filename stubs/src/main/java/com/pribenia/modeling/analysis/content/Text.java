/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;

/** A piece of text, plain or HTML. */
public class Text extends Item {
  final String text;
  boolean html;

  public Text(String text, boolean html) {
    this.text = text;
    this.html = html;
  }

  public void isHtml(boolean html) {
    this.html = html;
  }

  @Override
  String text(MegaRoot root) {
    return text == null ? "" : text;
  }
}
