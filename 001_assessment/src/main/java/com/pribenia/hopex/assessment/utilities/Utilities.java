/*
 * Resolves the objects an assessment covers and supports that with lookup helpers.
 * getAssessmentScope and getMeasureContextsScope hand the work to an AssessmentDeployer and copy
 * its results into the caller's collections. executeCollection builds a node list from a
 * deployment collection's generic objects and populating query, then narrows it with an optional
 * filtering query. It resolves each query's parameters through getParamValue and the instance
 * field errorMessage, which executeQuery sets on failure and executeCollection reports. The static
 * helpers find signatories' persons, questionnaire templates, scoring rules and code templates,
 * and release the intermediate collections they open.
 */
package com.pribenia.hopex.assessment.utilities;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Assessment utilities class
 */
public class Utilities {
	/**
	 * Various types of aggregation. Macro corresponds to "no aggregation rule".
	 */
	public static enum AggregationRuleType { MACRO, MIN, MAX, AVERAGE, SUM }
	/**
	 * Used with getType to tell an assessment campaign from an assessment session, which changes
	 * how filters and parameter values are looked up.
	 */
	private final static String MC_ASSESSMENT_CAMPAIGN = "~NMuo2vTnFLW3[Assessment Campaign]";
	/**
	 * Holds the last error set by executeQuery. executeCollection clears it on entry and shows or
	 * appends it on exit, so a message left by an earlier run is never reported twice.
	 */
	private String errorMessage="";
	/**
	 * Get the assessment scope: the nodes, measures, contexts and signatories.
	 * 
	 * @param assessment Root or Folder that contains assessments (Assessment Campaign, Assessment Session, or Assessment Project).
	 * @param mcAssessmentNode The meta-collection for assessment nodes contained in an assessment
	 * @param mcAssessmentMeasure The meta-collection for assessment measures contained in an assessment
	 * @param mcAssessmentContext The meta-collection for assessment contexts contained in an assessment
	 * @param resultBufferForDisplay The string that describes this scope
	 */
	public void getAssessmentScope(
			MegaObject assessment,
			MegaCollection mcAssessmentNode,
			MegaCollection mcAssessmentMeasure,
			MegaCollection mcAssessmentContext,
			final StringBuffer resultBufferForDisplay) {
		// A fresh progress control is built on the assessment's root for each call and wrapped so
		// the deployer can report progress through it.
		MegaProgressControl mpc = new MegaProgressControl(assessment.getRoot());
		errorMessage="";
		// getAssessmentScope and getMeasureContextsScope both build a progress report and deployer
		// the same way before handing the work over.
		MegaProgressControlProgressReport pr = new MegaProgressControlProgressReport(mpc);
		AssessmentDeployer deployer = new AssessmentDeployer(assessment, pr);
		deployer.getAssessmentScope(
				assessment,mcAssessmentNode,mcAssessmentMeasure,mcAssessmentContext,resultBufferForDisplay);
	}

