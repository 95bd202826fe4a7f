/*
 * Checks the deployment, check-deployment and test-nodes commands and the deploy and check
 * buttons, each on the Repo built in the constructor, by reading links and properties back from
 * the saved repository or the files and message lines the job wrote. The constants hold link ends
 * as bare ids; repo.links takes them and returns linked ids with their tilde, which the assertions
 * compare with ids such as ~OrgUnitFinan. Errors from a deployment come back as a [MessageBox]
 * line in the job's output, and the session's status property then reads FL instead of FN.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

/** Deployment jobs on examples/assessment.json: each runs through the launcher and is checked in what it saved or printed. */
public class DeploymentJobsTest
{
	/**
	 * Link ends by bare id: session to nodes, node to assessed object, context, signatory and
	 * value, signatory to person, value to characteristic.
	 */
	private static final String NODES = "~CYdAa83EEjse", ASSESSED = "~(GsYd9vKEziv", CONTEXT = "~tJsYk5vKE9ev", SIGNATORY = "~et2urS(dEbMQ",
			PERSON = "~V0g69FotEflK", VALUE = "~O1Gbp3(DEDAo", CHARACTERISTIC = "~kJsYO2FLEnUw";

	private final Repo repo;

	public DeploymentJobsTest() throws Exception
	{
		// JUnit builds a new instance for each test, so each test gets its own Repo and no job's
		// changes carry over.
		repo = new Repo();
	}

	/** One node per assessed control, with the org-unit as context, Alice as assessor and an Effectiveness value. */
	private void assertDeployedQ1() throws Exception
	{
		List<String> nodes = repo.links("~SessionQ1000", NODES);
		// Two nodes, one per control; for each node only the first signatory and the first value
		// are read.
		assertEquals(2, nodes.size());
		HashSet<String> assessed = new HashSet<String>();
		for (String node : nodes) {
			assessed.addAll(repo.links(node, ASSESSED));
			assertEquals(Arrays.asList("~OrgUnitFinan"), repo.links(node, CONTEXT));
			assertEquals(Arrays.asList("~PersonAlice1"), repo.links(repo.links(node, SIGNATORY).get(0), PERSON));
			assertEquals(Arrays.asList("~CharEffectiv"), repo.links(repo.links(node, VALUE).get(0), CHARACTERISTIC));
		}
		// Collected in a set, so node order does not matter but both controls must be assessed.
		assertEquals(new HashSet<String>(Arrays.asList("~CtrlPayAppro", "~CtrlVendorRv")), assessed);
	}

	@Test
	public void deployCommandRunsTheSchedulerTask1() throws Exception
	{
		repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", "~SessionQ1000");
		assertDeployedQ1();
		// The session's status property reads FN after this run; the failing runs below leave FL.
		assertEquals("FN", repo.object("~SessionQ1000").path("props").path("~9SwtdMU8HTXR").asText());
		HashSet<String> orders = new HashSet<String>();
		for (String node : repo.links("~SessionQ1000", NODES))
			orders.add(repo.object(node).path("props").path("~rRGHkL4iHTwJ[Assessment Order]").asText());
		assertEquals(new HashSet<String>(Arrays.asList("1", "2")), orders);
	}

	/** The nodes held under that end, by the objects they assess. */
	private HashSet<String> assessed(String holder, String end) throws Exception
	{
		HashSet<String> assessed = new HashSet<String>();
		for (String node : repo.links(holder, end))
			assessed.addAll(repo.links(node, ASSESSED));
		return assessed;
	}

	/** A query whose parameter is valued for the session, then for the campaign: the process's controls plus the listed one. */
	@Test
	public void deployCommandRunsAQueryWithAValuedParameter() throws Exception
	{
		HashSet<String> controls = new HashSet<String>(Arrays.asList("~CtrlPayAppro", "~CtrlVendorRv", "~QPControl001"));
		repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", "~SessionProc1");
		// Run on the session, then on the campaign, whose nodes are read under another end; both
		// must give the process's two controls plus QPControl001.
		assertEquals(controls, assessed("~SessionProc1", NODES));
		assertEquals("FN", repo.object("~SessionProc1").path("props").path("~9SwtdMU8HTXR").asText());
		repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", "~CampaignProc");
		assertEquals(controls, assessed("~CampaignProc", "~QwLQJ2u4HrzV"));
	}

	@Test
	public void deployButtonRunsTheDeployer() throws Exception
	{
		repo.run("ButtonExecute", "InvokeOnObject", "--object", "~SessionQ1000");
		assertDeployedQ1();
	}

	@Test
	public void deploymentErrorComesBackThroughTheScheduler() throws Exception
	{
		String out = repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", "~SessionDraft");
		// The error names the Org-Unit that is not an assessed object, and the session status ends
		// as FL.
		assertTrue(out, out.contains("[MessageBox] Org-Unit{Group} ~JyGbCb9DGbSF[Is not an Assessed Object]"));
		assertEquals("FL", repo.object("~SessionDraft").path("props").path("~9SwtdMU8HTXR").asText());
	}

