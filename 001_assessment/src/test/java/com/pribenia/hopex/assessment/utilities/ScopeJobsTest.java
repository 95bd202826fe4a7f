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

	@Test
	public void assessmentScopeGivesAssessedObjectsContextsAndRespondents() throws Exception
	{
		assertHas(new Repo().run("utilities.Utilities", "getAssessmentScope", "--object", "~SessionQ1000", "--arg", "", "--arg", "", "--arg", ""),
				CONTROLS + "collection: ~OrgUnitFinan[Finance]\ncollection: ~PersonAlice1[Alice Martin]\nout:\n\n");
	}

	@Test
	public void measureContextsScopeCountsTheSignatories() throws Exception
	{
		assertHas(new Repo().run("utilities.Utilities", "getMeasureContextsScope", "--object", "~SessionQ1000", "--arg", "", "--arg", "", "--arg", ""),
				CONTROLS + CONTROLS + "collection: ~OrgUnitFinan[Finance]\nout:\n1\n");
	}

	@Test
	public void virtualListNodesOfTheCampaign() throws Exception
	{
		assertHas(new Repo().run("deployment.VirtualAssessmentDeployer", "FillVirtualListNodes", "--object", "~Campaign2024"),
				"result: ~CtrlPayAppro[X]:~OrgUnitFinan[X].~DeplColOrgUn[X];~CtrlVendorRv[X]:~OrgUnitFinan[X].~DeplColOrgUn[X]\n");
	}

	@Test
	public void assessmentScopeRunsAQueryWithAValuedParameter() throws Exception
	{
		assertHas(new Repo().run("utilities.Utilities", "getAssessmentScope", "--object", "~SessionProc1", "--arg", "", "--arg", "", "--arg", ""),
				PROCESS_CONTROLS + "collection: ~OrgUnitFinan[Finance]\ncollection: ~PersonAlice1[Alice Martin]\nout:\n\n");
	}

	@Test
	public void measureContextsScopeRunsAQueryWithAValuedParameter() throws Exception
	{
		assertHas(new Repo().run("utilities.Utilities", "getMeasureContextsScope", "--object", "~SessionProc1", "--arg", "", "--arg", "", "--arg", ""),
				PROCESS_CONTROLS + PROCESS_CONTROLS + "collection: ~OrgUnitFinan[Finance]\nout:\n1\n");
	}

	/** The parameter valued for the campaign. */
	@Test
	public void virtualListNodesOfACampaignWhoseQueryHasAValuedParameter() throws Exception
	{
		String finance = ":~OrgUnitFinan[X].~DeplColOrgUn[X]";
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
