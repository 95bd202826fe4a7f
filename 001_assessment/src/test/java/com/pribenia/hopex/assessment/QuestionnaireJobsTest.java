/*
 * Drives a copy of the example repository through the questionnaire jobs in the order a person
 * works: deploy the session, push the node list button, build the questionnaires, write answers
 * straight into the JSON, then compute or score. JUnit makes a new instance for each test method,
 * so every test starts from a fresh, unmodified copy. The helpers read saved state back by id
 * prefix. links() returns 13-character ids, and prop() matches a property key by its prefix, so
 * any label saved after an id is ignored.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

/**
 * Questionnaires and scores on examples/assessment.json, run as a person does: deploy, validate the nodes, build the
 * questionnaires, give answers, compute the assessed values, show the scores.
 */
public class QuestionnaireJobsTest
{
	/**
	 * Each constant is matched as a prefix against saved ids or keys. ANSWER and COMPUTED are used
	 * as property keys, and VALUE and LEVEL as link keys.
	 */
	private static final String SESSION = "~SessionQ1000", ANSWER = "~AnswEffect01", COMPUTED = "~ebwhMB3iDLiH",
			VALUE = "~O1Gbp3(DEDAo", LEVEL = "~o18yT9lCE1(K";

	private final Repo repo;

	public QuestionnaireJobsTest() throws Exception
	{
		// Each instance owns its own temporary copy, so answers written by one test are never seen
		// by another.
		repo = new Repo();
	}

	/** Deploys the session; returns its nodes. */
	private List<String> deploy() throws Exception
	{
		repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", SESSION);
		// The ids the session holds under this link key after deployment are what every test
		// treats as its nodes, in the order the saved file lists them.
		return repo.links(SESSION, "~CYdAa83EEjse");
	}

	/** Deploys, validates the nodes from the node list and builds the questionnaires; returns the nodes. */
	private List<String> build() throws Exception
	{
		List<String> nodes = deploy();
		// Passes only the first two nodes, each without its leading "~" and joined by one space,
		// so build() needs at least two deployed nodes. For example, ~A and ~B become page.value=A
		// B.
		repo.run("nodelist.method.ButtonPush", "execute", "--arg", "64826", "--set", "page.button=~WEIk2cx6GTyL",
				"--set", "page.value=" + nodes.get(0).substring(1) + " " + nodes.get(1).substring(1), "--set", "page.template=" + SESSION);
		repo.run("commands.InvokeBuildQuestionnaire", "CmdInvoke", "--object", SESSION);
		return nodes;
	}

	/** A person answers the effectiveness question of the node (as the questionnaire page stores it). */
	private void answer(String node, String value) throws Exception
	{
		ObjectMapper json = new ObjectMapper();
		// Reads and later rewrites the whole saved file, so the next launcher run sees the answer.
		JsonNode doc = json.readTree(repo.file.toFile());
		for (JsonNode o : doc.path("objects"))
			if (o.path("id").asText().startsWith(node)) {
				// Drops every key starting with ANSWER, labelled or not, so the bare key put next
				// is the only one prop() can match. Without this, an older labelled key listed
				// first would still be returned.
				for (java.util.Iterator<String> it = o.path("props").getFieldNames(); it.hasNext();)
					if (it.next().startsWith(ANSWER)) it.remove();
				((ObjectNode) o.path("props")).put(ANSWER, value);
				((ObjectNode) o.path("links")).putArray("~56WHcebpELMF").add(ANSWER);
			}
		// If the matched object has no "links" object, path() yields a missing node and the
		// ObjectNode cast above throws. putArray replaces any existing list under that key with
		// one holding only ANSWER.
		json.writeValue(repo.file.toFile(), doc);
	}

	/** A saved property of the object, whatever the label of its key. */
	private String prop(String id, String attribute) throws Exception
	{
		// repo.object throws an AssertionError when no saved object starts with the id.
		JsonNode props = repo.object(id).path("props");
		for (java.util.Iterator<String> it = props.getFieldNames(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith(attribute)) return props.path(key).asText();
		}
		// An empty string stands for "no such property". scoringAValueContextComputesThatNodeOnly
		// relies on this for a node that was not computed.
		return "";
	}

	private String value(String node, String attribute) throws Exception
	{
		// Reads from the first object linked under VALUE. It fails with an index error if the node
		// has no such link.
		return prop(repo.links(node, VALUE).get(0), attribute);
	}

