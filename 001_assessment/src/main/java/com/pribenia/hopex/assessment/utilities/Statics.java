/*
 * Supplies the identifiers that the assessment code uses to name metaclasses, association ends and
 * attributes in the repository, plus the short code values those attributes can hold. Every member
 * is a public static String read straight through the class; there are no methods and no
 * instances, so nothing here runs except field initialisation when the class is first used. Most
 * identifier values are a tilde-led token joined to a bracketed label, for example "~Ncwh0HnhDnwG"
 * + "[Assessment Session]" gives "~Ncwh0HnhDnwG[Assessment Session]". Fields declared without
 * final, such as most MC_ entries, are shared state that any class may reassign, and later reads
 * everywhere see the new value. Short codes such as "NS", "ST" and "FN" recur across several
 * status attributes, so a code alone does not tell which attribute it came from.
 */
package com.pribenia.hopex.assessment.utilities;

/**
 * Centralized collection of mega element identifiers and macros.
 * <b>IDs</b> have prefix identifying what kind of element is referred to
 * (MC_ for MetaClass, MAE_ for MetaAssociationEnd, MA_ for MetaAttribute,
 * MAV_ for MetaAttribute values, etc.)
 */
public class Statics {

	// ****************************** MetaClass IDs ************************

	public static String MC_AssessmentNode 	   = "~)0Gb81(DEL3o" + "[Assessment Node]";
	/**
	 * Like the other MC_ entries around it, this field is not final, so it is not a constant
	 * variable: it cannot serve as a switch case label, and any class can reassign it, after which
	 * every later read sees the new value.
	 */
	public static String MC_AggregationReduction 	   = "~p0Gb5)fDEXcJ" + "[Aggregation Reduction]";
	/**
	 * The association ends whose labels start from Aggregation Substitution,
	 * MAE_SubstitutingMetaAssociationEnd and MAE_Query_From_Substitution, lead out from elements
	 * of this metaclass.
	 */
	public static String MC_AggregationSubstitution 	   = "~tawhkInhDvzG" + "[Aggregation Substitution]";
	/**
	 * A node reaches its assessed value through MAE_AssessedValue, and the value then reaches its
	 * characteristic through MAE_AssessedCharacteristic and its stored property through
	 * MAE_PropertyValue, going by the labels of those ends.
	 */
	public static String MC_AssessedValue 	   = "~)dwhSA3iDPfH" + "[Assessed Value]";
	/**
	 * Its ends, all labelled Distribution.*, are MAE_DistributingMetaAssociationEnd,
	 * MAE_DistributionQuery, MAE_SourceAggregationSchema and MAE_SourceAggregationStep.
	 */
	public static String MC_Distribution 	   = "~QIZ689J1GnHO" + "[Distribution]";

	/**
	 * Holds the same tilde token as MC_AssessmentContextObject but a different label, so the full
	 * strings differ: "~dbwhtx4iD1OJ[Assessment Context Object]" versus "~dbwhtx4iD1OJ[X]".
	 * Comparing whole strings with equals treats them as two keys even though the token is shared.
	 */
	public static String MC_Assessment_Context_Object = "~dbwhtx4iD1OJ" + "[Assessment Context Object]";
	/**
	 * The label is appended with no separator, giving "~Ncwh0HnhDnwG[Assessment Session]"; the
	 * opening bracket comes straight after the thirteenth character, the tilde plus twelve.
	 */
	public static String MC_Session = "~Ncwh0HnhDnwG"+ "[Assessment Session]";
	/**
	 * Template elements lead out through the template ends further down, such as the questionnaire
	 * template, aggregation schema, assessed characteristic and assessed object type.
	 */
	public static String MC_Template = "~rbwhtGnhDDvG"+ "[Assessment Template]";
	/**
	 * The campaign reaches sessions, templates and value contexts through the three
	 * MAE_*_From_Campaign ends; a session points back through MAE_AssessmentCampaign_From_Session.
	 */
	public static String MC_CAMPAIGN = "~NMuo2vTnFLW3" + "[Assessment Campaign]";

	/**
	 * Unlike most entries this value has no bracketed label, so the string is only the
	 * thirteen-character token and contains no '[' at all; it is also not final.
	 */
	public static String MC_MEGA_PERSON_ASSIGNMENT = "~030000000240";
	/**
	 * Declared final, unlike the MetaClass fields beside it, and likewise without a label, so its
	 * value is the thirteen-character token alone and can be used as a switch case label.
	 */
	public final static String MC_USER = "~T20000000s10";
	
	/**
	 * Holds exactly the same string as MC_AssessmentNode, yet the two are separate non-final
	 * fields: reassigning one leaves the other unchanged, so code reading different names could
	 * then see different values.
	 */
	public static String AssessmentNode = "~)0Gb81(DEL3o" + "[Assessment Node]";
	/**
	 * Signatories are linked to nodes through MAE_AssessmentSignatory and
	 * MAE_AssessmentNode_For_AssessmentSignatory, to persons through MAE_MegaPerson and
	 * MAE_MegaPersonAssignment, and to bulletins through MAE_AssessmentSignatory_For_Bulletin.
	 */
	public static String AssessmentSignatory = "~zs2udS(dEnKQ"+ "[Assessment Signatory]";
	
	
	// ***** Administration and Customization part *****

	//Query Parameter
	public static final String MAE_MetaClass_From_QueryParameter="~rt2tqCUHxK50" + "[Query Parameter.MetaClass]";
	/**
	 * Pairs with MAE_MetaClass_From_QueryParameter just above: both start from a query parameter,
	 * one reaching a MetaClass and this one a MetaAttribute, going by their labels.
	 */
	public static final String MAE_MetaAttribute="~1q2tQ9UHxm30" +"[Query Parameter.MetaAttribute]";
	
	/**
	 * The label here is X, so only the field name describes it; the ends that start from an
	 * assessable object, such as MAE_AssessmentInstrument_From_AssessableObject, appear further
	 * down.
	 */
	public static String MC_AssessableObject = "~adwh93nhDHtG" + "[X]";
	
	/**
	 * Same token as MC_Assessment_Context_Object with the label X instead; as shown there, equals
	 * keeps the two full strings apart.
	 */
	public static String MC_AssessmentContextObject = "~dbwhtx4iD1OJ" + "[X]";

	/**
	 * Questions sit in question groups through MAE_Question_For_QuestionGroup and lead to their
	 * answers through MAE_Answer_From_Question.
	 */
	public static String MC_Question = "~aWigJbxNE1QM" + "[Question]";
	/**
	 * A question group reaches its questions, scoring rule, meta tests and referenced query,
	 * assessable object or MetaClass through the MAE_*_From_QuestionGroup ends listed later.
	 */
	public static String MC_QuestionGroup = "~OZigAbxNErLM" + "[Question Group]";

	// ****************************** MetaAssociationEnd IDs ***************

