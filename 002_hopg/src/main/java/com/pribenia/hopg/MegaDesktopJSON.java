/*
 * Builds a JSON description of a desktop object from the modeling repository and returns it in one
 * of two ways: written to a temporary file that is then opened, or appended to a caller's buffer.
 * Both entry points first run checkDesktop, which yields an error JSON string or null. Only on
 * null is the desktop scanned into an ExportDesktop, which is then serialized with the shared
 * Jackson mapper from CommonJson. Generate also reads a userdata request parameter: its App- part
 * names a desktop application whose name, icon moniker and placeholders are filled in, and the '|'
 * separated rest lists launched tools with affinities and parameters. Failures are mostly logged
 * and turned into a JSON object carrying an error message, so the output stays JSON text even when
 * generation fails.
 */
package com.pribenia.hopg;

import com.pribenia.hopg.objectsforjson.DateFormat;
import com.pribenia.hopg.objectsforjson.Desktop;
import com.pribenia.hopg.objectsforjson.ErrorMsg;
import com.pribenia.hopg.objectsforjson.ExportDesktop;
import com.pribenia.hopg.objectsforjson.Localization;
import com.pribenia.hopg.objectsforjson.MegaParameterizedTool;
import com.pribenia.hopg.objectsforjson.MegaTool;
import com.pribenia.hopg.objectsforjson.ToolParameter;
import com.pribenia.hopg.rules.Rules;
import com.pribenia.hopg.scanners.MyScannerDesktop;
import com.pribenia.hopg.scanners.MyScannerGenericListTargetID;
import com.pribenia.hopg.stateprovider.megaparameter.DesktopStateLoader;
import com.pribenia.hopg.vocabulary.VocDesktop;
import com.pribenia.hopg.vocabulary.VocPersonSystem;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaLanguage;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.jni.MegaObjectProxy;
import com.pribenia.modeling.api.util.MegaGenerationContext;
import com.pribenia.modeling.api.util.MegaUndoCollection;
import com.pribenia.toolkit.json.CommonJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Generate JSON Desktop for the HOPG
 *
 */

public class MegaDesktopJSON {

	/**
	 * Passed as component and class names to the Log calls, and prefixed by getJsonMessageError
	 * and addJSonMessageError into every error message they build.
	 */
	public static final String STR_COMPONENT = "mj_hopg";
	public static final String STR_CLASS = "MegaDesktopJSON";

	/**
	 * Generate the JSON desktop, write it to a temporary file and open it
	 *
	 * @param moCurrentObject
	 * @param plContext
	 */
	public void CmdInvoke(MegaObject moCurrentObject, Integer plContext) {
		String strMethod = "CmdInvoke";
		String strJson = null;
		try {
			// The same user option also decides the menu value in CmdCheck. When it is true, the
			// log is opened at debug level for this call only, and it is lowered back to error
			// level at the end.
			Boolean blnDebug = Util.getUserOption(moCurrentObject, "debug", "IsDesktopMenuAvailable");
			if (blnDebug) {
				Log.open(moCurrentObject.getRoot(), STR_COMPONENT, STR_CLASS, "CmdInvoke");
				Log.setLoglevel(Log.LogLevel.LOG_LEVEL_DEBUG);
			}
			if (Log.isDebug()) {
				Log.Debug(STR_COMPONENT, STR_CLASS, "CmdInvoke", "MODE DEBUG ACTIVATION");
			}
			// checkDesktop returns null for an existing desktop, so generation runs only in that
			// case; otherwise its error JSON is what gets written.
			strJson = checkDesktop(moCurrentObject);
			if (strJson == null) {
				strJson = generateDesktopJSON(moCurrentObject.getRoot(), moCurrentObject.getID());
			}
			// Guard so the file written below receives text even if generation produced none.
			if (strJson == null) {
				strJson = getJsonMessageError("json empty");
			}
		} catch (Exception e) {
			// An exception keeps any JSON already produced. The fixed error literal is used only
			// when none exists, so the file step below still has content.
			if (moCurrentObject != null)
				Log.logErr(e, moCurrentObject.getRoot(), STR_COMPONENT, STR_CLASS, strMethod, null);
			if (strJson == null) {
				strJson = "{\"error\":{\"msg\":\"An error occured. Please see logs for more informations.\"}}";
			}
		}
		// Writing and opening run in their own try, so the JSON, error or not, still reaches the
		// user. The "?open" command is issued only when a path came back and there is an object
		// through which to reach the toolkit.
		try {
			// write json desktop in a file in the user temp path and open it
			String strPath = Util.writeFileInUserTempPath("desktop", ".txt", strJson);
			if (strPath != null) {
				if (moCurrentObject != null) {
					moCurrentObject.getRoot().currentEnvironment().toolkit().executeCmd(strPath, "?open");
				}
			}
		} catch (IOException e) {
			if (moCurrentObject != null)
				Log.logErr(e, moCurrentObject.getRoot(), STR_COMPONENT, STR_CLASS, strMethod, null);
		}
		// Restores error level so debug output does not carry over to later commands. Log.close
		// runs after both try blocks.
		if (Log.isDebug()) {
			Log.Debug(STR_COMPONENT, STR_CLASS, "CmdInvoke", "MODE DEBUG DESACTIVATION");
			Log.setLoglevel(Log.LogLevel.LOG_LEVEL_ERROR);
		}

		Log.close();
	}

