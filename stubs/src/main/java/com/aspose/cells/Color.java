/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

/** An RGB colour; a written file uses the nearest colour of the .xls palette. */
public class Color {
  final int red, green, blue;

  private Color(int red, int green, int blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  int rgb() {
    return (red << 16) | (green << 8) | blue;
  }

  public static Color getBeige() {
    return new Color(245, 245, 220);
  }

  public static Color getLightGray() {
    return new Color(211, 211, 211);
  }

  public static Color getRed() {
    return new Color(255, 0, 0);
  }
}
