/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

/** A style's font; unset name and size keep the file's default font. */
public class Font {
  String name;
  int size;
  boolean bold;

  public void setName(String name) {
    this.name = name;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setBold(boolean bold) {
    this.bold = bold;
  }
}