	/**
	 * Returns null when the desktop exists, and an error JSON string when it is null or missing.
	 * If exists() throws, the exception is logged and null is returned, so callers go on to
	 * generate.
	 */
	private String checkDesktop(MegaObject moDesktop) {
		String strError = null;
		try {
			if (moDesktop == null) {
				strError = getJsonMessageError("Desktop null");
			} else {
				if (!moDesktop.exists()) {
					strError = getJsonMessageError("Desktop doesn't exist");
					Log.logErr(null, moDesktop.getRoot(), STR_COMPONENT, STR_CLASS, "checkDesktop",
							"Your desktop doesn't exist, please check your desktop");
				}
			}
		} catch (Exception e) {
			if (moDesktop != null)
				Log.logErr(e, moDesktop.getRoot(), STR_COMPONENT, STR_CLASS, "checkDesktop", null);
		}
		return strError;
	}

	/**
	 * Generate a JSON Desktop for Generic call
	 *
	 * @param moDesktop
	 * @param poContext
	 * @param pstrParam
	 * @param strOUT
	 */
	public void Generate(MegaObject moDesktop, MegaGenerationContext poContext, String pstrParam, StringBuffer strOUT) {
		String strJson = null;
		String strMethod = "Generate";
		String strIdAbsBase64 = null;
		boolean blnDebug = false;
		if (blnDebug)
			Log.open(moDesktop.getRoot(), "", "", "");
		// Without a buffer there is nowhere to return the result, so the call only logs (when it
		// can reach a root) and appends nothing.
		if (strOUT == null) {
			if (moDesktop != null)
				Log.logErr(null, moDesktop.getRoot(), STR_COMPONENT, STR_CLASS, strMethod,
						"StringBuffer strBuff is null so this function cannot return json desktop ");
		} else {
			if (moDesktop == null) {
				strJson = getJsonMessageError("Function MegaDesktopJSON.Generate, moDesktop is null.");
			} else {
				try {
					strJson = checkDesktop(moDesktop);
					MegaRoot moRoot = moDesktop.getRoot();
					// The base64 absolute identifier is computed before the checks because the
					// rights check, the session context call and the error messages below all use
					// it.
					strIdAbsBase64 = Util.getIdAbsBase64(moRoot.currentEnvironment().toolkit(), moDesktop.getID());
					if (strJson == null) {
						// check if Desktop is in Product Key or not
						if (!Util.isToolAvailable(moRoot, strIdAbsBase64, VocDesktop.ID)) {
							// A desktop that the product key does not allow yields a message
							// without the component prefix and with code DESKTOP_NOT_AVAILABLE,
							// and no scan is done.
							strJson = getJsonMessageErrorLight(
									"Your user has not the rights to use this Desktop '" + moDesktop.getProp("name")
											+ "' (idabs= " + strIdAbsBase64
											+ " ).\nPlease check that your Product Key allows this desktop.\nPlease check your rights or contact your administrator for further information.",
									"DESKTOP_NOT_AVAILABLE");
							Log.logErr(null, moDesktop.getRoot(), STR_COMPONENT, STR_CLASS, strMethod,
									"Desktop is not available : " + strIdAbsBase64);
						} else {
							// generate the Desktop in JSON
							ExportDesktop oExportDesktop = generateExportDesktop(moRoot, moDesktop.getID());

							// Parameters are given in pstrParam. The userdata parameter is extracted from it
							// to get the Desktop Application and the Tool Parameters
							if (pstrParam != null && !pstrParam.isEmpty()) {
								// extract the value of the parameter userdata
								String strPUserData = getParameterGET(pstrParam, "userdata");

								// PUserData has 2 parts, the first part defines the application, the other part is zero, one or
								// many Tools (this part is optional), separated by "|". The content of a part is the id of a
								// System Object (VocPane) of a Tool System Object (VocTool)
								String strPTools = "";
								// Example: userdata "App-abc|Tool-T1|a-A1" gives strPDeskTop
								// "App-abc", tools "Tool-T1|a-A1" and application id "abc". When
								// userdata does not start with "App-", extractBegin returns null
								// and the whole value is taken as the tools list.
								if (strPUserData != null) {
									// there are Tools, there are Pane (optional)
									String strPDeskTop = extractBegin(strPUserData, "App-", "|");
									// the application part may contain a file system path, so it is cut at the first '|'
									// For example: App-C:/MegaEnv/MyEnvironment/~pYDZGDavEE50[Desktop]:IpfY1024BF:hKRkiScDPbe|
									if (strPDeskTop != null && strPDeskTop.length() > 0) {
										// remove the tools from strPUserDAta
										if (strPUserData.length() > strPDeskTop.length() + 1) {
											// Skips the application part and its '|' separator.
											// With "App-abc" alone the length test fails and no
											// tools remain.
											strPTools = strPUserData.substring(strPDeskTop.length() + 1);
										} else {
											strPTools = "";
										}
										// remove the "App-" of the strDeskTop and verify that App isn't empty
										if ("App-".length() < strPDeskTop.length()) {
											// Extract the ID PDesktop after the prefixe APP-
											String strIdAbsApp = strPDeskTop.substring("App-".length());
											// valid Id, we verify is not Null.
											if (strIdAbsApp != null && strIdAbsApp.length() > 0) {
												// Save the Desktop into the session context
												try {
													// The desktop's identifier is stored here, not the
													// application's. A failure is only logged, and the
													// application is still processed.
													moRoot.invokeFunction("SessionContextSetDesktop", new Object[] { strIdAbsBase64 });
												} catch (Exception e) {
													Log.logErr(e, moRoot, STR_COMPONENT, STR_CLASS, "Generate",
															"Error on operator: SessionContextSetDesktop argument :"
																	+ strIdAbsBase64);
												}

												// find the Desktop Application among the applications of the desktop
												MegaObject moDesktopApplication = moDesktop
														.getCollection("~gRcLq7diE9uH[Desktop.Desktop Application]",
																new Object[] {})
														.get("~" + strIdAbsApp);
												// The lookup key is the application id with a '~'
												// prefix. When no application matches, the name,
												// icon and placeholders are left untouched.
												if (moDesktopApplication != null) {
													if (!moDesktopApplication.isEmpty() && moDesktopApplication.getID() != null) {
														// A suspension manager that exists and is not empty
														// is told to Discard before the application is
														// described.
														MegaCOMObject coSuspManager = (MegaCOMObject) moRoot.currentEnvironment()
																.invokeFunction("SuspensionManager", new Object[] {});
														if (coSuspManager != null) {
															if (!coSuspManager.isEmpty()) {
																coSuspManager.invokeMethod("Discard", new Object[] {});
															}
														}
														if (Log.isDebug()) {
															Log.Debug("", "", "", "  idabsApp= " + strIdAbsApp);
														}

														// name of the Desktop Application
														String strName = Util.getProp(moRoot, moDesktopApplication,
																"~hXFYOdOKsC00[X]", strIdAbsApp);
														// Retrieve the MetaPictureMoniker which is the icon of the Application
														String strMPM = null;
														// The scan collects target IDs of the application's
														// MetaPicture link. Only the first ID is turned into
														// a moniker; strMPM stays null when the list is
														// empty or starts with null.
														MyScannerGenericListTargetID oScannerMPI = new MyScannerGenericListTargetID(
																moRoot, moRoot.currentEnvironment().resources(),
																moRoot.currentEnvironment().toolkit());
														moDesktop.getRoot().currentEnvironment()
																.resources().scanCollection(strIdAbsApp,
																		"~vBwTyQyoEHHC[MetaPicture]", oScannerMPI,
																		1, "");
														if (oScannerMPI.getListIDs() != null
																&& oScannerMPI.getListIDs().size() > 0) {
															if (oScannerMPI.getListIDs().get(0) != null) {
																strMPM = Util
																		.getMoniker(oScannerMPI.getListIDs().get(0));
															}
														}

														// The application id, icon moniker and name are set
														// on the Desktop built by generateExportDesktop, so
														// they are serialized with it.
														oExportDesktop.getDesktop().setMegaPathDeskTopApplication(strIdAbsApp);
														oExportDesktop.getDesktop().setMonikerOfIconApplication(strMPM);
														oExportDesktop.getDesktop().setGuiNameApplication(strName);
														// Replace some characters <%db%> -> MEGA DB name; <%user%> Mega User Name; <%env%> Mega environnement
														if (oExportDesktop.getDesktop().getGuiNameApplication() != null) {
															if (oExportDesktop.getDesktop().getGuiNameApplication()
																	.indexOf("<%db%>") >= 0) {
																// Each placeholder is replaced only when present,
																// and a missing value becomes an empty string, so a
																// name like "<%db%> - <%user%>" keeps no raw
																// placeholder.
																String strDBName = moRoot.getProp("name");
																// name of the mega db, if null return empty string
																if (strDBName == null) {
																	strDBName = "";
																}
																// Replace the string <%db%>
																oExportDesktop.getDesktop()
																		.setGuiNameApplication(oExportDesktop.getDesktop()
																				.getGuiNameApplication()
																				.replaceAll("<%db%>", strDBName));
															}
															// replace <%env%> by the name of the env or Empty if not found
															if (oExportDesktop.getDesktop().getGuiNameApplication()
																	.indexOf("<%env%>") >= 0) {
																// Continuing the example path, the split gives "C",
																// "", "MegaEnv", "MyEnvironment", and the last
																// element "MyEnvironment" is used. Trailing empty
																// parts are dropped by split, so a path ending in a
																// backslash still yields the folder name, and an
																// empty path yields "".
																String strEnvironnement = "";
																// current env path like C:\MegaEnv\MyEnvironment (sample)
																String strEnvironmentPath = moRoot.currentEnvironment().getPath();
																if (strEnvironmentPath != null) {
																	// convert path to simple / and replace : the String like
																	// C:\MegaEnv\MyEnvironment => C//MegaEnv/MyEnvironment
																	// then split on /
																	String[] tabEnv = strEnvironmentPath.replaceAll("\\\\", "/")
																			.replaceAll(":", "/").split("/");
																	if (tabEnv != null && tabEnv.length > 0) {
																		// get the last part of the path
																		strEnvironnement = tabEnv[tabEnv.length - 1];
																	}
																}
																// if there are not name return empty string
																if (strEnvironnement == null) {
																	strEnvironnement = "";
																}
																oExportDesktop.getDesktop()
																		.setGuiNameApplication(oExportDesktop.getDesktop()
																				.getGuiNameApplication()
																				.replaceAll("<%env%>", strEnvironnement));
															}
															// replace <%user%> by the mega user (Basic information)
															if (oExportDesktop.getDesktop().getGuiNameApplication()
																	.indexOf("<%user%>") >= 0) {
																// The user name comes from the current user in the
																// collection read with VocPersonSystem.ID. It stays
																// empty when the collection, the current user ID or
																// the user object is missing.
																String strEnvUser = "";
																// get Mega User
																MegaObject moCurrentUser = null;
																MegaCollection mcUserSystem = moRoot
																		.getCollection(VocPersonSystem.ID, new Object[] {});
																if (mcUserSystem != null) {
																	Object oCurrentUserID = moRoot.currentEnvironment()
																			.getCurrentUserID();
																	if (oCurrentUserID != null) {
																		moCurrentUser = mcUserSystem.get(oCurrentUserID);
																		if (moCurrentUser != null) {
																			strEnvUser = Util.getProp(moRoot,
																					(MegaObjectProxy) moCurrentUser, "name",
																					oCurrentUserID.toString());
																		}
																	}
																}
																if (strEnvUser == null)
																	strEnvUser = "";
																oExportDesktop.getDesktop()
																		.setGuiNameApplication(oExportDesktop.getDesktop()
																				.getGuiNameApplication()
																				.replaceAll("<%user%>", strEnvUser));
															}
														}
													} // end if !moDesktopApplication.isEmpty()
													moDesktopApplication = null;
												} // end moDesktopApplication!=null
												// moRoot may be null from here on, so any later use
												// of the root in this method goes through
												// moDesktop.getRoot(), as the code below does.
												moRoot = null;
											} // end if strIdAbsApp!=null...
										} // and id desktop exist (not empty)
									} else
										strPTools = strPUserData;
								}
								// Tools are parsed only when some remain after the application
								// part. addStates runs again after they are attached;
								// generateExportDesktop ran it once before any launched tool
								// existed.
								if (strPTools != null && strPTools.length() > 0) {
									addLaunchedParameterizedTools(moDesktop.getRoot(), oExportDesktop, strPTools);
									new DesktopStateLoader(moDesktop.getRoot().currentEnvironment().toolkit()).addStates(oExportDesktop);
								}
							}
							// Add the Localization
							MegaToolkit mtk = moDesktop.getRoot().currentEnvironment().toolkit();
							// Localization is added whether or not userdata was given. It holds
							// the language's base64 idabs and locale ID, plus six date and time
							// strings read for that locale through the toolkit function
							// getlocalestring. Each result is cast to String, so any other return
							// type throws and ends in the error JSON of the catch below.
							MegaLanguage oLanguage = moDesktop.getRoot().currentEnvironment().getCurrentLanguage();
							Localization oLocalization = new Localization();
							oLocalization.setIdabsLanguage(Util.getIdAbsBase64(mtk,
									moDesktop.getRoot().currentEnvironment().getCurrentLanguageID()));
							oLocalization.setLcid(oLanguage.getLocaleID());
							DateFormat oDateFormat = new DateFormat();
							oDateFormat.setAm((String) mtk.invokeFunction("getlocalestring",
									new Object[] { "S1159", oLanguage.getLocaleID() }));
							oDateFormat.setDate((String) mtk.invokeFunction("getlocalestring",
									new Object[] { "phpdate", oLanguage.getLocaleID() }));
							oDateFormat.setDateTime((String) mtk.invokeFunction("getlocalestring",
									new Object[] { "phpdatetime", oLanguage.getLocaleID() }));
							oDateFormat.setPm((String) mtk.invokeFunction("getlocalestring",
									new Object[] { "S2359", oLanguage.getLocaleID() }));
							oDateFormat.setSeparator((String) mtk.invokeFunction("getlocalestring",
									new Object[] { "phpseparator", oLanguage.getLocaleID() }));
							oDateFormat.setTime((String) mtk.invokeFunction("getlocalestring",
									new Object[] { "phptime", oLanguage.getLocaleID() }));
							oLocalization.setDateFormat(oDateFormat);

							oExportDesktop.getDesktop().setLocalization(oLocalization);
							// Serialization failures are handled inside
							// generateDesktopJSONFromExportDesktop, which returns an error object
							// instead of throwing.
							strJson = generateDesktopJSONFromExportDesktop(moDesktop.getRoot(), oExportDesktop);
						}
						if (strJson == null) {
							strJson = getJsonMessageError("json empty");
						}
					}
				} catch (Exception e) {

					// An exception keeps any error JSON already set, such as one from
					// checkDesktop. Otherwise the message names the desktop by idabs, which is
					// null if the failure came before it was computed.
					Log.logErr(e, moDesktop.getRoot(), STR_COMPONENT, STR_CLASS, strMethod,
							"Error occured with desktop: " + strIdAbsBase64);
					if (strJson == null) {
						strJson = getJsonMessageError("Error occured with desktop: " + strIdAbsBase64);
					}

				}
			}
			// Every branch of this else sets strJson, so the buffer receives either the desktop or
			// an error object.
			strOUT.append(strJson);
		}
		if (blnDebug) {
			Log.close();
		}
	}

