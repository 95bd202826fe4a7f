/* Stand-in for the host platform's API (see stubs/README.md): an object of the in-memory repository. */
package com.pribenia.standin;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.jni.MegaObjectProxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An object as the code sees it: plain, or reached through a link (then its link's properties come first), or missing
 * (exists() false; o == null).
 */
public final class Item extends MegaObjectProxy {
  static final String DATE = "yyyy-MM-dd HH:mm:ss";
  final Repository r;
  final Obj o;
  final Obj.Link link;
  final Coll src;

  Item(Repository r, Obj o, Obj.Link link, Coll src) {
    this.r = r;
    this.o = o;
    this.link = link;
    this.src = src;
  }

  private Obj need(String what) {
    if (o == null || o.deleted) throw new IllegalStateException(what + " on a missing object");
    return o;
  }

  /** What the object holds under that id; an empty collection on a missing object. */
  @Override
  public MegaCollection getCollection(Object id, Object... sortAttributes) {
    return exists() ? r.collection(o, id, sortAttributes) : new Coll(r, null, null, null);
  }

  @Override
  public boolean exists() {
    return o != null && !o.deleted;
  }

  /** The text value: the link's own value first, then the object's, then the attribute's default (Short Name: the
   * Name); "" when unset (also on a missing object). */
  @Override
  public String getProp(Object attributeId) {
    String k = r.attr(attributeId);
    if (o == null) return "";
    if (link != null && link.props.containsKey(k)) return link.props.get(k);
    switch (k) {
      case Repository.ABS: return o.id.abs;
      case Repository.HEX: return o.id.hex();
      case Repository.METACLASS: return o.cls == null ? "" : r.ref(o.cls);
      case Repository.SHORT: return o.props.getOrDefault(k, o.name());
      default: return o.props.getOrDefault(k, r.defaults.containsKey(k) && r.hasAttribute(o.cls, k) ? r.defaults.get(k) : "");
    }
  }

  /** The value held on the link this object was reached through; "" when unset or reached without a link. */
  public String linkProp(Object attributeId) {
    String k = r.attr(attributeId);
    return link == null ? "" : link.props.getOrDefault(k, "");
  }

  /** "internal": typed by the attribute's declared type (short, integer, double, boolean, date), a date-looking text gives a Date. */
  @Override
  public Object getProp(Object attributeId, String format) {
    String v = getProp(attributeId);
    if (!"internal".equalsIgnoreCase(format)) return v;
    String type = r.types.getOrDefault(r.attr(attributeId), v.matches("\\d{4}-\\d\\d-\\d\\d.*") ? "date" : "string");
    if (v.isEmpty() && !type.equals("string")) return null;
    switch (type) {
      case "short": return Short.valueOf(v.trim());
      case "integer": return Integer.valueOf(v.trim());
      case "double": return Double.valueOf(v.trim());
      case "boolean": return v.equals("1") || v.equalsIgnoreCase("true");
      case "date":
        try {
          return new SimpleDateFormat(DATE.substring(0, Math.min(v.trim().length(), DATE.length()))).parse(v.trim());
        } catch (ParseException e) {
          throw new IllegalArgumentException("not a date: " + v, e);
        }
      default: return v;
    }
  }

  /** Stores the value as text (dates as yyyy-MM-dd HH:mm:ss); on the link when it holds that attribute. null or "" unsets. */
  @Override
  public void setProp(Object attributeId, Object value) {
    String k = r.attr(attributeId);
    Obj obj = need("setProp");
    String v = value instanceof Date ? new SimpleDateFormat(DATE).format((Date) value) : value == null ? "" : value.toString();
    Repository.End e = link == null ? null : r.ends.get(link.end);
    boolean onLink = link != null && (link.props.containsKey(k) || e != null && e.linkAttributes.contains(k));
    java.util.Map<String, String> props = onLink ? link.props : obj.props;
    if (v.isEmpty()) props.remove(k);
    else props.put(k, v);
    if (r.linkingAttributes.containsKey(k)) for (String t : v.trim().split("\\s+")) if (r.find(t) != null) r.link(obj, r.linkingAttributes.get(k), r.find(t));
  }

  @Override
  public void setProp(Object attributeId, Object value, String format) {
    setProp(attributeId, value);
  }

  /** The attribute's id when the object's metaclass lists it among its "attributes" (or lists none), else null. */
  @Override
  public Object getPropID(Object attributeId) {
    String k = r.attr(attributeId);
    return o != null && r.hasAttribute(o.cls, k) ? Id.of(k) : null;
  }

  /** "~" + 12 characters + "[X]": always 16 characters. */
  @Override
  public String megaUnnamedField() {
    return "~" + (o == null ? Id.NULL.abs : o.id.abs) + "[X]";
  }

  @Override
  public String megaField() {
    return o == null ? "~" + Id.NULL.abs + "[]" : "~" + o.id.abs + "[" + o.name() + "]";
  }

  /** null (or "") = this object; a metaclass id = this object when it is of that metaclass, else a missing object. */
  @Override
  public MegaObject getType(Object metaclassId) {
    if (metaclassId == null || "".equals(metaclassId)) return this;
    String k = r.key(metaclassId);
    return k != null && r.isA(o, k) ? this : r.item(null);
  }

  @Override
  public MegaObject getType() {
    return this;
  }

  /** The metaclass object. */
  @Override
  public MegaObject getTypeObject() {
    return r.item(o == null || o.cls == null ? null : r.find(Id.of(o.cls)));
  }

  @Override
  public MegaObject getClassObject() {
    return getTypeObject();
  }

  @Override
  public Object getClassID() {
    return o == null || o.cls == null ? Id.NULL : Id.of(o.cls);
  }

  @Override
  public Object getTypeID() {
    return getClassID();
  }

  /** The object itself, without its link. */
  @Override
  public MegaObject getTarget() {
    return r.item(o);
  }

  @Override
  public MegaRoot getRoot() {
    return r;
  }

  @Override
  public Object getID() {
    return o == null ? Id.NULL : o.id;
  }

  @Override
  public boolean sameID(Object id) {
    return o != null && o.id.abs.equals(r.key(id));
  }

  @Override
  public Object callFunction(String name, Object... args) {
    return Host.onObject(this, name, args);
  }

  @Override
  public void callMethod(String name, Object... args) {
    Host.onObject(this, name, args);
  }

  /** Takes the object out of the collection it was read from, and removes its link. */
  @Override
  public void remove() {
    if (link != null) r.unlink(link);
    if (src != null) src.items.remove(this);
  }

  @Override
  public void delete(String options) {
    r.delete(need("delete"));
    if (src != null) src.items.remove(this);
  }

  @Override
  public boolean isConfidential() {
    return o != null && o.confidential;
  }

  @Override
  public void release() {
  }

  @Override
  public Object invokeFunction(String name, Object... args) {
    return Host.onObject(this, name, args);
  }

  @Override
  public Object invokePropertyGet(String name, Object... args) {
    return getProp(name);
  }

  @Override
  public void invokePropertyPut(String name, Object... args) {
    setProp(name, args.length > 0 ? args[0] : null);
  }

  @Override
  public void invokeMethod(String name, Object... args) {
    Host.onObject(this, name, args);
  }

  @Override
  public boolean isMemberName(String name) {
    return Host.javaMethod(this, name) != null;
  }

  @Override
  public boolean isEmpty() {
    return !exists();
  }

  @Override
  public String toString() {
    return megaField();
  }
}
