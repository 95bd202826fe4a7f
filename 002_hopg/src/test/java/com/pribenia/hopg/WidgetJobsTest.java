/*
 * Exercises the portal widget generator for container hopgCtnPortl laid out in two columns, each
 * test reusing one repository copy so stored widget positions carry across runs. widgets builds
 * the request, whose keys start with an underscore, and portal flattens a getAll answer into
 * "widgetID col,row[ collapsed];" entries. getAll seeds the profile's default widgets, so several
 * tests call portal first for that effect.
 */
package com.pribenia.hopg;

import static com.pribenia.hopg.DesktopJobsTest.copy;
import static com.pribenia.hopg.DesktopJobsTest.generate;
import static com.pribenia.hopg.DesktopJobsTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The portal widget jobs (H10-H14), each command a run of the launcher on the same copy of examples/desktop.json. */
public class WidgetJobsTest {
  /**
   * Class name handed to the launcher to pick the widget generator.
   */
  static final String WIDGETS = "com.pribenia.hopg.widgetlistmanager.Generator";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static String widgets(String repo, String cmd, String more) {
    // more is appended raw before the closing brace and must begin with a comma; _nbColumns is
    // always 2.
    return generate(repo, WIDGETS, "{\"_cmd\":\"" + cmd + "\",\"_containerId\":\"hopgCtnPortl\",\"_nbColumns\":2" + more + "}");
  }

  /** widgetID col,row and collapse mode of each descriptor of getAll. */
  static String portal(String repo) throws Exception {
    StringBuilder b = new StringBuilder();
    // getAll answers with a JSON array of descriptors; widgets not yet placed print null,null.
    for (JsonNode w : json(widgets(repo, "getAll", ""))) {
      b.append(w.get("widgetID").asText()).append(' ').append(w.get("_iCol")).append(',').append(w.get("_iRaw"))
          .append(w.get("collapseMode").asBoolean() ? " collapsed" : "").append(';');
    }
    return b.toString();
  }

  @Test
  public void h10ConnectDescribesTheWidgetAndStoresIt() throws Exception {
    String repo = copy(tmp);
    // Connects hopgWidget03 at column 1, row 0.
    JsonNode w = json(widgets(repo, "connect", ",\"_WidgetId\":\"hopgWidget03\",\"_iCol\":1,\"_iRaw\":0"));
    assertEquals("Key Indicators", w.get("title").asText());
    assertEquals(250, w.get("height").asInt());
    assertEquals(500, w.get("maxHeight").asInt());
    assertEquals(1, w.get("_iCol").asInt());
    // Only the length of formateur_id is checked: 16 characters.
    assertEquals(16, w.get("urlparams").get("formateur_id").asText().length());
    // The two seeded defaults appear unplaced and are cut from the string, so only the connected
    // widget is compared.
    assertEquals("hopgWidget03 1,0;", portal(repo).replace("hopgWidget01 null,null;hopgWidget02 null,null;", ""));
  }

  @Test
  public void h10AParameterizedToolFormatorGivesTheToolJson() throws Exception {
    JsonNode w = json(widgets(copy(tmp), "connect", ",\"_WidgetId\":\"hopgWidget04\",\"_iCol\":0,\"_iRaw\":1"));
    // tool arrives as a string holding JSON, so it is parsed a second time.
    JsonNode tool = json(w.get("tool").asText());
    assertEquals("~hopgPTool001 Navigation Tree ~LB1)U80eEPuC", tool.get("id").asText() + " " + tool.get("name").asText() + " " + tool.get("metaclass").asText());
    // A parameterized tool formator gives no urlparams.
    assertTrue(w.get("urlparams").isNull());
  }

  @Test
  public void h11UnlinkHidesTheWidget() throws Exception {
    String repo = copy(tmp);
    // Called only so that getAll seeds the two default widgets before connect.
    portal(repo);
    widgets(repo, "connect", ",\"_WidgetId\":\"hopgWidget03\",\"_iCol\":0,\"_iRaw\":0");
    // unlink answers with plain text, not JSON.
    assertEquals("Widget Removed", widgets(repo, "unlink", ",\"_WidgetId\":\"hopgWidget01\""));
    // hopgWidget01 is gone while the other default and the connected widget stay.
    assertEquals("hopgWidget02 null,null;hopgWidget03 0,0;", portal(repo));
  }

  @Test
  public void h12CollapseModeIsStored() throws Exception {
    String repo = copy(tmp);
    widgets(repo, "connect", ",\"_WidgetId\":\"hopgWidget03\",\"_iCol\":0,\"_iRaw\":0");
    assertEquals("Widget collapseMode Updated", widgets(repo, "collapseMode", ",\"_WidgetId\":\"hopgWidget03\",\"_collapseMode\":true"));
    // The connected widget lists first and is marked collapsed; the defaults, seeded by the getAll
    // inside portal, follow unplaced.
    assertEquals("hopgWidget03 0,0 collapsed;hopgWidget01 null,null;hopgWidget02 null,null;", portal(repo));
  }

  @Test
  public void h13GetAllSeedsTheProfileDefaultWidgets() throws Exception {
    String repo = copy(tmp);
    JsonNode all = json(widgets(repo, "getAll", ""));
    // A fresh repository gives the profile's two default widgets in this order.
    assertEquals(2, all.size());
    assertEquals("Open Risks", all.get(0).get("title").asText());
    assertEquals("My Tasks", all.get(1).get("title").asText());
    assertEquals(150, all.get(1).get("minHeight").asInt());
  }

  @Test
  public void h14UpdatePositionsReordersTheStoredWidgets() throws Exception {
    String repo = copy(tmp);
    // Seeds the defaults so there are stored widgets to reorder.
    portal(repo);
    // _lstPortlets gives the new positions, and the stored list is reordered so that getAll lists
    // hopgWidget02 first.
    assertEquals("Widget Reorganized", widgets(repo, "updatePositions",
        ",\"_lstPortlets\":[{\"_WidgetId\":\"hopgWidget02\",\"_iCol\":0,\"_iRaw\":0},{\"_WidgetId\":\"hopgWidget01\",\"_iCol\":1,\"_iRaw\":0}]"));
    assertEquals("hopgWidget02 0,0;hopgWidget01 1,0;", portal(repo));
  }
}
