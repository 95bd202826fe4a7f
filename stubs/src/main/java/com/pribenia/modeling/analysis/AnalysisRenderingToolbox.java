/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis;

import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

/** Helpers for reports that write their own HTML. */
public final class AnalysisRenderingToolbox {
  /** The attribute holding a code template's text. */
  static final String TEMPLATE_TEXT = "~f10000000b20[Comment]";
  /** The context property read by getGenerationMode. */
  static final String GENERATION_MODE = "GenerationMode";

  private AnalysisRenderingToolbox() {}

  /** The text (Comment) of the code template with this id, or "" when it is missing. */
  public static String getCodeTemplate(String id, MegaRoot root) {
    MegaObject template = root.getObjectFromID(id);
    if (!template.exists()) return "";
    String text = template.getProp(TEMPLATE_TEXT);
    return text == null ? "" : text;
  }

  /** The context's "GenerationMode" property when it has one (2 is PDF, 4 a view), else 0, plain HTML. */
  public static short getGenerationMode(MegaCOMObject context) {
    if (context == null || !context.isMemberName(GENERATION_MODE)) return 0;
    Object mode = context.invokePropertyGet(GENERATION_MODE);
    return mode instanceof Number ? ((Number) mode).shortValue() : Short.parseShort(String.valueOf(mode).trim());
  }

  /** The URL of a named resource (an image or icon). */
  public static String getResourceURL(String name, MegaCOMObject context, MegaRoot root) {
    return "resources/" + name;
  }

  /** The property's display value on its object, HTML-escaped ("" when the object is missing). */
  public static String getItemHTML(MegaObjectProperty property, MegaRoot root, MegaCOMObject context) {
    String value = property.resolve(root);
    return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
