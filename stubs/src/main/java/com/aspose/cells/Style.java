/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

/** A cell's look: fill pattern and colour, horizontal alignment, font. */
public class Style {
  /** The one horizontal alignment the project sets: 1 centres; any other value keeps the general alignment. */
  static final int CENTER = 1;
  int pattern;
  Color foreground;
  int horizontalAlignment;
  private final Font font = new Font();

  /** 0 is no fill, 1 a solid fill in the foreground colour (POI's pattern numbering). */
  public void setPattern(int pattern) {
    this.pattern = pattern;
  }

  public void setForegroundColor(Color color) {
    this.foreground = color;
  }

  public void setHorizontalAlignment(int alignment) {
    this.horizontalAlignment = alignment;
  }

  public Font getFont() {
    return font;
  }
}