	/**
	 * Get the contexts of a measure
	 * 
	 * @param assessment The assessment
	 * @param mcAssessmentNode The meta-collection for assessment nodes contained in an assessment
	 * @param mcAssessmentMeasure The meta-collection for assessment measures contained in an assessment
	 * @param mcAssessmentContext The meta-collection for assessment contexts contained in an assessment
	 * @param resultBufferForDisplay Receives the number of signatories in this scope
	 */
	public void getMeasureContextsScope(MegaObject assessment,
			MegaCollection mcAssessmentNode,
			MegaCollection mcAssessmentMeasure,
			MegaCollection mcAssessmentContext,
			final StringBuffer resultBufferForDisplay)
	{
		MegaProgressControl mpc = new MegaProgressControl(assessment.getRoot());
		errorMessage="";
		MegaProgressControlProgressReport pr = new MegaProgressControlProgressReport(mpc);
		AssessmentDeployer deployer = new AssessmentDeployer(assessment, pr);
		
		// FillListNodes fills these four sets. Because they are sets, a measure, context or
		// signatory reached through several nodes counts once.
		HashSet<AssessmentNode> setAssessmentNodes 		= new HashSet<AssessmentNode>();
		HashSet<String> setAssessmentMeasures 		= new HashSet<String>();
		HashSet<String> setAssessmentContexts 		= new HashSet<String>();
		HashSet<String> setAssessmentSignatories 	= new HashSet<String>();
		// The argument order differs from the declaration order of the sets: measures, contexts,
		// signatories, then nodes.
		deployer.FillListNodes(assessment, setAssessmentMeasures, setAssessmentContexts, setAssessmentSignatories, setAssessmentNodes);

		// The nodes are not in the repository yet: their valued objects are inserted.
		HashSet<String> setNodeObjects = new HashSet<String>();
		// Two nodes with the same valued object add one entry, so the node collection receives
		// each valued object once.
		for (AssessmentNode node : setAssessmentNodes) {
			setNodeObjects.add(node.getValuedObject());
		}
		deployer.insertHashIntoMegaColl(mcAssessmentNode, setNodeObjects);
		deployer.insertHashIntoMegaColl(mcAssessmentMeasure, setAssessmentMeasures);
		deployer.insertHashIntoMegaColl(mcAssessmentContext, setAssessmentContexts);
		// Only the count of distinct signatories is appended, not their identities; an empty scope
		// appends "0".
		resultBufferForDisplay.append(setAssessmentSignatories.size());
	}
	/**
	 * Execute the collection defined in the assessment to get the node list.
	 * Forget the object referenced by the collection: the collection only exists within the method.
	 * @param showAlert When true, displays a MessageBox with the error.
	 * @param resultBufferForDisplay StringBuffer used for output. Receives the error message if any.
	 * @return The collection of nodes.
	 */
	public MegaCollection executeCollection(MegaRoot mRoot, MegaObject mSession, MegaObject mTempAssessment, StringBuffer resultBufferForDisplay, boolean showAlert) {
		resultBufferForDisplay.append("");
		errorMessage="";
		// Both start as empty selections. mcDeployedScope gathers every candidate and
		// mcFilteringNodes is the result, so when no deployment collection is found an empty
		// collection is returned.
		MegaCollection mcFilteringNodes = mRoot.getSelection("");
		MegaCollection mcDeployedScope = mRoot.getSelection("");
		MegaCollection mcDeploymentCollection = mTempAssessment.getCollection("~gt)69r1mD5XJ[Assessment Type.Assessment Deployment Collection]"); 
		MegaObject moDeploymentCollection = null;
		// Takes the first deployment collection whose flag property equals "1" and ignores the
		// rest; the loop stops at that match.
		Iterator iDeploymentCollection = mcDeploymentCollection.iterator();
		while (iDeploymentCollection.hasNext()) {
			MegaObject mGenericDeploymentCollection = (MegaObject) iDeploymentCollection.next();
			String isCollection = mGenericDeploymentCollection.getProp("~qz4C))m(DD5J[X]");
			if (isCollection.equals("1"))
			{
				moDeploymentCollection = mGenericDeploymentCollection;
				break;
			}
		}

		if (moDeploymentCollection!=null)
		{
			// deploymentCollection
			MegaCollection mcoGenericObject = moDeploymentCollection.getCollection("~aEVeOrwxD9PF[Assessment Deployment Collection.Generic Object]");
			// The generic objects linked directly to the deployment collection always belong to
			// the scope, whether or not a populating query exists.
			mcDeployedScope.insert(mcoGenericObject);

			// populatingQuery
			MegaCollection mcoClassicPopulatingQueryCollection = moDeploymentCollection.getCollection("~UEVeeBwxDX0F[Assessment Deployment Collection.Assessment Deployment Populating Query]");
			// Collections are 1-based here, so get(1) is the first element. When there is none,
			// the returned object reports exists() as false, which the next line checks.
			MegaObject moClassicPopulatingQuery =mcoClassicPopulatingQueryCollection.get(1);
			if (moClassicPopulatingQuery.exists() ){
				MegaCollection mcFilteredDeployedCollection = executeQuery(moClassicPopulatingQuery, mRoot, mSession, mTempAssessment);
				mcDeployedScope.insert(mcFilteredDeployedCollection);
			}

			// filteringQuery
			MegaCollection mcFilteringQueryCollection = moDeploymentCollection.getCollection("~VEVe7UwxDL6F[Assessment Deployment Collection.Assessment Deployment Filtering Query]");
			MegaObject moFilteringQuery = mcFilteringQueryCollection.get(1);
			// Filtering applies only when a filtering query exists and isActive finds it in the
			// session's filter list. For a campaign isActive returns false, so the whole deployed
			// scope is kept.
			if (! moFilteringQuery.exists() || !isActive(moFilteringQuery,mSession))
				mcFilteringNodes.insert(mcDeployedScope);
			else
			{
				MegaCollection mcFilteredCollection = executeQuery(moFilteringQuery,mRoot,mSession,mTempAssessment);
				// A filtering query that returns nothing does not empty the result; the else
				// branch below falls back to the whole deployed scope.
				if (mcFilteredCollection.size()>0)
				{
					Iterator fcIt =  mcFilteredCollection.iterator();
					while (fcIt.hasNext())
					{
						MegaObject moFiltredNode = (MegaObject)fcIt.next();
						// Keeps a filtered object only if it is also in the deployed scope. With a
						// scope of {A,B,C} and filter results {B,D}, only B is kept.
						MegaObject mGetNode = mcDeployedScope.get(moFiltredNode);
						if (mGetNode.exists())	mcFilteringNodes.add(moFiltredNode);
					}
				}
				else mcFilteringNodes.insert(mcDeployedScope);
			}
		}
		// errorMessage is written by executeQuery and cleared at the start of this method. This
		// therefore reports only a message set during this execution.
		if (!errorMessage.equals("") )
		{
			// The message box is optional, but the message is always appended to the buffer so a
			// caller running without display still gets it.
			if (showAlert) mRoot.callMethod("MessageBox",new Object[]{errorMessage});
			resultBufferForDisplay.append(errorMessage);
		}
		return mcFilteringNodes;
	}
	/**
	 * Prefers the Query Parameter Name property and falls back to ShortName. When both are empty
	 * the name is "", so such parameters all share the "" key in executeQuery's map.
	 */
	private String getQueryParameterName(MegaObject mGetQueryParameter)
	{
		String queryParameterName="";
		if (!mGetQueryParameter.getProp("~66z88)aqD5nI[Query Parameter Name]").equals(""))
			queryParameterName = mGetQueryParameter.getProp("~66z88)aqD5nI[Query Parameter Name]");
		else 
			if (! mGetQueryParameter.getProp("~Z20000000D60[ShortName]").equals(""))
				queryParameterName = mGetQueryParameter.getProp("~Z20000000D60[ShortName]");
		return queryParameterName;
	}
	/**
	 * A filtering query counts as active only for a session that lists it in its Filter
	 * collection; for a campaign it never does.
	 */
	private boolean isActive(MegaObject moFilteringQuery, MegaObject tmpAssessment)
	{
		if (tmpAssessment.getType(MC_ASSESSMENT_CAMPAIGN).exists()) return false;
		else 
		{
			MegaCollection mcFilter = tmpAssessment.getCollection("~zl1BHNpZE1wC[Assessment Session.Filter]");
			MegaObject moFiltredQuery = mcFilter.get(moFilteringQuery);
			if (moFiltredQuery.exists()) return true;
			else return false;
		} 
	}
	/**
	 * Classifies a query parameter for value substitution. A linked MetaAttribute gives "literal",
	 * and a linked MetaClass gives "object" or "system" depending on which of two base classes it
	 * derives from. Anything else, including null, gives "object".
	 */
	private String getTypeParameter(MegaObject tempBuffer, MegaRoot mRoot)
	{
		if (tempBuffer!=null)
		{
			MegaCollection col = tempBuffer.getCollection("~1q2tQ9UHxm30[Query Parameter.MetaAttribute]");
			if (col.size()>0)
				return "literal";
			else
			{
				col = tempBuffer.getCollection("~rt2tqCUHxK50[Query Parameter.MetaClass]");
				if (col.size()>0)
				{
					MegaObject mFirstMetaClass = col.get(1);
					if (mFirstMetaClass.exists())
					{
						// The first base class is tested first, so a MetaClass deriving from both
						// is classed as "object".
						if (isSubClassOf(mFirstMetaClass,"~p20000000E30",mRoot))
							return "object";
						else if (isSubClassOf(mFirstMetaClass,"~q20000000I30",mRoot))
							return "system";
						else return "object"; // if there is an other MetaClass such as ~8T100000005P[WorkStation] or ~8x10(KXzHLhF[Primary Database]
					}
				}
			}
		}
		return "object"; // stay generic
	}
	/**
	 * Same classification as getTypeParameter, but applied to a query's MetaClass Source, so it
	 * never returns "literal". Its argument must not be null, since exists() is called on it
	 * directly.
	 */
	private String getTypeParameterForQueryMacro(MegaObject tempBuffer, MegaRoot mRoot)
	{
		if (tempBuffer.exists())
		{
			if (isSubClassOf(tempBuffer,"~p20000000E30",mRoot))
				return "object";
			else if (isSubClassOf(tempBuffer,"~q20000000I30",mRoot))
				return "system";
			else return "object"; // if nothing
		}
		return "object"; //stay generic
	}
	/**
	 * @param tempMegaBdd
	 * @return The name that is searched
	 */
	public static String getName(MegaObject tempMegaBdd)
	{
		// Returns the ShortName property. executeQuery matches parameters by this name, so it must
		// equal the name getQueryParameterName gives.
		return tempMegaBdd.getProp("~Z20000000D60[ShortName]");
	}
	/**
	 * An identical unnamed field answers true without a repository call; otherwise the object's
	 * collection description is asked through IsSubClassOf.
	 */
	public static boolean isSubClassOf(MegaObject mM, String elementId, MegaRoot mR)
	{
		if (mM.megaUnnamedField().equals(elementId)) return true;
		else 
		{
			MegaObject mDescription = mR.getCollectionDescription(mM.getID());
			return  (Boolean)mDescription.invokeFunction("IsSubClassOf", new Object[]{elementId});
		}
	}
	/**
	 * Returns true when the object's type directly has the named type, and otherwise asks its
	 * class object's collection description. The three intermediate objects are released on both
	 * paths before returning.
	 */
	public static boolean isTypeOf(MegaObject thisObject, String metaAttributeName,MegaRoot mR)
	{
		boolean isSub = false;
		MegaObject type = thisObject.getType();
		MegaObject meta = type.getType(metaAttributeName);
		MegaObject classObject = type.getClassObject();
		if (meta.exists()==true) isSub = true;
		else 
		{
			MegaObject mCollDescr = mR.getCollectionDescription(classObject.getID());
			isSub = (boolean) mCollDescr.invokeFunction("IsSubClassOf", new Object[]{metaAttributeName});
		}
		type.release();
		meta.release();
		classObject.release();
		return isSub;
	}
	/**
	 * Execute query. 
	 * @param m current query
	 * @param mRoot The MegaRoot.
	 * @return The query outcome.
	 */
	private MegaCollection executeQuery(MegaObject m, MegaRoot mRoot, MegaObject mTempAssessment, MegaObject mTemplate)
	{
		// Both messages come from code templates. The first is reported for parameter reference
		// problems and the second is prefixed to the name of a parameter with no value.
		String quoteString = Utilities.getCodeTemplate("~eZGTPjOMGni4[The Collection of assessed objects refers other collections]", mRoot);	
		String searchString = Utilities.getCodeTemplate("~clFSCLuLFH8W[No  value defined for  the Assessment parameter]", mRoot);	
		// Assessment Deployment QUery
		MegaObject mGetPopulatingQuery = m.getCollection("~uCVefAwxD9(E[Assessment Deployment Query.Query]").get(1);
		// Indexed by parameter name for lookup while the query text is scanned. Two parameters
		// with the same name keep only the last one iterated.
		HashMap<String,MegaObject> mcQueryParamValuesPerParameter = new HashMap<String,MegaObject>();
		MegaCollection depQRpCollection = m.getCollection("~VEVeSExxD9aF[Assessment Deployment Query.Assessment Deployment Query Parameter]");
		Iterator it =  depQRpCollection.iterator();
		while (it.hasNext())
		{
			MegaObject moDepQRp = (MegaObject)it.next();
			mcQueryParamValuesPerParameter.put(getQueryParameterName(moDepQRp),moDepQRp);
		}
		if (mGetPopulatingQuery.exists())
		{
			// Property value "Q" selects query text with parameter references that are substituted
			// and executed; any other value takes the macro path below, which applies the query to
			// a single parameter value.
			if (mGetPopulatingQuery.getProp("~VIXaICfyhOJ0[X]").equals("Q"))
			{
				String query;
				query = mGetPopulatingQuery.getProp("~ZIXaICfyheJ0[X]");
				String regQuery = "&";
				// The "&" is used as a regex, which matches it literally. queries[0] is the text
				// before the first reference and is copied unchanged; each later piece begins with
				// a reference.
				String[] queries = query.split(regQuery);
				int length = queries.length;
				for (int t=1;t<length;t++)
				{
					String replaceQT = regQuery;
					// Characters 1 to 12 of each piece are read as the referenced parameter's id.
					// For a piece "\"~ABCDEFGHIJK[P]\"] rest" this gives "~ABCDEFGHIJK". A piece
					// shorter than 13 characters throws StringIndexOutOfBoundsException.
					String objectID = queries[t].substring(1,13);
					MegaObject mObject = mRoot.getObjectFromID(objectID);
					if (mObject.exists())
					{
						String queryParam = getName(mObject);
						String typeParameter = getTypeParameter(mObject,mRoot);
						MegaObject tempAssessmentQueryParameterValue = null;
						// The referenced object's ShortName must match a deployment query
						// parameter's name; otherwise execution stops with the "no value" message
						// and an empty collection.
						tempAssessmentQueryParameterValue = mcQueryParamValuesPerParameter.get(queryParam);
						if (tempAssessmentQueryParameterValue==null)
						{
							errorMessage = searchString + " '" + mObject.getProp("shortname") + "'";
							return mRoot.getSelection("");
						}
						else
						{ 
							MegaObject[] objValueStorage= getParamValue(tempAssessmentQueryParameterValue, mTempAssessment, mTemplate);
							MegaObject mTempAssessmentQueryParameterValueAssessment = objValueStorage[0];
							MegaObject mTempAssessmentQueryParameterValueTemplate = objValueStorage[1];
							// By operator precedence this reads (no session value and no template
							// value and a referred collection exists) OR a referred query
							// parameter exists. The second case fails even when values are
							// present.
							if (mTempAssessmentQueryParameterValueAssessment==null && mTempAssessmentQueryParameterValueTemplate==null
								&& tempAssessmentQueryParameterValue.getCollection("~UgSHfHHmD5yG[Assessment Deployment Query Parameter.Referred Assessment Deployment Collection]").size()>0
								||tempAssessmentQueryParameterValue.getCollection("~m1VvhhZyDvUI[Assessment Deployment Query Parameter.Assessment Deployment Referred Query Parameter]").size()>0)
							{
								errorMessage = quoteString;
								return mRoot.getSelection("");
							}
							MegaObject mAssignedValue = null; 
							boolean found=false;
							// For object and system parameters the session's value is tried first
							// and the template's is used only when the session has none. The
							// substituted text is the value's unnamed field in single quotes.
							if (typeParameter.equals("object"))
							{
								if (mTempAssessmentQueryParameterValueAssessment!=null)
								{
									MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueAssessment.getCollection("~pRjMK4PmDXCI[Assessment Deployment Query Parameter Value.Generic Object]");
									mAssignedValue = tempGenericCollection.get(1);
									if (mAssignedValue.exists())
									{
										replaceQT="'" + mAssignedValue.megaUnnamedField() + "'";
										found=true;
									}
								}
								if (!found && mTempAssessmentQueryParameterValueTemplate!=null)
								{
									MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueTemplate.getCollection("~pRjMK4PmDXCI[Assessment Deployment Query Parameter Value.Generic Object]");
									mAssignedValue = tempGenericCollection.get(1);
									if (mAssignedValue.exists())
									{
										replaceQT="'" + mAssignedValue.megaUnnamedField() + "'";
										found=true;
									}
								}
								if (!found)
								{
									errorMessage = searchString + " '" + tempAssessmentQueryParameterValue.getProp("shortname") + "'";
									return mRoot.getSelection("");
								}
							}
							else if (typeParameter.equals("system"))
							{
								if (mTempAssessmentQueryParameterValueAssessment!=null)
								{
									MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueAssessment.getCollection("~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]");
									mAssignedValue = tempGenericCollection.get(1);
									if (mAssignedValue.exists())
									{
										replaceQT="'" + mAssignedValue.megaUnnamedField() + "'";
										found=true;
									}
								}
								if (!found && mTempAssessmentQueryParameterValueTemplate!=null)
								{
									MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueTemplate.getCollection("~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]");
									mAssignedValue = tempGenericCollection.get(1);
									if (mAssignedValue.exists())
									{
										replaceQT="'" + mAssignedValue.megaUnnamedField() + "'";
										found=true;
									}
								}
								if (!found)
								{
									errorMessage = searchString + " '" + tempAssessmentQueryParameterValue.getProp("shortname") + "'";
									return mRoot.getSelection("");
								}
							}
							else
							{
								// A literal takes the session value only when it is non-empty,
								// otherwise the template value. With neither value, '' is
								// substituted and no error is raised.
								String value = "";
								if (mTempAssessmentQueryParameterValueAssessment!=null && !mTempAssessmentQueryParameterValueAssessment.getProp("~B1VvzXayDP2J[X]").equals(""))
								{
									value = mTempAssessmentQueryParameterValueAssessment.getProp("~B1VvzXayDP2J[X]");
								}
								else if (mTempAssessmentQueryParameterValueTemplate!=null)
								{
									value = mTempAssessmentQueryParameterValueTemplate.getProp("~B1VvzXayDP2J[X]");
								} 
								replaceQT="'" + value + "'";
							}
							// Everything up to and including the first "\"]" is replaced. The
							// example piece above becomes the quoted value followed by " rest". A
							// piece without "\"]" throws ArrayIndexOutOfBoundsException.
							String queryReplace = queries[t].split("\"]",2)[1];
							queries[t] = replaceQT + queryReplace;
						}
					} 
				}
				// The pieces are joined with a single space before each, so the rebuilt query
				// starts with a space and the "&" separators are gone.
				String newQuery = "";
				it = Arrays.asList(queries).iterator();
				while (it.hasNext())
				{
					newQuery = newQuery + " " + (String)it.next(); 
				}

				// Splitting removed every "&", so this check fails only when a substituted value
				// itself contains one; the rebuilt text is otherwise run as a selection query.
				if (!newQuery.contains("&")) return  mRoot.getSelection(newQuery);
				else 
				{
					errorMessage = quoteString;
					return mRoot.getSelection("");
				}
			}

			else
			{
				// This path reads only the first deployment query parameter. When none exists,
				// control reaches the final return and yields an empty collection.
				MegaObject mTempAssessmentQueryParameterValue = m.getCollection("~VEVeSExxD9aF[Assessment Deployment Query.Assessment Deployment Query Parameter]").get(1);
				if (mTempAssessmentQueryParameterValue.exists())
				{
					MegaObject[] objValueStorage= getParamValue(mTempAssessmentQueryParameterValue, mTempAssessment, mTemplate);
					MegaObject mTempAssessmentQueryParameterValueAssessment = objValueStorage[0];
					MegaObject mTempAssessmentQueryParameterValueTemplate = objValueStorage[1];
					if (mTempAssessmentQueryParameterValueAssessment==null  && mTempAssessmentQueryParameterValueTemplate==null
						&& mTempAssessmentQueryParameterValue.getCollection("~UgSHfHHmD5yG[Assessment Deployment Query Parameter.Referred Assessment Deployment Collection]").size()>0
						||mTempAssessmentQueryParameterValue.getCollection("~m1VvhhZyDvUI[Assessment Deployment Query Parameter.Assessment Deployment Referred Query Parameter]").size()>0)
					{
						errorMessage = quoteString;
						return mRoot.getSelection("");
					}
					boolean found = false;
					MegaObject mAssignedValue = null;
					// The query's MetaClass Source decides both the value type and the type check
					// applied to the chosen value below.
					MegaObject tempBuffer = mGetPopulatingQuery.getCollection("~gg(UcqNJxe10[MetaClass Source]").get(1); 
					String typeParam = getTypeParameterForQueryMacro(tempBuffer, mRoot);
					if (typeParam.equals("object"))
					{
						if (mTempAssessmentQueryParameterValueAssessment!=null)
						{
							MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueAssessment.getCollection("~pRjMK4PmDXCI[Assessment Deployment Query Parameter Value.Generic Object]");
							mAssignedValue = tempGenericCollection.get(1);
							if (mAssignedValue.exists())
							{
								found=true;
							}
						}
						if (!found && mTempAssessmentQueryParameterValueTemplate!=null)
						{
							MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueTemplate.getCollection("~pRjMK4PmDXCI[Assessment Deployment Query Parameter Value.Generic Object]");
							mAssignedValue = tempGenericCollection.get(1);
							if (mAssignedValue.exists())
							{
								found=true;
							}
						}
						if (!found)
						{
							errorMessage = searchString + "'" + mTempAssessmentQueryParameterValue.getProp("shortname") + "'";
							return mRoot.getSelection("");
						}
					}
					else if (typeParam.equals("system"))
					{
						if (mTempAssessmentQueryParameterValueAssessment!=null)
						{
							MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueAssessment.getCollection("~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]");
							mAssignedValue = tempGenericCollection.get(1);
							if (mAssignedValue.exists())
							{
								found=true;
							}
						}
						if (!found && mTempAssessmentQueryParameterValueTemplate!=null)
						{
							MegaCollection tempGenericCollection = mTempAssessmentQueryParameterValueTemplate.getCollection("~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]");
							mAssignedValue = tempGenericCollection.get(1);
							if (mAssignedValue.exists())
							{
								found=true;
							}
						}
						if (!found)
						{
							errorMessage = searchString + " '" + mTempAssessmentQueryParameterValue.getProp("shortname") + "'";
							return mRoot.getSelection("");
						}

					}		       		

					if (mAssignedValue!=null)
					{
						// check metaClass
						String metaClassSource = tempBuffer.megaUnnamedField();
						// The value must be of the query's source MetaClass or a subclass of it.
						// The query's unnamed field is then used as a collection path from that
						// value, giving the result.
						if (isTypeOf(mAssignedValue,metaClassSource,mRoot))
						{
							return mAssignedValue.getCollection(mGetPopulatingQuery.megaUnnamedField());
						}
						else
						{
							errorMessage = "The value '" + mAssignedValue.megaField() + "' cannot be a parameter for the query '" + mGetPopulatingQuery.megaField() + " '";
							return mRoot.getSelection("");
						}
					}
				}
			}
		} 
		// Reached when the query object is missing or the macro path found no parameter.
		// errorMessage is left as it was, so the caller sees an empty collection without a new
		// message.
		return mRoot.getSelection("");
	}
	/**
	 * Get the query parameter value related to the session and the one related to the template
	 * @param mTempAssessmentQueryParameter
	 * @param mSession
	 * @param mTemplate
	 * @return the query parameter values that fit the session (index 0) and the template (index 1)
	 */
	public MegaObject[] getParamValue(MegaObject mTempAssessmentQueryParameter, MegaObject mSession, MegaObject mTemplate) {
		MegaObject mTempAssessmentQueryParameterValueBuffer = null;
		MegaObject mTempAssessmentQueryParameterValueSession = null;
		MegaObject mTempAssessmentQueryParameterValueTemplate = null;
		// Each value is checked against both the session and the template. When several match, the
		// last one iterated wins, and one value can fill both slots. Either slot stays null when
		// nothing matches.
		MegaCollection tempCol = mTempAssessmentQueryParameter.getCollection("~BOjME1PmDTAI[Assessment Deployment Query Parameter.Assessment Deployment Query Parameter Value]");
		Iterator it = tempCol.iterator();
		while (it.hasNext())
		{
			mTempAssessmentQueryParameterValueBuffer = (MegaObject)it.next();
			if (isRelatedToAssessment(mTempAssessmentQueryParameterValueBuffer, mSession))//finds assessment from mSession
			{
				mTempAssessmentQueryParameterValueSession = mTempAssessmentQueryParameterValueBuffer;
			}
			if (isRelatedToTemplate(mTempAssessmentQueryParameterValueBuffer, mTemplate)) //finds in the mTemplate
			{
				mTempAssessmentQueryParameterValueTemplate = mTempAssessmentQueryParameterValueBuffer;
			}
		}
		MegaObject[] returnTable = new MegaObject[2];
		returnTable[0] = mTempAssessmentQueryParameterValueSession;
		returnTable[1] = mTempAssessmentQueryParameterValueTemplate;
		return returnTable;
	}
	/**
	 * Check if a query parameter value is related to the assessment (or to assessment campaign)
	 * 
	 * @param mTempAssessmentQueryParameterValue Query parameter value to check
	 * @param mSession Assessment
	 * @return True is related
	 */
	private boolean isRelatedToAssessment (MegaObject mTempAssessmentQueryParameterValue, MegaObject mSession) {
		// A campaign and a session link parameter values through different collections, so the
		// campaign test picks the collection to search.
		if (mSession.getType(MC_ASSESSMENT_CAMPAIGN).exists())
		{
			return mSession.exists() && mSession.getCollection("~x3tgqlgXGD2I[Assessment Deployment Query Parameter Value]").get(mTempAssessmentQueryParameterValue).exists();
		}
		else
		{
			return mSession.exists() && mSession.getCollection("~zRjMEdPmDzGI[Assessment Session.Assessment Deployment Query Parameter Value]").get(mTempAssessmentQueryParameterValue).exists();
		}
	}
	/**
	 * Check if a query parameter value is related to the assessment template
	 * 
	 * @param mTempAssessmentQueryParameterValue Query parameter to check
	 * @param mTemplate Assessment template
	 * @return True is related
	 */
	private boolean isRelatedToTemplate (MegaObject mTempAssessmentQueryParameterValue, MegaObject mTemplate) {
		// Returns false when the template does not exist, so a missing template simply leaves the
		// template slot empty.
		return mTemplate.exists() && mTemplate.getCollection("~DRjM0dPmDvEI[Assessment Template.Assessment Query Parameter Value]").get(mTempAssessmentQueryParameterValue).exists();
	}

