package com.pribenia.hopex.assessment.utilities;

import static org.junit.Assert.assertTrue;

import com.pribenia.hopex.assessment.Repo;
import org.junit.Test;

/** The scope APIs (and through them the in-memory node computation, AssessmentDeployer.FillListNodes) on the example. */
public class ScopeJobsTest
{
	private static final String CONTROLS = "collection: ~CtrlPayAppro[Payment approval] ~CtrlVendorRv[Vendor master review]\n";
	/** The process's controls that a query with a parameter valued for the session gives, plus the listed one. */
	private static final String PROCESS_CONTROLS = CONTROLS.replace("\n", " ~QPControl001[Invoice approval]\n");

	private static void assertHas(String out, String expected)
	{
		assertTrue(out, out.contains(expected));
	}

	/** The scope that the Utilities method gives for the session: its collections and output buffer. */
	private static String scope(String method, String session) throws Exception
	{
		return new Repo().run("utilities.Utilities", method, "--object", session, "--arg", "", "--arg", "", "--arg", "");
	}

	/** SessionProc1: a query whose parameter is valued for the session. */
	@Test
	public void assessmentScopeGivesAssessedObjectsContextsAndRespondents() throws Exception
	{
		String others = "collection: ~OrgUnitFinan[Finance]\ncollection: ~PersonAlice1[Alice Martin]\nout:\n\n";
		assertHas(scope("getAssessmentScope", "~SessionQ1000"), CONTROLS + others);
		assertHas(scope("getAssessmentScope", "~SessionProc1"), PROCESS_CONTROLS + others);
	}

	@Test
	public void measureContextsScopeCountsTheSignatories() throws Exception
	{
		String others = "collection: ~OrgUnitFinan[Finance]\nout:\n1\n";
		assertHas(scope("getMeasureContextsScope", "~SessionQ1000"), CONTROLS + CONTROLS + others);
		assertHas(scope("getMeasureContextsScope", "~SessionProc1"), PROCESS_CONTROLS + PROCESS_CONTROLS + others);
	}

	/** CampaignProc: a query whose parameter is valued for the campaign. */
	@Test
	public void virtualListNodesOfTheCampaign() throws Exception
	{
		String finance = ":~OrgUnitFinan[X].~DeplColOrgUn[X]";
		assertHas(new Repo().run("deployment.VirtualAssessmentDeployer", "FillVirtualListNodes", "--object", "~Campaign2024"),
				"result: ~CtrlPayAppro[X]" + finance + ";~CtrlVendorRv[X]" + finance + "\n");
		assertHas(new Repo().run("deployment.VirtualAssessmentDeployer", "FillVirtualListNodes", "--object", "~CampaignProc"),
				"result: ~CtrlPayAppro[X]" + finance + ";~CtrlVendorRv[X]" + finance + ";~QPControl001[X]" + finance + "\n");
	}

	@Test
	public void executeCollectionGivesTheValuedObjectsOfTheTemplate() throws Exception
	{
		assertHas(new Repo().run("utilities.Utilities", "executeCollection", "--arg", "~SessionQ1000", "--arg", "~TemplateCSA1", "--arg", "false"),
				"result: ~CtrlPayAppro[Payment approval] ~CtrlVendorRv[Vendor master review]\n");
	}
}
