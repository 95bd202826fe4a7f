/*
 * Scans every value of every analysis parameter for an object that exists when viewed as an
 * Assessment Campaign. If one is found, it returns the content that DeploymentPreviewReport builds
 * from the same parameters. Metamodel reference strings are published as static constants and
 * grouped as links, attributes and attribute values. getReportContent sets only the root, campaign
 * and reportContent fields, and leaves the remaining fields at their defaults.
 */
package com.pribenia.hopex.assessment.reports;

import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Analysis report previewing the deployment of the campaign given as parameter; the fields and
 * constants describe campaign, template and session metamodel ids.
 */
public class CampaignPreview implements AnalysisReportWithContext {
  
  /**
   * These three are public and not final, so they can be reassigned at runtime; getReportContent
   * reads AssessmentCampaign to view each parameter value as a campaign.
   */
  public static String Assessment                       = "~Ncwh0HnhDnwG[Assessment]";
  public static String AssessmentTemplate               = "~rbwhtGnhDDvG[Assessment Template]";
  public static String AssessmentCampaign               = "~NMuo2vTnFLW3[Assessment Campaign]";

  /**
   * This id string is identical to MAE_AssignedPerson; the two are separate constants, so editing
   * one leaves the other unchanged.
   */
  public static final String MEGA_ASSIGNABLE_ELEMENT_For_MegaPersonAssignment = "~L2000000Ca80[Mega Assignable Element]"; //$NON-NLS-1$
  public static final String MAE_Responsible                  = "~gCr81RIpErMH[Person Assignment]"; //$NON-NLS-1$
  public static final String MC_METAATTRIBUTE                 = "~O20000000Y10[MetaAttribute]";

  /**
   * Per their labels, these come as session-level and template-level pairs of the same link,
   * followed by the two links read from an Assessed Characteristic.
   */
  public static final String MAE_QuestionnaireTemplate                        = "~ZhR7z7ZUJrE9[Questionnaire Template of Session]";
  public static final String MAE_QuestionnaireTemplateFromTemplate            = "~xZHPmeNdE9wH[Assessment Template.Questionnaire Template]";
  public static final String MAE_AggregationSchema                            = "~R3sOy8dDEPAG[Assessment Session.Aggregation Schema]";
  public static final String MAE_AggregationSchemaFromTemplate                = "~IbwhDPnhDT5H[Assessment Template.Aggregation Schema]";
  public static final String MAE_AssessedCharacteristic                       = "~OIsYZ1FLEjSw[Assessment Session.Assessed Characteristic]";
  public static final String MAE_AssessedCharacteristicFromTemplate           = "~cHsYI1FLEfQw[Assessment Template.Assessed Characteristic]";
  public static final String MAE_CharacterizedMetaClass                       = "~SGsYf0FLEbOw[Assessed Characteristic.Characterized MetaClass]";
  public static final String MAE_MetaAttribute                                = "~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]";
  
  /**
   * Per their labels, these are links read from an Assessment Campaign.
   */
  public static final String MAE_ValueContext                                 = "~0HIvNiH4HD3S[Assessment Campaign.Value Context]";
  public static final String MAE_AssessmentDeploymentQueryParameterValue      = "~x3tgqlgXGD2I[Assessment Campaign.Assessment Deployment Query Parameter Value]";
  public static final String MAE_AssessmentTemplate                           = "~UNuofFUnFzv3[Assessment Campaign.Assessment Template]";
  public static final String MAE_AssessmentSession                            = "~jLuo5KUnFz04[Assessment Campaign.Assessment Session]";

  public static final String MAE_OwnerPackager                                = "~WI(ov(ir7jK0[Containable Element.Owner Packager]";
  public static final String MAE_AssignedPerson                               = "~L2000000Ca80[Assigned Person]";
  
