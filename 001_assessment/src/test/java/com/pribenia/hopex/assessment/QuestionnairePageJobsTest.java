/*
 * Renders questionnaire pages of the example with InvokeOnObject and checks for exact layout
 * lines, most of them framed by newlines so they must be whole output lines. Variants come from
 * text edits made to a fresh copy of the JSON before the run: replacing() swaps any text, and
 * inMode() swaps the node displaying mode. page() builds the launcher options, using the
 * questionnaire as the object for BulletinExecution and its node for every other class. Settings
 * such as cookies and wizard ids are passed as --set pairs.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** The questionnaire pages (JOBS.md U4-U11) on the built questionnaire ~QPQuestnr001 of examples/assessment.json. */
public class QuestionnairePageJobsTest
{
	/**
	 * The wizard setting used by most NodeGroup tests. nodePageInsideTheSession passes a different
	 * wizard id and gets the session layout instead.
	 */
	private static final String PAGE = "wizard.id={1A74E6E2-4F28-66AE-FFFF-FFFFFFFFFFFF}";

	/** A copy of the example in which the given text is replaced. */
	private static Repo replacing(String text, String replacement) throws Exception
	{
		Repo repo = new Repo();
		// Reads and writes as UTF-8. String.replace changes every occurrence, and if the text is
		// absent, the unchanged copy is written back with no error.
		String json = new String(Files.readAllBytes(repo.file), StandardCharsets.UTF_8);
		Files.write(repo.file, json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		return repo;
	}

	/** A copy of the example whose questionnaire presentation shows nodes in the given mode. */
	private static Repo inMode(String mode) throws Exception
	{
		// The searched text must match the saved key, including its bracketed label and spacing.
		// inMode("A") leaves the copy as it was, because "A" is already the saved value.
		return replacing("\"~bQZ)h60BFrGF[Node Displaying Mode]\": \"A\"", "\"~bQZ)h60BFrGF[Node Displaying Mode]\": \"" + mode + "\"");
	}

	private static String page(Repo repo, String cls, String... settings)
	{
		// Six fixed options plus one --set pair per setting. For example, two settings give ten
		// elements, with the settings at indexes 7 and 9.
		String[] args = new String[6 + 2 * settings.length];
		args[0] = "--object"; args[1] = "~QPQuestnr001"; args[2] = "--arg"; args[3] = "@null"; args[4] = "--arg"; args[5] = "@wizard";
		// The questionnaire stays the object only for BulletinExecution. Every other page class
		// runs on the node.
		if (!cls.equals("BulletinExecution")) args[1] = "~QPNode000001";
		for (int i = 0; i < settings.length; i++) { args[6 + 2 * i] = "--set"; args[7 + 2 * i] = settings[i]; }
		return repo.run(cls, "InvokeOnObject", args);
	}

	@Test
	public void questionnairePageInEachDisplayMode() throws Exception
	{
		String a = page(inMode("A"), "BulletinExecution");
		assertTrue(a, a.contains("\nPageQPNode000001=Item(~XBkvqf1AFvgP[NodeGroup]),From(MapQPNode000001),Control(SubPage),VClip(TopToBottom),HClip(LeftToRight),Name(<span>Invoice approval[Accounts payable]</span>)\n"));
		String p = page(inMode("P"), "BulletinExecution");
		assertTrue(p, p.contains("\nA_QPNode000001_~QPAnswer0001=Item(~QPAnswer0001[X]),From(MapQPNode000001),In(GroupQPNode000001~QPQGroup0001),Control(RadioButtons)"));
		// List mode reads the assessed element from cookies, so the node is passed as a cookie
		// under the key this mode reads.
		String l = page(inMode("L"), "BulletinExecution", "cookie.~lXnPDU9CHjFK=~QPNode000001");
		assertTrue(l, l.contains("\nAssessedName=Item(~1sBtizDEFT)7[Assessment Element Unindexed Name]),From(Cookies)\nAssessedMC=Item("));
		String b = page(inMode("B"), "BulletinExecution");
		assertTrue(b, b.contains("\nNodeSelector=Item(~)0Gb81(DEL3o[Assessment Node]),From(Cookies),Remoting(NodeList)\n"));
		// Mode N takes its node from a different cookie key than mode L. Mode B needs no cookie
		// and shows a node selector instead.
		String n = page(inMode("N"), "BulletinExecution", "cookie.~)0Gb81(DEL3o=~QPNode000001");
		assertTrue(n, n.contains("\nMapQPNode000001=Map(~IesYkZS3FrhJ[Bulletin Nodes]),Child(~QPNode000001[Invoice approval (Accounts payable)])\n"));
	}

	@Test
	public void matrixModesListTheNodeAnswers() throws Exception
	{
		// Both matrix modes, O and C, take the node from the same cookie key as mode N.
		String o = page(inMode("O"), "BulletinExecution", "cookie.~)0Gb81(DEL3o=~QPNode000001");
		assertTrue(o, o.contains("\nanswer_0_1=Item(~QPAnswer0001[Effectiveness level]),From(MapAnswers0),Size(100),Name(Is the control effective?),Param(Extra)\n"));
		assertTrue(o, o.contains("PlugIn<~ROjXFTu9Hjb5[]:&4D189346E6F0C373&>"));
		String c = page(inMode("C"), "BulletinExecution", "cookie.~)0Gb81(DEL3o=~QPNode000001");
		assertTrue(c, c.contains("\nlistview0=Item(~QPNode000001[Invoice approval (Accounts payable)]),Contains(MapAnswers0),Control(ListView),Name(Invoice approval),Param(@Param_listview0)\n"));
	}

	@Test
	public void nodePageOfTheQuestionnaire() throws Exception
	{
		// The cookie names the questionnaire. The line asserted below has no DisabledOn and serves
		// as the baseline for the cancelled case.
		String out = page(new Repo(), "NodeGroup", PAGE, "cookie.~Aihp0mTPETxE=~QPQuestnr001");
		assertTrue(out, out.contains("\nMapQPNode000001_QPControl001=Map(~K5b9H7Z6GL1N[FromNodeToAssessedObject]),Child(~QPControl001[Invoice approval])\n"));
		assertTrue(out, out.contains("\nA_QPNode000001_~QPAnswer0001=Item(~QPAnswer0001[X]),In(GroupQPNode000001~QPQGroup0001),Control(RadioButtons),Name(<span>Is the control effective?</span>),Title(No),XRef(True)\n"));
	}

	@Test
	public void answersOfACancelledQuestionnaireAreDisabled() throws Exception
	{
		// Changes only the questionnaire status, from T to CL. The expected line is the baseline
		// line with DisabledOn(Always) added before XRef.
		Repo repo = replacing("\"~6esZ819uFPBK[Questionnaire Status]\": \"T\"", "\"~6esZ819uFPBK[Questionnaire Status]\": \"CL\"");
		String out = page(repo, "NodeGroup", PAGE, "cookie.~Aihp0mTPETxE=~QPQuestnr001");
		assertTrue(out, out.contains("\nA_QPNode000001_~QPAnswer0001=Item(~QPAnswer0001[X]),In(GroupQPNode000001~QPQGroup0001),Control(RadioButtons),Name(<span>Is the control effective?</span>),Title(No),DisabledOn(Always),XRef(True)\n"));
	}

	@Test
	public void onlyTheAnswerWithAMandatoryTestGetsItsCondition() throws Exception
	{
		String out = page(new Repo(), "NodeGroup", PAGE, "cookie.~Aihp0mTPETxE=~QPQuestnr001");
		// Answer 0002 carries a Mandatory condition built from its answer and question ids. Answer
		// 0003, on the next line, has none.
		assertTrue(out, out.contains("\nA_QPNode000001_~QPAnswer0002=Item(~QPAnswer0002[X]),In(GroupQPNode000001~QPQGroup0001),Name(<span>On paper</span>),Mandatory(CondMQPAnswer0002_~QPQuestion02),XRef(True)\n"));
		assertTrue(out, out.contains("\nA_QPNode000001_~QPAnswer0003=Item(~QPAnswer0003[X]),In(GroupQPNode000001~QPQGroup0001),Name(<span>Online</span>),XRef(True)\n"));
	}

	@Test
	public void nodePageInsideTheSession() throws Exception
	{
		// A different wizard id and no questionnaire cookie. The layout maps question groups from
		// the node and has no G_P group.
		String out = page(new Repo(), "NodeGroup", "wizard.id={31783046-52BD-5759-FFFF-FFFFFFFFFFFF}");
		assertTrue(out, out.contains("\nMapQGQPNode000001_~QPQGroup0001=Map(~4VzDe35RG95S[FromNodeToQuestionGroup]),Child(~QPQGroup0001[X])\n"));
		assertFalse(out, out.contains("G_PQPNode000001"));
	}

	@Test
	public void previousQuestionnaireIsReadOnly() throws Exception
	{
		// Runs with no settings at all, so the object is the node and the answers come out
		// disabled.
		String out = page(new Repo(), "PreviousQuestionnaire");
		assertTrue(out, out.contains("\nASDBQPNode000001_QPSession001=Item(~aKFDYrsyEbgG[Assessment Start Date]),From(MapQPNode000001_QPSession001),In(G_NQPNode000001)\n"));
		assertTrue(out, out.contains("Control(RadioButtons),Name(<span>Is the control effective?</span>),Title(No),DisabledOn(Always),XRef(True)\n"));
	}

	@Test
	public void multipleAnswerListOfTheCookie() throws Exception
	{
		// The cookie names the multiple-answer object, which is listed without a default column.
		String out = page(new Repo(), "NodeMultipleAnswer", "cookie.~IwUzUt0QHLjD=~QPMultAnsw01");
		assertTrue(out, out.contains("result: [Template]\nMultipleAnswer=Item(~QPMultAnsw01[Supporting evidence]),Control(ListView),Title(No),Param(NoDefaultColumn),XRef(True)\n"));
	}

	@Test
	public void presentationToolsOfTheQuestionnaireContext() throws Exception
	{
		// Mode P adds a property sub-page, a help comment and an image to the node's group.
		String out = page(inMode("P"), "BulletinExecution");
		assertTrue(out, out.contains("\nSubPageQPNode000001_1=Item(~QPPropPage01[Control details page]),In(GroupQPNode000001_QPToolSubPg1),Control(SubPage),HiddenOn(Never)\n"));
		assertTrue(out, out.contains("\nQPNode0000019D955B7435D4AFCB_2=Item(~qXigM6yNEnfO[Text Title]),From(MapQPNode000001_2),In(GroupQPNode000001~QPQGroup0001),Control(HelpComment)"));
		assertTrue(out, out.contains("\nQPNode0000019D955B7435D4AFCB_3=Item(~QPPicture001[Payment process picture]),From(MapQPNode000001_3),In(GroupQPNode000001~QPQGroup0001),Control(Image)"));
	}

	@Test
	public void assessedObjectAndContextsAsHtml() throws Exception
	{
		// Calls the launcher directly rather than through page(), with an empty input. The HTML
		// gives the node name, then its context name.
		String out = new Repo().run("ContextFormat", "Generate", "--object", "~QPNode000001", "--input", "");
		assertTrue(out, out.contains("out:\n<head></head><body>Invoice approval<br/><br/><br/>Accounts payable<br/></body>\n"));
	}
}