	public static final String MAE_AssessmentDeploymentCollectionForType = "~gt)69r1mD5XJ" + "[Assessment Type.Assessment Deployment Collection]";
	/**
	 * Starts from the assessment type; MAE_AssessmentQuotationRule_For_Assessment and
	 * MAE_AssessmentQuotationRule_For_AssessedCharacteristic reach the same kind of rule from an
	 * assessment and from an assessed characteristic.
	 */
	public static final String MAE_AssessmentQuotationRule_For_AssessmentType = "~hZHPLKOdE1QI" + "[Assessment Type.Assessment Quotation Rule]";
	/**
	 * From a template to its query parameter values; each value then leads on through the
	 * MAE_*ForParameterValue ends to a generic object, a system, an assessment or an assessment
	 * type.
	 */
	public static final String MAE_AssessmentQueryParameterValue	= "~DRjM0dPmDvEI" + "[Assessment Template.Assessment Query Parameter Value]";
	/**
	 * Holds exactly the same string as MAE_QuestionnaireTempalte_From_Template further down; both
	 * are constant expressions, so the two names give one identical interned string, equal under
	 * both equals and ==.
	 */
	public static final String MAE_QuestionnaireTemplateFromTemplate	= "~xZHPmeNdE9wH" + "[Assessment Template.Questionnaire Template]"; 	
	/**
	 * Shares its token with MAE_AggregationSchema_From_Template but not its label (Assessment
	 * Template versus Assessment Type), so the two full strings differ under equals.
	 */
	public static final String MAE_AggregationSchemaFromTemplate = "~IbwhDPnhDT5H" + "[Assessment Template.Aggregation Schema]"; 
	/**
	 * The session-side counterpart of this end is MAE_AssessedCharacteristic_From_Session, which
	 * has a different token.
	 */
	public static final String MAE_AssessedCharacteristicFromTemplate	= "~cHsYI1FLEfQw" + "[Assessment Template.Assessed Characteristic]"; 
	/**
	 * Template side of the assessed object type; MAE_AssessedObjectType_From_Session reaches the
	 * same kind of target from a session under its own token.
	 */
	public static final String MAE_AssessedObjectType_From_Template	= "~PKj)6PmjDrQI" + "[Assessment Template.Assessed Object Type]";
	

	public static final String MAE_AssessedObjectType_From_Session  = "~tMj)nUmjDzTI" + "[Assessment Session.Assessed Object Type]";
	/**
	 * Labelled as the reverse of MAE_ReferredAssessmentDeploymentCollection: this goes from a
	 * collection to the query parameters that refer to it, that one from a parameter to the
	 * collection it refers to.
	 */
	public static final String MAE_ReferringAssessmentDeploymentQueryParameter	= "~VgSHfHHmD9yG" + "[Assessment Deployment Collection.Referring Assessment Deployment Query Parameter]";
	/**
	 * Reaches the populating query of a collection, while MAE_AssessmentDeploymentFilteringQuery
	 * reaches the filtering one; MAE_AssessmentDeploymentPopulatedCollection and
	 * MAE_AssessmentDeploymentFilteredCollection are labelled as their reverses.
	 */
	public static final String MAE_AssessmentDeploymentPopulatingQuery	= "~UEVeeBwxDX0F" + "[Assessment Deployment Collection.Assessment Deployment Populating Query]";
	public static final String MAE_AssessmentDeploymentFilteringQuery	= "~VEVe7UwxDL6F" + "[Assessment Deployment Collection.Assessment Deployment Filtering Query]"; 
	/**
	 * Generic Object and Generic Object System are reached here from the collection and from each
	 * member through MAE_GenericObject_For_Member and MAE_GenericObjectSystem_For_Member, each
	 * under its own token.
	 */
	public static final String MAE_GenericObject	= "~aEVeOrwxD9PF" + "[Assessment Deployment Collection.Generic Object]";
	public static final String MAE_GenericObjectSystem	= "~wr09)sJEF9w8" + "[Assessment Deployment Collection.Generic Object System]";
	/**
	 * Macro and MetaTree ends both start from the deployment collection, going by their labels,
	 * alongside the populating and filtering queries.
	 */
	public static final String MAE_Macro_From_DeployColl = "~orEQk1NzFrfN" + "[Assessment Deployment Collection.Macro]";
	public static final String MAE_MetaTree__DeployColl = "~z2XWDcB9Hrq8"+ "[Assessment Deployment Collection.MetaTree]";	
	public static final String MAE_GenericObjectSystem_For_Member	= "~OXJsAPUnFreT" + "[Assessment Deployment Collection Member.Generic Object System]";
	/**
	 * Labelled as the reverse of MAE_AssessmentDeploymentCollectionMember_For_Coll: this goes from
	 * a member to its collection, that one from a collection to its members.
	 */
	public static final String MAE_AssessmentDeploymentCollection_For_Member	= "~WFVeSewxDrGF" + "[Assessment Deployment Collection Member.Assessment Deployment Collection]"; 
	/**
	 * Member to session; the way back, from a session to its members, is labelled on
	 * MAE_AssessmentDeploymentCollectionMember.
	 */
	public static final String MAE_AssessmentSession_For_Member	= "~KDVehfwxD9JF" + "[Assessment Deployment Collection Member.Assessment Session]";
	public static final String MAE_GenericObject_For_Member	= "~fFVeQhwxDXLF" + "[Assessment Deployment Collection Member.Generic Object]";
	public static final String MAE_AssessmentDeploymentCollectionMember_For_Coll	= "~XFVeSewxDvGF" + "[Assessment Deployment Collection.Assessment Deployment Collection Member]";
	/**
	 * Substituted and Substituting Collection are labelled as the two directions of one
	 * substitution between deployment collections.
	 */
	public static final String MAE_SubstitutedCollection	= "~wRt0aJWuFPWO" + "[Assessment Deployment Collection.Substituted Collection]";
	public static final String MAE_SubstitutingCollection	= "~xRt0aJWuFTWO" + "[Assessment Deployment Collection.Substituting Collection]"; 

	/**
	 * Shares its token with MAE_AssessmentDeploymentCollectionAssessment, whose label ends in
	 * Assessment rather than Assessment Session, so equals treats the two full strings as
	 * different.
	 */
	public static final String MAE_AssessmentSession_From_Collection	= "~Ar)68s1mD9ZJ" + "[Assessment Deployment Collection.Assessment Session]"; 
	public static final String MAE_MetaClass_From_Collection = "~s0KFkwa9HzyT" + "[Assessment Deployment Collection.MetaClass]"; 

	/**
	 * Campaign to session; MAE_AssessmentCampaign_From_Session is labelled as the way back from a
	 * session to its campaign.
	 */
	public static final String MAE_AssessmentSession_From_Campaign = "~jLuo5KUnFz04" + "[Assessment Campaign.Assessment Session]";
	public static final String MAE_AssessmentTemplate_From_Campaign = "~UNuofFUnFzv3" + "[Assessment Campaign.Assessment Template]";
	/**
	 * Labelled as the reverse of MAE_AssessmentCampaign_From_ValueContext, which has its own
	 * token.
	 */
	public static final String MAE_ValueContext_From_Campaign = "~QwLQJ2u4HrzV" + "[Assessment Campaign.Value Context]";
	public static final String MAE_AssessedValue	= "~O1Gbp3(DEDAo" + "[Assessment Node.Assessed Value]";
	public static final String MAE_AssessmentContext = "~tJsYk5vKE9ev" + "[Assessment Node.Assessment Context]";
	/**
	 * Node to signatory; MAE_AssessmentNode_For_AssessmentSignatory is labelled as the way back,
	 * with its own token.
	 */
	public static final String MAE_AssessmentSignatory = "~et2urS(dEbMQ" + "[Assessment Node.Assessment Signatory]";
	public static final String MAE_AssessedObject	= "~(GsYd9vKEziv" + "[Assessment Node.Assessed Object]";
	/**
	 * Lower Node and Higher Node are labelled as the two opposite directions between assessment
	 * nodes.
	 */
	public static final String MAE_LowerNode = "~CHsY8DvKEjlv" + "[Assessment Node.Lower Node]";
	public static final String MAE_HigherNode = "~BHsY8DvKEflv" + "[Assessment Node.Higher Node]";
	/**
	 * Despite the From_Template name its label starts from Assessment Type; it shares its token
	 * with MAE_AggregationSchemaFromTemplate.
	 */
	public static final String MAE_AggregationSchema_From_Template = "~IbwhDPnhDT5H" + "[Assessment Type.Aggregation Schema]";
	
