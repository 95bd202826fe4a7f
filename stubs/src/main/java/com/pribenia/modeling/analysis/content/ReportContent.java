/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;
import java.util.ArrayList;
import java.util.List;

/** What a report produces: texts, datasets, views and object properties, in the order added. */
public class ReportContent {
  private final String title;
  private final List<Object> parts = new ArrayList<>();
  private int datasetCount;

  public ReportContent(String title) {
    this.title = title;
  }

  public void addText(Text text) {
    parts.add(text);
  }

  /** Adds a dataset and returns its index (from 0), which views refer to. */
  public int addDataset(Dataset dataset) {
    parts.add(dataset);
    return datasetCount++;
  }

  public void addView(View view) {
    parts.add(view);
  }

  public void addMegaObject(MegaObjectProperty property) {
    parts.add(property);
  }

  /** The whole content as plain text; with a root, object properties show their values instead of their ids. */
  public String toText(MegaRoot root) {
    StringBuilder sb = new StringBuilder("Report \"" + title + "\"\n");
    int index = 0;
    for (Object part : parts) {
      if (part instanceof Dataset) {
        sb.append(((Dataset) part).toText(index++, root));
      } else if (part instanceof Text) {
        Text t = (Text) part;
        sb.append(t.html ? "Text (html): " : "Text: ").append(t.text(root).replace("\n", "\n  ")).append('\n');
      } else if (part instanceof View) {
        sb.append(((View) part).cellText(root)).append('\n');
      } else {
        sb.append("Object property: ").append(((Item) part).cellText(root)).append('\n');
      }
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return toText(null);
  }
}