	private String questionnaire() throws Exception
	{
		// Takes the first questionnaire link of the session. After build(),
		// buildQuestionnairesRunsTheSchedulerTask2 expects exactly one.
		return repo.links(SESSION, "~(ihpOmTPEDzE").get(0);
	}

	@Test
	public void buildQuestionnairesRunsTheSchedulerTask2() throws Exception
	{
		List<String> nodes = deploy();
		// The check runs on the freshly deployed session, before any questionnaire exists.
		assertTrue(repo.run("commands.InvokeBuildQuestionnaire", "CmdCheck", "--object", SESSION).contains("flag: 0"));
		build();
		assertEquals(1, repo.links(SESSION, "~(ihpOmTPEDzE").size());
		assertEquals("Alice Martin", prop(questionnaire(), "~Z20000000D60"));
		assertEquals(2, repo.links(questionnaire(), "~(1Ky18LeEPQP").size());
		// No answer() call comes before this, so node 0 already holds the answer "2" once build()
		// is done.
		assertEquals("2", prop(nodes.get(0), ANSWER));
		assertEquals("FN", prop(SESSION, "~BMzDzkp8HXxM"));
	}

	/** Questionnaires by node on H1, where Bruno assesses two nodes through a person assignment: one per valid node. */
	@Test
	public void nodeModeGivesEachNodeOfAnAssignedAssessorItsQuestionnaire() throws Exception
	{
		ObjectMapper json = new ObjectMapper();
		JsonNode doc = json.readTree(repo.file.toFile());
		// Adds a new object whose only property is set to "1" and which has no links, then links
		// the H1 session to it under a fresh list that replaces any list already under that key.
		ObjectNode presentation = ((ArrayNode) doc.path("objects")).addObject();
		presentation.put("id", "~NodePresent1");
		presentation.putObject("props").put("~dTbxk3VxK1wO", "1");
		for (JsonNode o : doc.path("objects"))
			if (o.path("id").asText().startsWith("~H6Sess000001"))
				((ObjectNode) o.path("links")).putArray("~fBEzbmFuEnB2").add("~NodePresent1");
		json.writeValue(repo.file.toFile(), doc);
		// Builds directly on H1 without deploying it, so the nodes are the ones already saved in
		// the example.
		repo.run("commands.InvokeBuildQuestionnaire", "CmdInvoke", "--object", "~H6Sess000001");
		assertEquals(3, repo.links("~H6Sess000001", "~(ihpOmTPEDzE").size());
	}

	@Test
	public void computeAssessedValuesFromTheAnswers() throws Exception
	{
		List<String> nodes = build();
		// Only node 0 gets an answer here. Node 1 is left as build() made it, yet the test expects
		// it to compute to 2.0 at the other level.
		answer(nodes.get(0), "2.4");
		// The computation check must print flag 0 on the answered session before the invoke runs.
		assertTrue(repo.run("commands.InvokeDeploymentValueComputer", "CmdCheck", "--object", SESSION).contains("flag: 0"));
		repo.run("commands.InvokeDeploymentValueComputer", "CmdInvoke", "--object", SESSION);
		assertEquals("2.4", value(nodes.get(0), COMPUTED));
		assertEquals("2.4", value(nodes.get(0), "~5bwh9B3iDzgH"));
		assertEquals(Arrays.asList("~AttrEffHigh1"), repo.links(repo.links(nodes.get(0), VALUE).get(0), LEVEL));
		assertEquals("2.0", value(nodes.get(1), COMPUTED));
		assertEquals(Arrays.asList("~AttrEffMid01"), repo.links(repo.links(nodes.get(1), VALUE).get(0), LEVEL));
	}

	@Test
	public void scoringAValueContextComputesThatNodeOnly() throws Exception
	{
		List<String> nodes = build();
		answer(nodes.get(0), "3");
		// The report parameter is the node itself, not a questionnaire. So only node 0 is scored,
		// and node 1's computed property stays empty, as asserted below.
		String out = repo.run("ScoringDisplay", "getReportContent", "--param", "A541A61F50235A07=" + nodes.get(0));
		assertTrue(out, out.contains("| 3.0 "));
		assertEquals("3.0", value(nodes.get(0), COMPUTED));
		assertEquals("", value(nodes.get(1), COMPUTED));
	}

