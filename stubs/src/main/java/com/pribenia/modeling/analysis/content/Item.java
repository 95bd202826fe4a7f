/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;

/** Anything a dataset cell or a dimension can hold. */
public abstract class Item {
  private final ItemRenderer renderer = new ItemRenderer();

  public ItemRenderer getItemRenderer() {
    return renderer;
  }

  /** The item as one line of plain text; root (may be null) resolves object properties. */
  abstract String text(MegaRoot root);

  /** text() followed by the renderer's parameters, if any. */
  String cellText(MegaRoot root) {
    String s = text(root).replace("\r", "").replace("\n", "\\n");
    return renderer.parameters.isEmpty() ? s : s + " " + renderer.parameters;
  }
}
