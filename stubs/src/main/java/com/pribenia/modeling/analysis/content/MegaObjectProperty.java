/* Stand-in for the host platform's analysis API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.analysis.content;

import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

/** The value of one property of one repository object, read when the report is shown. */
public class MegaObjectProperty extends Item {
  private final String objectId;
  private final String propertyId;
  /** The last two arguments of the four-argument form, kept as given. */
  private final boolean option;
  private final Object extra;

  public MegaObjectProperty(String objectId, String propertyId) {
    this(objectId, propertyId, false, null);
  }

  public MegaObjectProperty(String objectId, String propertyId, boolean option, Object extra) {
    this.objectId = objectId;
    this.propertyId = propertyId;
    this.option = option;
    this.extra = extra;
  }

  /** The property's display value (no property: the object's name), or null when the object does not exist. */
  public String resolve(MegaRoot root) {
    MegaObject object = root.getObjectFromID(objectId);
    if (!object.exists()) return null;
    if (propertyId.isEmpty()) return object.getProp("~210000000900[Name]");
    Object value = object.getProp(propertyId, "display");
    return value == null ? "" : value.toString();
  }

  /** "objectId.propertyId", and with a root " = " and the value read from the repository. */
  @Override
  String text(MegaRoot root) {
    String id = objectId + "." + propertyId;
    if (root == null) return id;
    String value = resolve(root);
    return id + (value == null ? " (no such object)" : " = " + value);
  }
}
