/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;

/** An image given by its file name, with a short text. */
public class Image extends Item {
  private final String source;
  private final String label;

  public Image(String source, String label) {
    this.source = source;
    this.label = label;
  }

  @Override
  String text(MegaRoot root) {
    return "[image " + source + " \"" + label + "\"]";
  }
}
