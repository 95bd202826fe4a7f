/*
 * Runs report and step-report jobs, each on a fresh copy of the example, and matches their printed
 * tables with regular expressions or literal counts. Reports receive their subject through --param
 * pairs of the form id=object. Callback runs take ctx, two empty arguments and the clicked data,
 * and print "result: ctx". has() matches line patterns over the padded cells, and count() counts
 * literal occurrences.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The reports and step reports on the session "H1 Assessment" and the campaign "2024 Control campaign" of the example. */
public class ReportJobsTest
{
	/**
	 * The parameter pair most step reports take, naming the H1 session.
	 */
	private static final String SESSION = "79AA94D0503C5336=~H6Sess000001";

	/** True when the printed report holds a line matching the pattern (cells are padded and separated by " | "). */
	private static void has(String out, String regex)
	{
		// MULTILINE lets ^ match at the start of any line, and find() accepts a match anywhere. On
		// failure, the message holds the pattern and the whole output.
		assertTrue(regex + " in\n" + out, Pattern.compile(regex, Pattern.MULTILINE).matcher(out).find());
	}

	private static int count(String out, String text)
	{
		int n = 0;
		// Pattern.quote makes the text literal, and matches do not overlap. For example, counting
		// "aa" in "aaa" gives 1.
		for (Matcher m = Pattern.compile(Pattern.quote(text)).matcher(out); m.find();) n++;
		return n;
	}

	@Test
	public void valueContextPresentationShowsObjectContextAndAssessor() throws Exception
	{
		String out = new Repo().run("ValueContextPresentation", "getReportContent", "--param", "DD06E60C512D4E45=~H6VCtx000002");
		// The value context shows its assessed object, then its org unit in row 1, then the
		// assessor with the role from the assignment.
		has(out, "Assessed Object\\]\\s+\\| ~CtrlVendorRv");
		has(out, "^  1 \\| ~OrgUnitFinan");
		has(out, "~PersonBruno1[^|]*\\| ~H6RoleAsr001");
		assertFalse(out, out.contains("~H6RoleOwn001")); // only the roles of the assignment
	}

	@Test
	public void dashboardShowsPresentationStepCardsAndAnswerShares() throws Exception
	{
		String out = new Repo().run("AssessmentDashboard", "getReportContent", "--param", "604760FD503B104F=~H6Sess000001");
		has(out, "Responsible\\]\\s+\\| ~PersonAlice1[^|]*\\| ~H6RoleOwn001");
		has(out, "Questionnaire Template\\]\\s+\\| ~QuestTemplCS");
		// cards In Design, In Waiting before the session's status "Started", then In Validation, Closed
		assertEquals(2, count(out, "inDesign.gif"));
		assertEquals(1, count(out, "Start.gif"));
		assertEquals(2, count(out, "Close.gif"));
		// Callback data that dashboardCardClickOpensThePanelOfThatStep sends back to open a panel.
		has(out, "callbackdata=81DB9D203EBC883AF58CB58F73D369FC");
		has(out, "Number of sent questionnaires\\]\\s+\\| <b>6</b>");
		has(out, "Number of questionnaires in progress\\]\\s+\\| <b>1</b>");
		// 2 of the 3 valid contexts rated by the rule hold the answer: one "Yes", one "No"
		has(out, "Is the control performed as designed\\?\\][^|]*\\| 66.67 %");
		// Table rows one and two of the answer shares, each value counted once.
		has(out, "Yes \\| 1\n  2 No  \\| 1");
	}

	@Test
	public void dashboardCardClickOpensThePanelOfThatStep() throws Exception
	{
		// The fourth argument is the callback data printed by the dashboard. The output shows the
		// panel opened on H1 in state Started.
		String out = new Repo().run("AssessmentDashboard", "Callback", "--arg", "ctx", "--arg", "", "--arg", "", "--arg", "81DB9D203EBC883AF58CB58F73D369FC");
		assertTrue(out, out.contains("[AddPanel] ~H6Sess000001[H1 Assessment]: ~3UPggmAIGHR8[Assessment Dashboard Formatter], Started, ~H6Sess000001, S"));
		assertTrue(out, out.contains("result: ctx"));
	}

