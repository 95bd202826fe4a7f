/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

import org.apache.poi.hssf.usermodel.HSSFCell;

/** One cell of a sheet. */
public class Cell {
  private final Workbook book;
  private final HSSFCell cell;

  Cell(Workbook book, HSSFCell cell) {
    this.book = book;
    this.cell = cell;
  }

  /** A number or a boolean is stored as such, null empties the cell, anything else is stored as its text. */
  public void setValue(Object value) {
    if (value == null) cell.setBlank();
    else if (value instanceof Number) cell.setCellValue(((Number) value).doubleValue());
    else if (value instanceof Boolean) cell.setCellValue((Boolean) value);
    else cell.setCellValue(value.toString());
  }

  public void setStyle(Style style) {
    cell.setCellStyle(book.cellStyle(style));
  }
}
