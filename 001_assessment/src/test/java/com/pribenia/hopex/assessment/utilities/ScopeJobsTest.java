package com.pribenia.hopex.assessment.utilities;

import static org.junit.Assert.assertTrue;

import com.pribenia.hopex.assessment.Repo;
import org.junit.Test;

/** The scope APIs (and through them the in-memory node computation, AssessmentDeployer.FillListNodes) on the example. */
public class ScopeJobsTest
{
	private static final String CONTROLS = "collection: ~CtrlPayAppro[Payment approval] ~CtrlVendorRv[Vendor master review]\n";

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
	public void executeCollectionGivesTheValuedObjectsOfTheTemplate() throws Exception
	{
		assertHas(new Repo().run("utilities.Utilities", "executeCollection", "--arg", "~SessionQ1000", "--arg", "~TemplateCSA1", "--arg", "false"),
				"result: ~CtrlPayAppro[Payment approval] ~CtrlVendorRv[Vendor master review]\n");
	}
}
