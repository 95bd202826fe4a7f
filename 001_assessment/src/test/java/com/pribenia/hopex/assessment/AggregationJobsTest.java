/*
 * Runs the aggregation commands, the multiple-aggregation request and the schema tree report
 * through a new Repo in each test, then reads the saved JSON back. The helpers key every saved
 * object by the 12 characters after its leading tilde, so objects() feeds linked() and values()
 * without the bracketed names. InvokeAggregation must run before InvokeAggregationValueComputer,
 * because the computer fills the values of nodes the aggregation created; before it runs, each
 * value text is still empty, as the first test checks.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** Aggregation jobs on the "Control roll-up" session: two control nodes in Finance valued 2 and 4, one reduction step with MIN, MAX, AVR and SUM rules. */
public class AggregationJobsTest
{
	@Test
	public void aggregationBuildsOneNodePerOrgUnitWithTheRulesCharacteristics() throws Exception
	{
		Repo repo = new Repo();
		repo.run("commands.InvokeAggregation", "CmdInvoke", "--object", "~SessionAggr1");
		Map<String, JsonNode> objs = objects(repo);
		List<String> nodes = linked(objs.get("SessionAggr1"), "YgElfrx9FL(U");
		// Exactly one aggregated node is expected, for the single org-unit Finance that holds both
		// control nodes.
		assertEquals(1, nodes.size());
		JsonNode node = objs.get(nodes.get(0));
		// The node assesses the org-unit, points to the reduction step and gathers both input
		// control nodes, and each of the four rule characteristics gets a value whose text is
		// still empty.
		assertEquals(List.of("OrgUnitFinan"), linked(node, "(GsYd9vKEziv"));
		assertEquals(List.of("AggStepRedCt"), linked(node, "y1GbV1(DEj5o"));
		assertEquals(2, linked(node, "CHsY8DvKEjlv").size());
		assertTrue(linked(node, "CHsY8DvKEjlv").containsAll(List.of("AggNodePay01", "AggNodeVnd01")));
		assertEquals(Map.of("CharEffMin01", "", "CharEffMax01", "", "CharEffAvr01", "", "CharEffSum01", ""), values(objs, node));
	}

	@Test
	public void aggregationValuesFollowEachRule() throws Exception
	{
		Repo repo = new Repo();
		repo.run("commands.InvokeAggregation", "CmdInvoke", "--object", "~SessionAggr1");
		// Computes from the two inputs 2 and 4: MIN gives 2.0, MAX 4.0, AVR (2+4)/2 = 3.0 and SUM
		// 2+4 = 6.0, all written as double text.
		repo.run("commands.InvokeAggregationValueComputer", "CmdInvoke", "--object", "~SessionAggr1");
		Map<String, JsonNode> objs = objects(repo);
		JsonNode node = objs.get(linked(objs.get("SessionAggr1"), "YgElfrx9FL(U").get(0));
		assertEquals(Map.of("CharEffMin01", "2.0", "CharEffMax01", "4.0", "CharEffAvr01", "3.0", "CharEffSum01", "6.0"), values(objs, node));
	}

	@Test
	public void recursiveSubstitutionWithoutItsRootKeepsTheLevelBelowAndSumsEveryValue() throws Exception
	{
		Repo repo = new Repo();
		repo.run("commands.InvokeAggregation", "CmdInvoke", "--object", "~SessionAggr2");
		Map<String, JsonNode> objs = objects(repo);
		List<String> nodes = linked(objs.get("SessionAggr2"), "YgElfrx9FL(U");
		assertEquals(1, nodes.size());
		// The single node keeps Finance as its context and AggNodeAcP01 as its only input node.
		assertEquals(List.of("OrgUnitFinan"), linked(objs.get(nodes.get(0)), "tJsYk5vKE9ev"));
		assertEquals(List.of("AggNodeAcP01"), linked(objs.get(nodes.get(0)), "CHsY8DvKEjlv"));
		repo.run("commands.InvokeAggregationValueComputer", "CmdInvoke", "--object", "~SessionAggr2");
		// The saved file changed when the computer ran, so objs is read again; the node id from
		// the earlier list still finds the node, now holding 2.0 and the sum 5.0.
		objs = objects(repo);
		assertEquals(Map.of("CharEffectiv", "2.0", "CharEffSum01", "5.0"), values(objs, objs.get(nodes.get(0))));
	}