	@Test
	public void questionnaireTreeListsAnswersRatingTheAssessedMetaclass() throws Exception
	{
		String out = new Repo().run("reports.QuestionnaireTreeView", "getReportContent", "--param", SESSION);
		// The assessed metaclass is the root row, with group, question, answer and value nested
		// below by two spaces per level.
		has(out, "^  1 ~wUzyFBI84Hf1\\[Control\\]");
		has(out, "^  2   ~H6QGrp000001[^\\n]*\n  3     ~H6QPerf00001[^\\n]*\n  4       ~H6AnsPerf001[^\\n]*\n  5         ~H6PVYes00001");
		assertFalse(out, out.contains("~H6QCmt000001")); // its answer has no quotation rule
		// The group is printed once even though more than one question could fall under it.
		assertEquals(out, 1, count(out, "~H6QGrp000001[Execution]"));
		has(out, "^  7     ~QuestEffect1");
	}

	@Test
	public void questionnaireTreeWithoutSessionShowsNoData() throws Exception
	{
		// With no session parameter, the report prints only its no-data text.
		String out = new Repo().run("reports.QuestionnaireTreeView", "getReportContent");
		assertTrue(out, out.contains("Text (html): ~LshNx7Mw6zE0[No Data To Display]"));
	}

	@Test
	public void triggerReportListsTheScheduledDates() throws Exception
	{
		String out = new Repo().run("reports.CampaignExecutionSystemTrigger", "getReportContent", "--param", "547E5A0E52D54E0F=~Campaign2024");
		has(out, "\\| Weekly reminder \\| 2024-01-08 09:00 \\| Finance session");
		// Weekly rows run from 2024/01/08 to 2024/01/29, so the first dataset has size 4 and no
		// 2024/02/05 row. The second dataset holds the single 29 March trigger.
		has(out, "\\| 1  \\| 2024/01/08 09:00:00 \\(UTC\\)");
		has(out, "\\| 4  \\| 2024/01/29 09:00:00 \\(UTC\\)");
		assertFalse(out, out.contains("2024/02/05"));
		has(out, "\\| 1  \\| 2024/03/29 18:00:00 \\(UTC\\)");
		has(out, "^Dataset #1 \"\", rows \"\" \\(size 4\\)");
		has(out, "^Dataset #2 \"\", rows \"\" \\(size 1\\)");
	}

	@Test
	public void triggerGanttKeepsSameDayTriggersAndSkipsOneWithoutDates() throws Exception
	{
		String out = new Repo().run("reports.CampaignExecutionSystemTriggerGantt", "getReportContent", "--param", "547E5A0E52D54E0F=~Campaign2025");
		// Campaign2025 has two triggers on the same day, and both keep a bar. The trigger without
		// dates gives none.
		assertEquals(out, 2, count(out, "  - 1 | 2024-03-29 "));
	}

	@Test
	public void triggerGanttHasABarPerIntervalTheLastToTheCampaignEnd() throws Exception
	{
		String out = new Repo().run("reports.CampaignExecutionSystemTriggerGantt", "getReportContent", "--param", "547E5A0E52D54E0F=~Campaign2024");
		// bars print in the local time zone, the schedule is in UTC, the campaign end a local day
		has(out, "^  1 Weekly - 1 \\| 2024-01-08 \\S+ \\.\\. 2024-01-15 ");
		// The last weekly bar and the one-off trigger both run to the campaign end. The day in the
		// last line is left open because its local date depends on the time zone.
		has(out, "^  4 Weekly - 4 \\| 2024-01-29 \\S+ \\.\\. 2024-04-30 00:00:00");
		has(out, "^  5   - 1      \\| 2024-03-\\d\\d \\S+ \\.\\. 2024-04-30 00:00:00");
	}

	@Test
	public void processDiagramShowsEachProcessOfTheCampaign() throws Exception
	{
		String out = new Repo().run("reports.ProcessDiagram", "getReportContent", "--param", "547E5A0E52D54E0F=~Campaign2024",
				"--param", "547E5A7F52D54E61=~H6QryProc001");
		// One row for each process of the campaign, with a single diagrams renderer across the
		// whole output.
		has(out, "^  1 ~BusProcPaymt\\[Payments\\]\\.");
		assertEquals(1, count(out, "renderers [~EFgd7GQqBHi0[diagrams]]"));
	}