	/**
	 * @param obj An Assessment object that uses the assessor
	 * @return The assessor corresponding Person ID
	 */
	public static String getAssessor(MegaObject obj) {
		
		// Only the first signatory is examined. Its Mega Person wins over its person assignment,
		// and the result is the chosen object's unnamed field, or null when neither is found.
		MegaCollection signatories = obj.getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]");
		if (signatories.size()>0)
		{
			MegaObject signatory = signatories.get(1);
			MegaCollection person = signatory.getCollection("~V0g69FotEflK[Assessment Signatory.Mega Person]");
			if (person.size()>0)
			{
				MegaObject aPerson = person.get(1);
				String perUnnamedField = aPerson.megaUnnamedField();
				aPerson.release();
				signatory.release();
				signatories.release();
				person.release();
				return perUnnamedField;
			}
			else person.release();

			// The signatory is released once the assignment collection is obtained, because
			// nothing after this reads it again.
			MegaCollection personAss = signatory.getCollection("~YEh4ZFbtELXP[Mega Person Assignment]");
			signatory.release();
			
			if (personAss.size()>0)
			{
				MegaObject aPerson = personAss.get(1);
				String perUnnamedField = aPerson.megaUnnamedField();
				aPerson.release();
				signatories.release();
				personAss.release();
				return perUnnamedField;
			}
			else personAss.release();
		}
		signatories.release();
		return null;
	}
	/**
	 * Follows the same preference as getAssessor but returns the object itself, releases nothing,
	 * and returns null when no signatory or person exists.
	 */
	public static MegaObject getAssessorUtils(MegaObject obj) {
		
		if (obj.getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]").size()>0)
		{
			MegaObject signatory = obj.getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]").get(1);
			if (signatory.getCollection("~V0g69FotEflK[Assessment Signatory.Mega Person]").size()>0)
				return  signatory.getCollection("~V0g69FotEflK[Assessment Signatory.Mega Person]").get(1);
			else if (signatory.getCollection("~YEh4ZFbtELXP[Mega Person Assignment]").size()>0)
				return signatory.getCollection("~YEh4ZFbtELXP[Mega Person Assignment]").get(1);
		}
		return null;
	}
	/**
	 * Uses resources supplied by the caller. A missing or empty template is logged, and the key
	 * itself is returned so callers still get displayable text.
	 */
	public static String getCodeTemplate(String codeKey, MegaRoot mRoot, MegaResources resources) {
		if (codeKey == null) {return "";}
		if (codeKey.length() == 0) {return "";}
		String codeTemplate = resources.codeTemplate(codeKey, ""); 
		if (codeTemplate == null || codeTemplate.length() == 0) {
			ErrorLogFormater elf = new ErrorLogFormater();
			elf.openSession(mRoot);
			elf.logMessage("Code template [" + codeKey+ "] not found or empty.");
			elf.closeSession();
			return codeKey;
		}
		return codeTemplate;
	}
	/**
	 * @param codeKey Code template key of interest
	 * @param mRoot The MegaRoot.
	 * @return The code template or nothing if not found
	 */
	public static String getCodeTemplate(String codeKey, MegaRoot mRoot) {
		// Fetches resources from the root's current environment and releases them after the
		// lookup. Unlike the three-argument overload, a missing template gives "" after logging.
		if (codeKey == null) {return "";}
		if (codeKey.length() == 0) {return "";}
		MegaCurrentEnvironment me = mRoot.currentEnvironment();
		MegaResources resources= me.resources();
		me.release();
		String codeTemplate = resources.codeTemplate(codeKey, ""); 
		resources.basedObj.release();
		if (codeTemplate == null || codeTemplate.length() == 0) {
			ErrorLogFormater elf = new ErrorLogFormater();
			elf.openSession(mRoot);
			elf.logMessage("Code template [" + codeKey+ "] not found or empty.");
			elf.closeSession();
			return "";
		}
		return codeTemplate;
	}

	/**
	 * The progress report is destroyed before logging. When the message is null or "Canceled",
	 * err.toString() is logged instead, so the exception class is visible.
	 */
	public static void catchException(MegaRoot mRoot, Exception err, IProgressReport ipr) {
		ipr.destroy();
		String errorMsg = err.getMessage();
		if (errorMsg == null || errorMsg.equals("Canceled")) {printError(err.toString(),mRoot);}
		else {printError(errorMsg,mRoot);}
	}
	public static void catchBadAssessmentException(MegaRoot mRoot, Exception err, IProgressReport ipr) {
		ipr.destroy();
		String errorMsg = err.getMessage();
		// A cancellation is silent here. Any other error logs its message, or err.toString() when
		// the message is null.
		if ("Canceled".equals(errorMsg)) {return;}
		printError(errorMsg == null ? err.toString() : errorMsg,mRoot);
	}
	/**
	 * Each call opens, writes and closes its own log session.
	 */
	public static void printError(String errorMsg,MegaRoot mRoot)
	{
		ErrorLogFormater formater = new ErrorLogFormater();
		formater.openSession(mRoot);
		formater.logMessage(errorMsg);
		formater.closeSession();
	}
	/**
	 * @param elem A MegaField describing the element.
	 * @return The element std prop MS->short name
	 */
	public static String getShortName(MegaObject elem)
	{
		return elem.getProp("~Z20000000D60[ShortName]");
	}

	/**
	 * @param mObject The object to check.
	 * @return True when the object is not null and exists
	 */
	public static boolean exists(MegaObject mObject)
	{
		if (mObject!=null && mObject.exists())
			return true;
		else return false;
	}
	/**
	 * The collection description is fetched even when the ids are equal, so it is always released.
	 * An equal pair answers true without calling IsSubClassOf.
	 */
	public boolean isSubClassOf(String id1, String id2, MegaRoot mRoot)
	{
		MegaObject descriptionCS = mRoot.getCollectionDescription(id1);
		boolean isIn = false;
		if(id1.equals(id2)){ isIn = true;}
		else {isIn = (boolean) descriptionCS.invokeFunction("IsSubClassOf", new Object[]{id2});}
		descriptionCS.release();
		return isIn;
	}
	/**
	 * Returns the first element even when it does not exist, so callers must check exists(). The
	 * collection is released before returning.
	 */
	public static MegaObject getFirstElement(MegaObject megaBObj,String metaSource1)
	{
		MegaCollection coll = megaBObj.getCollection(metaSource1);
		MegaObject tempBufferBuffer = coll.get(1);
		coll.release();
		return tempBufferBuffer;
	}

	/**
	 * True when the object has the given type; the intermediate type object is released.
	 */
	public static boolean isTypeOf(MegaObject megaObj,String type)
	{
		MegaObject metaType = megaObj.getType(type);
		boolean exists = metaType.exists();
		metaType.release();
		return exists;
	}

	/**
	 * Opens the collection only to count it and releases it before returning the size.
	 */
	public static int sizeOf(MegaObject megaObj,String source)
	{
		MegaCollection coll = megaObj.getCollection(source);
		int size = coll.size();
		coll.release();
		return size;
	}

	/**
	 * The returned object is left unreleased for the caller, and every rejected candidate is
	 * released. The result is null when neither the environment nor the template supplies a
	 * questionnaire template.
	 */
	public static MegaObject getUsedQuestionnaireTemplate(MegaObject mTempAssessmentEnv, MegaObject mTemplate)
	{
		// core: Checks the technical environment firstly, secondly the UsedQuestionnaire template then thirdly the first Questionnaire template
		String levelRPData = "";
		String primaryKeyQuestionnaireData = "";
		if (mTempAssessmentEnv!=null && mTempAssessmentEnv.exists())
		{
			MegaObject mTempBufferQuest = getFirstElement(mTempAssessmentEnv,"~ZhR7z7ZUJrE9[Questionnaire Template of Session]");
			if (mTempBufferQuest.exists())
			{
				return mTempBufferQuest;
			}
			else 
				mTempBufferQuest.release();

			mTempBufferQuest = getFirstElement(mTempAssessmentEnv,"~6qv1Zl0JIzrT[Assessment Session.Used Questionnaire Template]");
			if (mTempBufferQuest.exists())
			{
				return mTempBufferQuest;
			}
			else 
			{
				// An environment property equal to "E" selects level "1" and any other value level
				// "2". Without an environment the key stays "", so a template whose level property
				// is empty matches.
				if (mTempAssessmentEnv.getProp("~8pn9rU2(Fz)O[X]").equals("E")) primaryKeyQuestionnaireData = "1";
				else primaryKeyQuestionnaireData = "2";
				mTempBufferQuest.release();
			}
		}
		if (mTemplate!=null && mTemplate.exists())
		{
			// Templates are read sorted by "order", so the first template with the matching level
			// wins.
			MegaCollection templateMetaAttrCol = mTemplate.getCollection("~xZHPmeNdE9wH[Assessment Template.Questionnaire Template]", "order");
			Iterator it = templateMetaAttrCol.iterator();
			while (it.hasNext())
			{
				MegaObject mBufferTemplateMetaAtt = (MegaObject)it.next();
				levelRPData = mBufferTemplateMetaAtt.getProp("~7qv19b0JIvVT[X]");	// Buffer defining level
				if (levelRPData.equals(primaryKeyQuestionnaireData))
				{
					templateMetaAttrCol.release();
					return mBufferTemplateMetaAtt;
				}
				else 
					mBufferTemplateMetaAtt.release();
			}
			// With no level match, the first ordered questionnaire template is used.
			MegaObject mBufferTemplateMetaAtt = templateMetaAttrCol.get(1);
			if (mBufferTemplateMetaAtt.exists())
			{
				templateMetaAttrCol.release();
				return mBufferTemplateMetaAtt;
			}
			else
			{
				mBufferTemplateMetaAtt.release();
				templateMetaAttrCol.release();
			}
		}
		return null;
	}

	/**
	 * Returns a new selection copied from the level's scoring rules, so releasing the source
	 * leaves the result intact. A null or missing level gives an empty selection.
	 */
	public static MegaCollection getUsedScoringRules(MegaRoot mR,MegaObject mQuestionnaireLevel)
	{
		MegaCollection source1;
		MegaCollection mCol = mR.getSelection("");
		if (mQuestionnaireLevel!=null && mQuestionnaireLevel.exists())
		{
			source1 = mQuestionnaireLevel.getCollection("~vtv16X0JILFT[Questionnaire Template.Scoring Rule]");
			mCol.insert(source1);
			source1.release();
		}
		return mCol;
	}

	public static String getPerson(MegaObject mCurrentAssessmentNode)
	{
		// Uses the same Mega Person first, assignment second order as getAssessor, but returns ""
		// rather than null when nothing is found.
		MegaObject mTempSig = getFirstElement(mCurrentAssessmentNode,"~et2urS(dEbMQ[Assessment Node.Assessment Signatory]");
		String buffVal1 = "";
		if (mTempSig.exists())
		{
			MegaObject mTempPerson = getFirstElement(mTempSig,"~V0g69FotEflK[Assessment Signatory.Mega Person]");
			if (!mTempPerson.exists())
			{

				// The person assignment is read from the Assessment Signatory.Mega Person
				// Assignment link here, whereas getAssessor uses Mega Person Assignment.
				MegaObject mTempPersonAssignment = getFirstElement(mTempSig,"~YEh4ZFbtELXP[Assessment Signatory.Mega Person Assignment]");
				if (mTempPersonAssignment.exists())
				{
					buffVal1 = mTempPersonAssignment.megaUnnamedField();
				}
				mTempPersonAssignment.release();
			}
			else 
			{
				buffVal1 = mTempPerson.megaUnnamedField();
			}
			mTempPerson.release();
		}
		mTempSig.release();
		return buffVal1;
	}
}