	/** A context collection whose query parameter refers to the collection itself: a cycle, reported as a deployment error. */
	@Test
	public void deploymentReportsACycleOfCollections() throws Exception
	{
		String out = repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", "~SessionCycle");
		// Collections are ordered before deployment, so a collection whose query refers to itself
		// stops it with this message and status FL.
		assertTrue(out, out.contains("[MessageBox] Cycle present, topological sort not possible"));
		assertEquals("FL", repo.object("~SessionCycle").path("props").path("~9SwtdMU8HTXR").asText());
	}

	/** Task 3 duplicates the valid campaign value context of the session's scope, then C16 gives it its values. */
	@Test
	public void deploySessionDuplicatesValidValueContextsThenValuesAreBuilt() throws Exception
	{
		repo.run("commands.InvokeDeployment", "CmdInvoke", "--object", "~SessionFinan");
		List<String> nodes = repo.links("~SessionFinan", NODES);
		assertEquals(1, nodes.size());
		String node = nodes.get(0);
		// One node for the payment control only, with context order 1 kept on the context link and
		// Bruno as signatory person; the campaign property then reads FN.
		assertEquals(Arrays.asList("~CtrlPayAppro"), repo.links(node, ASSESSED));
		assertEquals("1", repo.object(node).path("links").path("~tJsYk5vKE9ev[Assessment Node.Assessment Context]").get(0)
				.path("props").path("~Bo8z26XBHTgK[Context Order]").asText());
		assertEquals(Arrays.asList("~PersonBruno1"), repo.links(repo.links(node, SIGNATORY).get(0), PERSON));
		assertEquals("FN", repo.object("~Campaign2024").path("props").path("~AsZNBXsFHzIV").asText());

		// The value builder runs as a separate command and links one value, for ~CharEffectiv, to
		// the deployed node.
		repo.run("commands.InvokeAssessedValueBuilder", "CmdInvoke", "--object", "~SessionFinan");
		assertEquals(Arrays.asList("~CharEffectiv"), repo.links(repo.links(node, VALUE).get(0), CHARACTERISTIC));
	}

	@Test
	public void checkDeploymentWritesTheCollectionOrder() throws Exception
	{
		repo.run("commands.InvokeCheckDeployment", "CmdInvoke", "--object", "~SessionQ1000");
		// sortedColls.csv holds one line per collection as position;name, with the assessed
		// controls first.
		assertTrue(repo.data("sortedColls.csv").contains("1;Assessed controls"));
	}

	@Test
	public void checkDeploymentOrdersACollectionFilledByAValuedQuery() throws Exception
	{
		repo.run("commands.InvokeCheckDeployment", "CmdInvoke", "--object", "~SessionProc1");
		// A collection filled by a valued query still gets a place in the order, here first.
		assertTrue(repo.data("sortedColls.csv").contains("1;Process controls"));
	}

	@Test
	public void checkButtonReportsAndCleansListedCollections() throws Exception
	{
		String out = repo.run("ButtonCheck", "InvokeOnObject", "--object", "~SessionDraft");
		// The report names each collection after a dashed header, lists what was removed and why,
		// and ends with saved; the Org-Unit group is also dropped from the collection's list.
		assertTrue(out, out.contains("[MessageBox] Error Assessment: ------------Assessment Collection Deployment Name: Draft controls :\n"
				+ "System objects removed from the collection\nthe Org-Unit Group is not  correspondant to a valued object\n\nsaved"));
		assertTrue(repo.links("~DraftColCtrl", "~wr09)sJEF9w8").isEmpty());
		// a collection filled by a query, with no populating query: its listed objects are removed
		out = repo.run("ButtonCheck", "InvokeOnObject", "--object", "~SessionAggr1");
		assertTrue(out, out.contains("Aggregated controls :\nGeneric Objects removed from the collection\n"));
		assertTrue(repo.links("~DeplColAggr1", "~aEVeOrwxD9PF").isEmpty());
	}

	@Test
	public void checkButtonReportsAContextAndAssessorCollectionAndKeepsItsObjects() throws Exception
	{
		String out = repo.run("ButtonCheck", "InvokeOnObject", "--object", "~SessionMixed");
		// A collection used both as context and as assessor is reported but not cleaned: Alice
		// stays listed.
		assertTrue(out, out.contains("Mixed collection :\nMixed collection cannot be context(or valued) and  assesor in  the same time \n\nsaved"));
		assertEquals(Arrays.asList("~PersonAlice1"), repo.links("~DraftColMixd", "~wr09)sJEF9w8"));
	}

	@Test
	public void testNodesListsNodesWithoutOrWithSeveralAssessors() throws Exception
	{
		repo.run("commands.InvokeTestNodes", "CmdInvoke", "--object", "~Session2023C");
		String csv = repo.data("nodesWithoutBulletins.csv");
		// The file lists nodes as lines such as 1;Payment approval 2023 with a signatory line
		// between them, and the run leaves the session's nodes in place.
		assertTrue(csv, csv.contains("1;Payment approval 2023\n\n~TTvmDLiVFLzJ[signatory ]\n1;Vendor master review 2023"));
		assertFalse(repo.links("~Session2023C", NODES).isEmpty());
	}
}
