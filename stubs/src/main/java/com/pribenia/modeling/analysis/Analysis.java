/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis;

import com.pribenia.modeling.api.MegaCOMObject;

/** The analysis a report runs in: its context object and its output format ("HTML", "XLS", ...). */
public class Analysis {
  private final MegaCOMObject context;
  private final String format;

  public Analysis(MegaCOMObject context, String format) {
    this.context = context;
    this.format = format;
  }

  public MegaCOMObject getMegaContext() {
    return context;
  }

  /** The output's description; its string form names the format. */
  public Object getDr() {
    return format;
  }
}
