/*
 * Runs the Excel, HTML and report previews on a session, a campaign and a template, each test on
 * the Repo built in the constructor, then checks the file or text each job writes. Excel results
 * are read back with POI through sheet(), which turns the first sheet into pipe-separated lines,
 * and count() counts regex matches so tests can require exactly two result rows, one per assessed
 * control.
 */
package com.pribenia.hopex.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/** Deployment previews on examples/assessment.json: Q1 deploys Alice on two controls in Finance, rated on Effectiveness. */
public class PreviewJobsTest
{
	/** A result row: assessor, assessed object (when it has a short name), context, characteristic. */
	private static final String RESULT_ROW = "Alice Martin\\|([^|\n]+\\|)?Finance\\|Effectiveness\\|";

	private final Repo repo;

	public PreviewJobsTest() throws Exception
	{
		repo = new Repo();
	}

	/** The non-empty cells of the .xls file that the job wrote, one line per row. */
	private static String sheet(String out) throws Exception
	{
		// The path runs from just after "file: " to the end of the first .xls after it, so output
		// such as file: /tmp/Q1.xls done gives /tmp/Q1.xls.
		int start = out.indexOf("file: ") + 6;
		String path = out.substring(start, out.indexOf(".xls", start) + 4);
		StringBuilder text = new StringBuilder();
		// Empty cells are skipped and each kept cell ends in a pipe, so a row Alice Martin, blank,
		// Finance becomes Alice Martin|Finance|; every row ends with a newline, even when empty.
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path))) {
			for (Row row : workbook.getSheetAt(0)) {
				for (Cell cell : row)
					if (!cell.toString().isEmpty()) text.append(cell).append('|');
				text.append('\n');
			}
		}
		return text.toString();
	}

	private static int count(String text, String regex)
	{
		// Limit -1 keeps trailing empty pieces, so pieces less one is the match count: a|b| split
		// on \| gives three pieces, two matches, and no match gives zero.
		return text.split(regex, -1).length - 1;
	}

	@Test
	public void previewCommandWritesTheExcelPreviewOfTheSession() throws Exception
	{
		String xls = sheet(repo.run("commands.InvokePreviewDeployment", "CmdInvoke", "--object", "~SessionQ1000"));
		assertTrue(xls, xls.contains("Q1 Assessment|"));
		assertTrue(xls, xls.contains("[Number Assessment Value Context]|2|"));
		// Two result rows, one per node of the session.
		assertEquals(xls, 2, count(xls, RESULT_ROW));
	}

	@Test
	public void previewButtonWritesTheExcelPreviewOfTheCampaign() throws Exception
	{
		String out = repo.run("ButtonPreview", "InvokeOnObject", "--object", "~Campaign2024");
		// The campaign file sits next to the repository file, its name starting with an underscore
		// unlike the HTML files.
		assertTrue(out, out.contains("file: " + repo.file.getParent() + "/_2024 Control campaign.xls"));
		String xls = sheet(out);
		assertTrue(xls, xls.contains("[Assessment Campaign]|"));
		// Dates appear as yyyy-MM-dd cells at the start of a row.
		assertTrue(xls, xls.contains("\n2024-04-30|") && xls.contains("[Assessed Characteristic] (1)|"));
		assertEquals(xls, 2, count(xls, RESULT_ROW));
	}

	@Test
	public void excelPreviewListsObjectsContextsAndAssessors() throws Exception
	{
		String xls = sheet(repo.run("reports.DeploymentPreviewExcel", "generatePreview", "--object", "~SessionQ1000"));
		assertTrue(xls, xls.contains("\nPayment approval|Payment approval|Control|\n") && xls.contains("\nVendor master review|Vendor master review|Control|\n"));
		assertTrue(xls, xls.contains("Finance|Finance|Org-Unit|\n") && xls.contains("[Assessors] (1)|\n\nAlice Martin|\n"));
	}

	@Test
	public void excelPreviewOfATemplateWritesItsFile() throws Exception
	{
		String xls = sheet(repo.run("reports.DeploymentPreviewExcel", "generatePreview", "--object", "~TemplateCSA1"));
		assertTrue(xls, xls.contains("Control self-assessment|"));
	}

	@Test
	public void htmlPreviewWritesOneRowPerNode() throws Exception
	{
		String out = repo.run("commands.InvokePreviewDeploymentHtml", "CmdInvoke", "--object", "~SessionQ1000");
		assertTrue(out, out.contains("[open] " + repo.file.getParent() + "/Q1 Assessment.html"));
		String html = repo.data("Q1 Assessment.html");
		// Each node gives one table row: assessor, assessed object, context and characteristic,
		// the last two ending in a line break tag.
		assertEquals(html, 2, count(html, "<tr><td>Alice Martin</td><td>[^<]*</td><td>Finance<br/></td><td>Effectiveness<br/></td></tr>"));
	}

	@Test
	public void htmlPreviewOfTheCampaignIsNamedAfterTheCampaign() throws Exception
	{
		String out = repo.run("commands.InvokePreviewDeploymentHtml", "CmdInvoke", "--object", "~Campaign2024");
		assertTrue(out, out.contains("[open] " + repo.file.getParent() + "/2024 Control campaign.html"));
	}

	@Test
	public void htmlFormatterPreviewAppendsThePreviewOnceMarked() throws Exception
	{
		String out = repo.run("utilities.HTMLFormatterPreview", "Generate", "--object", "~SessionQ1000", "--input", "");
		// The formatter output holds both preview rows, and the object checked afterwards has no
		// AAAA text in its properties.
		assertEquals(out, 2, count(out, "<td>Finance<br/></td><td>Effectiveness<br/></td></tr>"));
		assertFalse(repo.object("~67GY47t8GroP").path("props").toString().contains("AAAA"));
	}

	@Test
	public void deploymentPreviewReportShowsTheSessionDeployment() throws Exception
	{
		String out = repo.run("reports.DeploymentPreviewReport", "getReportContent", "--param", "79AA94D0503C5336=~SessionQ1000");
		assertTrue(out, out.contains("~SessionQ1000[Q1 Assessment].~210000000900[Name]"));
		assertTrue(out, out.contains("tabletitle=~pokJ27rDGbdP[Assessed Objects] (2)") && out.contains("tabletitle=~DnkJn5rDGHcP[Result] (2)"));
		// Report lines write cells as ~id[X].~attribute[Name] = value between pipes; the regex
		// escapes pipes, brackets and dots, and must match twice, once per control Alice assesses.
		assertEquals(out, 2, count(out, "\\| ~PersonAlice1\\[X\\]\\.~Z20000000D60\\[ShortName\\] = Alice Martin \\| ~Ctrl"));
		assertTrue(out, out.contains("| ~CtrlPayAppro[X].~210000000900[Name] = Payment approval |"));
	}

	@Test
	public void deploymentPreviewReportListsAnAssignmentWithoutPerson() throws Exception
	{
		String out = repo.run("reports.DeploymentPreviewReport", "getReportContent", "--param", "79AA94D0503C5336=~SessionQ2000");
		// An assignment with no person still gives a row under its own short name, once per
		// control.
		assertEquals(out, 2, count(out, "\\| ~H6PAsgNone01\\[X\\]\\.~Z20000000D60\\[ShortName\\] = Nobody assigned \\| ~Ctrl"));
	}

	@Test
	public void deploymentPreviewReportOfATemplate() throws Exception
	{
		String out = repo.run("reports.DeploymentPreviewReport", "getReportContent", "--param", "79AA94D0503C5336=~TemplateCSA1");
		assertTrue(out, out.contains("~TemplateCSA1[Control self-assessment].~210000000900[Name]") && out.contains("tabletitle=~DnkJn5rDGHcP[Result] (2)"));
	}

	@Test
	public void inDesignStepShowsThePreviewOfItsSession() throws Exception
	{
		String out = repo.run("steps.AssessmentInDesign", "getReportContent", "--param", "79AA94D0503C5336=~SessionQ1000");
		// The in-design step shows the preview of its session: the template name, one assessed
		// characteristic and two results.
		assertTrue(out, out.contains("~TemplateCSA1[Control self-assessment].~210000000900[Name]"));
		assertTrue(out, out.contains("tabletitle=~lPnALK3uFTg3[Assessed Characteristic] (1)") && out.contains("tabletitle=~DnkJn5rDGHcP[Result] (2)"));
	}

	@Test
	public void campaignPreviewShowsTheCampaignDeployment() throws Exception
	{
		String out = repo.run("reports.CampaignPreview", "getReportContent", "--param", "547E5A0E52D54E0F=~Campaign2024");
		assertTrue(out, out.contains("~Campaign2024[2024 Control campaign].~210000000900[Name]"));
		assertTrue(out, out.contains("~TemplateCSA1[Control self-assessment].~210000000900[Name]"));
		// The campaign preview names the campaign and its template and shows one assessor and two
		// results.
		assertTrue(out, out.contains("tabletitle=~ppkJj7rDGveP[Assessors] (1)") && out.contains("tabletitle=~DnkJn5rDGHcP[Result] (2)"));
	}
}
