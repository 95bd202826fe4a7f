/*
 * Exercises the node-list templates, the page buttons and the session scope attribute on the
 * campaign, each test on its own Repo. template() calls a nodelist class with two null arguments,
 * push() presses one button on the campaign page with a given selection, and the tests then read
 * the saved JSON. Because the saved file may write a link on either object, linked() scans every
 * link of every object in both directions and filters the far end by class prefix; abs() cuts all
 * ids to 12 characters so tildes and bracketed names never affect a match.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** Node-list page templates, buttons and the session scope attribute, run on the campaign of examples/assessment.json. */
public class NodeListJobsTest
{
	/**
	 * The tail shared by every context line: it closes the Item opened by the caller, so a line
	 * reads Item(~DeplColOrgUn[Org-unit]) followed by the data source and edit menu.
	 */
	private static final String DS = "),From(NodeDS),Control(EditMenu),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n";

	/**
	 * Class prefix given to linked() so that only objects whose class starts with it are kept.
	 */
	private static final String NODE = "~)0Gb81(DEL3o";

	private final Repo repo;

	public NodeListJobsTest() throws Exception
	{
		repo = new Repo();
	}

	private String template(String cls, String object)
	{
		return repo.run("nodelist." + cls, "InvokeOnObject", "--object", object, "--arg", "@null", "--arg", "@null");
	}

	private String push(String button, String selected, String... options)
	{
		// The selection is one space-separated string of bare ids; options append further --set
		// entries, such as the answers some tests give.
		List<String> args = new ArrayList<>(List.of("--arg", "64826", "--set", "page.template=~Campaign2024",
				"--set", "page.button=" + button, "--set", "page.value=" + selected));
		args.addAll(List.of(options));
		return repo.run("nodelist.method.ButtonPush", "execute", args.toArray(new String[0]));
	}

	private JsonNode saved() throws Exception
	{
		// The file is read again on each call, so it reflects every job run before it.
		return new ObjectMapper().readTree(repo.saved()).path("objects");
	}

	private static String abs(String id)
	{
		// Drops a leading tilde, then keeps 12 characters: ~CampVCPayApp[X] and CampVCPayApp both
		// give CampVCPayApp.
		return id.substring(id.startsWith("~") ? 1 : 0).substring(0, 12);
	}

	private static JsonNode object(JsonNode objects, String id)
	{
		// Returns the first saved object with that id, or null once it is no longer saved, as
		// after a delete.
		for (JsonNode o : objects)
			if (abs(o.path("id").asText()).equals(abs(id))) return o;
		return null;
	}

	/** The objects linked to id, whichever side the saved file writes the link on. */
	private static List<String> linked(JsonNode objects, String id)
	{
		// An empty prefix matches every class, since startsWith of an empty string is true.
		return linked(objects, id, "");
	}

	/** Those of them of the metaclass cls. */
	private static List<String> linked(JsonNode objects, String id, String cls)
	{
		List<String> ids = new ArrayList<>();
		for (JsonNode o : objects)
			for (Iterator<Map.Entry<String, JsonNode>> it = o.path("links").getFields(); it.hasNext();)
				for (JsonNode t : it.next().getValue())
				{
					// a is the object holding the link and b the linked one; a link from id adds
					// b, a link to id adds a, each filtered by the class of the other side.
					String a = abs(o.path("id").asText()), b = abs(t.isObject() ? t.path("id").asText() : t.asText());
					if (a.equals(abs(id)) && object(objects, b).path("class").asText().startsWith(cls)) ids.add(b);
					if (b.equals(abs(id)) && o.path("class").asText().startsWith(cls)) ids.add(a);
				}
		return ids;
	}

	private static String prop(JsonNode objects, String id, String attr)
	{
		// Keys are matched by prefix so a bare ~id finds ~id[name]; a missing property reads as
		// the empty string.
		for (Iterator<Map.Entry<String, JsonNode>> it = object(objects, id).path("props").getFields(); it.hasNext();)
		{
			Map.Entry<String, JsonNode> e = it.next();
			if (e.getKey().startsWith(attr)) return e.getValue().asText();
		}
		return "";
	}