	/**
	 * Same token as MAE_MegaPersonAssignment but with a shorter label, so the two strings differ
	 * under equals; MAE_Person and MAE_MegaPerson relate the same way.
	 */
	public static final String MAE_PersonAssignment = "~YEh4ZFbtELXP" + "[Mega Person Assignment]";
	public static final String MAE_Person = "~V0g69FotEflK" + "[Mega Person]";
	
	
	/**
	 * Shares its token with MAE_AggregationSchema, whose label starts from Assessment Session
	 * instead of Assessment, so equals sees two strings; MAE_Assessment_From_AggregationSchema is
	 * labelled as the reverse.
	 */
	public static final String MAE_AggregationSchema_From_Session	= "~R3sOy8dDEPAG" + "[Assessment.Aggregation Schema]";
	/**
	 * From a schema to its aggregations; each aggregation reaches its rules through
	 * MAE_AggregationRule, and a rule reaches its two characteristics and a macro through
	 * MAE_AggregatingCharacteristic, MAE_AggregatedCharacteristic and MAE_ImplementedByMacro.
	 */
	public static final String MAE_Aggregation_From_Schema	= "~BbwhBMnhDD1H" + "[Aggregation Schema.Aggregation]"; 
	/**
	 * Reduced and Reducing MetaClass are the two ends labelled on one Aggregation Reduction.
	 */
	public static final String MAE_ReducedMetaClass = "~e2GbO0gDEbeJ" + "[Aggregation Reduction.Reduced MetaClass]";
	public static final String MAE_ReducingMetaClass = "~uL51(tTQEDcA" + "[Aggregation Reduction.Reducing MetaClass]";
	/**
	 * An Aggregation Substitution names a MetaAssociationEnd here and a query through the next
	 * end.
	 */
	public static final String MAE_SubstitutingMetaAssociationEnd = "~abwhhSnhDf8H" + "[Aggregation Substitution.Substituting MetaAssociationEnd]";
	public static final String MAE_Query_From_Substitution = "~HcwhtSnhDjAH" + "[Aggregation Substitution.Query]";
	public static final String MAE_AggregatingCharacteristic	= "~kIsY04FLE9aw" + "[Aggregation Rule.Aggregating Characteristic]";
	public static final String MAE_AggregatedCharacteristic = "~vGsY13FLErWw" + "[Aggregation Rule.Aggregated Characteristic]";
	public static final String MAE_AggregationRule          = "~5b9hqogCE5zJ" + "[Aggregation.Aggregation Rule]";
	public static final String MAE_AssessedCharacteristic = "~kJsYO2FLEnUw" + "[Assessed Value.Assessed Characteristic]";
	/**
	 * Both of these ends are labelled on MetaAssociationEnd itself: one gives the opposite
	 * MetaClass and the other the MetaClass.
	 */
	public static final String MAE_MetaOppositeClass = "~i0000000C020" + "[MetaAssociationEnd.MetaOppositeClass]";
	public static final String MAE_MetaClass_From_MetaAssociationEnd = "~j0000000C420" + "[MetaAssociationEnd.MetaClass]";

	/**
	 * Starts from a query and reaches its MetaClass Source; MAE_Parameter also starts from a
	 * query.
	 */
	public static final String MAE_MetaClassSource = "~gg(UcqNJxe10" + "[Query.MetaClass Source]";
	
	/**
	 * Holds exactly the same string as MAE_AssessmentNode further down, so either name can be
	 * used.
	 */
	public static final String MAE_AssessmentNode_From_Session = "~CYdAa83EEjse" + "[Assessment.Assessment Node]";
	public static final String MAE_AggregationSchema_From_Node = "~kZ26CrnxEnBJ" + "[Assessment Node.Aggregation Schema]";
	/**
	 * Identical string to MAE_AssessmentNodeAssessment, and same token as
	 * MAE_AssessmentSession_From_DeployNode, whose label starts from Assessment Value Context;
	 * only the first two are equal under equals.
	 */
	public static final String MAE_Assessment_From_Node = "~BYdAa83EEfse" +  "[Assessment Node.Assessment]" ;
	/**
	 * Assessment to aggregation node; MAE_AssessmentSession_From_AggregationNode is labelled as
	 * the way back, under its own token.
	 */
	public static final String MAE_AggregationNode = "~YgElfrx9FL(U" + "[Assessment.Aggregation Node]";
	/**
	 * Node to aggregation; MAE_AggregationNode_From_Step is labelled as the way back from an
	 * aggregation step.
	 */
	public static final String MAE_Aggregation_From_Node = "~y1GbV1(DEj5o" + "[Assessment Node.Aggregation]";
	public static final String MAE_ImplementedByMacro = "~9lV2comwEvB7" + "[Aggregation Rule.Implemented by Macro]";
	public static final String MAE_Assessment_From_AggregationSchema   = "~Q3sOy8dDELAG" + "[Aggregation Schema.Assessment]";
	public static final String MAE_AggregationNode_From_Step  = "~z1GbV1(DEn5o" + "[Aggregation Step.Aggregation Node]";
	/**
	 * Labelled as the reverse of MAE_AggregationSchema_From_Node.
	 */
	public static final String MAE_AssessmentNode_From_Schema  = "~lZ26CrnxErBJ" + "[Aggregation Schema.Assessment Node]";
	/**
	 * A distribution names the MetaAssociationEnd and query it distributes along, and the schema
	 * and step it takes values from, through this end and the next three.
	 */
	public static final String MAE_DistributingMetaAssociationEnd = "~FJZ6xGJ1GnLO" + "[Distribution.Distributing MetaAssociationEnd]";
	public static final String MAE_DistributionQuery = "~3GZ6JHJ1GXNO" + "[Distribution.Distribution Query]";
	public static final String MAE_SourceAggregationSchema = "~9l(h5Hi1GPgA" + "[Distribution.Source Aggregation Schema]";
	public static final String MAE_SourceAggregationStep = "~zHZ6bPJ1GvTO" + "[Distribution.Source Aggregation Step]";
	/**
	 * Source Node and Distributed Node are labelled on Assessment Value Context, giving the two
	 * nodes it joins.
	 */
	public static final String MAE_SourceNode = "~WIZ61TJ1GDYO" + "[Assessment Value Context.Source Node]";
	public static final String MAE_DistributedNode = "~XIZ61TJ1GHYO" + "[Assessment Value Context.Distributed Node]";
	public static final String MAE_WeightingFactor = "~kb9hDsgCEz1K" + "[Aggregation Step.Weighting Factor]";
	public static final String MAE_ASSESSMENT__PARAMETER_VALUE_FROM_CAMPAIGN="~x3tgqlgXGD2I" + "[Assessment Deployment Query Parameter Value]";
	/**
	 * Same token as MAE_Assessment_From_Node and MAE_AssessmentNodeAssessment but a different
	 * label, so equals keeps it apart from both.
	 */
	public static final String MAE_AssessmentSession_From_DeployNode = "~BYdAa83EEfse" + "[Assessment Value Context.Assessment Session]";
	public static final String MAE_AssessmentSession_From_AggregationNode="~XgElfrx9FH(U" + "[Assessment Value Context.Aggregating for Assessment Session]";
	/**
	 * Session to filter; MAE_FilteredAssessment is labelled as the reverse from a deployment
	 * query.
	 */
	public static final String MAE_Filter_From_Session = "~zl1BHNpZE1wC" + "[Assessment Session.Filter]";
	public static final String MAE_AssessmentDeploymentCollection = "~Br)68s1mDDZJ" + "[Assessment.Assessment Deployment Collection]";

