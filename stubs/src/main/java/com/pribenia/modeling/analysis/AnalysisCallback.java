/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaRoot;

/** Called when an item of a dataset with a callback is clicked: the clicked line and column, and the item's callback data. */
public interface AnalysisCallback {
  String Callback(MegaRoot root, String appContext, MegaCollection line, MegaCollection column, Object callbackData);
}
