package com.pribenia.hopex.assessment.deployment;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.Iterator;

/**
 * The Duplicate Measure Contexts macro: copies a value context, as createMeasureContexts of
 * AssessmentDeployer builds it, into a collection of value contexts.
 */
public class DuplicateMeasureContexts {

	private static final String[] NODE_PROPS = { "~FOfrt0UxFLq2[Assessment Value Context Status]", "~rRGHkL4iHTwJ[Assessment Order]", "~410000000H00[Order]" };
	private static final String[] CONTEXT_PROPS = { "~eIJDiNJFFrIP[]", "~Bo8z26XBHTgK[Context Order]", "~410000000H00[Order]" };
	private static final String[] PERSON_LINKS = { "~V0g69FotEflK[Assessment Signatory.Mega Person]", "~YEh4ZFbtELXP[Assessment Signatory.Mega Person Assignment]" };

	/**
	 * Creates the copy in colNodes with the properties, assessed object, contexts (with their link
	 * properties) and signatories (with their persons) of the value context, and returns it.
	 */
	public MegaObject Duplicate(MegaObject valueContext, MegaCollection colNodes) {
		MegaObject copy = colNodes.create();
		for (String prop : NODE_PROPS) {
			copy.setProp(prop, valueContext.getProp(prop));
		}
		copyLinks(valueContext, copy, "~(GsYd9vKEziv[Assessment Node.Assessed Object]", new String[0]);
		copyLinks(valueContext, copy, "~tJsYk5vKE9ev[Assessment Node.Assessment Context]", CONTEXT_PROPS);
		MegaCollection signatories = valueContext.getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]");
		MegaCollection newSignatories = copy.getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]");
		for (Iterator it = signatories.iterator(); it.hasNext();) {
			MegaObject signatory = (MegaObject) it.next();
			MegaObject newSignatory = newSignatories.create();
			newSignatory.setProp("~RubAV1ptED6T[Signatory Type]", signatory.getProp("~RubAV1ptED6T[Signatory Type]"));
			for (String link : PERSON_LINKS) {
				copyLinks(signatory, newSignatory, link, new String[0]);
			}
		}
		return copy;
	}

	private void copyLinks(MegaObject source, MegaObject target, String link, String[] linkProps) {
		MegaCollection targets = target.getCollection(link);
		for (Iterator it = source.getCollection(link).iterator(); it.hasNext();) {
			MegaObject linked = (MegaObject) it.next();
			MegaObject newLink = targets.add(linked);
			for (String prop : linkProps) {
				newLink.setProp(prop, linked.getProp(prop));
			}
		}
	}
}
