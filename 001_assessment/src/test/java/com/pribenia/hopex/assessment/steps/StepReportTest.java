/*
 * Runs the cancel step report on the Q1 session and checks that its output includes the session's
 * short name property and a comment field.
 */
package com.pribenia.hopex.assessment.steps;

import static org.junit.Assert.assertTrue;

import com.pribenia.hopex.assessment.Repo;
import org.junit.Test;

public class StepReportTest
{
	@Test
	public void cancelReportShowsTheSessionPresentation() throws Exception
	{
		String out = new Repo().run("steps.AssessmentCancel", "getReportContent", "--param", "79AA94D0503C5336=~SessionQ1000");
		assertTrue(out, out.contains("Object property: ~SessionQ1000[Q1 Assessment].~Z20000000D60[Short Name]"));
		assertTrue(out, out.contains("~f10000000b20[Comment]"));
	}
}