	public static final String MAE_AssessmentNode = "~CYdAa83EEjse" + "[Assessment.Assessment Node]";
	/**
	 * Named for a template but labelled Assessment.Assessment Type.
	 */
	public static final String MAE_AssessmentTemplate_From_Session = "~EawhJUnhDnCH" + "[Assessment.Assessment Type]"; 
	public static final String MAE_AssessmentCampaign_From_Session = "~iLuo5KUnFv04" + "[Assessment Session.Assessment Campaign]";
	public static final String MAE_FilteredAssessment = "~yl1BHNpZEzvC" + "[Assessment Deployment Query.Filtered Assessment]";
	public static final String MAE_Query	= "~uCVefAwxD9(E" + "[Assessment Deployment Query.Query]";
	public static final String MAE_AssessmentDeploymentPopulatedCollection = "~TEVeeBwxDT0F" + "[Assessment Deployment Query.Assessment Deployment Populated Collection]";
	public static final String MAE_AssessmentDeploymentFilteredCollection	= "~UEVe7UwxDH6F" + "[Assessment Deployment Query.Assessment Deployment Filtered Collection]";
	/**
	 * Labelled as the reverse of MAE_AssessmentDeploymentQuery, which goes from a parameter back
	 * to its query.
	 */
	public static final String MAE_AssessmentDeploymentQueryParameter = "~VEVeSExxD9aF" + "[Assessment Deployment Query.Assessment Deployment Query Parameter]";
	/**
	 * Its label is only Macro, unlike the qualified labels around it.
	 */
	public static final String MAE_AssessmentDeploymentQueryMacro  = "~711uUGVlFvzM" + "[Macro]";
	/**
	 * Referred and Referring Query Parameter are the two directions labelled between query
	 * parameters.
	 */
	public static final String MAE_AssessmentDeploymentReferredQueryParameter	= "~m1VvhhZyDvUI" + "[Assessment Deployment Query Parameter.Assessment Deployment Referred Query Parameter]";
	public static final String MAE_AssessmentDeploymentReferringQueryParameter = "~l1VvhhZyDrUI" + "[Assessment Deployment Query Parameter.Assessment Deployment Referring Query Parameter]";
	public static final String MAE_ReferredAssessmentDeploymentCollection = "~UgSHfHHmD5yG" + "[Assessment Deployment Query Parameter.Referred Assessment Deployment Collection]";
	/**
	 * Parameter to its values; from a value, MAE_AssessmentForParameterValue,
	 * MAE_AssessmentTypeForParameterValue and the generic object ends lead onward.
	 */
	public static final String MAE_AssessmentDeploymentQueryParameterValue = "~BOjME1PmDTAI" + "[Assessment Deployment Query Parameter.Assessment Deployment Query Parameter Value]";
	public static final String MAE_AssessmentDeploymentQuery = "~UEVeSExxD5aF" + "[Assessment Deployment Query Parameter.Assessment Deployment Query]";


	public static final String MAE_GenericObjectSystemForParamValue = "~o3VvwPayDDzI" + "[Assessment Deployment Query Parameter Value.Generic Object System]";
	public static final String MAE_AssessmentForParameterValue = "~yRjMEdPmDvGI" + "[Assessment Deployment Query Parameter Value.Assessment]";
	public static final String MAE_AssessmentTypeForParameterValue = "~CRjM0dPmDrEI" + "[Assessment Deployment Query Parameter Value.Assessment Type]"; 

	/**
	 * Shares its token with MAE_AssessedCharacteristic_From_Session; only the label differs
	 * (Assessment versus Assessment Session), so equals tells them apart.
	 */
	public static final String MAE_AssessedCharacteristic_For_Assessment = "~OIsYZ1FLEjSw" + "[Assessment.Assessed Characteristic]";

	public static final String MAE_AssessmentQuotationRule_For_Assessment  = "~zYHP8KOdEzNI" + "[Assessment.Assessment Quotation Rule]";
	public static final String MAE_AssessmentQuotationRule_For_AssessedCharacteristic = "~1WHPGIOdEnJI" + "[Assessed Characteristic.Assessment Quotation Rule]";
	/**
	 * Session to its query parameter values, with a token of its own distinct from the
	 * template-side MAE_AssessmentQueryParameterValue.
	 */
	public static final String MAE_AssessmentDeploymentQueryParameterValue_For_Session="~zRjMEdPmDzGI" + "[Assessment Session.Assessment Deployment Query Parameter Value]";


	/**
	 * Assessment to bulletin; from a bulletin MAE_AssessmentSignatory_For_Bulletin reaches its
	 * signatories.
	 */
	public static final String MAE_AssessmentBulletin_For_Assessment = "~(ihpOmTPEDzE" + "[Assessment.Assessment Bulletin]";
	public static final String MAE_GenericObjectForParamValue = "~pRjMK4PmDXCI" + "[Assessment Deployment Query Parameter Value.Generic Object]";
	public static final String MAE_ImplementedByMacro_From_ParameterValue  = "~1KFDbYsyEnaF" + "[Assessment Deployment Query Parameter Value.Implemented by Macro]";
	public static final String MAE_Parameter	= "~fr2tZ3UHxq10" + "[Query.Parameter]";
	/**
	 * The questionnaire template reaches its scoring rule here, and a session its questionnaire
	 * template through the next end.
	 */
	public static final String MAE_ScoringRule_From_QT	= "~vtv16X0JILFT" + "[Questionnaire Template.Scoring Rule]";
	public static final String MAE_UsedQuestionnaireTemplate	= "~6qv1Zl0JIzrT" + "[Assessment Session.Used Questionnaire Template]";
	
	
	/**
	 * These two share tokens with MAE_Person and MAE_PersonAssignment respectively but carry
	 * longer labels starting from Assessment Signatory.
	 */
	public static final String MAE_MegaPerson  = "~V0g69FotEflK" + "[Assessment Signatory.Mega Person]";
	public static final String MAE_MegaPersonAssignment  = "~YEh4ZFbtELXP" + "[Assessment Signatory.Mega Person Assignment]";
	
	public static final String MAE_PersonAssignment_From_Signatory  = "~It2uOV(dE1RQ" + "[Assessment Signatory.Person Assignment]";
	/**
	 * Identical string to MAE_Assessment_From_Node.
	 */
	public static final String MAE_AssessmentNodeAssessment  = "~BYdAa83EEfse" + "[Assessment Node.Assessment]";
	
	public static final String MAE_AssessmentDeploymentCollectionAssessment  = "~Ar)68s1mD9ZJ" + "[Assessment Deployment Collection.Assessment]";
	
	
	/**
	 * Labelled MetaAttribute._Lower, so it starts from MetaAttribute rather than from an
	 * assessment element.
	 */
	public static final String MAE_Lower = "~11000000CK30" + "[MetaAttribute._Lower]";
	public static final String MAE_AssessmentDeploymentCollectionMember = "~LDVehfwxDDJF" + "[Assessment Session.Assessment Deployment Collection Member]";
	public static final String MAE_AssessedObject_From_Session = "~MbwhgH3iDnnH" + "[Assessment Session.Assessed Object]";
	/**
	 * Shares its token with MAE_AssignedPerson; the labels Mega Assignable Element and Assigned
	 * Person differ, so equals treats the full strings as different.
	 */
	public static final String MAE_ASSIGNABLE_ELEMENT_For_MegaPersonAssignment = "~L2000000Ca80" + "[Mega Assignable Element]";
	
