/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis;

import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.api.MegaRoot;
import java.util.List;
import java.util.Map;

/** A report the host builds by calling getReportContent with the report's parameters. */
public interface AnalysisReport {
  ReportContent getReportContent(MegaRoot root, Map<String, List<AnalysisParameter>> parameters, Object argument);
}
