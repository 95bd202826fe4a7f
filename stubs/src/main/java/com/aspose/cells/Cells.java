/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.util.CellReference;

/** The cells of a sheet, by name ("A1", "C12"...); a cell is created when first asked for. */
public class Cells {
  private final Workbook book;
  private final HSSFSheet sheet;

  Cells(Workbook book, HSSFSheet sheet) {
    this.book = book;
    this.sheet = sheet;
  }

  public Cell get(String cellName) {
    CellReference ref = new CellReference(cellName);
    HSSFRow row = sheet.getRow(ref.getRow());
    if (row == null) row = sheet.createRow(ref.getRow());
    HSSFCell cell = row.getCell(ref.getCol());
    if (cell == null) cell = row.createCell(ref.getCol());
    return new Cell(book, cell);
  }
}