	@Test
	public void preparedMultipleAggregationReplacesItsInputsAndAggregatesThem() throws Exception
	{
		Repo repo = new Repo();
		// The input nodes go in one space-separated argument, then the schema, the date and @null;
		// the request then links both nodes and the schema, stores the date with a midnight time
		// and leaves the last property empty.
		repo.run("aggregation.MultipleAggregation", "aggregationInitialize", "--object", "~AggRequest01",
				"--arg", "~AggNodePay01 ~AggNodeVnd01", "--arg", "~AggSchemaCtl", "--arg", "2024-12-31", "--arg", "@null");
		JsonNode request = objects(repo).get("AggRequest01");
		assertEquals(List.of("AggNodePay01", "AggNodeVnd01"), linked(request, "81F)fA0LH5xM"));
		assertEquals(List.of("AggSchemaCtl"), linked(request, "T3F)H70LH1YM"));
		assertEquals("2024-12-31 00:00:00", text(request.path("props"), "b1F)J50LHTIM"));
		assertEquals("", text(request.path("props"), "r2F)a50LHPMM"));

		// Execute comes before compute; afterwards the request owns one aggregated node whose AVR
		// value is (2+4)/2 = 3.0.
		repo.run("aggregation.MultipleAggregation", "aggregationExecute", "--object", "~AggRequest01");
		repo.run("aggregation.MultipleAggregation", "aggregationCompute", "--object", "~AggRequest01");
		Map<String, JsonNode> objs = objects(repo);
		List<String> owned = linked(objs.get("AggRequest01"), "60F)DA0LHjuM");
		assertEquals(1, owned.size());
		assertEquals("3.0", values(objs, objs.get(owned.get(0))).get("CharEffAvr01"));
	}

	@Test
	public void schemaTreeShowsTheStepAndTheCharacteristicItAggregatesFirst() throws Exception
	{
		// The report prints one numbered line per tree entry, indented two spaces per level:
		// schema, step, then the MIN characteristic, while the MAX characteristic does not appear
		// at all.
		String out = new Repo().run("reports.AggregationSchemaTreeView", "getReportContent", "--param", "Context=~SessionAggr1");
		assertTrue(out, out.contains("  1 ~AggSchemaCtl[Controls by org-unit]"));
		assertTrue(out, out.contains("  2   ~AggStepRedCt[Reduce controls]"));
		assertTrue(out, out.contains("  3     ~CharEffMin01[Lowest effectiveness]"));
		assertFalse(out, out.contains("CharEffMax01"));
	}

	/** The saved objects by their 12 characters. */
	private static Map<String, JsonNode> objects(Repo repo) throws IOException
	{
		Map<String, JsonNode> objs = new HashMap<>();
		for (JsonNode o : new ObjectMapper().readTree(repo.saved()).get("objects"))
			objs.put(o.get("id").asText().substring(1, 13), o);
		return objs;
	}

	/** The field whose id starts with these 12 characters. */
	private static JsonNode field(JsonNode n, String abs)
	{
		for (Iterator<String> it = n.getFieldNames(); it.hasNext();) {
			String k = it.next();
			// Matching by prefix lets a bare id find a field written as ~id[name]; the first match
			// wins, and null means the field is absent.
			if (k.startsWith("~" + abs)) return n.get(k);
		}
		return null;
	}

	private static String text(JsonNode n, String abs)
	{
		JsonNode v = field(n, abs);
		// An absent property reads as the empty string, so a missing value and an empty one
		// compare alike.
		return v == null ? "" : v.asText();
	}

	/** The 12 characters of the objects linked under that end. */
	private static List<String> linked(JsonNode o, String end)
	{
		List<String> ids = new ArrayList<>();
		JsonNode l = field(o.path("links"), end);
		// A link entry is either an object with an id field or a plain id string; both are cut to
		// 12 characters, and a missing end gives an empty list.
		if (l != null) for (JsonNode t : l) ids.add((t.isObject() ? t.get("id") : t).asText().substring(1, 13));
		return ids;
	}

	/** The node's computed values by assessed characteristic. */
	private static Map<String, String> values(Map<String, JsonNode> objs, JsonNode node)
	{
		Map<String, String> values = new HashMap<>();
		// Each value object linked to the node gives one entry: its first characteristic as key
		// and its value text, empty until the computer has run.
		for (String v : linked(node, "O1Gbp3(DEDAo")) {
			JsonNode value = objs.get(v);
			values.put(linked(value, "kJsYO2FLEnUw").get(0), text(value.path("props"), "ebwhMB3iDLiH"));
		}
		return values;
	}
}
