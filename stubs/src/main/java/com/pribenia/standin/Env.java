/* Stand-in for the host platform's API (see stubs/README.md): the environment, toolkit, site and language. */
package com.pribenia.standin;

import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaLanguage;
import com.pribenia.modeling.api.MegaSite;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaResources;
import java.io.File;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/** One object for the current environment, its toolkit, its site and its language. */
final class Env extends Com implements MegaCurrentEnvironment, MegaToolkit, MegaSite, MegaLanguage {
  private final Repository r;

  Env(Repository r) {
    this.r = r;
  }

  @Override
  protected Object call(String name, Object[] args) {
    return Host.onEnv(r, name, args);
  }

  @Override
  public MegaToolkit toolkit() {
    return this;
  }

  @Override
  public MegaResources resources() {
    return new MegaResources(r);
  }

  @Override
  public MegaSite site() {
    return this;
  }

  /** A macro object's Java class, as a bridge to a new instance (a bridge with nothing behind it when it names none). */
  @Override
  public Object getMacro(Object id) {
    Obj o = r.find(id);
    return new Bridge(o == null ? null : Host.newInstance(o.java), r, String.valueOf(id));
  }

  @Override
  public void enterBatchUpdate() {
  }

  @Override
  public void leaveBatchUpdate() {
  }

  private Id idSetting(String name) {
    String k = r.key(r.setting(name, ""));
    return k == null ? Id.NULL : Id.of(k);
  }

  @Override
  public Object getCurrentProfileID() {
    return idSetting("profile");
  }

  @Override
  public Object getCurrentUserID() {
    return idSetting("user");
  }

  @Override
  public Object getCurrentLanguageID() {
    return idSetting("language");
  }

  @Override
  public MegaLanguage getCurrentLanguage() {
    return this;
  }

  @Override
  public Integer getLocaleID() {
    return Integer.valueOf(r.setting("lcid", "1033"));
  }

  /** The setting option.<section>.<key>, else the state file's options, else "". */
  @Override
  public String getUserOption(String section, String key) {
    String s = r.setting("option." + section + "." + key, null);
    if (s != null) return s;
    JsonNode v = r.state.path("options").path(section).path(key);
    return v.isMissingNode() ? "" : v.asText();
  }

  @Override
  public boolean isAvailable(Object id) {
    return Host.available(r, id);
  }

  @Override
  public String getPath() {
    return r.setting("path", r.file.getAbsoluteFile().getParent());
  }

  // ---- MegaSite

  /** The setting dataPath, else a folder in the temporary directory; always ends with a separator. */
  @Override
  public String getLocalApplicationDataPath() {
    File d = new File(r.setting("dataPath", new File(System.getProperty("java.io.tmpdir"), "standin-data").getPath()));
    d.mkdirs();
    return d.getAbsolutePath() + File.separator;
  }

  // ---- MegaToolkit

  @Override
  public String getString64FromID(Object id) {
    return r.key(id);
  }

  @Override
  public String getStringFromID(Object id) {
    String k = r.key(id);
    return k == null ? null : "~" + k;
  }

  @Override
  public Object getIDFromString(String id) {
    String k = r.key(id);
    return k == null ? null : Id.of(k);
  }

  @Override
  public boolean sameID(Object id1, Object id2) {
    String k = r.key(id1);
    return k != null && k.equals(r.key(id2));
  }

  /** Read from the state file beside the repository; "" when unset. */
  @Override
  public String getWorkstationParameter(String section, String key) {
    JsonNode v = r.state.path("workstation").path(section).path(key);
    return v.isMissingNode() || v.isNull() ? "" : v.asText();
  }

  /** Written to the state file at once; a null value deletes the key. */
  @Override
  public void setWorkstationParameter(String section, String key, String value) {
    ObjectNode ws = r.state.has("workstation") ? (ObjectNode) r.state.get("workstation") : r.state.putObject("workstation");
    ObjectNode sec = ws.has(section) ? (ObjectNode) ws.get(section) : ws.putObject(section);
    if (value == null) sec.remove(key);
    else sec.put(key, value);
    r.saveState();
  }

  /** The text with &, <, > and " escaped. */
  @Override
  public String convertAnsiToHTML(Object options, String text) {
    return Host.escape(text);
  }

  /** Prints the path. */
  @Override
  public void executeCmd(String path, String options) {
    System.out.println("[open] " + path);
  }

  @Override
  public Object createMegaObject(String kind) {
    if (!"MegaPropBag".equalsIgnoreCase(kind)) throw unsupported("createMegaObject(" + kind + ")");
    return new Bag(r);
  }
}
