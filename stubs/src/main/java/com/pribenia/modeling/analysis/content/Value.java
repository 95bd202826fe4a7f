/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaRoot;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A number, or a period from one date to another (a Gantt bar). */
public class Value extends Item {
  private final Double number;
  private final Date start;
  private final Date end;

  public Value(double number) {
    this.number = number;
    this.start = null;
    this.end = null;
  }

  public Value(Date start, Date end) {
    this.number = null;
    this.start = start;
    this.end = end;
  }

  @Override
  String text(MegaRoot root) {
    if (number != null) {
      double d = number;
      return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return (start == null ? "?" : f.format(start)) + " .. " + (end == null ? "?" : f.format(end));
  }
}
