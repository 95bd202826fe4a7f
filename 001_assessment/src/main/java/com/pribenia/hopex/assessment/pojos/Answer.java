/*
 * Wraps an answer object from the repository, together with sets of metaclass, query and object
 * names that stay null until their setters are called.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaObject;

import java.util.HashSet;

public class Answer {

	private MegaObject answer;
	
	private HashSet<String> metaclasses;
	private HashSet<String> queries;
	private HashSet<String> objects;
	
	
	public Answer(MegaObject answer)
	{
		this.answer = answer;
	}
	
	public HashSet<String> getMetaclasses() {
		return metaclasses;
	}
	/**
	 * Hashes the answer's identifier string, while equals compares repository IDs through sameID;
	 * both require answer to be non-null.
	 */
	@Override
	public int hashCode() {
		return answer.megaUnnamedField().hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Answer)
		{
			Answer a = (Answer)obj;
			if(answer.sameID(a.getAnswer().getID()))
				return true;
		}
		
		return false;
	}
	public void setMetaclasses(HashSet<String> metaclasses) {
		this.metaclasses = metaclasses;
	}
	public HashSet<String> getQueries() {
		return queries;
	}
	public void setQueries(HashSet<String> queries) {
		this.queries = queries;
	}
	public HashSet<String> getObjects() {
		return objects;
	}
	public void setObjects(HashSet<String> objects) {
		this.objects = objects;
	}

	public MegaObject getAnswer() {
		return answer;
	}

	public void setAnswer(MegaObject answer) {
		this.answer = answer;
	}

	
	
}
