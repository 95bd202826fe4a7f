/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis;

import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.api.MegaRoot;
import java.util.List;
import java.util.Map;

/** A report that also receives the analysis it runs in (its context and output format). */
public interface AnalysisReportWithContext {
  ReportContent getReportContent(MegaRoot root, Map<String, List<AnalysisParameter>> parameters, Analysis analysis, Object argument);
}