	public static final String MAE_Responsible = "~gCr81RIpErMH" + "[Person Assignment]";
	
	
	/**
	 * Final, unlike most MetaClass fields above, so this one is a constant variable usable in
	 * switch case labels and cannot be reassigned.
	 */
	public static final String MC_METAATTRIBUTE = "~O20000000Y10" + "[MetaAttribute]";
	
	
	/**
	 * Its label reads Questionnaire Template of Session without a dotted path;
	 * MAE_UsedQuestionnaireTemplate starts from a session under a different token.
	 */
	public static final String MAE_QuestionnaireTemplate = "~ZhR7z7ZUJrE9" + "[Questionnaire Template of Session]";	
	/**
	 * Same token as MAE_AggregationSchema_From_Session, with a label starting from Assessment
	 * Session.
	 */
	public static final String MAE_AggregationSchema = "~R3sOy8dDEPAG" + "[Assessment Session.Aggregation Schema]";
	public static final String MAE_AssessedCharacteristic_From_Session = "~OIsYZ1FLEjSw" + "[Assessment Session.Assessed Characteristic]";
	/**
	 * An assessed characteristic names both a MetaClass and a MetaAttribute, through this end and
	 * the next one.
	 */
	public static final String MAE_CharacterizedMetaClass = "~SGsYf0FLEbOw" + "[Assessed Characteristic.Characterized MetaClass]";
	public static final String MAE_MetaAttribute_From_AssessedCharacteristic = "~fJsYO0FLETMw" + "[Assessed Characteristic.MetaAttribute]";
	public static final String MAE_AssessmentCampaign_From_ValueContext = "~PwLQJ2u4HnzV" + "[Value Context.Assessment Campaign]";
	/**
	 * Labelled from Containable Element, so it starts from any element of that kind rather than
	 * from an assessment element.
	 */
	public static final String MAE_OwnerPackager = "~WI(ov(ir7jK0" + "[Containable Element.Owner Packager]";
	public static final String MAE_AssignedPerson   = "~L2000000Ca80" + "[Assigned Person]";
	
	
	
	/**
	 * These question group ends are labelled as the reverses of
	 * MAE_QuestionGroupSpecific_From_Query, _From_AssessableObject and _From_MetaClass further
	 * down.
	 */
	public static final String MAE_ReferencedQuery_From_QuestionGroup = "~JSgyqaoHHTXR" + "[Question Group.Referenced Query]";
	public static final String MAE_ReferencedAssessableObject_From_QuestionGroup = "~ZUgykboHHrcR" + "[Question Group.Referenced Assessable Object]";
	public static final String MAE_ReferencedMetaClass_From_QuestionGroup = "~wVgyxboHHThR" + "[Question Group.Referenced MetaClass]";
	public static final String MAE_ScoringRule_From_QuestionGroup = "~kxnKQrrHHbH5" + "[Question Group.Scoring Rule]";
	public static final String MAE_MetaTest_From_QuestionGroup = "~eIq5OB2PHrO4" + "[Question Group.MetaTest]";
	public static final String MAE_MetaTest_From_Question = "~8QxavGgUHnrE" + "[Question.MetaTest]";
	
	
	/**
	 * Attributes rather than association ends; with the label X, the field names are their only
	 * description.
	 */
	public static final String MA_Specific 	= "~1Sgy4hoHHDtR" +  "[X]";
	public static final String MA_OKKOCategory 	= "~XB(6Dq3IHnU5" +  "[X]";
	
	/**
	 * Labelled as the reverse of MAE_ScoringRule_From_QuestionGroup.
	 */
	public static final String MAE_QuestionGroup_From_ScoringRule = "~jxnKQrrHHXH5" + "[Scoring Rule.Question Group]";
	/**
	 * The label ends with two spaces, which are part of the value, so equals matches it only
	 * against a string that carries them too; MAE_ScoringRule_From_QuestionnaireTemplate is
	 * labelled as its reverse.
	 */
	public static final String MAE_QuestionnaireTemplate_From_ScoringRule = "~dcM7v2oIHff4" + "[Questionnaire Template of Scoring Rule]  ";
	/**
	 * Answer, computing macro, assessed characteristic and meta test ends all start from
	 * Assessment Quotation Rule, by their labels.
	 */
	public static final String MAE_Answer_From_ScoringRule = "~HXHP(IOdEvLI" + "[Assessment Quotation Rule.Answer]";
	public static final String MAE_ComputingMacro = "~wqegckQ1FzmJ" + "[Assessment Quotation Rule.Computing Macro]";
	public static final String MAE_AssessedCharacteristic_From_ScoringRule = "~2WHPGIOdErJI" + "[Assessment Quotation Rule.Assessed Characteristic]";
	public static final String MAE_QuestionnaireElement = "~r)JjTOh1FzcQ" + "[Questionnaire Template.Questionnaire Element]";
	/**
	 * These start from a questionnaire template;
	 * MAE_QuestionnaireTemplateSpecific_From_AssessableObject and _From_MetaClass are labelled as
	 * their reverses.
	 */
	public static final String MAE_ReferencedAssessableObject_From_QuestionnaireTemplate  = "~biTzUHnIHjFJ" + "[Questionnaire Template.Referenced Assessable Objectss]";
	public static final String MAE_ReferencedMetaClass_From_QuestionnaireTemplate = "~4kTznHnIHPKJ" + "[Questionnaire Template.Referenced MetaClassess]";
	public static final String MAE_MetaTest_From_QuestionnaireTemplate = "~)bM7L0oIHPX4" + "[Questionnaire Template.MetaTest of Questionnaire Templates]";
	public static final String MAE_ScoringRule_From_QuestionnaireTemplate = "~ecM7v2oIHjf4" + "[Questionnaire Template.Scoring Rule of Questionnaire Template]";
	/**
	 * Question group to its questions; each question then reaches its answers and meta test
	 * through the next end and MAE_MetaTest_From_Question.
	 */
	public static final String MAE_Question_For_QuestionGroup = "~OYigscxNE1hM" + "[Question Group.Question]";
	public static final String MAE_Answer_From_Question = "~SWigfdxNE1mM" + "[Question.Answer]";
	
	public static final String MAE_MetaTest_From_ScoringRule 	= "~OCapfyi1FHg5" + "[Assessment Quotation Rule.MetaTest]";
	/**
	 * Identical string to MAE_QuestionnaireTemplateFromTemplate.
	 */
	public static final String MAE_QuestionnaireTempalte_From_Template = "~xZHPmeNdE9wH" + "[Assessment Template.Questionnaire Template]";
	
	
	public static final String MAE_Duplicate = "~RavFM0qQ4v30" + "[Duplicate]";
	/**
	 * A MetaAssociationEnd leads to its MetaAssociation here, which leads to its type through
	 * MAE_MetaAssociationType_From_MAA.
	 */
	public static final String MAE_MetaAssociation_From_MAE	= "~d00000008y10" + "[MetaAssociationEnd.MetaAssociation]";
	public static final String MA_Major = "~W10000000120" + "[X]";
	public static final String MAE_MetaAssociationType_From_MAA	= "~H2000000CK80" + "[MetaAssociation.MetaAssociation Type]";
	
	
	/**
	 * Attribute whose values MAV_BehaviorOnRoot_StopOnRoot ("O") and
	 * MAV_BehaviorOnRoot_StopBeforeRoot ("B") are defined below; their comments quote this same
	 * token.
	 */
	public static final String MA_BehaviorOnRoot = "" +
	"~4vCwBoUPEfYE" +"[X]";
	
