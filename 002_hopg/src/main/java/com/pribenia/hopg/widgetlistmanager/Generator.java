/*
 * Handles widget-layout commands for a portal container and keeps that layout per profile and
 * container. Generate reads a JSON GeneratorMsg from params, dispatches on its cmd and appends
 * either JSON descriptors or a status text to out. The layout is stored as a serialized
 * WidgetListValueObject in the workstation parameter section "WIDGETS", under the key
 * "profileId-containerId". Each command reads that value, parses it, changes the visible list or
 * the hidden list, and writes it back. Generate must run first, because it assigns err, oRoot and
 * megaToolkit, which every other method uses.
 */
package com.pribenia.hopg.widgetlistmanager;

import com.pribenia.hopg.stateprovider.ErrorLogger;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaGenerationContext;
import com.pribenia.toolkit.json.CommonJson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class Generator {
	
	/**
	 * Created anew by each Generate call and finalized in its finally block; every other method
	 * logs parse and write failures through it.
	 */
	ErrorLogger err;
	
	/**
	 * Assigned only in Generate, so calling the public Store before any Generate would dereference
	 * null fields.
	 */
	MegaRoot oRoot ;
	MegaToolkit megaToolkit;
	
	/**
	 * Appends the widget to the stored visible list with its column, row and collapse state, after
	 * first removing its entry from the hidden list. When nothing is stored yet, it writes a new
	 * layout that holds only this widget, an empty hidden list and nbColumns. nbColumns is used
	 * only in that first-creation case.
	 */
	public void Store(String widgetId,Integer iCol,Integer iRaw,String containerId,String profileId,Integer nbColumns, Boolean collapseMode) {
		
		// For example, profile "A1" and container "C7" give "A1-C7"; every method builds the key
		// the same way, so they all share one layout.
		String keyId = profileId + "-" + containerId;
		
		WidgetObject widgetObject = new WidgetObject();
		widgetObject.setIdabs(widgetId);
		widgetObject.setxPos(iCol);
		widgetObject.setyPos(iRaw);
		widgetObject.setcollapseMode(collapseMode);
		
		String parameterValue = megaToolkit.getWorkstationParameter("WIDGETS", keyId);	
		
		// An empty parameter value is read as "no layout stored yet" for this profile and
		// container.
		if (parameterValue.equals("")) {
		
			ArrayList<WidgetObject> widgetList = new ArrayList<WidgetObject>();
			ArrayList<WidgetObject> hiddenList = new ArrayList<WidgetObject>();
			
			widgetList.add(widgetObject);
			
			WidgetListValueObject wv = new WidgetListValueObject();
			wv.setWidgetList(widgetList);
			wv.setHiddenList(hiddenList);
			wv.setNbColumns(nbColumns);
			
			// 1200 is only the initial buffer capacity; the stream grows as needed for larger
			// layouts.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
			try {
				CommonJson.getJSONObjectMapper().writeValue(bos, wv);
				megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
				}
				catch(Exception e) {
					err.log("Error writing WidgetListValueObject", e);
				}
			
		}
		else {
			
			try {
				
				WidgetListValueObject wv = CommonJson.getJSONObjectMapper().readValue(parameterValue,WidgetListValueObject.class);	
				ArrayList<WidgetObject> widgetList = wv.getWidgetList();
				ArrayList<WidgetObject> hiddenList = wv.getHiddenList();
				
				// Only the first matching hidden entry is removed, because the loop stops once
				// bFind is set; this un-hides a widget that is connected again.
				if (hiddenList != null) {
					Iterator<WidgetObject> iterator = hiddenList.iterator();
		        	boolean bFind = false;
					while (iterator.hasNext() && !bFind) {
						WidgetObject w = iterator.next();
						if (w.getIdabs().equals(widgetId)) {
							iterator.remove();
							bFind = true;
						}
					}
					
				}
				
				// The list is null when the stored JSON carried no widget list, so a new
				// one-element list replaces it.
				if (widgetList == null) {
					ArrayList<WidgetObject> wList = new ArrayList<WidgetObject>();
					wList.add(widgetObject);
					wv.setWidgetList(wList);
					
					
				}
				else {
					widgetList.add(widgetObject);
				}
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
				try {
					CommonJson.getJSONObjectMapper().writeValue(bos, wv);
					megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
					}
					catch(Exception e) {
						err.log("Error writing WidgetListValueObject", e);
					}
						
			}
			catch(Exception e) {
				// On a parse failure the stored value is left as it was and only the log records
				// the problem.
				err.log("Error parsing " + parameterValue, e);
				return;
			}
			
		}
		
	}
	
	/**
	 * Builds the descriptor for a widget whose formateur is in the ordered "Formateur" collection.
	 * Heights are read from the widget in "INTERNAL" form and cast to Short. For a parameterized
	 * tool, the tool JSON comes from the root function "getJSONParameterizedTool" applied to the
	 * formateur id. Otherwise, URL params carry the formateur's hex id, and the object and
	 * metaclass ids are set to a constant.
	 */
	private WidgetFormatorObject getWidgetSysFormatorObject(MegaObject formateur,MegaObject widget,String widgetId,Integer iCol,Integer iRaw,Boolean collapseMode,Boolean bParameterized) {
		
		WidgetFormatorObject fo = new WidgetFormatorObject();
		
		fo.setWidgetID(widgetId);
		
		// -1 is the GeneratorMsg default for "no position sent", so the descriptor keeps its own
		// default column and row.
		if (iCol != -1) {
			fo.set_iCol(iCol);
		}
		if (iRaw != -1) {
			fo.set_iRaw(iRaw);
		}
		
		// A property of any type other than Short throws ClassCastException here, which is caught
		// by the calling method's handler.
		fo.setheight((Short) widget.getProp("~yE2uLxH)Bf71[Hauteur]","INTERNAL"));
		fo.setminHeight((Short) widget.getProp("~Ky6DaSJfET07[Hauteur minimum]","INTERNAL"));
		fo.setmaxHeight((Short) widget.getProp("~u1WztV)cL5rK[Hauteur maximum]","INTERNAL"));
		
		// The widget name is converted to HTML before it is used as the title.
		fo.setTitle(megaToolkit.convertAnsiToHTML(null, widget.getProp("~210000000900[Nom]")));
		fo.setcollapseMode(collapseMode);
		
		if (bParameterized) {
			fo.setTool((String) oRoot.invokeFunction("getJSONParameterizedTool", new Object[] { formateur.getID() }));
		}
		else {
			fo.createUrlParams();
			
			fo.getURLParams().setFormateur_id(formateur.getProp("~H20000000550[_HexaIdAbs]"));
			fo.getURLParams().setObject_id("0000000000000000");
			fo.getURLParams().setMetaclass_id("0000000000000000");
			
		}
		
		return fo;
		
	}
	
	/**
	 * Builds the descriptor for the "Formator" collection. It sets the same id, position, title,
	 * collapse and height fields as the sys variant but always uses URL params. The formateur id
	 * is a fixed constant, the object id is the passed object's hex id, and the metaclass id is
	 * its class id converted by getString64FromID.
	 */
	private WidgetFormatorObject getWidgetDataFormatorObject(MegaObject formateur,MegaObject widget,String widgetId,Integer iCol,Integer iRaw,Boolean collapseMode) {
		
		WidgetFormatorObject fo = new WidgetFormatorObject();
		
		
		fo.setWidgetID(widgetId);
		if (iCol != -1) {
			fo.set_iCol(iCol);
		}
		if (iRaw != -1) {
			fo.set_iRaw(iRaw);
		}
		fo.setTitle( megaToolkit.convertAnsiToHTML(null, widget.getProp("~210000000900[Nom]")));
		fo.setcollapseMode(collapseMode);
		
		fo.setheight((Short) widget.getProp("~yE2uLxH)Bf71[Hauteur]","INTERNAL"));
		fo.setminHeight((Short) widget.getProp("~Ky6DaSJfET07[Hauteur minimum]","INTERNAL"));
		fo.setmaxHeight((Short) widget.getProp("~u1WztV)cL5rK[Hauteur maximum]","INTERNAL"));
		
		fo.createUrlParams();
		
		fo.getURLParams().setFormateur_id("23E02EBE4CED0012");
		fo.getURLParams().setObject_id(formateur.getProp("~H20000000550[_HexaIdAbs]"));
		fo.getURLParams().setMetaclass_id(megaToolkit.getString64FromID(formateur.getClassID()));
		
		return fo;
		
	}

	/**
	 * Hides a widget. Its first visible entry is copied into the hidden list with only the id and
	 * position, so the collapse state is not kept. The entry is then removed from the visible
	 * list, and the widgets below it in the same column move up one row. The method returns
	 * "Widget Removed" even when nothing is stored or no entry matched, and returns an error text
	 * on a parse or write failure.
	 */
	private String removeWidget(String containerId,String widgetId,String profileId) {
		
		String retVal = "";
		
		String keyId = profileId + "-" + containerId;
		
		String parameterValue = megaToolkit.getWorkstationParameter("WIDGETS", keyId);	
		
		if (parameterValue.equals("")) {
			retVal = "Widget Removed";
			
		}
		else {
			
			try {
				
				WidgetListValueObject wv = CommonJson.getJSONObjectMapper().readValue(parameterValue,WidgetListValueObject.class);	
				ArrayList<WidgetObject> widgetList = wv.getWidgetList();
				ArrayList<WidgetObject> hiddenList = wv.getHiddenList();
				// The hidden list is created up front so the matched entry can always be added to
				// it.
				if (hiddenList == null) {
					hiddenList = new ArrayList<WidgetObject>();
					wv.setHiddenList(hiddenList);
				}
				Integer iCol = -1;
				Integer iRaw = -1;
				if (widgetList != null) {
				
					
					Iterator<WidgetObject> iteratorLocal = widgetList.iterator(); 
		            boolean bFind = false;
		        	
					while (iteratorLocal.hasNext() && !bFind) {
						WidgetObject w = iteratorLocal.next();
						if (w.getIdabs().equals(widgetId)) {
							iCol = w.getxPos();
							iRaw = w.getyPos();
							WidgetObject hw = new WidgetObject();
							hw.setIdabs(w.getIdabs());
							hw.setxPos(iCol);
							hw.setyPos(iRaw);
							hiddenList.add(hw);
							
							
							iteratorLocal.remove();
							bFind = true;
						}
					
					}
				
					// Closes the gap left in the column. For example, with widgets in column 1 at
					// rows 0, 1 and 2, removing row 1 moves row 2 to row 1; other columns stay the
					// same.
					if (iCol != -1 && iRaw != -1) {
						
						for(WidgetObject tmpWidget: widgetList) {					
							Integer tmpIRaw = tmpWidget.getyPos();
					
							if (tmpWidget.getxPos() == iCol && tmpIRaw > iRaw) tmpWidget.setyPos(tmpIRaw - 1);
						}
					}
				
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
				try {
					CommonJson.getJSONObjectMapper().writeValue(bos, wv);
					megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
					retVal = "Widget Removed";
					}
					catch(Exception e) {
						err.log("Error writing WidgetListValueObject", e);
						retVal = "Error writing WidgetListValueObject";
					}
				
			}
			catch(Exception e) {
				err.log("Error parsing " + parameterValue,e);
				retVal = "Error parsing " + parameterValue;
			}
		}
		return retVal;
	}
	
	/**
	 * Sets the collapse mode on the first visible entry with this id and writes the layout back
	 * whether or not an entry matched. It returns "Widget collapseMode Updated" in both cases.
	 * Hidden entries are not searched. With nothing stored, the text is "Widget " plus the id plus
	 * "not found", with no space before "not".
	 */
	private String updatecollapseMode(String containerId,String widgetId,Boolean collapseMode,String profileId) {
		
		String retVal = "";
		
		String keyId = profileId + "-" + containerId;
		
		String parameterValue = megaToolkit.getWorkstationParameter("WIDGETS", keyId);	
		
		if (parameterValue.equals("")) {
			retVal = "Widget " + widgetId + "not found";
			
		}
		else {
			
			try {
				
				WidgetListValueObject wv = CommonJson.getJSONObjectMapper().readValue(parameterValue,WidgetListValueObject.class);	
				ArrayList<WidgetObject> widgetList = wv.getWidgetList();
				
				Iterator<WidgetObject> iteratorLocal = widgetList.iterator(); 
	            boolean bFind = false;
	        	
				while (iteratorLocal.hasNext() && !bFind) {
					WidgetObject w = iteratorLocal.next();
					if (w.getIdabs().equals(widgetId)) {
						w.setcollapseMode(collapseMode);
						bFind = true;
					}
				
				}
	
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
				try {
					CommonJson.getJSONObjectMapper().writeValue(bos, wv);
					megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
					retVal = "Widget collapseMode Updated";
					}
					catch(Exception e) {
						err.log("Error writing WidgetListValueObject", e);
						retVal = "Error writing WidgetListValueObject";
					}
				
			}
			catch(Exception e) {
				err.log("Error parsing " + parameterValue,e);
				retVal = "Error parsing " + parameterValue;
			}
		}
		return retVal;
		
	}
	
	/**
	 * Merges the profile's default widgets into the stored layout. The profile is found in the
	 * root "Profil" collection by "~" plus profileId, and its default widgets are read in "Order"
	 * order. Each default whose base64 id is in neither the visible list nor the hidden list is
	 * appended with only its id set. Checking the hidden list keeps widgets the user removed from
	 * coming back.
	 */
	private void addProfileWidgets(String containerId,String profileId,Integer nbColumns) {
		
		String keyId = profileId + "-" + containerId;
		
		String parameterValue = megaToolkit.getWorkstationParameter("WIDGETS", keyId);
		
		// Configuration par défaut 
		MegaCollection cDef = oRoot.getCollection("~c20000000Q20[Profil]",new Object[0]);
		MegaObject oProfil = cDef.get("~" + profileId);
		MegaCollection cWidgetsDef = oProfil.getCollection("~G72TzO7BH1xM[Widgets par defaut]",new Object[] {"~410000000H00[Order]"});
		
		// When nothing is stored, a layout with nbColumns is written first, so the merge below has
		// a value to parse.
		if (parameterValue.equals("")) {
		
			ArrayList<WidgetObject> widgetList = new ArrayList<WidgetObject>();
			
			Iterator<MegaObject> iterator = cWidgetsDef.iterator();			
			
	        while (iterator.hasNext()) {     
	        	MegaObject oWidgetDef = iterator.next();
	        	
	        	WidgetObject widgetObject = new WidgetObject();
	    		String id64 = megaToolkit.getString64FromID(oWidgetDef.getID());
	    		
	    		widgetObject.setIdabs(id64);
	    		
	        	short height = (Short) oWidgetDef.getProp("~yE2uLxH)Bf71[Hauteur]","INTERNAL");
	    		
	        }
	        
			WidgetListValueObject wv = new WidgetListValueObject();
			wv.setWidgetList(widgetList);			
			wv.setNbColumns(nbColumns);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
			try {
				CommonJson.getJSONObjectMapper().writeValue(bos, wv);
				// The merge reuses this fresh JSON. If writing fails, parameterValue stays empty,
				// the parse below throws, and the error is logged.
				parameterValue = bos.toString();
				megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
				}
				catch(Exception e) {
					err.log("Error writing WidgetListValueObject", e);
				}
			
		}
		
		try {
			
			WidgetListValueObject wv = CommonJson.getJSONObjectMapper().readValue(parameterValue,WidgetListValueObject.class);	
			ArrayList<WidgetObject> widgetList = wv.getWidgetList();
			ArrayList<WidgetObject> hiddenList = wv.getHiddenList();
			
			if (widgetList == null) {
				widgetList = new ArrayList<WidgetObject>();
				wv.setWidgetList(widgetList);
			}
			
			if (hiddenList == null) {
				hiddenList = new ArrayList<WidgetObject>();
				wv.setHiddenList(hiddenList);
			}
			
			Iterator<MegaObject> iterator = cWidgetsDef.iterator();			
			
			while (iterator.hasNext()) {     
				MegaObject oWidget = iterator.next();
				
				String id64 = megaToolkit.getString64FromID(oWidget.getID());
				
				
				boolean bFind = false;
				
				for(WidgetObject w: widgetList) {
					if (w.getIdabs().equals(id64)) {
						bFind = true;
						break;
					}
				}
				
				// The hidden list is searched only when the id is not already visible.
				if (!bFind) {
					for(WidgetObject w: hiddenList) {
						if (w.getIdabs().equals(id64)) {
							bFind = true;
							break;
						}
					}
					
				}
				
				if (!bFind) {
					WidgetObject wo = new WidgetObject();
					wo.setIdabs(id64);
					widgetList.add(wo);
					
				}
				
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
			try {
				CommonJson.getJSONObjectMapper().writeValue(bos, wv);
				megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
				}
				catch(Exception e) {
					err.log("Error writing WidgetListValueObject", e);
				}
			
		}
		catch(Exception e) {
			err.log("Error parsing " + parameterValue, e);
		
		}
	}
	
	/**
	 * Builds a JSON array text of descriptors for the visible entries only. Each widget that
	 * exists and is available in the environment yields up to two descriptors: one from
	 * "Formateur" and one from "Formator", each only when that collection holds exactly one
	 * element. startComa places a comma before every descriptor except the first. The method
	 * returns "" when nothing is stored or on any error.
	 */
	private String getAllWidgets(String containerId,String profileId) {
		
		String keyId = profileId + "-" + containerId;
		String parameterValue = megaToolkit.getWorkstationParameter("WIDGETS", keyId);
		
		if (parameterValue.equals("")) {
			return "";
		}
		
		String jsonValue = "[";
		
		try {
			WidgetListValueObject wv = CommonJson.getJSONObjectMapper().readValue(parameterValue,WidgetListValueObject.class);	
			ArrayList<WidgetObject> widgetList = wv.getWidgetList();
			Boolean startComa = false;
			
			if (widgetList != null) {
			
			for(WidgetObject vo: widgetList) {
			
				String widgetId = vo.getIdabs();
				// A widget that is missing or unavailable is skipped in the output but stays in
				// the stored layout.
				MegaObject oWidget = oRoot.getCollection("~pvkWloevCLP0[Widget]",new Object[0]).get("~" + widgetId);
				
				if (oWidget.exists() && oRoot.currentEnvironment().isAvailable(oWidget.getID())) {
			
					MegaCollection oFormateurs = oWidget.getCollection("~sFsy)TW)CjNL[Formateur]", new Object[] {"~410000000H00[Order]"});
					
					// With zero or several formateurs, no descriptor is produced for this
					// collection.
					if (oFormateurs.size() == 1) {
						
						MegaObject oFormateurSys = (MegaObject) oFormateurs.next();
						
						// The formateur counts as parameterized when the type of its target has
						// the "MEGA Parameterized Tool" id.
						Boolean bParameterized = megaToolkit.sameID(oFormateurSys.getTarget().getType().getTypeID(), "~LB1)U80eEPuC[MEGA Parameterized Tool]");
					
						WidgetFormatorObject fo = getWidgetSysFormatorObject(oFormateurSys,oWidget,widgetId,vo.getxPos(),vo.getyPos(),vo.getcollapseMode(),bParameterized);
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
						CommonJson.getJSONObjectMapper().writeValue(bos, fo);
						
						if (startComa) {
							jsonValue += ",";
						}
						
						jsonValue += bos.toString();
						startComa = true;
						
						// Each formateur and collection is released as soon as its descriptor has
						// been serialized.
						oFormateurSys.release();
						oFormateurSys = null;
						
					}
					
					oFormateurs.release();
					oFormateurs = null;
					
					MegaCollection oDataFormateurs = oWidget.getCollection("~FS8yS5FOI1LI[Formator]");
				
					if (oDataFormateurs.size() == 1) {
					
						MegaObject oDataFormateurSys = (MegaObject) oDataFormateurs.next();
						
						WidgetFormatorObject fo = getWidgetDataFormatorObject(oDataFormateurSys,oWidget,widgetId,vo.getxPos(),vo.getyPos(),vo.getcollapseMode());
						ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
						CommonJson.getJSONObjectMapper().writeValue(bos, fo);
										
						if (startComa) {
							jsonValue += ",";
						}
					
						jsonValue += bos.toString();
						startComa = true;
						
						oDataFormateurSys.release();
						oDataFormateurSys = null;
						
					}
					
					oDataFormateurs.release();
					oDataFormateurs = null;
					
				}
			}
			}
			jsonValue += "]";
		}
		catch(Exception e) {
			err.log("Error parsing " + parameterValue,e);
			// Any exception discards the partly built array; Generate then outputs "[]".
			jsonValue = "";
		}
		
		return jsonValue;
	}
	
	/**
	 * Rebuilds the visible list in the order of lstPortlets and gives each matched entry the
	 * column and row from its message. Stored entries not named in lstPortlets are dropped and not
	 * moved to the hidden list. For example, stored [A, B, C] with messages [B(0,0), A(1,0)]
	 * becomes [B at 0,0; A at 1,0], and C is gone. A null lstPortlets or widget list throws inside
	 * the try and returns the parse-error text.
	 */
	private String reorganizeWidgets(String containerId,String profileId,ArrayList<GeneratorMsg> lstPortlets) {
		
		String keyId = profileId + "-" + containerId;
		
		String parameterValue = megaToolkit.getWorkstationParameter("WIDGETS", keyId);	
		
		// Returns "" only when nothing is stored; Generate turns that into "[]".
		if (parameterValue.equals("")) {
			return "";
			
		}
		else {
			
			try {
				
				WidgetListValueObject wv = CommonJson.getJSONObjectMapper().readValue(parameterValue,WidgetListValueObject.class);	
				ArrayList<WidgetObject> widgetList = wv.getWidgetList();
				
				ArrayList<WidgetObject> newlist = new ArrayList<WidgetObject>();
				
				Iterator<GeneratorMsg> msgiterator = lstPortlets.iterator();
				
				while (msgiterator.hasNext()) {
					
					GeneratorMsg oMsg = msgiterator.next();
					
					String _id = oMsg.get_WidgetId();
					
					for(WidgetObject w: widgetList) {					
						if (_id.equals(w.getIdabs())) {
							w.setxPos(oMsg.get_iCol());
							w.setyPos(oMsg.get_iRaw());
							newlist.add(w);
						}
					}
				
				}

				wv.setWidgetList(newlist);
								
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
				try {
					CommonJson.getJSONObjectMapper().writeValue(bos, wv);
					megaToolkit.setWorkstationParameter("WIDGETS", keyId, bos.toString());
					return "Widget Reorganized";
					}
					catch(Exception e) {
						err.log("Error writing WidgetListValueObject", e);
						return "Error writing WidgetListValueObject";
					}
				
			}
			catch(Exception e) {
				err.log("Error parsing " + parameterValue,e);
				return "Error parsing " + parameterValue;
			}
		}
		
	}
	
	/**
	 * Entry point that sets the shared fields, reads the current profile id as a base64 string and
	 * parses params. It supports the commands connect, unlink, collapseMode, getAll and
	 * updatePositions. Any other cmd, or a null cmd, throws into the method's own catch, where it
	 * is logged with params and nothing is appended.
	 */
	public void Generate (MegaObject preference,MegaGenerationContext context , String params,StringBuffer out) {
		
		err = new ErrorLogger(preference,this,"Generate");
		
		oRoot = preference.getRoot();  
		megaToolkit = oRoot.currentEnvironment().toolkit();
		
		try {
		
			String profileId = megaToolkit.getString64FromID(oRoot.currentEnvironment().getCurrentProfileID());
			
		//  Param Convert
			GeneratorMsg oMsg = CommonJson.getJSONObjectMapper().readValue(params,GeneratorMsg.class);
			
			String cmd = oMsg.get_cmd();	
			
			if (cmd.equals("connect")) {
			
				String widgetId = oMsg.get_WidgetId();
				// Widget
				MegaObject oWidget = oRoot.getCollection("~pvkWloevCLP0[Widget]",new Object[0]).get("~" + widgetId);
				if (oWidget.exists() && oRoot.currentEnvironment().isAvailable(oWidget.getID())) {
					
					// This defaults to true, so connect stores the widget unless the message
					// explicitly sends false.
					if (oMsg.get_portalPersistentState()) {
						// Store Widget
						Store(widgetId,oMsg.get_iCol(),oMsg.get_iRaw(),oMsg.get_containerId(),profileId,oMsg.get_nbColumns(),oMsg.get_collapseMode());										
					}
					
					MegaCollection oFormateurs = oWidget.getCollection("~sFsy)TW)CjNL[Formateur]", new Object[] {"~410000000H00[Order]"});
					
					if (oFormateurs.size() == 1) {
						
						MegaObject oFormateurSys = (MegaObject) oFormateurs.next();
					
						Boolean bParameterized = megaToolkit.sameID(oFormateurSys.getTarget().getType().getTypeID(), "~LB1)U80eEPuC[MEGA Parameterized Tool]");
						
						WidgetFormatorObject fo = getWidgetSysFormatorObject(oFormateurSys,oWidget,widgetId,oMsg.get_iCol(),oMsg.get_iRaw(),oMsg.get_collapseMode(),bParameterized);
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
						CommonJson.getJSONObjectMapper().writeValue(bos, fo);
						// connect appends up to two descriptor objects one after another, with no
						// separator or brackets, unlike the array built by getAll.
						out.append(bos.toString());

						oFormateurSys.release();
						oFormateurSys = null;
						
					}
					
					oFormateurs.release();
					oFormateurs = null;
					
					MegaCollection oDataFormateurs = oWidget.getCollection("~FS8yS5FOI1LI[Formator]");
					
					if (oDataFormateurs.size() == 1) {
						
						MegaObject oDataFormateurSys = (MegaObject) oDataFormateurs.next();
						
						WidgetFormatorObject fo = getWidgetDataFormatorObject(oDataFormateurSys,oWidget,widgetId,oMsg.get_iCol(),oMsg.get_iRaw(),oMsg.get_collapseMode());
						ByteArrayOutputStream bos = new ByteArrayOutputStream(1200);
						CommonJson.getJSONObjectMapper().writeValue(bos, fo);
						out.append(bos.toString());
						
						oDataFormateurSys.release();
						oDataFormateurSys = null;
						
					}
						
					oDataFormateurs.release();
					oDataFormateurs = null;			
					
				}
			}
			else if (cmd.equals("unlink")) {
				
				String retVal = removeWidget(oMsg.get_containerId(),oMsg.get_WidgetId(),profileId);
				if (!retVal.equals("")) {
					out.append(retVal);
				}
				else {
					out.append("error");
				}
			
			}
			else if (cmd.equals("collapseMode")) {
					
					String retVal = updatecollapseMode(oMsg.get_containerId(),oMsg.get_WidgetId(),oMsg.get_collapseMode(),profileId);
					if (!retVal.equals("")) {
						out.append(retVal);
					}
					else {
						out.append("error");
					}
				
			}
			else if (cmd.equals("getAll")) {
				    
				// The defaults are merged before the read, so the first getAll for a container
				// already returns the profile's default widgets.
				if (oMsg.get_initializeWithDefaultWidget()) addProfileWidgets(oMsg.get_containerId(),profileId,oMsg.get_nbColumns());
					 
					String retVal = getAllWidgets(oMsg.get_containerId(),profileId);
					if (!retVal.equals("")) {
						out.append(retVal);
					}
					else {
						// "[]" is returned when nothing is stored or reading failed.
						out.append("[]");
					}
				}
			else if (cmd.equals("updatePositions")) {
			    					
					String retVal = reorganizeWidgets(oMsg.get_containerId(),profileId,oMsg.get_lstPortlets());
					if (!retVal.equals("")) {
						out.append(retVal);
					}
					else {
						out.append("[]");
					}
				}
			
			else {
				// The thrown exception is caught just below and logged together with params.
				throw new Exception ("Invalid cmd " + cmd);
			}		
			
			
		}
		catch (Exception e) {
			err.log("Error parsing " + params,e);
		}
		finally {
			// Runs on every path, including after an exception, so each Generate call closes its
			// own logger.
			err.finalize();
		}
	}	
}
