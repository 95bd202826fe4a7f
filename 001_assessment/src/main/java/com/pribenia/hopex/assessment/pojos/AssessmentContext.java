/*
 * Identifies an assessment context by its id and carries a source collection string alongside it.
 */
package com.pribenia.hopex.assessment.pojos;

public class AssessmentContext {
	
	
	String idContext;
	String sourceCollection;
	
	public AssessmentContext(String idContext, String sourceCollection) {
		super();
		this.idContext = idContext;
		this.sourceCollection = sourceCollection;
	}
	public String getIdContext() {
		return idContext;
	}
	public void setIdContext(String idContext) {
		this.idContext = idContext;
	}
	public String getSourceCollection() {
		return sourceCollection;
	}
	public void setSourceCollection(String sourceCollection) {
		this.sourceCollection = sourceCollection;
	}
	
	/**
	 * Only idContext counts for hashing and equality, so two contexts that differ only in
	 * sourceCollection are equal. idContext must be non-null.
	 */
	@Override
	public int hashCode()
	{
		return idContext.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof AssessmentContext)
		{
			AssessmentContext context = (AssessmentContext)obj;
			
			return idContext.equals(context.idContext);
		}
		return false;
	}

}
