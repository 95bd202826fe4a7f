/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.util.WorkbookUtil;

/** One sheet of a workbook. */
public class Worksheet {
  private final Workbook book;
  private final HSSFSheet sheet;

  Worksheet(Workbook book, HSSFSheet sheet) {
    this.book = book;
    this.sheet = sheet;
  }

  /** Renames the sheet; a name that a sheet cannot have (too long, with / \ ? * [ ] :) is made valid first. */
  public void setName(String name) {
    book.poi.setSheetName(book.poi.getSheetIndex(sheet), WorkbookUtil.createSafeSheetName(name));
  }

  public Cells getCells() {
    return new Cells(book, sheet);
  }
}
