/*
 * Carries the state of one scoring rule while it is applied. That state is the rule object, the
 * value context and assessed value it touches, three answer collections and three values held as
 * strings. The class only stores and returns references and computes nothing; every field stays
 * null until its setter runs.
 */
package com.pribenia.hopex.assessment.api;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

public class ScoringRule {
	
	/**
	 * Nothing ties these three objects together, so callers must set the rule, value context and
	 * assessed value consistently.
	 */
	private MegaObject mgobjScoringRule; // the scoring rule
	private MegaObject mgobjValueContext; // the value context
	private MegaObject mgobjAssessedValue; // the assessed value
	private MegaCollection mgcolAnswers; // the answers
	private MegaCollection mgcolAssAnswers; // the assessed answers
	private MegaCollection mgcolMCAnswers; // the selected answers
	/**
	 * All three values are Strings despite their dbl prefix. Callers must parse them before any
	 * arithmetic and must allow for null when no setter has run.
	 */
	private String dblValue; // the initial value given to the assessed value
	private String dblValueMC; // the value given to the assessed value
	private String dblValueAss; // the value of the assessed answers for this
								// rule
	
	public ScoringRule() {
	}
	
	public MegaObject getMgobjScoringRule() {
		return mgobjScoringRule;
	}
	
	public MegaObject getMgobjValueContext() {
		return mgobjValueContext;
	}
	
	public MegaObject getMgobjAssessedValue() {
		return mgobjAssessedValue;
	}
	
	public MegaCollection getMgcolAnswers() {
		return mgcolAnswers;
	}
	
	public MegaCollection getMgcolAssAnswers() {
		return mgcolAssAnswers;
	}
	
	public MegaCollection getMgcolMCAnswers() {
		return mgcolMCAnswers;
	}
	
	public String getDblValue() {
		return dblValue;
	}
	
	public String getDblValueMC() {
		return dblValueMC;
	}
	
	public String getDblValueAss() {
		return dblValueAss;
	}
	
	public void setMgobjScoringRule(MegaObject mgobjScoringRule) {
		this.mgobjScoringRule = mgobjScoringRule;
	}
	
	public void setMgobjValueContext(MegaObject mgobjValueContext) {
		this.mgobjValueContext = mgobjValueContext;
	}
	
	public void setMgobjAssessedValue(MegaObject mgobjAssessedValue) {
		this.mgobjAssessedValue = mgobjAssessedValue;
	}
	
	public void setMgcolAnswers(MegaCollection mgcolAnswers) {
		this.mgcolAnswers = mgcolAnswers;
	}
	
	public void setMgcolAssAnswers(MegaCollection mgcolAssAnswers) {
		this.mgcolAssAnswers = mgcolAssAnswers;
	}
	
	public void setMgcolMCAnswers(MegaCollection mgcolMCAnswers) {
		this.mgcolMCAnswers = mgcolMCAnswers;
	}
	
	public void setDblValue(String dblValue) {
		this.dblValue = dblValue;
	}
	
	public void setDblValueMC(String dblValueMC) {
		this.dblValueMC = dblValueMC;
	}
	
	public void setDblValueAss(String dblValueAss) {
		this.dblValueAss = dblValueAss;
	}
	
}
