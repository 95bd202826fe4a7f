/*
 * Drives the tiles generator through the launcher helpers, each test keeping one repository copy
 * so that stored layouts persist between commands. tiles builds the JSON request for a command on
 * desktop hopgDesktop1, and layout flattens the returned tileList into a compact string that most
 * tests compare. The tests show that getAll stores what it returns in desktop.state.json beside
 * the copy, getSystemTiles stores nothing, setState keeps only the tiles it names, and reset
 * brings back the system layout.
 */
package com.pribenia.hopg;

import static com.pribenia.hopg.DesktopJobsTest.copy;
import static com.pribenia.hopg.DesktopJobsTest.generate;
import static com.pribenia.hopg.DesktopJobsTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tiles homepage jobs (H5-H9), each command a run of the launcher on the same copy of examples/desktop.json. */
public class TilesJobsTest {
  /**
   * Class name handed to the launcher to pick the tiles generator.
   */
  static final String TILES = "com.pribenia.hopg.tiles.Generator";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * more is spliced in raw before the closing brace, so it must be empty or start with a comma, as
   * in ,"tiles":[...].
   */
  static JsonNode tiles(String repo, String cmd, String more) throws Exception {
    return json(generate(repo, TILES, "{\"cmd\":\"" + cmd + "\",\"desktopId\":\"hopgDesktop1\"" + more + "}"));
  }

  /** idabs or guiName, row, col, size of each tile. */
  static String layout(JsonNode homepage) {
    // Each tile becomes "name row,col size;", for example "hopgTile0001 0,0 2x1;" for the first
    // system tile.
    StringBuilder b = new StringBuilder();
    for (JsonNode t : homepage.get("tileList")) {
      // A dynamic tile has a JSON null idabs, so its guiName takes its place, as in "Main 1,0
      // 1x1;"; row and col are appended as JSON nodes.
      b.append(t.get("idabs").isNull() ? t.get("guiName").asText() : t.get("idabs").asText())
          .append(' ').append(t.get("row")).append(',').append(t.get("col")).append(' ').append(t.get("size").asText()).append(';');
    }
    return b.toString();
  }

