/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A table of items addressed by 1-based keys "row,column" (or "n" with one dimension). */
public class Dataset {
  private final String name;
  private final List<Dimension> dimensions = new ArrayList<>();
  private final Map<String, Item> items = new LinkedHashMap<>();
  private String callback;

  public Dataset(String name) {
    this.name = name;
  }

  public void addDimension(Dimension dimension) {
    dimensions.add(dimension);
  }

  /** Puts an item at a key; an item already there is replaced. */
  public void addItem(Item item, String key) {
    items.put(key.replace(" ", ""), item);
  }

  public Item getItem(String key) {
    return items.get(key.replace(" ", ""));
  }

  /** The id of the object called back when an item is clicked. */
  public void setCallback(String callback) {
    this.callback = callback;
  }

  /** A header line, then the items as a grid (rows = first dimension, columns = second). */
  String toText(int index, MegaRoot root) {
    StringBuilder sb = new StringBuilder("Dataset #" + index + " \"" + name + "\"");
    for (int i = 0; i < dimensions.size(); i++) {
      Dimension d = dimensions.get(i);
      sb.append(i == 0 ? ", rows " : i == 1 ? ", columns " : ", dimension ").append('"').append(d.name)
          .append("\" (size ").append(d.size).append(')');
    }
    if (callback != null) sb.append(", callback ").append(callback);
    sb.append('\n');
    if (items.isEmpty() && dimensions.stream().allMatch(d -> d.items.isEmpty())) return sb.append("  (no items)\n").toString();
    List<int[]> cells = new ArrayList<>();
    for (String key : items.keySet()) {
      int[] rc = parseKey(key);
      if (rc == null) { // not a grid: list the items by key
        for (Map.Entry<String, Item> e : items.entrySet())
          sb.append("  [").append(e.getKey()).append("] ").append(e.getValue().cellText(root)).append('\n');
        return sb.toString();
      }
      cells.add(rc);
    }
    Dimension rowDim = dimensions.size() > 0 ? dimensions.get(0) : null;
    Dimension colDim = dimensions.size() > 1 ? dimensions.get(1) : null;
    int rows = extent(rowDim), cols = extent(colDim);
    for (int[] rc : cells) {
      rows = Math.max(rows, rc[0]);
      cols = Math.max(cols, rc[1]);
    }
    String[][] grid = new String[rows + 1][cols + 1];
    grid[0][0] = "";
    for (int c = 1; c <= cols; c++) grid[0][c] = header(colDim, c, root);
    for (int r = 1; r <= rows; r++) {
      grid[r][0] = header(rowDim, r, root);
      for (int c = 1; c <= cols; c++) {
        Item item = items.get(r + "," + c);
        if (item == null && c == 1) item = items.get(Integer.toString(r));
        grid[r][c] = item == null ? "" : item.cellText(root);
      }
    }
    int[] width = new int[cols + 1];
    for (String[] line : grid)
      for (int c = 0; c <= cols; c++) width[c] = Math.max(width[c], Math.min(40, line[c].length()));
    for (String[] line : grid) {
      StringBuilder l = new StringBuilder("  ");
      for (int c = 0; c <= cols; c++) {
        l.append(line[c]).append(" ".repeat(Math.max(0, width[c] - line[c].length())));
        if (c < cols) l.append(" | ");
      }
      sb.append(l.toString().stripTrailing()).append('\n');
    }
    return sb.toString();
  }

  private static int extent(Dimension d) {
    return d == null ? 1 : Math.max(d.size, d.items.size());
  }

  /** "n" on a dimension: the number, then the dimension's nth item indented by its level. */
  private static String header(Dimension d, int n, MegaRoot root) {
    if (d == null || n > d.items.size()) return Integer.toString(n);
    String indent = String.join("", Collections.nCopies(Math.max(0, d.levels.get(n - 1) - 1), "  "));
    return n + " " + indent + d.items.get(n - 1).cellText(root);
  }

  /** {row, column} from "r,c" or "r" (column 1), or null when the key is not of that form. */
  private static int[] parseKey(String key) {
    String[] parts = key.split(",");
    try {
      if (parts.length == 1) return new int[] {Integer.parseInt(parts[0]), 1};
      if (parts.length == 2) return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    } catch (NumberFormatException e) {
      return null;
    }
    return null;
  }
}