	/**
	 * The label is followed by a space that belongs to the value, so the full string ends in
	 * "[Composition] " and equals matches only a string with that trailing space.
	 */
	public static final String ID_Composition = "~gSt9yZZziO0C" + "[Composition] ";
	
	
	public static final String MAE_QuestionGroupSpecific_From_MetaClass  = "~vVgyxboHHPhR" + "[MetaClass.Question Group Specific]";
	public static final String MAE_QuestionGroupSpecific_From_AssessableObject  = "~YUgykboHHncR" + "[Assessable Object.Question Group Specific]";
	public static final String MAE_QuestionGroupSpecific_From_Query  = "~ISgyqaoHHPXR" + "[Query.Question Group Specific]";

	
	/**
	 * Instrument ends from MetaClass, assessable object and query are labelled as the reverses of
	 * MAE_MetaClass_From_Instrument, MAE_AssessableObject_From_Instrument and
	 * MAE_AssessableObjectsQuery_From_Instrument.
	 */
	public static final String MAE_AssessmentInstrument_From_MetaClass  = "~WRrF7N9UEzjI" + "[MetaClass.Assessment Instrument]";
	public static final String MAE_AssessmentInstrument_From_AssessableObject  = "~1QrFyI9UEneI" + "[Assessable Object.Assessment Instrument]";
	public static final String MAE_AssessmentInstrument_From_Query  = "~w9EzSuFuE5r2" + "[Query.Assessment Instrument]";
	/**
	 * Labelled as the reverse of MAE_MotivatedAssessmentInstrument.
	 */
	public static final String MAE_QuestionningMotive  = "~3OrFAG8UE9DI" + "[Assessment Instrument.Questionning Motive]";
	
	
	
	public static final String MAE_QuestionnaireTemplateSpecific_From_AssessableObject  = "~ciTzUHnIHnFJ" + "[Assessable Object.Questionnaire Template Specific]";
	public static final String MAE_QuestionnaireTemplateSpecific_From_MetaClass  = "~5kTznHnIHTKJ" + "[MetaClass.Questionnaire Template Specific]";

	/**
	 * Bulletin to signatories; MAE_AssessmentBulletin_For_Assessment reaches the bulletin from an
	 * assessment.
	 */
	public static final String MAE_AssessmentSignatory_For_Bulletin  = "~(1Ky18LeEPQP" + "[Assessment Bulletin.Assessment Signatory]";
	
	
	/**
	 * Labelled as the reverse of MAE_AssessmentSignatory.
	 */
	public static final String MAE_AssessmentNode_For_AssessmentSignatory  = "~dt2urS(dEXMQ" + "[Assessment Signatory.Assessment Node]";
		
	public static final String MAE_TestedMetaClass  = "~BhtscCbN(GL3" + "[MetaTest.Tested MetaClass]";
	public static final String MAE_MotivatedAssessmentInstrument  = "~4OrFAG8UEDDI" + "[Questioning Motive.Motivated Assessment Instrument]";
	public static final String MAE_AssessableObject_From_Instrument  = "~0QrFyI9UEjeI" + "[Assessment Instrument.Assessable Object]";
	public static final String MAE_MetaClass_From_Instrument = "~VRrF7N9UEvjI" + "[Assessment Instrument.MetaClass]";
	public static final String MAE_AssessableObjectsQuery_From_Instrument = "~v9EzSuFuE1r2" + "[Assessment Instrument.Assessable Objects Query]";

	
	
	/**
	 * Not final, like the earlier MetaClass fields; its ends are the MAE_*_From_Aggregation
	 * entries just below.
	 */
	public static String MC_AssessmentAggregation  = "~x0F)b20LHrAM" + "[Assessment Aggregation]";
	/**
	 * Begin date, end date and processing report are attributes labelled X, so only the names
	 * describe them.
	 */
	public static final String MA_AggregationBeginDate = "~b1F)J50LHTIM" + "[X]";
	public static final String MA_AggregationEndDate = "~r2F)a50LHPMM" + "[X]";
	public static final String MA_ProcessingReport = "~C0F)z50LHHQM" + "[X]";
	/**
	 * Each of these seven ends starts from an Assessment Aggregation; three reach value contexts
	 * (owned, initial and session) and four reach the schema, campaign, session and rule.
	 */
	public static final String MAE_AggregationSchema_From_Aggregation  = "~T3F)H70LH1YM" + "[Assessment Aggregation.Aggregation Schema]";
	public static final String MAE_AssessmentCampaign_From_Aggregation  = "~c1F)580LHHdM" + "[Assessment Aggregation.Assessment Campaign]";
	public static final String MAE_AssessmentSession_From_Aggregation  = "~F3F)R80LHTiM" + "[Assessment Aggregation.Assessment Session]";
	public static final String MAE_AggregationRule_From_Aggregation  = "~u0F)m80LHfnM" + "[Assessment Aggregation.Aggregation Rule]";
	public static final String MAE_OwnedValueContext_From_Aggregation  = "~60F)DA0LHjuM" + "[Assessment Aggregation.Owned Value Context]";
	public static final String MAE_InitialValueContext_From_Aggregation  = "~81F)fA0LH5xM" + "[Assessment Aggregation.Initial Value Context]";
	public static final String MAE_SessionValueContext_From_Aggregation  = "~U2F)1F0LHrEN" + "[Assessment Aggregation.Session Value Context]";
	
	
	/**
	 * Assessed value to its property value, alongside MAE_AssessedCharacteristic from the same
	 * element.
	 */
	public static final String MAE_PropertyValue = "~o18yT9lCE1(K" + "[Assessed Value.Property Value]";
	
	/**
	 * Post-processing hooks: one labelled on an aggregation schema, the next on a questionnaire
	 * template.
	 */
	public static final String MAE_POST_AGGREGATION = "~v3FhtXypIjZm" + "[Aggregation Schema.Post Aggregation]";
	public static final String MAE_MACRO_POST_DEPLOYMENT = "~f3Fh3cypIrnm" + "[Questionnaire Template.Post Deployment]";
	
	
	// ****************************** Attributes Values  ***************
	
	// *********** Recursive Conditions
	/**
	 * value possible for recursive relation <br>
	 * "~1WLAtvIEETHF" + "[X]"
	 */
	public static final String MA_IsRecursive = "~1WLAtvIEETHF" + "[X]";
	
	/**
	 * value acceptable to stop or keep the same AssessmentNode when the aggregation goes definitely or alternatively too high <br>
	 * L'agrégation va s'arrêter définitivement au niveau de l'agrégation supérieure<br>
	 * "~4vCwBoUPEfYE" + "[No]"
	 */
	public static final String MAV_BehaviorOnRoot_StopOnRoot = "O";

	/**
	 * value acceptable to stop or keep the same AssessmentNode when the aggregation goes definitely or alternatively too high <br>
	 * L'agrégation va s'arrêter temporairment à l'agrégation précédente
	 */
	public static final String MAV_BehaviorOnRoot_StopBeforeRoot = "B";
	
	
	
	/**
	 * "~dGQaTIPFHXmA" + "[Reduce Assessors]"
	 */
	public static final String MA_ReduceAssessor = "~dGQaTIPFHXmA" + "[Reduce Assessors]"; 
	
	
	/**
	 * "~410000000H00" + "[Order]" 
	 */
	public static final String MA_Order = "~410000000H00" + "[Order]";
	/**
	 * "~5bwh9B3iDzgH" + "[X]"
	 */
	public static final String MA_SignedValue = "~5bwh9B3iDzgH" + "[X]";
	/**
	 * "~ebwhMB3iDLiH" + "[X]"
	 */
	public static final String MA_ComputedValue = "~ebwhMB3iDLiH" + "[X]";
	/**
	 * Distinct from MA_ShortNameEnglish below, which has its own token and label.
	 */
	public static final String MA_ShortName = "~Z20000000D60" + "[ShortName]"; //ShortName
	/**
	 * "~Bo8z26XBHTgK" + "[Context Order]"
	 */
	public static final String  MA_ContextOrder = "~Bo8z26XBHTgK" + "[Context Order]";
	/**
	 * "~ZIXaICfyheJ0" + "[X]"
	 */
	public static final String  MA_Select = "~ZIXaICfyheJ0" + "[X]";
	
