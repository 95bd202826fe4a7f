/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

/** The sheets of a workbook, by 0-based index. */
public class WorksheetCollection {
  private final Workbook book;

  WorksheetCollection(Workbook book) {
    this.book = book;
  }

  public Worksheet get(int index) {
    return new Worksheet(book, book.poi.getSheetAt(index));
  }
}
