/*
 * Runs the desktop and state-provider generators end to end, each test on its own copy of the
 * example repository in a JUnit temporary folder. Commands go through Launcher.run as argument
 * arrays; generate cuts the generator's output out of the printed text, and json parses it with
 * Jackson 1. The state tests depend on call order: a STATE set run writes into the repository
 * copy, and a later desktop or get run on the same path reads it back.
 */
package com.pribenia.hopg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribenia.standin.Launcher;
import java.io.File;
import java.nio.file.Files;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop jobs (H1-H4, H15) run through the launcher on a copy of examples/desktop.json. */
public class DesktopJobsTest {
  /**
   * Class names handed to the launcher to pick the generator: DESKTOP builds the desktop JSON,
   * STATE sets and gets stored provider states.
   */
  static final String DESKTOP = "com.pribenia.hopg.MegaDesktopJSON", STATE = "com.pribenia.hopg.stateprovider.megaparameter.Generator";

  /**
   * The rule gives each test a fresh folder, removed afterwards, so state written by one test
   * never reaches another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A copy of the example repository in a temporary folder. */
  static String copy(TemporaryFolder tmp) throws Exception {
    // The copy keeps the name desktop.json; TilesJobsTest looks for desktop.state.json beside it.
    File f = new File(tmp.getRoot(), "desktop.json");
    // The source path is relative, so the tests must run from a directory whose parent holds
    // examples.
    Files.copy(new File("../examples/desktop.json").toPath(), f.toPath());
    return f.getPath();
  }

  /** Runs Generate of the class on the desktop with the input; returns the output buffer. */
  static String generate(String repo, String cls, String input, String... more) {
    // The fixed arguments target the object ~hopgDesktop1 and the Generate method; more holds
    // extra options such as --set lcid=1036, appended after them.
    String[] args = {repo, cls, "Generate", "--object", "~hopgDesktop1", "--input", input};
    // copyOf pads the array with nulls to the full length and arraycopy fills those slots; with
    // one extra option pair, all has 7 + 2 = 9 entries.
    String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
    System.arraycopy(more, 0, all, args.length, more.length);
    String printed = Launcher.run(all);
    // Keeps the text after "out:\n" (5 characters, hence + 5) up to the first "\nsaved:"; if that
    // end marker is missing, the end index is -1 and substring throws
    // StringIndexOutOfBoundsException.
    return printed.substring(printed.indexOf("out:\n") + 5, printed.indexOf("\nsaved:"));
  }

  /**
   * readTree throws on text that is not JSON, which fails the calling test.
   */
  static JsonNode json(String text) throws Exception {
    return new ObjectMapper().readTree(text);
  }