	@Test
	public void nodeListTemplateListsStatusDeploymentContextsAndFixedLines()
	{
		String out = template("TemplateFiller", "~Campaign2024");
		// The template opens with the status combo box, then one line per context collection, then
		// fixed lines such as the assessed object.
		assertTrue(out, out.contains("result: [Template]\nSatus=Item(~FOfrt0UxFLq2[Assessment Value Context Status]),From(NodeDS),Control(ComboBox),Size(130)\n"
				+ "Context1  = Item(~DeplColOrgUn[Org-unit]" + DS + "ValuedObj   = Item(~(GsYd9vKEziv[Assessed Object])"));
		assertTrue(out, out.contains("WFS         = Attribute(~w9KvON(3FHDP[Current Workflow Status]),From(NodeDS)\n\n"));
	}

	@Test
	public void directEvaluationTemplateHoldsOnlyTheContextLines()
	{
		String out = template("DirectEvaluationTemplateFilter", "~Campaign2024");
		// Context1 follows the header directly, so no status line comes before the context block.
		assertTrue(out, out.contains("result: [Template]\nContext1  = Item(~DeplColOrgUn[Org-unit]" + DS + "\n"));
	}

	@Test
	public void schedulingToolTemplateAddsACheckBoxPerSessionOfTheCampaign()
	{
		String out = template("SchedulingToolTemplate", "~Campaign2024");
		assertTrue(out, out.contains("Context1  = Item(~DeplColOrgUn[Org-unit]" + DS));
		// Each session of the campaign adds a checkbox line after the context lines; run on a
		// session instead, the template has no session lines at all.
		assertTrue(out, out.contains("Session2  = Item(~SessionFinan[X]),From(NodeDS),Control(CheckBox),Name(\"Finance\")"));
		assertTrue(out, out.contains("Session3  = Item(~SessionGroup[X]),From(NodeDS),Control(CheckBox),Name(\"Group\")"));
		out = template("SchedulingToolTemplate", "~SessionFinan");
		assertFalse(out, out.contains("Session"));
	}

	@Test
	public void duplicateCopiesTheSelectedValueContextIntoTheCampaign() throws Exception
	{
		String out = push("~7vs(6w)fFLr3", "CampVCPayApp");
		assertTrue(out, out.contains("out:\nrefresh"));
		JsonNode objects = saved();
		// Removing the two value contexts that existed before leaves exactly the new copy.
		List<String> contexts = linked(objects, "~Campaign2024", NODE);
		contexts.removeAll(List.of("CampVCPayApp", "CampVCVendor"));
		assertEquals(1, contexts.size());
		String copy = "~" + contexts.get(0);
		// The copy has status V and links to both the payment control and the Finance org-unit.
		assertEquals("V", prop(objects, copy, "~FOfrt0UxFLq2"));
		assertTrue(linked(objects, copy).containsAll(List.of("CtrlPayAppro", "OrgUnitFinan")));
	}

	@Test
	public void setAssessorLinksThePersonChosenToEachSelectedValueContext() throws Exception
	{
		String out = push("~84fFT64vFjUF", "CampVCPayApp CampVCVendor", "--set", "answer.RequestQuery=~PersonAlice1");
		assertTrue(out, out.contains("out:\nrefresh"));
		JsonNode objects = saved();
		// the existing assessor signatory is reused with its person replaced, the other context gets a new one
		assertEquals(List.of("PersonAlice1"), linked(objects, "~SignCampBru1", "~T20000000s10"));
		List<String> vendor = linked(objects, "~CampVCVendor", "~zs2udS(dEnKQ");
		assertEquals(1, vendor.size());
		// The vendor context's new signatory has type A and links to Alice.
		assertEquals("A", prop(objects, "~" + vendor.get(0), "~RubAV1ptED6T"));
		assertTrue(linked(objects, "~" + vendor.get(0)).contains("PersonAlice1"));
	}

