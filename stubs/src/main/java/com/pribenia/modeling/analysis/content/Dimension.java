/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import java.util.ArrayList;
import java.util.List;

/** One axis of a dataset: a name, a size, and its header items, each with a tree level. */
public class Dimension {
  final String name;
  int size;
  final List<Item> items = new ArrayList<>();
  final List<Integer> levels = new ArrayList<>();

  public Dimension(String name) {
    this.name = name;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void addItem(Item item) {
    addItem(item, 0);
  }

  /** Adds a header item at a tree level (1 = top, 2 = beneath it...). */
  public void addItem(Item item, int level) {
    items.add(item);
    levels.add(level);
  }

  public int getItemCount() {
    return items.size();
  }
}