	/**
	 * Parses a query string such as "mode=x&userdata=App-abc" by splitting on '&' and then '='.
	 * Keys compare case-insensitively, and the first match wins. A pair that does not split into
	 * exactly two parts is skipped, so "userdata=" with no value, or a value containing '=', is
	 * not found and null is returned.
	 */
	private String getParameterGET(String pstrParam, String strKey) {
		String strValue = null;
		if (pstrParam == null || pstrParam.length() <= 0)
			return strValue;
		String[] strArr = pstrParam.split("\\&");
		if (strArr == null || strArr.length <= 0)
			return strValue;
		for (String arr : strArr) {
			String[] strSubArr = arr.split("\\=");
			if (strSubArr != null && strSubArr.length == 2 && strSubArr[0] != null) {
				if (strSubArr[0].equalsIgnoreCase(strKey)) {
					strValue = strSubArr[1];
					return strValue;
				}
			}
		}

		return strValue;
	}

	/**
	 * Add the launched tools, with their affinities and parameters, read from the '|' separated tools string
	 *
	 * @param moRoot
	 * @param oExportDesktop
	 * @param ppstrTools
	 */
	private void addLaunchedParameterizedTools(MegaRoot moRoot, ExportDesktop oExportDesktop, String ppstrTools) {
		// One warning buffer collects messages from every property lookup below. They are reported
		// once at the end as a single error with code MEGAOBJECT_BAD_PROPERTY.
		StringBuffer strOUTWarningMsg = new StringBuffer();
		try {
			List<MegaTool> listMegaTool = null;
			if (null != ppstrTools && !ppstrTools.isEmpty()) {
				listMegaTool = new ArrayList<MegaTool>();
				// The list is attached before it is filled, so tools added during the loop are
				// part of the export. It stays empty when no Tool token is valid.
				oExportDesktop.setLaunchedTools(listMegaTool);
				// Each '|' token is split on '-'. "Tool-T1" starts a new tool, "a-A1-A2" sets its
				// affinities, and any other token, such as "P1-V1-MC1", adds parameter P1 with
				// value V1 and metaclass idabs MC1. Tokens before the first tool are ignored.
				String[] strArr = ppstrTools.split("\\|");
				if (strArr != null && strArr.length > 0) {
					MegaTool toolspm = null;
					for (String el : strArr) {
						if (null != el) {
							String[] strSubArr = el.split("-");
							if (strSubArr != null && strSubArr.length > 0) {
								if (strSubArr[0] != null) {
									if (strSubArr[0].equalsIgnoreCase("Tool")) {
										if (strSubArr.length > 1) {
											// The tool id is also the system object id used for
											// the batch flag and object factory lookups below.
											toolspm = new MegaTool(strSubArr[1]);

											// Retrieve if the Tool is Batch or not
											StringBuffer strOUTIsBatch = new StringBuffer();
											Util.getSystemObjectProp(moRoot, strSubArr[1], "~81JDPQ3aFL24[X]", strOUTIsBatch,
													strOUTWarningMsg);
											// Only the exact text "1" marks the tool as batch.
											if (strOUTIsBatch != null && strOUTIsBatch.toString().equals("1")) {
												toolspm.setIsBatch(true);
											}

											// ObjectFactory
											StringBuffer strOUTObjectFactoryName = new StringBuffer();
											Util.getSystemObjectProp(moRoot, strSubArr[1], "~wQjFw3qYoyA0[X]",
													strOUTObjectFactoryName, strOUTWarningMsg);
											if (strOUTObjectFactoryName != null && strOUTObjectFactoryName.length() > 0) {
												toolspm.setObjectFactory(strOUTObjectFactoryName.toString());
											}
											listMegaTool.add(toolspm);
										} else {
											// A bare "Tool" token clears the current tool, so the
											// affinity and parameter tokens after it are dropped
											// until the next valid Tool token.
											toolspm = null;
										}
									} else {
										if (strSubArr[0].equalsIgnoreCase("a")) {
											if (null != toolspm) {
												List<String> listAffinitities = new ArrayList<String>();
												// Empty or blank parts, as in "a--A1", are skipped,
												// and the affinities are set only if something is
												// left.
												for (int i = 1; i < strSubArr.length; i++) {
													if (strSubArr[i] != null && strSubArr[i].trim().length() > 0) {
														listAffinitities.add(strSubArr[i]);
													}
												}
												if (!listAffinitities.isEmpty()) {
													toolspm.setAffinities(listAffinitities);
												}
											}
										} else {
											if (null != toolspm) {
												// Parts past the third are ignored, and a value
												// containing '-' is cut: "P1-v-1" gives value "v"
												// and metaclass "1".
												ToolParameter oTP = new ToolParameter();
												oTP.setParameterId(strSubArr[0]);
												if (strSubArr.length > 1)
													oTP.setParameterValue(strSubArr[1]);
												if (strSubArr.length > 2)
													oTP.setMetaClassIdAbs(strSubArr[2]);
												StringBuffer strOUTName = new StringBuffer();
												// The display name is looked up using the parameter
												// id as a system object id. When nothing is found,
												// the parameter has no name.
												Util.getSystemObjectProp(moRoot, oTP.getParameterId(), "~C3B1uNJAF5XO[X]", strOUTName, strOUTWarningMsg);
												if (strOUTName != null && strOUTName.length() > 0)
													oTP.setParameterName(strOUTName.toString());
												toolspm.addParameter(oTP);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if (strOUTWarningMsg != null && strOUTWarningMsg.length() > 0) {
				addJSonMessageError(oExportDesktop, "addLaunchedParameterizedTools " + strOUTWarningMsg.toString(), "MEGAOBJECT_BAD_PROPERTY");
			}
		} catch (Exception e) {
			// An exception stops parsing. Tools already added stay in the list, and the stack
			// trace becomes the export's error.
			Log.logErr(e, moRoot, STR_COMPONENT, STR_CLASS, "addLaunchedParameterizedTools", null);
			addJSonMessageError(oExportDesktop, Util.getTraceError(e));
		}
	}

	/**
	 * Generate the Desktop information
	 *
	 * @param oMegaRoot
	 * @param ppIdentifier
	 * @return
	 */
	public ExportDesktop generateExportDesktop(MegaRoot oMegaRoot, Object ppIdentifier) {
		// Both parameterized tool lists start empty so the desktop scanner can add to them. Each
		// is set to null afterwards if the scanner added none.
		ExportDesktop oExportDesktop = new ExportDesktop();
		oExportDesktop.setAsyncParameterizedTools(new ArrayList<MegaParameterizedTool>());
		oExportDesktop.setSyncParameterizedTools(new ArrayList<MegaParameterizedTool>());
		StringBuffer strOUTErrorMsg = new StringBuffer();
		// strIdAbs is computed outside the try, so a failure here propagates to the caller.
		// Placing it there also keeps it available for the error message below.
		String strIdAbs = Util.getIdAbsBase64(oMegaRoot.currentEnvironment().toolkit(), ppIdentifier);
		try {
			// The scanner fills oExportDesktop's tool lists and writes problems into
			// strOUTErrorMsg. Those problems are reported as the export's error after the desktop
			// is attached.
			Desktop oDesktop = new MyScannerDesktop(oMegaRoot, oMegaRoot.currentEnvironment().resources(),
					oMegaRoot.currentEnvironment().toolkit()).start(ppIdentifier, strOUTErrorMsg, oExportDesktop);
			if (oExportDesktop.getAsyncParameterizedTools().size() == 0)
				oExportDesktop.setAsyncParameterizedTools(null);
			if (oExportDesktop.getSyncParameterizedTools().size() == 0)
				oExportDesktop.setSyncParameterizedTools(null);
			// set undo tag in the exportDesktop
			oDesktop.setUndoTag(Util.getUndoTag(new MegaUndoCollection(oMegaRoot)));
			// Rules.deleteEmptyContainers runs on the desktop before it is attached and before
			// addStates, so states are loaded on its result.
			Rules.deleteEmptyContainers(oMegaRoot, oDesktop, strIdAbs);
			oExportDesktop.setDesktop(oDesktop);
			new DesktopStateLoader(oMegaRoot.currentEnvironment().toolkit()).addStates(oExportDesktop);
			if (strOUTErrorMsg.length() > 0) {
				addJSonMessageError(oExportDesktop, "generateExportDesktop " + strOUTErrorMsg.toString());
			}
		} catch (Exception e) {
			// On exception the export is still returned, with a generic error naming the desktop.
			// Its desktop is unset if the scan itself failed.
			Log.logErr(e, oMegaRoot, STR_COMPONENT, STR_CLASS, "generateExportDesktop", "Error with desktop " + strIdAbs);
			ErrorMsg oErrorMsg = new ErrorMsg();
			oErrorMsg.setMsg("Error with Desktop " + strIdAbs + ", please see log for details.");
			oExportDesktop.setError(oErrorMsg);
		}
		return oExportDesktop;
	}

	/**
	 * Serializes with the shared CommonJson mapper. On failure, the error (component, class and
	 * stack trace) is put on the export, using a fresh export if it was null, and serialization is
	 * tried once more. If that fails too, a fixed error literal is returned.
	 */
	public String generateDesktopJSONFromExportDesktop(MegaRoot oMegaRoot, ExportDesktop oExportDesktop) {
		String strMethod = "generateDesktopJSONFromExportDesktop";
		try {
			return CommonJson.getJSONObjectMapper().writeValueAsString(oExportDesktop);
		} catch (Exception e) {
			if (null == oExportDesktop) {
				oExportDesktop = new ExportDesktop();
			}
			Log.logErr(e, oMegaRoot, STR_COMPONENT, STR_CLASS, strMethod, null);
			String strErrorMsg = Util.getTraceError(e);
			ErrorMsg oErrorMsg = new ErrorMsg();
			oErrorMsg.setMsg("Error in " + STR_COMPONENT + " : " + STR_CLASS + " : " + strErrorMsg);
			oExportDesktop.setError(oErrorMsg);
			try {
				return CommonJson.getJSONObjectMapper().writeValueAsString(oExportDesktop);
			} catch (JsonGenerationException e1) {
				Log.logErr(e1, oMegaRoot, STR_COMPONENT, STR_CLASS, strMethod, null);
			} catch (JsonMappingException e1) {
				Log.logErr(e1, oMegaRoot, STR_COMPONENT, STR_CLASS, strMethod, null);
			} catch (IOException e1) {
				Log.logErr(e1, oMegaRoot, STR_COMPONENT, STR_CLASS, strMethod, null);
			} catch (Exception e1) {
				Log.logErr(e1, oMegaRoot, STR_COMPONENT, STR_CLASS, strMethod, null);
			}
		}
		return "{\"error\":{\"msg\":\"Low level error. Unable to create json desktop. Please see log\"}}";

	}

	/**
	 * Generate the Desktop in the JSON format
	 *
	 * @param oMegaRoot
	 * @param ppIdentifier
	 * @return
	 */
	public String generateDesktopJSON(MegaRoot oMegaRoot, Object ppIdentifier) {
		// Exceptions that escape generateExportDesktop, such as those from computing the idabs,
		// become a fixed error literal here.
		ExportDesktop oExportDesktop = null;
		try {
			oExportDesktop = generateExportDesktop(oMegaRoot, ppIdentifier);
			return generateDesktopJSONFromExportDesktop(oMegaRoot, oExportDesktop);
		} catch (Exception e) {
			return "{\"error\":{\"msg\":\"Low level error. Unable to create json desktop.Please see log\"}}";
		}
	}

	/**
	 * Verify if the action must be displayed in the Current Menu or not
	 *
	 * @param moCurrentObject
	 * @param plContext
	 * @param blnVisible
	 */
	public void CmdCheck(MegaObject moCurrentObject, Integer plContext, Integer[] blnVisible) {
		// The user option also read in CmdInvoke decides the value: 0 when it is Boolean.TRUE, 512
		// otherwise. The caller must pass an array with at least one element.
		if (Util.getUserOption(moCurrentObject, "debug", "IsDesktopMenuAvailable") == Boolean.TRUE) {
			blnVisible[0] = 0;
		} else {
			blnVisible[0] = 512;
		}
	}

	/**
	 * Test Function returning a text
	 *
	 * @param strHello
	 * @return
	 */
	public String helloWorld(String strHello) {
		return "Hello World " + strHello;
	}

	/**
	 * Wraps a message in an otherwise empty ExportDesktop, so the result carries the error in the
	 * same field as a desktop response. The message is prefixed with component and class, and the
	 * code is set only when given. Only Jackson and IO exceptions are caught; they yield the fixed
	 * literal.
	 */
	private String getJsonMessageError(String pstrMsg, String pstrCode) {
		ExportDesktop oExportDesktop = new ExportDesktop();
		ErrorMsg oErrorMsg = new ErrorMsg();
		oErrorMsg.setMsg("Error in " + STR_COMPONENT + " : " + STR_CLASS + " : " + pstrMsg);

		if (pstrCode != null) {
			oErrorMsg.setCode(pstrCode);
		}

		oExportDesktop.setError(oErrorMsg);
		try {
			return CommonJson.getJSONObjectMapper().writeValueAsString(oExportDesktop);
		} catch (JsonGenerationException e) {
		} catch (JsonMappingException e) {
		} catch (IOException e) {
		}
		return "{\"error\":{\"msg\":\"Low level error with JSON Creation.\"}}";
	}

	/**
	 * Same as getJsonMessageError, except that the message is used verbatim, without the component
	 * and class prefix.
	 */
	private String getJsonMessageErrorLight(String pstrMsg, String pstrCode) {
		ExportDesktop oExportDesktop = new ExportDesktop();
		ErrorMsg oErrorMsg = new ErrorMsg();
		oErrorMsg.setMsg(pstrMsg);

		if (pstrCode != null) {
			oErrorMsg.setCode(pstrCode);
		}

		oExportDesktop.setError(oErrorMsg);
		try {
			return CommonJson.getJSONObjectMapper().writeValueAsString(oExportDesktop);
		} catch (JsonGenerationException e) {
		} catch (JsonMappingException e) {
		} catch (IOException e) {
		}
		return "{\"error\":{\"msg\":\"Low level error with JSON Creation.\"}}";
	}

	private String getJsonMessageError(String pstrMsg) {
		return getJsonMessageError(pstrMsg, null);
	}

	/**
	 * Sets the error on an existing export instead of serializing it. The JSON is produced later,
	 * when the export is written.
	 */
	private void addJSonMessageError(ExportDesktop oExportDesktop, String pstrMsg, String pstrCode) {
		ErrorMsg oErrorMsg = new ErrorMsg();
		oErrorMsg.setMsg("Error in " + STR_COMPONENT + " : " + STR_CLASS + " : " + pstrMsg);
		if (pstrCode != null) {
			oErrorMsg.setCode(pstrCode);
		}
		oExportDesktop.setError(oErrorMsg);
	}

	private void addJSonMessageError(ExportDesktop oExportDesktop, String pstrMsg) {
		addJSonMessageError(oExportDesktop, pstrMsg, null);
	}

	/**
	 * Get the beginning of the string up to the suffix when it starts with the prefix, the whole string when the
	 * suffix is not found, null otherwise
	 *
	 * @param strToSearch
	 * @param prefixe
	 * @param suffix
	 * @return
	 */
	public static String extractBegin(String strToSearch, String prefixe, String suffix) {
		// For "App-abc|Tool-T1" with prefix "App-" and suffix "|", the result is "App-abc".
		// "App-abc" alone is returned whole, and "Tool-T1" gives null. The suffix search starts at
		// index 0, so the match may fall inside the prefix when the two overlap.
		String strResult = null;
		if (strToSearch == null)
			return strResult;
		if (prefixe == null)
			return strResult;
		if (suffix == null)
			return strResult;
		if (!strToSearch.startsWith(prefixe))
			return strResult;

		int intIndex = strToSearch.indexOf(suffix);
		if (intIndex < 0)
			return strToSearch; // no separator

		return (strToSearch.substring(0, intIndex));
	}

}