  /**
   * Attribute references whose bracketed labels are all X, so only the id part distinguishes them.
   */
  public static final String MA_AssessmentCampaignCode                        = "~irD25nWIGX4L[X]";
  public static final String MA_AssessmentCampaignStatus                      = "~iMuoq0UnFPY3[X]";
  public static final String MA_AssessmentCampaignBeginDate                   = "~DMuoW6UnFff3[X]";
  public static final String MA_AssessmentCampaignEndDate                     = "~ENuoB7UnF1h3[X]";
  public static final String MA_CampaignType                  				  = "~qvLQAPt4HzWU[X]";
  public static final String MAV_CampaignType_Execution       				  = "E";
  public static final String MAV_CampaignType_Assessment      				  = "A";


  
  // Metamodel
  private HashSet<String> listAssessedObjects ;
  /**
   * Declared without initializers, these stay null until assigned, and getReportContent assigns
   * none of them; listNodes has package access, unlike its neighbours.
   */
  private HashSet<String> listContexts ;
  private HashSet<String> listAssessors ;
  HashSet<AssessmentNode> listNodes;
  private MegaCollection listAssessedCharacteristics ;
  
  // root of megaSession 
  private MegaRoot root ;
  // campaignObject to be used
  private MegaObject campaign ;
  // Template Object
  private MegaObject template ;
  
  private MegaObjectProperty mobjprop ;
  // contains all data displayed
  private ReportContent reportContent ;
  
  // list of megaobjectproperty
  private Map<String, MegaObjectProperty> megaObjectPropertyList ;
  
  // used for feedback on progress
  private IProgressReport oControl;
  
  /**
   * Declared without values, so each is null unless assigned; getReportContent does not set them.
   */
  private String CT_AGGREGATION_SCHEMA;
  private String CT_QUESTIONNAIRE_TEMPLATE;
  private String CT_ASSESSMENT_TEMPLATE_DESCRIPTION; 
  private String CT_RESPONSIBLE;
  private String CT_DESCRIPTION;
  private String CT_ASSESSMENT_TEMPLATE;
  private String CT_ASSESSED_CHARACTERISTIC;
  private String CT_ASSESSED_OBJECTS;
  private String CT_CONTEXTS;
  private String CT_ASSESSORS;
  private String CT_RESULT;
  private String CT_INFORMATION;
  private String CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT;
  private String CT_NUMBER_OF_CONTEXTS;
  private String CT_NUMBER_OF_ASSESSORS;
  private String CT_NUMBER_OF_ASSESSED_OBJECTS;
  private String CT_EDITION_DATE;
  private String CT_NUMBER_VALUE_CONTEXT_TOO_BIG;
  private String CT_FILLING_TABLES;
  private String CT_OWNER_PACKAGE;
  private String CT_CAMPAIGN;

  
  // to show progression
  private int gauge = 1 ;
  // to choose Html format
  private boolean isHtml ;

  // used to indicate that Value Context is to big and needs to be separated in parts
  private boolean valueContextTooBig ;
  // Message to be shown is valueContext is too big
  String messageInfoTooBig = "" ;
  
/**
 * Resets reportContent and campaign on every call, so the content returned never carries over from
 * an earlier call.
 */
public ReportContent getReportContent(MegaRoot root, Map<String, List<AnalysisParameter>> matchingConnectorParameter,
	      Analysis parameter, Object continuation) {
	  
	  this.reportContent = new ReportContent("");
	  this.root = root;
	  this.campaign = null;
	  // The last campaign among the parameter values is previewed, with its template, by
	  // DeploymentPreviewReport; without a campaign the report stays empty.
	  for (List<AnalysisParameter> listParameters : matchingConnectorParameter.values()) {
	    for (AnalysisParameter analysisParameter : listParameters) {
	      for (Object value : analysisParameter.getValues()) {
	        // Every parameter value is cast to MegaObject, so a value of another type throws
	        // ClassCastException; getType views it as an Assessment Campaign, and only views that
	        // exist are kept.
	        MegaObject oCampaign = ((MegaObject) value).getType(AssessmentCampaign);
	        if (oCampaign.exists()) {
	          campaign = oCampaign;
	        }
	      }
	    }
	  }
	  if (campaign != null) {
	    // The found campaign only decides whether to delegate: DeploymentPreviewReport receives
	    // the original parameter map, analysis and continuation, not the campaign field.
	    reportContent = new DeploymentPreviewReport().getReportContent(root, matchingConnectorParameter, parameter, continuation);
	  }
	  return reportContent ;
	  }

  
}