  @Test
  public void h1CmdCheckFollowsTheUserOptionAndCmdInvokeWritesTheDesktopFile() throws Exception {
    String repo = copy(tmp);
    // With default options CmdCheck prints flag 512; setting option.debug.IsDesktopMenuAvailable
    // to 1 makes it print flag 0.
    assertTrue(Launcher.run(repo, DESKTOP, "CmdCheck", "--object", "~hopgDesktop1").contains("flag: 512"));
    assertTrue(Launcher.run(repo, DESKTOP, "CmdCheck", "--object", "~hopgDesktop1", "--set", "option.debug.IsDesktopMenuAvailable=1").contains("flag: 0"));
    String printed = Launcher.run(repo, DESKTOP, "CmdInvoke", "--object", "~hopgDesktop1");
    // CmdInvoke prints the path of the written file after "[open] " (7 characters) up to the end
    // of that line.
    File file = new File(printed.substring(printed.indexOf("[open] ") + 7, printed.indexOf('\n', printed.indexOf("[open] "))));
    JsonNode d = json(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    file.delete();
    assertEquals("Demo Desktop", d.get("desktop").get("guiName").asText());
    assertEquals("hopgPTool001", d.get("syncParameterizedTools").get(0).get("megaPath").asText());
  }

  @Test
  public void h2GenerateGivesTheDesktopOfTheRepository() throws Exception {
    JsonNode d = json(generate(copy(tmp), DESKTOP, ""));
    JsonNode desktop = d.get("desktop");
    assertEquals("Demo Desktop", desktop.get("guiName").asText());
    assertEquals("~hopgPicDesk1", desktop.get("monikerOfIcon").asText());
    assertEquals(3, desktop.get("containers").size()); // the empty container is pruned
    // containers are read by index, so these checks depend on the generator's order: the tab
    // panel, then a container holding tools, then the portal container.
    JsonNode main = desktop.get("containers").get(0);
    assertEquals("tabpanel", main.get("layout").asText());
    // Compared as serialized JSON, so the exact one-element array form matters.
    assertEquals("[\"hopgScope001\"]", main.get("receivedCurrentScope").toString());
    assertEquals("hopgTool0002", desktop.get("containers").get(1).get("containers").get(0).get("candidateTools").get(0).get("idabs").asText());
    assertTrue(desktop.get("containers").get(2).get("portalPersistentState").asBoolean());
    JsonNode tool = d.get("syncParameterizedTools").get(0).get("systemTool");
    assertEquals("hopg.tree.Factory", tool.get("objectFactory").asText());
    assertEquals("Process", tool.get("parameters").get(0).get("parameterValue").asText());
    assertEquals("n/j/y", desktop.get("localization").get("dateFormat").get("date").asText());
    // error must be present as an explicit JSON null; if the key were absent, d.get would return
    // null and isNull would throw.
    assertTrue(d.get("error").isNull());
  }

  @Test
  public void h2UserdataGivesTheApplicationAndLaunchedToolsWithTheirStoredStates() throws Exception {
    String repo = copy(tmp);
    // A STATE set run stores a state for hopgTool0003 first, so the desktop run below has a stored
    // state to carry.
    generate(repo, STATE, "{\"cmd\":\"set\",\"lstProvider\":[{\"path\":[\"hopgTool0003\"],\"syncState\":\"{}\",\"asyncState\":[]}]}");
    // The userdata entries name the application, the tool to launch, its affinity container
    // hopgCtnMain1 and a parameter whose value Risk comes back as parameterValue; lcid=1036 is
    // given through --set and checked in localization.
    JsonNode d = json(generate(repo, DESKTOP, "lang=fr&userdata=App-hopgAppli001|Tool-hopgTool0003|a-hopgCtnMain1|hopgParam001-Risk-Z81)f80eEbyC",
        "--set", "lcid=1036"));
    JsonNode desktop = d.get("desktop");
    assertEquals("Demo on Desktop demo (DemoEnv) for Alice Martin", desktop.get("guiNameApplication").asText());
    assertEquals("~hopgPicAppl1", desktop.get("monikerOfIconApplication").asText());
    JsonNode tool = d.get("launchedTools").get(0);
    assertEquals("hopg.search.Factory", tool.get("objectFactory").asText());
    assertEquals("[\"hopgCtnMain1\"]", tool.get("affinities").toString());
    assertEquals("rootMetaclass", tool.get("parameters").get(0).get("parameterName").asText());
    assertEquals("Risk", tool.get("parameters").get(0).get("parameterValue").asText());
    // Providers are keyed by idabs, and syncState is kept as text, so {} comes back as a string
    // rather than an object.
    assertEquals("{}", d.get("stateMegaParameterProviders").get("hopgTool0003").get("syncState").asText());
    assertEquals(1036, desktop.get("localization").get("lcid").asInt());
  }

  @Test
  public void h3SetStoresTheStateThatTheDesktopThenCarries() throws Exception {
    String repo = copy(tmp);
    // syncState is itself JSON text escaped inside the JSON input; each asyncState entry carries
    // key, defined and value.
    String set = "{\"cmd\":\"set\",\"lstProvider\":[{\"sync\":true,\"path\":[\"hopgCtnMain1\"],\"syncState\":\"{\\\"tab\\\":2}\","
        + "\"asyncState\":[{\"key\":\"isExpanded\",\"defined\":true,\"value\":\"true\"}]}]}";
    // A successful set answers exactly {"bOk":true}.
    assertEquals("{\"bOk\":true}", generate(repo, STATE, set));
    JsonNode p = json(generate(repo, DESKTOP, "")).get("stateMegaParameterProviders").get("hopgCtnMain1");
    assertEquals("{\"tab\":2}", p.get("syncState").asText());
    // A second set on the same path replaces the stored syncState, so the next desktop carries s2
    // instead of the tab JSON.
    assertEquals("{\"bOk\":true}", generate(repo, STATE, "{\"cmd\":\"set\",\"lstProvider\":[{\"path\":[\"hopgCtnMain1\"],\"syncState\":\"s2\"}]}"));
    assertEquals("s2", json(generate(repo, DESKTOP, "")).get("stateMegaParameterProviders").get("hopgCtnMain1").get("syncState").asText());
  }

  @Test
  public void h4GetReadsBackWhatSetStoredInAnotherRun() throws Exception {
    String repo = copy(tmp);
    // width is stored with defined false and no value.
    generate(repo, STATE, "{\"cmd\":\"set\",\"lstProvider\":[{\"path\":[\"hopgCtnMain1\"],\"syncState\":\"s1\","
        + "\"asyncState\":[{\"key\":\"isExpanded\",\"defined\":true,\"value\":\"true\"},{\"key\":\"width\",\"defined\":false}]}]}");
    // The get request names only the keys; the answer fills them from the set done in the earlier
    // launcher run.
    JsonNode p = json(generate(repo, STATE, "{\"cmd\":\"get\",\"lstProvider\":[{\"sync\":true,\"path\":[\"hopgCtnMain1\"],"
        + "\"asyncState\":[{\"key\":\"isExpanded\"},{\"key\":\"width\"}]}]}")).get("lstProvider").get(0);
    assertEquals("s1", p.get("syncState").asText());
    assertEquals("true", p.get("asyncState").get(0).get("value").asText());
    assertTrue(p.get("asyncState").get(0).get("defined").asBoolean());
    // The key stored as undefined comes back with defined false.
    assertTrue(!p.get("asyncState").get(1).get("defined").asBoolean());
  }

  @Test
  public void h15HelloWorldEchoes() throws Exception {
    // helloWorld echoes its --arg after "Hello World".
    assertTrue(Launcher.run(copy(tmp), DESKTOP, "helloWorld", "--arg", "Alice").contains("result: Hello World Alice"));
  }
}
