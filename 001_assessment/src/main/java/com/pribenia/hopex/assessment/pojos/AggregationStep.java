/*
 * Reads one aggregation step from the repository and flattens it into plain fields. The
 * constructor tries the reduction, substitution and distribution facets in that order, takes
 * settings from the first one that exists and records the kind as "R", "S" or "D". Substitution
 * and distribution steps also resolve a meta association end or a query, and the source metaclass
 * name is derived from it. Callers set the links to the owning schema, source schema or step,
 * nodes and rules later, and release() frees the repository objects the step holds.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.ArrayList;
import java.util.HashSet;

public class AggregationStep {

	private String megaobject;
	private HashSet<NodeImpl> nodes;
	/**
	 * Kind of step: "R" reduction, "S" substitution, "D" distribution, or null when the step
	 * object has none of the three facets.
	 */
	private String type;
	private AggregationSchema schemaSource;
	private AggregationStep stepSource;
	/**
	 * Holds either a meta association end or a query, depending on which one the step defines;
	 * usesQuery in the constructor records which of the two it is.
	 */
	private MegaObject metaAssoEndOrQuery;
	private String metaclassSource;
	private ArrayList<Rule> rules; 
	private String isRecursive;
	private String behaviorOnRoot;
	private String reducedMetaClass;
	private String reducingMetaClass;
	private AggregationSchema schema;
	private boolean useDefault;
	private String shortName;
	private MegaObject weightingFactor;
	private String reduceAssessor;
	
	public AggregationStep(MegaObject stepObject)
	{

		// Tells the metaclass lookup at the end which collection to follow: true once
		// metaAssoEndOrQuery holds a query rather than a meta association end.
		boolean usesQuery = false;
		this.setMegaobject(stepObject.megaUnnamedField());
		this.setNodes(new HashSet<NodeImpl>());
		this.setRules(new ArrayList<Rule>());

		MegaCollection weightingCollection = stepObject.getCollection("~kb9hDsgCEz1K[Aggregation Step.Weighting Factor]");
		// Keeps item 1 of the Weighting Factor collection. The collection is released at once, but
		// the item is held in the field until release() frees it.
		weightingFactor = weightingCollection.get(1);
		weightingCollection.release();
		
		
		shortName = stepObject.getProp("~Z20000000D60[ShortName]");
		MegaObject reductionType= stepObject.getType(Statics.MC_AggregationReduction);
		MegaObject substitutionType = stepObject.getType(Statics.MC_AggregationSubstitution);
		MegaObject distributionType = stepObject.getType(Statics.MC_Distribution);
		
		// Only the first facet that exists is used, so a step with both a reduction and a
		// substitution facet is treated as a reduction.
		if(reductionType.exists())
		{

			MegaCollection reducedCollection = reductionType.getCollection("~e2GbO0gDEbeJ[Aggregation Reduction.Reduced MetaClass]");
			MegaObject reducedMetaClass = reducedCollection.get(1);
			reducedCollection.release();

			MegaCollection reducingCollection = reductionType.getCollection("~uL51(tTQEDcA[Aggregation Reduction.Reducing MetaClass]");
			MegaObject reducingMetaClass = reducingCollection.get(1);
			reducingCollection.release();

			// An absent reduced or reducing metaclass yields "" here rather than null.
			String reducedName = "";
			String reducingName = "";

			if(reducedMetaClass.exists())
				reducedName = reducedMetaClass.megaUnnamedField();

			if(reducingMetaClass.exists())
				reducingName = reducingMetaClass.megaUnnamedField();
			
			
			reducedMetaClass.release();
			reducingMetaClass.release();

			//reduced metaclass
			setReducedMetaClass(reducedName);
			//reducing metaclass
			setReducingMetaClass(reducingName);
			//set type
			this.setType("R");
			//is recursive
			this.setIsRecursive(reductionType.getProp("~1WLAtvIEETHF[X]"));			
			
			reduceAssessor = reductionType.getProp("~dGQaTIPFHXmA[Reduce Assessors]");
			setBehaviorOnRoot(reductionType.getProp("~4vCwBoUPEfYE[X]"));

		}
		else if(substitutionType.exists())
		{
			setBehaviorOnRoot(substitutionType.getProp("~4vCwBoUPEfYE[X]"));
			//set if recursive
			setIsRecursive(substitutionType.getProp("~1WLAtvIEETHF[X]"));
			//set type
			setType("S");

			MegaCollection substitutingCollection = substitutionType.getCollection("~abwhhSnhDf8H[Aggregation Substitution.Substituting MetaAssociationEnd]");
			setMetaAssoEndOrQuery(substitutingCollection.get(1));
			substitutingCollection.release();

			// A substitution prefers the meta association end. When none exists, that object is
			// released and the query is taken instead, which sets usesQuery.
			if(!metaAssoEndOrQuery.exists()) {
				//if no meta association end, then take a query on the metamodel
				metaAssoEndOrQuery.release();
				MegaCollection queryCollection = substitutionType.getCollection("~HcwhtSnhDjAH[Aggregation Substitution.Query]");
				setMetaAssoEndOrQuery(queryCollection.get(1));
				queryCollection.release();
				usesQuery = true;
			}
			
		}
		else if(distributionType.exists())
		{
			//set type
			setType("D");

			MegaCollection distributionQueryCollection = distributionType.getCollection("~3GZ6JHJ1GXNO[Distribution.Distribution Query]");
			setMetaAssoEndOrQuery(distributionQueryCollection.get(1));
			distributionQueryCollection.release();

			// Distribution checks in the opposite order: the query comes first and the meta
			// association end is the fallback, so usesQuery is true only when the query exists.
			if(!metaAssoEndOrQuery.exists())
			{
				metaAssoEndOrQuery.release();
				MegaCollection distributingCollection = distributionType.getCollection("~FJZ6xGJ1GnLO[Distribution.Distributing MetaAssociationEnd]");
				setMetaAssoEndOrQuery(distributingCollection.get(1));
				distributingCollection.release();
				
			}
			else
				usesQuery = true;
			
		}
		
		// All three facet objects are released whichever branch ran, since each was fetched before
		// the checks.
		reductionType.release();
		substitutionType.release();
		distributionType.release();
		
		
		// metaAssoEndOrQuery is never assigned for reduction steps, and metaclassSource is set
		// only inside this block.
		if(Utilities.exists(metaAssoEndOrQuery))
		{
			//source metaclass: opposite class of the meta association end, or source metaclass of the query


			if(!usesQuery)
			{
				
				MegaCollection metaClassSourceCollection = metaAssoEndOrQuery.getCollection("~i0000000C020[MetaAssociationEnd.MetaOppositeClass]");
				MegaObject metaObject = metaClassSourceCollection.get(1);
				// With a meta association end, the source is the name of its opposite class; it is
				// left unset when that class does not exist.
				if(metaObject.exists())
					setMetaclassSource(metaObject.megaUnnamedField());
				metaObject.release();
				metaClassSourceCollection.release();	
			}
			else
			{
				MegaCollection metaClassQuerySourceCollection = metaAssoEndOrQuery.getCollection("~gg(UcqNJxe10[Query.MetaClass Source]");
				MegaObject metaClassQuerySourceObject = metaClassQuerySourceCollection.get(1);

				// With a query, the source is the name of the query's MetaClass Source.
				setMetaclassSource(metaClassQuerySourceObject.megaUnnamedField());
				metaClassQuerySourceObject.release();
				metaClassQuerySourceCollection.release();
			}


		}

	}
	
	/**
	 * Frees the held association end or query and the weighting factor, then drops the links to
	 * nodes, rules, schemas and source step; the getters for those links return null afterwards.
	 */
	public void release()
	{
		if(getMetaAssoEndOrQuery()!= null)
			getMetaAssoEndOrQuery().release();
		
		weightingFactor.release();
		setNodes(null);
		setSchemaSource(null);
		setStepSource(null);
		setRules(null);
		setSchema(null);
	}

	@Override
	public int hashCode() {

		// Equality and hashing rest only on the identifier string, so two steps read from the same
		// repository object are equal. Keep the identifier fixed while the step is in a hash-based
		// collection.
		return getMegaobject().hashCode();
	}

	public boolean equals(Object obj) {

		if(obj instanceof AggregationStep)
			return ((AggregationStep)obj).getMegaobject().equals(getMegaobject());

		return false;

	}



	public String getMegaobject() {
		return megaobject;
	}

	public void setMegaobject(String megaobject) {
		this.megaobject = megaobject;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public AggregationStep getStepSource() {
		return stepSource;
	}

	public void setStepSource(AggregationStep stepSource) {
		this.stepSource = stepSource;
	}

	public AggregationSchema getSchemaSource() {
		return schemaSource;
	}

	public void setSchemaSource(AggregationSchema schemaSource) {
		this.schemaSource = schemaSource;
	}

	public MegaObject getMetaAssoEndOrQuery() {
		return metaAssoEndOrQuery;
	}

	public void setMetaAssoEndOrQuery(MegaObject metaAssoEndOrQuery) {
		this.metaAssoEndOrQuery = metaAssoEndOrQuery;
	}

	public String getMetaclassSource() {
		return metaclassSource;
	}

	public void setMetaclassSource(String metaclassSource) {
		this.metaclassSource = metaclassSource;
	}

	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	public HashSet<NodeImpl> getNodes() {
		return nodes;
	}

	public void setNodes(HashSet<NodeImpl> nodes) {
		this.nodes = nodes;
	}

	public ArrayList<Rule> getRules() {
		return rules;
	}

	public void setRules(ArrayList<Rule> rules) {
		this.rules = rules;
	}

	public String getReducedMetaClass() {
		return reducedMetaClass;
	}

	public void setReducedMetaClass(String reducedMetaClass) {
		this.reducedMetaClass = reducedMetaClass;
	}

	public String getReducingMetaClass() {
		return reducingMetaClass;
	}

	public void setReducingMetaClass(String reducingMetaClass) {
		this.reducingMetaClass = reducingMetaClass;
	}


	public String getIsRecursive() {
		return isRecursive;
	}


	public void setIsRecursive(String isRecursive) {
		this.isRecursive = isRecursive;
	}


	public String getBehaviorOnRoot() {
		return behaviorOnRoot;
	}


	public void setBehaviorOnRoot(String behaviorOnRoot) {
		this.behaviorOnRoot = behaviorOnRoot;
	}


	public AggregationSchema getSchema() {
		return schema;
	}


	public void setSchema(AggregationSchema schema) {
		this.schema = schema;
	}


	public String getReduceAssessor() {
		return reduceAssessor;
	}


	public void setReduceAssessor(String reduceAssessor) {
		this.reduceAssessor = reduceAssessor;
	}


	
	
	
	
}