	/**
	 * Holds exactly the same string as FQN; both are constant expressions, so the two names give
	 * one interned string, equal under equals and ==.
	 */
	public static final String MA_Name = "~210000000900" + "[Name]";
	
	/**
	 * Value of Short Name (English) column
	 * "~y3FcCavP(e20" + "[Short Name (English)]" 
	 */
	public static final String  MA_ShortNameEnglish = "~y3FcCavP(e20" + "[Short Name (English)]";
	
	/**
	 * Despite its name this holds the Name attribute, identical to MA_Name.
	 */
	public static final String FQN = "~210000000900" + "[Name]" ;
	
	/**
	 * "~qz4C))m(DD5J" + "[X]"
	 */
	public static final String MA_IsValuedObject = "~qz4C))m(DD5J" + "[X]";
	
	/**
	 * "~GVq2fZU(DDCf" + "[X]"
	 */
	public static final String MA_IsAssessor = "~GVq2fZU(DDCf" + "[X]";
	
	/**
	 * "~Jq)6r73mDbtJ" + "[X]"
	 */
	public static final String MA_IsValueContext = "~Jq)6r73mDbtJ" + "[X]";
	
	/**
	 * "~66z88)aqD5nI" + "[Query Parameter Name]"
	 */
	public static final String MA_QueryParameterName = "~66z88)aqD5nI" + "[Query Parameter Name]";
	
	/**
	 * "~B1VvzXayDP2J" + "[X]"
	 */
	public static final String MA_QueryParameterValue = "~B1VvzXayDP2J" + "[X]";
	  
	/**
	 * "~VIXaICfyhOJ0" + "[X]" 
	 */
	public static final String MA_QueryImplementation = "~VIXaICfyhOJ0" + "[X]";
	/**
	 * 	"Q"
	 */
	public static final String MAV_QueryImplementation_ImplementationSelect = "Q";
	/**
	 * 	"I"
	 */
	public static final String MAV_QueryImplementation_ImplementationMacro = "I";
	
	/**
	 * "~RubAV1ptED6T" + "[]"
	 */
	public static final String MA_SignatoryType = "~RubAV1ptED6T" + "[]"; 
	
	/**
	 * "A"
	 */
	public static final String MAV_SignatoryType_Assessor = "A";
	
	/**
	 * "~eIJDiNJFFrIP" + "[]"
	 */
	public static final String MA_SourceCollection = "~eIJDiNJFFrIP" + "[]";
	
	/**
	 * "~Sy64inney0Y5" + "[E-mail]"
	 */
	public static final String MA_Email = "~Sy64inney0Y5" + "[E-mail]";
	/**
	 * "~d3hMUReIEzfG" + "[X]"
	 */
	public static final String MA_AggregationRuleType = "~d3hMUReIEzfG" + "[X]";
	
	/**
	 * "MAX"
	 */
	public static final String MAV_AggregationRuleType_AggregationRuleTypeMAX = "MAX";
	/**
	 * "MIN"
	 */
	public static final String MAV_AggregationRuleType_AggregationRuleTypeMIN = "MIN";
	/**
	 * "SUM"
	 */
	public static final String MAV_AggregationRuleType_AggregationRuleTypeSUM = "SUM";
	/**
	 * "AVR"
	 */
	public static final String MAV_AggregationRuleType_AggregationRuleTypeAVR = "AVR";
	/**
	 * "MCR"
	 */
	public static final String MAV_AggregationRuleType_AggregationRuleTypeMACRO = "MCR";
	
	
	/**
	 * "Assessment Campaign Code"
	 */
	public static final String MA_AssessmentCampaignCode = "~irD25nWIGX4L" + "[X]";
	
	/**
	 * "~iMuoq0UnFPY3 "
	 */
	public static final String MA_AssessmentCampaignStatus = "~iMuoq0UnFPY3" + "[X]";
	
	/**
	 * "~DMuoW6UnFff3" + "[X]" 
	 */
	public static final String MA_AssessmentCampaignBeginDate = "~DMuoW6UnFff3" + "[X]";
	
	/**
	 * "~ENuoB7UnF1h3" + "[X]" 
	 */
	public static final String MA_AssessmentCampaignEndDate = "~ENuoB7UnF1h3" + "[X]";
	/**
	 * "~qvLQAPt4HzWU" + "[X]" 
	 */
	public static final String MA_CampaignType = "~qvLQAPt4HzWU" + "[X]";
	
	/**
	 * "E" 
	 */
	public static final String MAV_CampaignType_Execution = "E";
	/**
	 * "A" 
	 */
	public static final String MAV_CampaignType_Assessment = "A";
	
	
	
//	Assessment parameter value mode of a campaign.
	/**
	 * "~DCen3lTTFTpA" + "[X]" 
	 */
	public static final String MA_AssessmentParameterValueMode = "~DCen3lTTFTpA" + "[X]";
	
	/**
	 * "~kWkp2IF5HvpN" + "[Path]" 
	 */
	public static final String MA_PATH = "~kWkp2IF5HvpN" + "[Path]";
	
	
	
	/**
	 * "~W9ogT0B6HHJA" + "[X]" 
	 * 
	 */
	public static final String MA_AssessmentScopeDefinition = "~W9ogT0B6HHJA" + "[X]";
	
	/**
	 * "C" 
	 */
	public static final String MAV_AssessmentScopeDefinition_ByCollection = "C";
	
	/**
	 * "T" 
	 */
	public static final String MAV_AssessmentScopeDefinition_ByTree = "T";
	
	
	
	/**
	 * attribute _Deployment Status of a duplicate assessment node
	 * "~9SwtdMU8HTXR" + "[X]" 
	 */
	public static final String MA_DeploymentStatus = "~9SwtdMU8HTXR" + "[X]";
	
	/**
	 * "NS" 
	 */
	public static final String MAV_DeploymentStatus_DeploymentStatusNotStarted = "NS";
	
	/**
	 * "ST" 
	 */
	public static final String MAV_DeploymentStatus_DeploymentStatusStarted = "ST";
	
	
	
	/**
	 * "SD" 
	 */
	public static final String MAV_DeploymentStatus_DeploymentStatusScheduled = "SD";
	
	/**
	 * "FN" 
	 */
	public static final String MAV_DeploymentStatus_DeploymentStatusFinished = "FN";
	
	/**
	 * "FL" 
	 */
	public static final String MAV_DeploymentStatus_DeploymentStatusFailed = "FL";
	
	
	
	
	
	
	/**
	 * attribute _Generate Questionnaires Status of an assessment campaign
	 * "~BMzDzkp8HXxM" + "[X]" 
	 */
	public static final String MA_GenerateQuestionnairesStatus = "~BMzDzkp8HXxM" + "[X]";
	
	/**
	 * "NS" 
	 */
	public static final String MAV_GenerateQuestionnairesStatus_GenerateQuestionnairesStatusNotStarted = "NS";
	
	/**
	 * "ST" 
	 */
	public static final String MAV_GenerateQuestionnairesStatus_GenerateQuestionnairesStatusStarted = "ST";
	
	
	/**
	 * "FN" 
	 */
	public static final String MAV_GenerateQuestionnairesStatus_GenerateQuestionnairesStatusFinished = "FN";
	
