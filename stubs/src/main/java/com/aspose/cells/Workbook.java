/* Stand-in for Aspose Cells, handing the work on to Apache POI (HSSF, .xls): only the members that the project calls. */
package com.aspose.cells;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

/** A workbook with one sheet ("Sheet1"), saved as an .xls file. */
public class Workbook {
  final HSSFWorkbook poi = new HSSFWorkbook();
  private final WorksheetCollection worksheets = new WorksheetCollection(this);
  /** One POI style per distinct Style state, since an .xls file holds a limited number of styles. */
  private final Map<List<Object>, HSSFCellStyle> styles = new HashMap<>();

  public Workbook() {
    poi.createSheet("Sheet1");
  }

  public WorksheetCollection getWorksheets() {
    return worksheets;
  }

  public void save(String path) throws IOException {
    // No licence is ever set (the licence server refuses), so the file is marked as written unlicensed.
    if (poi.getSheet("Evaluation Warning") == null) {
      poi.createSheet("Evaluation Warning").createRow(0).createCell(0).setCellValue("Written without a licence.");
    }
    try (OutputStream out = new FileOutputStream(path)) {
      poi.write(out);
    }
  }

  /** The POI style for a Style as it is now (later changes to the Style do not affect cells already set). */
  HSSFCellStyle cellStyle(Style s) {
    Font f = s.getFont();
    List<Object> key = Arrays.asList(s.pattern, s.foreground == null ? null : s.foreground.rgb(),
        s.horizontalAlignment, f.name, f.size, f.bold);
    return styles.computeIfAbsent(key, k -> {
      HSSFCellStyle style = poi.createCellStyle();
      // The pattern (POI's numbering: 0 none, 1 solid...) is painted in the foreground colour, so it needs one.
      if (s.foreground != null && s.pattern != 0) {
        style.setFillForegroundColor(poi.getCustomPalette().findSimilarColor(s.foreground.red, s.foreground.green, s.foreground.blue).getIndex());
        style.setFillPattern(FillPatternType.forInt(s.pattern));
      }
      if (s.horizontalAlignment == Style.CENTER) style.setAlignment(HorizontalAlignment.CENTER);
      HSSFFont font = poi.createFont();
      if (f.name != null) font.setFontName(f.name);
      if (f.size > 0) font.setFontHeightInPoints((short) f.size);
      font.setBold(f.bold);
      style.setFont(font);
      return style;
    });
  }
}
