/*
 * Represents one collection of an assessment deployment as a vertex in a directed graph. Queries,
 * filtering queries, macros and their parameters are attached to it, along with working state such
 * as the current result set and current value. The constructor reads three flag properties from
 * the repository object and sets defaults, addEdge links vertices in both directions, and release
 * frees the repository objects the vertex holds. Identity comes from the wrapped repository
 * object, so each edge set holds at most one entry per repository collection.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AssessmentDeploymentCollection {
	
	/**
	 * Final, and defines the vertex's identity for hashing and equality.
	 */
	private final MegaObject megaobject;
	private Map<Integer, String> refrencedValues;
	private HashSet<String> currentResult;
	private final HashSet<AssessmentDeploymentCollection> inEdges;
	private final HashSet<AssessmentDeploymentCollection> outEdges;
	/**
	 * Read and written through the overloaded currentValue() methods rather than through get and
	 * set names; null until assigned.
	 */
	private String[] currentValue;
	private boolean isValuedObject;
	private boolean isValueContext;
	private boolean isAssessor;
	private MegaObject query;
	private MegaObject filteringquery;
	
	
	/**
	 * The parameter maps for the main and filtering queries are created empty in the constructor,
	 * not left null, and are keyed by string.
	 */
	private Map<String, QueryParameter> queryParameters;
	private Map<String, QueryParameter> filteringqueryParameters;
	/**
	 * genericobjets, genericobjetsystems and substitutingObjects all start as empty sets. The
	 * first two are final and can only be filled through their getters.
	 */
	private final HashSet<String> genericobjets;
	private final HashSet<String> genericobjetsystems;
	private Integer index;
	private boolean isfromTemplate;
	private MegaObject macro;
	private MegaObject macroQuery;
	private AssessmentDeploymentCollection oEffectiveColl;
	private HashSet<String> substitutingObjects;
	private boolean hasOut;
	private String path;
	private String metaclass;
	private String referencedCollValued;
	/**
	 * Set to "OV" in the constructor; other values come only from setTypeEffectiveCollection.
	 */
	private String typeEffectiveCollection;
	
	
	public String getTypeEffectiveCollection() {
		return typeEffectiveCollection;
	}

	public void setTypeEffectiveCollection(String typeEffectiveCollection) {
		this.typeEffectiveCollection = typeEffectiveCollection;
	}

	public String getReferencedCollValued() {
		return referencedCollValued;
	}

	public void setReferencedCollValued(String referencedCollValued) {
		this.referencedCollValued = referencedCollValued;
	}

	/**
	 * Frees the wrapped object and each query, filtering query, macro and macro query that was
	 * set. oEffectiveColl and the edge sets are not touched.
	 */
	public void release() {
		megaobject.release();
		if(query!= null)
			query.release();
		
		if(filteringquery != null)
			filteringquery.release();
		
		if(macro != null)
			macro.release();
		
		if(macroQuery != null)
			macroQuery.release();
		
	}
	
	
	
	public AssessmentDeploymentCollection getoEffectiveColl() {
		return oEffectiveColl;
	}

	public void setoEffectiveColl(AssessmentDeploymentCollection oEffectiveColl) {
		this.oEffectiveColl = oEffectiveColl;
	}

	
	public AssessmentDeploymentCollection(MegaObject collection) {
		
		this.setRefrencedValues(new HashMap<Integer, String>());
		// currentResult is assigned a new empty set further down, so it starts empty, not null.
		this.setCurrentResult(null);
		genericobjets = new HashSet<String>();
		genericobjetsystems = new HashSet<String>();
		this.setSubstitutingObjects(new HashSet<String>());
		
		megaobject = collection; 
		inEdges = new HashSet<AssessmentDeploymentCollection>();
		outEdges = new HashSet<AssessmentDeploymentCollection>();
		currentResult = new HashSet<String>();
		currentValue = null;
		query = null;
		filteringquery = null;
		queryParameters = new  HashMap<String, QueryParameter>();
		filteringqueryParameters = new  HashMap<String, QueryParameter>();
		path = null;
		metaclass = null;
		typeEffectiveCollection = "OV";
		// Each flag is true only when its property is exactly the string "1"; any other value
		// gives false.
		setValuedObject(megaobject.getProp("~qz4C))m(DD5J[X]").equals("1"));
		
		setValueContext(megaobject.getProp("~Jq)6r73mDbtJ[X]").equals("1"));

		setAssessor(megaobject.getProp("~GVq2fZU(DDCf[X]").equals("1"));
		
		

		
	}
	@Override
	public int hashCode() {

		return megaobject.megaUnnamedField().hashCode();
	}

	/**
	 * Equality compares repository IDs with sameID, while hashCode uses the identifier string from
	 * megaUnnamedField. The constructor reads properties from the collection before returning, so
	 * a null collection makes it fail and megaobject is set on every built instance.
	 */
	@Override
	public boolean equals(Object obj) {

		if(obj instanceof AssessmentDeploymentCollection)
		{
			AssessmentDeploymentCollection adc = (AssessmentDeploymentCollection)obj;
			
			return megaobject.sameID(adc.megaobject.getID());
		}		
		return false;
	}
	
	/**
	 * Adds dest to this vertex's outgoing set and this vertex to dest's incoming set, keeping both
	 * sides in step; adding the same edge twice changes nothing because both are sets. Returns
	 * this so calls can be chained: a.addEdge(b).addEdge(c) makes b and c both successors of a.
	 */
	public AssessmentDeploymentCollection addEdge(AssessmentDeploymentCollection dest)
	{
		
		getOutEdges().add(dest);
		dest.getInEdges().add(this);
		
		
		return this;	
	}


	public boolean isValuedObject() {
		return isValuedObject;
	}


	public void setValuedObject(boolean isValuedObject) {
		this.isValuedObject = isValuedObject;
	}


	public String[] currentValue() {
		return currentValue;
	}


	public void currentValue(String[] currentValue) {
		this.currentValue = currentValue;
	}


	public boolean isAssessor() {
		return isAssessor;
	}


	public void setAssessor(boolean isAssessor) {
		this.isAssessor = isAssessor;
	}


	public HashSet<AssessmentDeploymentCollection> getOutEdges() {
		return outEdges;
	}


	public boolean isValueContext() {
		return isValueContext;
	}


	public void setValueContext(boolean isValueContext) {
		this.isValueContext = isValueContext;
	}


	


	public HashSet<String> getGenericobjets() {
		return genericobjets;
	}


	



	public MegaObject getQuery() {
		return query;
	}


	public void setQuery(MegaObject query) {
		this.query = query;
	}


	public MegaObject getFilteringquery() {
		return filteringquery;
	}


	public void setFilteringquery(MegaObject filteringquery) {
		this.filteringquery = filteringquery;
	}


	public HashSet<AssessmentDeploymentCollection> getInEdges() {
		return inEdges;
	}


	public MegaObject getMegaobject() {
		return megaobject;
	}


	public Map<String, QueryParameter> getQueryParameters() {
		return queryParameters;
	}


	public void setQueryParameters(Map<String, QueryParameter> queryParameters) {
		this.queryParameters = queryParameters;
	}


	public Map<String, QueryParameter> getFilteringqueryParameters() {
		return filteringqueryParameters;
	}
	
	
	public void setFilteringqueryParameters(
			Map<String, QueryParameter> filteringqueryParameters) {
		this.filteringqueryParameters = filteringqueryParameters;
	}

	/**
	 * Null until setIndex is called, so unboxing it into an int before then throws a
	 * NullPointerException.
	 */
	public Integer getIndex() {
		return index;
	}


	public void setIndex(Integer index) {
		this.index = index;
	}


	public HashSet<String> getGenericobjetsystems() {
		return genericobjetsystems;
	}


	public boolean IsfromTemplate() {
		return isfromTemplate;
	}


	public void setIsfromTemplate(boolean isfromTemplate) {
		this.isfromTemplate = isfromTemplate;
	}


	
	public HashSet<String> getCurrentResult() {
		return currentResult;
	}


	public void setCurrentResult(HashSet<String> currentResult) {
		this.currentResult = currentResult;
	}


	public Map<Integer, String> getRefrencedValues() {
		return refrencedValues;
	}


	public void setRefrencedValues(Map<Integer, String> refrencedValues) {
		this.refrencedValues = refrencedValues;
	}


	public boolean isHasOut() {
		return hasOut;
	}


	public void setHasOut(boolean hasOut) {
		this.hasOut = hasOut;
	}


	public HashSet<String> getSubstitutingObjects() {
		return substitutingObjects;
	}


	public void setSubstitutingObjects(HashSet<String> substitutingObjects) {
		this.substitutingObjects = substitutingObjects;
	}


	public MegaObject getMacro() {
		return macro;
	}


	public void setMacro(MegaObject macro) {
		this.macro = macro;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public String getMetaclass() {
		return metaclass;
	}


	public void setMetaclass(String metaclass) {
		this.metaclass = metaclass;
	}


	public MegaObject getMacroQuery() {
		return macroQuery;
	}


	public void setMacroQuery(MegaObject macroQuery) {
		this.macroQuery = macroQuery;
	}



	
	
}