	@Test
	public void validateAndUnvalidateSetTheValueContextStatus() throws Exception
	{
		// One button sets V on the vendor context, the other N on the payment context; each push
		// must print refresh before the file is read.
		assertTrue(push("~WEIk2cx6GTyL", "CampVCVendor").contains("out:\nrefresh"));
		assertTrue(push("~QFIkccx6GrzL", "CampVCPayApp").contains("out:\nrefresh"));
		JsonNode objects = saved();
		assertEquals("V", prop(objects, "~CampVCVendor", "~FOfrt0UxFLq2"));
		assertEquals("N", prop(objects, "~CampVCPayApp", "~FOfrt0UxFLq2"));
	}

	@Test
	public void deleteRemovesTheSelectedValueContexts() throws Exception
	{
		String out = push("~iws(w50gF5C4", "CampVCVendor");
		assertTrue(out, out.contains("out:\nrefresh"));
		JsonNode objects = saved();
		// The deleted context is gone from the saved file while the unselected one stays.
		assertEquals(null, object(objects, "~CampVCVendor"));
		assertTrue(object(objects, "~CampVCPayApp") != null);
	}

	@Test
	public void deploySessionsCopiesTheValidatedScopeIntoEachSession() throws Exception
	{
		// An empty selection is enough here; each of the two sessions then gets exactly one node,
		// for the payment control, with order 1.
		String out = push("~4CQ6z7pFHf1S", "");
		assertFalse(out, out.contains("[MessageBox]"));
		JsonNode objects = saved();
		for (String session : List.of("~SessionFinan", "~SessionGroup"))
		{
			List<String> nodes = linked(objects, session, NODE);
			assertEquals(session, 1, nodes.size());
			assertTrue(linked(objects, "~" + nodes.get(0)).contains("CtrlPayAppro"));
			assertEquals("1", prop(objects, "~" + nodes.get(0), "~410000000H00"));
		}
	}

	@Test
	public void sessionScopeAttributeReadsAndWritesTheSessionScopeSelection() throws Exception
	{
		String get = "nodelist.method.SessionScopeComputer";
		// The reader returns 01 for Finance and 0 for Group on the vendor context; the two writes
		// then add the vendor context to Group and remove the payment context from Finance.
		assertTrue(repo.run(get, "getAttributeValue", "--object", "~CampVCVendor", "--arg", "~SessionFinan").contains("out:\n01\n"));
		assertTrue(repo.run(get, "getAttributeValue", "--object", "~CampVCVendor", "--arg", "~SessionGroup").contains("out:\n0\n"));
		repo.run(get, "setAttributeValue", "--object", "~CampVCVendor", "--arg", "~SessionGroup", "--arg", "1");
		repo.run(get, "setAttributeValue", "--object", "~CampVCPayApp", "--arg", "~SessionFinan", "--arg", "0");
		JsonNode objects = saved();
		// The scope property lists bare ids each followed by a space, so the trailing space is
		// part of the value.
		assertEquals("CampVCPayApp CampVCVendor ", prop(objects, "~SessionGroup", "~7EQ6elnFHbyR"));
		assertEquals("CampVCVendor ", prop(objects, "~SessionFinan", "~7EQ6elnFHbyR"));
	}

	@Test
	public void buttonWithoutAKnownSelectionWarnsAndChangesNothing() throws Exception
	{
		// SessionFinan is not a value context of the campaign, so the push shows a message box,
		// prints no refresh and leaves the vendor status N.
		String out = push("~WEIk2cx6GTyL", "SessionFinan");
		assertTrue(out, out.contains("[MessageBox]"));
		assertFalse(out, out.contains("refresh"));
		assertEquals("N", prop(saved(), "~CampVCVendor", "~FOfrt0UxFLq2"));
	}

	@Test
	public void deploySessionsAgainRunsOnlyWhenThePersonConfirms() throws Exception
	{
		push("~4CQ6z7pFHf1S", "");
		// The second push is given the reply 7 to its message box; Group still has one node
		// afterwards, so the sessions were not deployed a second time.
		String out = push("~4CQ6z7pFHf1S", "", "--set", "answer.MessageBox=7");
		assertTrue(out, out.contains("[MessageBox]"));
		assertEquals(1, linked(saved(), "~SessionGroup", NODE).size());
	}
}