	@Test
	public void processDiagramClickOpensTheDiagram() throws Exception
	{
		// The clicked data is a diagram id, which the callback opens by name.
		String out = new Repo().run("reports.ProcessDiagram", "Callback", "--arg", "ctx", "--arg", "", "--arg", "", "--arg", "~H6DiagPay001");
		assertTrue(out, out.contains("[open] ~H6DiagPay001[Payments diagram]"));
		assertTrue(out, out.contains("result: ctx"));
	}

	@Test
	public void inWaitingCountsValidNodesAndNodesPerQuestionnaire() throws Exception
	{
		String out = new Repo().run("steps.AssessmentInWaiting", "getReportContent", "--param", SESSION);
		// Three valid value contexts and six questionnaires. Rows 2 and 3 show the assignment
		// holding 3 questionnaires and Alice holding 1.
		has(out, "valid value contexts\\]\\s+\\| <b>3</b>");
		has(out, "Global number of Questionnaires\\]\\s+\\| <b>6</b>");
		has(out, "^  2 ~H6PAsgBru001[^|]*\\| 3\n  3 ~PersonAlice1[^|]*\\| 1");
	}

	@Test
	public void inWaitingSkipsAPersonlessResponsibleAndLabelsEachBarWithItsAuthor() throws Exception
	{
		// In this session, the responsible has no person, so no Responsible row is printed. Its
		// first bar has an empty label and a count of 0.
		String out = new Repo().run("steps.AssessmentInWaiting", "getReportContent", "--param", "79AA94D0503C5336=~SessionMixed");
		assertFalse(out, out.contains("Responsible"));
		has(out, "^  1 +\\| 0\n  2 ~PersonAlice1[^|]*\\| 1");
	}

	@Test
	public void startingCountsAssessorsAndQuestionnaireStatuses() throws Exception
	{
		String out = new Repo().run("steps.AssessmentStarting", "getReportContent", "--param", SESSION);
		// Two charts: questionnaire statuses first, then step statuses, each checked row by row.
		has(out, "Number of Assessor Persons\\]\\s+\\| <b>2</b>");
		has(out, "^  1 To be Sent\\s+\\| 1\n  2 \\S+in Progress\\]\\s+\\| 2\n  3 Closed\\s+\\| 1");
		has(out, "^  1 In Delegation\\s+\\| 0\n  2 In Progress\\s+\\| 1\n  3 To be Validated \\| 1");
	}

	@Test
	public void inValidationChartsValidNodesAndAssessmentsPerContext() throws Exception
	{
		String out = new Repo().run("steps.AssessmentInValidation", "getReportContent", "--param", SESSION);
		// Three valid value contexts against one invalid. The matrix then gives each control's
		// count per org unit column.
		has(out, "Valid Value Context\\]\\s+\\| 3\n  2 ~4BEPPP6HGzBR\\[Invalid Value Context\\] \\| 1");
		has(out, "\\| 1 Finance \\| 2 Group\n  1 ~CtrlPayAppro[^|]*\\| 1\\s+\\| 1\n  2 ~CtrlVendorRv[^|]*\\| 1\\s+\\| 0");
	}

	@Test
	public void endingChartsAndListsClosedQuestionnaires() throws Exception
	{
		String out = new Repo().run("steps.AssessmentEnding", "getReportContent", "--param", SESSION);
		// Closed by manager, closed by system and cancelled, one each. Questionnaire 3 is listed
		// closed, and 5 is listed above the cancelled heading.
		has(out, "Closed by Manager\\]\\s+\\| 1\n  2 \\S+Closed by System\\]\\s+\\| 1\n  3 \\S+Cancelled\\]\\s+\\| 1");
		has(out, "^  1 \\| ~H6Qnr0000003[^\\n]*\n");
		has(out, "^  1 \\| ~H6Qnr0000005[^\\n]*\n[^\n]*\n[^\n]*\n  1 \\| ~00YvZRkQGD65\\[The following questionnaires were cancelled:\\]");
	}
}