	@Test
	public void defaultAnswerMacroAndItsAverages() throws Exception
	{
		// Deploys only, with no questionnaire built. The answers argument is two answer ids
		// separated by a space, and the test gives only the first of them a value.
		String node = deploy().get(0), assessedValue = repo.links(node, VALUE).get(0), answers = ANSWER + " ~AnswDocum001";
		answer(node, "2.4");
		repo.run("deployment.AnswerComputerStandard", "compute", "--object", "~QuotRuleEff1", "--arg", node, "--arg", answers,
				"--arg", assessedValue);
		assertEquals("2.4", value(node, COMPUTED));
		assertEquals(Arrays.asList("~AttrEffHigh1"), repo.links(assessedValue, LEVEL));
		repo.run("deployment.AnswerComputerStandard", "computeAverage", "--object", "~QuotRuleEff1", "--arg", node, "--arg", answers,
				"--arg", assessedValue);
		// 1.2 is 2.4, the one value the test set, divided over the two answers in the list, and it
		// drops the level from high to mid.
		assertEquals("1.2", value(node, COMPUTED));
		assertEquals(Arrays.asList("~AttrEffMid01"), repo.links(assessedValue, LEVEL));
		// This call takes the node as its object instead of the rule. It brings the value back to
		// 2.4, which matches averaging only the answer that holds a value.
		repo.run("deployment.AnswerComputerStandard", "computeEffectiveAnswersAverage", "--object", node, "--arg", answers,
				"--arg", assessedValue);
		assertEquals("2.4", value(node, COMPUTED));
	}

	@Test
	public void buildAllDeploysAndSimulatesValuesForTheDesignProfile() throws Exception
	{
		// Without a profile setting the check prints flag 1024, and with the profile set it prints
		// flag 0. The invoke below runs without that setting.
		assertTrue(repo.run("commands.InvokeBuildAll", "CmdCheck", "--object", SESSION).contains("flag: 1024"));
		assertTrue(repo.run("commands.InvokeBuildAll", "CmdCheck", "--object", SESSION, "--set", "profile=~nZJIQ8bZGfDJ")
				.contains("flag: 0"));
		repo.run("commands.InvokeBuildAll", "CmdInvoke", "--object", SESSION);
		List<String> nodes = repo.links(SESSION, "~CYdAa83EEjse");
		assertEquals(2, nodes.size());
		for (String node : nodes) {
			// Every node's simulated value must parse as a double in the range [0, 10) and be
			// copied unchanged into the computed value.
			double simulated = Double.parseDouble(value(node, "~A7ItIQ(4FPCB"));
			assertTrue(simulated >= 0 && simulated < 10);
			assertEquals(value(node, "~A7ItIQ(4FPCB"), value(node, COMPUTED));
		}
		assertEquals(2, repo.links(questionnaire(), "~(1Ky18LeEPQP").size());
	}

	@Test
	public void questionnaireCheckNamesTheUnansweredMandatoryQuestion() throws Exception
	{
		List<String> nodes = build();
		answer(nodes.get(0), "2");
		// The parameter names the questionnaire, so every node in it is checked. Only node 1 is
		// left without an answer.
		String out = repo.run("QuestionnaireChecking", "getReportContent", "--param", "9DABA2E5502C52E2=" + questionnaire());
		assertTrue(out, out.contains("The following questions are not correctly answered"));
		// Counts matches as the number of split pieces minus one. For example, "a Q b" split on Q
		// gives 2 pieces and so 1 match. split drops trailing empty pieces, so a match at the very
		// end of the output would not be counted.
		assertEquals(out, 1, out.split("How effective is the control\\?").length - 1);
		assertEquals(out, 1, out.split("Mandatory\\]").length - 1);
		assertTrue(out, out.contains(nodes.get(1)) && !out.contains(nodes.get(0)));
	}

	@Test
	public void scoringAQuestionnaireComputesAndShowsEveryNode() throws Exception
	{
		List<String> nodes = build();
		answer(nodes.get(0), "1");
		// With a questionnaire as the parameter, both nodes are computed. The answered node shows
		// 1.0, and the other shows 2.0.
		String out = repo.run("ScoringDisplay", "getReportContent", "--param", "A541A61F50235A07=" + questionnaire());
		assertTrue(out, out.contains("| 1.0 ") && out.contains("| 2.0 "));
		assertTrue(out, out.contains("~CtrlPayAppro") && out.contains("~CtrlVendorRv") && out.contains("~PersonAlice1"));
		assertFalse(out, out.contains("~H6Role")); // a person, not an assignment: no role
		assertEquals("1.0", value(nodes.get(0), COMPUTED));
		assertEquals("2.0", value(nodes.get(1), COMPUTED));
	}
}
