/*
 * Bundles a repository object with the answers collection, characteristic ids, meta tests, macro
 * and rule type used to evaluate it. The first constructor takes answers directly and leaves
 * metaTests, macro and ruleType null. The second builds answers from the root and reads ruleType
 * from the object itself. Every field except megaobject can be replaced afterwards through
 * setters.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;
import java.util.HashSet;

public class AssessmentQuotationRule {

	/**
	 * Final, so the evaluated object never changes for a given rule.
	 */
	private final MegaObject megaobject;

	private MegaCollection answers;
	private HashSet<String> characteristics;
	private ArrayList<MegaObject> metaTests;
	private MegaCOMObject macro;
	private String ruleType;

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public ArrayList<MegaObject> getMetaTests() {
		return metaTests;
	}

	public void setMetaTests(ArrayList<MegaObject> metaTests) {
		this.metaTests = metaTests;
	}

	public AssessmentQuotationRule(MegaObject megaobject, MegaCollection answers,
			HashSet<String> characteristics) {
		super();
		this.megaobject = megaobject;
		this.setAnswers(answers);
		this.characteristics = characteristics;
	}

	public AssessmentQuotationRule(MegaRoot root, MegaObject megaobject, HashSet<String> characteristics,
			MegaCOMObject macro, ArrayList<MegaObject> tbMetaTests) {
		this.megaobject = megaobject;
		// answers starts as a selection obtained from the root rather than a collection supplied
		// by the caller.
		this.answers = root.getSelection("");
		this.setCharacteristics(characteristics);
		this.metaTests = tbMetaTests;
		// ruleType is read from a fixed property of megaobject and cast to String.
		this.ruleType = (String) megaobject.getProp("~Y6RFQ2q(Jrs7[X]", "internal");
		this.macro = macro;
	}

	public MegaCOMObject getMacro() {
		return macro;
	}

	public void setMacro(MegaCOMObject macro) {
		this.macro = macro;
	}

	public MegaObject getMegaobject() {
		return megaobject;
	}

	public void release() {
	}

	public HashSet<String> getCharacteristics() {
		return characteristics;
	}

	public void setCharacteristics(HashSet<String> characteristics) {
		this.characteristics = characteristics;
	}

	public MegaCollection getAnswers() {
		return answers;
	}

	public void setAnswers(MegaCollection answers) {
		this.answers = answers;
	}

}