	/**
	 * "FL" 
	 */
	public static final String MAV_GenerateQuestionnairesStatus_GenerateQuestionnairesStatusFailed = "FL";
	
	
	/**
	 * "SD" 
	 */
	public static final String MAV_GenerateQuestionnairesStatus_GenerateQuestionnairesStatusScheduled= "SD";
	
	
	
	
	
	
	/**
	 * attribute _Deploy Sessions Status of an assessment campaign
	 * "~AsZNBXsFHzIV" + "[X]"
	 */
	public static final String MA_DeploySessionsStatus = "~AsZNBXsFHzIV" + "[X]";
	/**
	 * "FL"
	 */
	public static final String MAV_DeploySessionsStatus_DeploySessionsStatusFailed = "FL";
	/**
	 * "FN" 
	 */
	public static final String MAV_DeploySessionsStatus_DeploySessionsStatusFinished=   "FN";
	/**
	 * "NS" 
	 */
	public static final String MAV_DeploySessionsStatus_DeploySessionsStatusNotStarted = "NS";
	/**
	 * "SD" 
	 */
	public static final String MAV_DeploySessionsStatus_DeploySessionsStatusScheduled =  "SD";
	/**
	 * "ST" 
	 */
	public static final String MAV_DeploySessionsStatus_DeploySessionsStatusStarted =    "ST";

	
	
	/**
	 * "~nesu00CFFPsC" + "[X]"
	 */
	public static final String MA_FillingMode = "~nesu00CFFPsC" + "[X]";
	
	/**
	 * This value could be given to the Implementation Mode of the QuestionGroup to tell that sessions are filled with a Macro
	 * "M" 
	 */

	public static final String MAV_FillingMode_Macro = "M";
	
	
	/**
	 * "T" 
	 */
	public static final String MAV_FillingMode_FillingModeMetaTree = "T";
	
	
	/**
	 * "Q" 
	 */
	public static final String MAV_FillingMode_Query = "Q";
	
	/**
	 * "L" 
	 */
	public static final String MAV_FillingMode_ObjectsList= "L";

	
	/**
	 * This value gives the link which exists between the campaign and its assessment scope record (used to show/navigate to the good kind of record)
	 * "~7EQ6elnFHbyR"
	 */
	public static final String MA_Assessment_Scope_Selection= "~7EQ6elnFHbyR" + "[Assessment Scope Selection]";

	/**
	 * Final like the other MA_ constants, so it is fixed for the life of the program and usable as
	 * a switch case label.
	 */
	public static final String MA_AbsoluteIdentifier = "" +
	"~310000000D00" +"[Absolute Identifier]";
	
	
	/**
	 * this attribute is an indicator for a multi criteria aggregation node (any value)
	 */
	public static final String MA_ValidityForAggregation = "" +
	"~BBveRoQRGrJL" +"[X]";

	/**
	 * value of the indicator for a multi criteria aggregation node
	 * 
	 * "V"
	 */
	public static final String MAV_ValidityForAggregation_Valid = "V";
	/**
	 * value of the indicator for a multi criteria aggregation node
	 * 
	 * "N"
	 */
	public static final String MAV_ValidityForAggregation_NotValid= "N";

	/**
	 * this attribute is an indicator for a multi criteria aggregation node
	 */
	public static final String MA_ValidityForAssessment = "" +
	"~FOfrt0UxFLq2" +"[X]";

	/**
	 * value of the indicator for a multi criteria aggregation node
	 * 
	 * "V"
	 */
	public static final String MAV_ValidityForAssessment_Valid = "V";
	/**
	 * value of the indicator for a multi criteria aggregation node
	 * 
	 * "N"
	 */
	public static final String MAV_ValidityForAssessment_NotValid= "N";

    /**
     * this attribute give the unindexed name of the Assessment Node
     */
	public static final String MA_UnindexedName = "" +
	"~1sBtizDEFT)7" +"[Assessment Element Unindexed Name]";
	
	
	
	/**
	 * "~7qv19b0JIvVT"
	 */
	public static final String MA_Mode = "" +
	"~7qv19b0JIvVT" +"[X]";
	
	/**
	 * this is possible value of "Mode"
	 */

	public static final String MAV_Mode_Direct = "1";
	
	/**
	 * this is possible value of "Mode"
	 */

	public static final String MAV_Mode_Standard = "2";

	

    /**
     * Value of the Attribute _Assessment Mode for the Selection Dialog for Assessment Scope used for the execution Dialog or ASF
     * Indicator of the functional context of the Assessment Scope Selection Dialog: in case of Assessment Scope Selection dialog called from attribute on the Campaign (Assessment Scope Definition), the value is A
     */
	public static final String MA_AssessmentMode = "" +
	"~8pn9rU2(Fz)O" +"[X]";
	
	/**
	 * Possible value "E" for _Assessment Mode attribute of the extended Selection dialog for assessment scope (Defintion of the MM group for the assessment)
	 */
	public static final String MAV_AssessmentMode_ExpertAssessment = "E";

	/**
	 * Possible value "A" for _Assessment Mode attribute of the extended Selection dialog for assessment scope (Defintion of the MM group for the assessment)
	 */
	public static final String MAV_AssessmentMode_AssessmentSession= "A";

	/**
	 * The attribute "_Type Effective Collection"
	 * "~nU9aPKvPIz05"
	 */
	public static final String MA_TypeEffectiveCollection = "~nU9aPKvPIz05" + "[Type Effective Collection]";

	/**
	 * Possible value of "_Type Effective Collection"
	 */
	public static final String MAV_TypeEffectiveCollection_Overload = "OV";

	/**
	 * Possible value of "_Type Effective Collection"
	 */
	public static final String MAV_TypeEffectiveCollection_Intersection = "IS";

	/**
	 * Possible value of "_Type Effective Collection"
	 */
	public static final String MAV_TypeEffectiveCollection_Compute = "CT";
	
	
	/**
	 * "~Y6RFQ2q(Jrs7" + "[X]"
	 */
	public static final String MA_ScoringRuleType = "~Y6RFQ2q(Jrs7" + "[X]";
	
	/**
	 * "A"
	 */
	public static final String MAV_ScoringRuleType_ScoringRuleTypeAnswerValue = "A";
	/**
	 * "M"
	 */
	public static final String MAV_ScoringRuleType_ScoringRuleTypeMacro   = "M";
	
	/**
	 * "~SAKMU6s(JTOB" + "[Asssessment - Answer Value Default Macro]"
	 */
	public static final String AnswerValueMacro   = "~SAKMU6s(JTOB" +  "[Asssessment - Answer Value Default Macro]";
	
	/**
	 * Attribute of Assessment Nodes; indicates the value of the computed attribute if there is no update
	 * "~Rh4GV6qvKDyS" + "[X]"
	 */
	public static final String MA_UpdateMetaAttribute = "~Rh4GV6qvKDyS" + "[X]";
	
	/**
	 * Attribute of Assessed Characteristic indicating the macro name with MacroType=QUERY_MACRO
	 * "~eh4GoFqvKXdT" + "[Assessed Characteristics.Updating MetaAttribute Macro]"
	 */
	public static final String MAE_UpdatingMetaAttributeMacro = "~eh4GoFqvKXdT" + "[Assessed Characteristics.Updating MetaAttribute Macro]";
	
	
	/**
	 * 
	 * "~S10000000n10" + "[MetaAttribute Format]"
	 */
	public static final String MA_MetaAttributeFormat = "~S10000000n10" + "[MetaAttribute Format]";
	/**
	 * "~L20000000L50" + "[Internal Value]"
	 */
	public static final String MA_InternalValue = "~L20000000L50" + "[Internal Value]";
	
	/**
	 * "~(0000000C830" + "[MetaAttributeValue]"
	 */
	public static final String MAE_MetaAttributeValue = "~(0000000C830" + "[MetaAttributeValue]";
	/**
	 * "~k0000000C820" + "[MetaAttribute]"
	 */
	public static final String MAE_MetaAttributes = "~k0000000C820" + "[MetaAttribute]";

}
