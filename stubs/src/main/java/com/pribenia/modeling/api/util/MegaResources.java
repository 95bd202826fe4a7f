/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.standin.Com;

/** Scans, names, code templates and profiles read from the repository. */
public class MegaResources {
  /** invokeMethod("GetSystemObjectProp", objectId, attributeId, StringBuffer out) appends the property to out. */
  public MegaCOMObject basedObj;
  private final MegaRoot root;

  public interface CollectionScanner {
    void OnItem(MegaCollectionScannerContext context, Object itemId);
  }

  public enum CodeTemplateFormat { standard }

  /** Key values of a text property written as an INI text ([Section] lines, then key=value lines). */
  public static class Profile {
    private final String text;

    Profile(String text) {
      this.text = text;
    }

    public String getKeyValue(String section, String key) {
      String current = "";
      for (String line : text.split("\\r?\\n")) {
        String l = line.trim();
        if (l.startsWith("[") && l.endsWith("]")) current = l.substring(1, l.length() - 1).trim();
        else if (current.equalsIgnoreCase(section) && l.contains("=") && l.substring(0, l.indexOf('=')).trim().equalsIgnoreCase(key))
          return l.substring(l.indexOf('=') + 1).trim();
      }
      return "";
    }
  }

  public MegaResources(MegaRoot root) {
    this.root = root;
    basedObj = Com.of((name, a) -> {
      if (!name.equals("GetSystemObjectProp")) throw Com.unsupported(name + " on the resources");
      MegaObject o = root.getObjectFromID(a[0]);
      if (!o.exists()) throw new IllegalArgumentException("no system object " + a[0]);
      ((StringBuffer) a[2]).append(o.getProp(a[1]));
      return null;
    });
  }

  private MegaObject object(Object contextOrId) {
    return contextOrId instanceof MegaCollectionScannerContext ? ((MegaCollectionScannerContext) contextOrId).item.getTarget()
        : root.getObjectFromID(contextOrId);
  }

  /**
   * Calls scanner.OnItem(context, itemId) for each object that start (an id, or a scan context's object) holds under
   * collectionId; mode 16 (ordered) sorts by Order. props lists property ids, each optionally with ":T", separated by
   * blanks, commas or nothing (a [label] may hold blanks); every entry must be an id, and every property stays readable.
   */
  public void scanCollection(Object start, String collectionId, CollectionScanner scanner, int mode, String props) {
    for (String p : props.replaceAll("\\[[^\\]]*\\]", "").split("[ ,]+|(?=~)")) {
      if (!p.isEmpty() && root.currentEnvironment().toolkit().getString64FromID(p.replaceAll(":T$", "")) == null)
        throw new IllegalArgumentException("not a property id in the scan list: " + p);
    }
    MegaObject from = object(start);
    Iterable<MegaObject> items = (mode & 16) != 0 ? from.getCollection(collectionId, "~410000000H00[Order]") : from.getCollection(collectionId);
    for (MegaObject item : items) {
      MegaCollectionScannerContext ctx = new MegaCollectionScannerContext(item);
      scanner.OnItem(ctx, item.getID());
      if (ctx.aborted) break;
    }
  }

  /** GuiLocalName, GuiShortName, ShortName: the short name, else the name. */
  public String name(Object contextOrId, String kind) {
    if (!kind.equals("GuiLocalName") && !kind.equals("GuiShortName") && !kind.equals("ShortName")) throw Com.unsupported("name kind " + kind);
    MegaObject o = object(contextOrId);
    String s = o.getProp("~Z20000000D60[Short Name]");
    return s.isEmpty() ? o.getProp("~210000000900[Name]") : s;
  }

  /** The code template's text (its Comment); "" when it is missing. */
  public String codeTemplate(String id, CodeTemplateFormat format) {
    return root.getObjectFromID(id).getProp("~f10000000b20[Comment]");
  }

  public String codeTemplate(String id, String format) {
    return codeTemplate(id, CodeTemplateFormat.standard);
  }

  /** The object's text property attributeId, read as a profile. */
  public Profile profile(Object id, String attributeId) {
    return new Profile(root.getObjectFromID(id).getProp(attributeId));
  }
}