  @Test
  public void h5GetAllGivesTheCompletedSystemTilesAndStoresThem() throws Exception {
    String repo = copy(tmp);
    JsonNode h = tiles(repo, "getAll", "");
    // There are two system tiles: a 2x1 tile at 0,0 and a 1x1 tile at 0,2, the column after its
    // two-wide neighbour.
    assertEquals("hopgTile0001 0,0 2x1;hopgTile0002 0,2 1x1;", layout(h));
    assertEquals("#F4F6F8", h.get("backgroundColor").asText());
    JsonNode welcome = h.get("tileList").get(0);
    assertEquals("Welcome", welcome.get("guiName").asText());
    assertEquals("~hopgPicTile1", welcome.get("imgMoniker").asText());
    assertEquals("1x1,2x1", welcome.get("availableSizes").asText());
    assertEquals("#1F77B4", welcome.get("color").asText());
    // getAll has written desktop.state.json beside the copied repository, holding each tile's uuid
    // and a _bModified value of false.
    String state = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "desktop.state.json").toPath()), "UTF-8");
    assertTrue(state.contains(welcome.get("uuid").asText()) && state.contains("_bModified\" : \"false"));
  }

  @Test
  public void h5SystemObjectAndLauncherTilesTakeTheHostValues() throws Exception {
    // The --set profile option is given on every run here; the tiles it yields are read by index,
    // one kind of launcher per index.
    String repo = copy(tmp), profile = "profile=~hopgProfil02";
    JsonNode list = json(generate(repo, TILES, "{\"cmd\":\"getAll\",\"desktopId\":\"hopgDesktop1\"}", "--set", profile)).get("tileList");
    String objectId = list.get(0).get("objectId").asText();
    assertEquals("~hopgCtnSide1[Side Container]", objectId);
    assertEquals("~m91)yx)dEbaC", list.get(0).get("imgMoniker").asText()); // no picture: GetImage, the metaclass
    assertEquals("~hopgCommand1", list.get(1).get("launcher").get("id").asText());
    assertEquals("~hopgPTool001", list.get(2).get("launcher").get("launchedParameterizedTool").get("id").asText());
    assertEquals("~PRjF04qYoSC0", list.get(3).get("launcher").get("metaclass").asText());
    assertEquals("Report Template", list.get(4).get("launcher").get("name").asText());
    // Sending back only the objectId of the first tile yields no invalidFields and the same image,
    // so the generator fills in the rest.
    JsonNode back = json(generate(repo, TILES, "{\"cmd\":\"addTiles\",\"desktopId\":\"hopgDesktop1\",\"tiles\":[{\"objectId\":\"" + objectId + "\"}]}",
        "--set", profile)).get("tileList").get(0);
    assertTrue(back.get("invalidFields").isNull() && back.get("imgMoniker").asText().equals("~m91)yx)dEbaC"));
  }

  @Test
  public void h6GetSystemTilesStoresNothing() throws Exception {
    String repo = copy(tmp);
    JsonNode h = tiles(repo, "getSystemTiles", "");
    assertEquals("hopgTile0001 0,0 2x1;hopgTile0002 0,2 1x1;", layout(h));
    // Tiles from getSystemTiles carry a null uuid, and no state file is written.
    assertTrue(h.get("tileList").get(0).get("uuid").isNull());
    assertFalse(new File(tmp.getRoot(), "desktop.state.json").exists());
  }

  @Test
  public void h7AddTilesAddsADynamicTileThatTheHomepageThenKeeps() throws Exception {
    String repo = copy(tmp);
    tiles(repo, "getAll", "");
    // The added tile takes its guiName, picture and default 1x1 size from the object hopgCtnMain1.
    JsonNode added = tiles(repo, "addTiles", ",\"tiles\":[{\"displayTypeId\":\"mIXJP(62L5BE\",\"objectId\":\"hopgCtnMain1\",\"row\":1,\"col\":0}]");
    JsonNode tile = added.get("tileList").get(0);
    assertEquals("Main", tile.get("guiName").asText());
    assertEquals("~hopgPicCtn01", tile.get("imgMoniker").asText());
    // The next getAll keeps the dynamic tile after the two system tiles.
    assertEquals("hopgTile0001 0,0 2x1;hopgTile0002 0,2 1x1;Main 1,0 1x1;", layout(tiles(repo, "getAll", "")));
  }

  @Test
  public void h7TilesAddedBeforeTheHomepageWasShownCanBeRearranged() throws Exception {
    String repo = copy(tmp);
    // addTiles runs before any getAll, so no homepage has been stored yet.
    tiles(repo, "addTiles", ",\"tiles\":[{\"displayTypeId\":\"mIXJP(62L5BE\",\"objectId\":\"hopgCtnMain1\",\"row\":1,\"col\":0}]");
    JsonNode list = tiles(repo, "getAll", "").get("tileList");
    // Index 2 is the dynamic tile Main and index 0 is hopgTile0001; hopgTile0002 is left out of
    // setState, so it drops from the layout.
    assertEquals("{\"bOk\":true}", generate(repo, TILES, "{\"cmd\":\"setState\",\"desktopId\":\"hopgDesktop1\",\"tiles\":[{\"uuid\":\""
        + list.get(2).get("uuid").asText() + "\",\"row\":0,\"col\":0},{\"uuid\":\"" + list.get(0).get("uuid").asText() + "\",\"row\":2,\"col\":0}]}"));
    assertEquals("Main 0,0 1x1;hopgTile0001 2,0 2x1;", layout(tiles(repo, "getAll", "")));
  }

  @Test
  public void h8SetStateKeepsTheUserLayoutAndHidesTheTilesLeftOut() throws Exception {
    String repo = copy(tmp);
    JsonNode h = tiles(repo, "getAll", "");
    // Index 1 is hopgTile0002; setState names only that tile with a new place and size 2x1, so
    // hopgTile0001 disappears from getAll.
    String uuid = h.get("tileList").get(1).get("uuid").asText();
    assertEquals("{\"bOk\":true}", generate(repo, TILES,
        "{\"cmd\":\"setState\",\"desktopId\":\"hopgDesktop1\",\"tiles\":[{\"uuid\":\"" + uuid + "\",\"row\":3,\"col\":1,\"size\":\"2x1\"}]}"));
    assertEquals("hopgTile0002 3,1 2x1;", layout(tiles(repo, "getAll", "")));
  }

  @Test
  public void h8SetStateBeforeTheHomepageWasShownStoresTheLayout() throws Exception {
    String repo = copy(tmp);
    // With no stored homepage, the uuid is not known yet, so the entry also names the tile by its
    // idabs.
    assertEquals("{\"bOk\":true}", generate(repo, TILES, "{\"cmd\":\"setState\",\"desktopId\":\"hopgDesktop1\",\"tiles\":[{\"uuid\":"
        + "\"0f0e0d0c-0b0a-0908-0706-050403020100\",\"idabs\":\"hopgTile0002\",\"row\":3,\"col\":1,\"size\":\"2x1\"}]}"));
    assertEquals("hopgTile0002 3,1 2x1;", layout(tiles(repo, "getAll", "")));
  }

  @Test
  public void h9ResetGivesBackTheSystemTiles() throws Exception {
    String repo = copy(tmp);
    String uuid = tiles(repo, "getAll", "").get("tileList").get(1).get("uuid").asText();
    // The answer is ignored; this moved layout is what reset has to undo.
    generate(repo, TILES, "{\"cmd\":\"setState\",\"desktopId\":\"hopgDesktop1\",\"tiles\":[{\"uuid\":\"" + uuid + "\",\"row\":3,\"col\":1}]}");
    // reset answers with the system layout directly, and the getAll after it agrees.
    assertEquals("hopgTile0001 0,0 2x1;hopgTile0002 0,2 1x1;", layout(tiles(repo, "reset", "")));
    assertEquals("hopgTile0001 0,0 2x1;hopgTile0002 0,2 1x1;", layout(tiles(repo, "getAll", "")));
  }
}
