/*
 * Gathers what is exported for one desktop: the desktop, its launched tools, asynchronous and
 * synchronous parameterized tools, a string-keyed map of state providers and an optional error.
 * Fields start null and are filled through setters. The two add methods then append to one
 * parameterized list and number the added tool by the combined size of both lists.
 */
package com.pribenia.hopg.objectsforjson;

import com.pribenia.hopg.stateprovider.megaparameter.GeneratorMsg;

import java.util.List;
import java.util.Map;

public class ExportDesktop {
	
	private Desktop desktop;
	private List<MegaTool> launchedTools;
	private List<MegaParameterizedTool> asyncParameterizedTools;
	private List<MegaParameterizedTool> syncParameterizedTools;
	private Map<String, GeneratorMsg.Provider> stateMegaParameterProviders;  // parameters
	private ErrorMsg error;

	public ExportDesktop() {}
	
	public ErrorMsg getError() {
		return error;
	}
	public void setError(ErrorMsg error) {
		this.error = error;
	}
	
	public Desktop getDesktop() {
		return desktop;
	}
	public void setDesktop(Desktop desktop) {
		this.desktop = desktop;
	}
	public List<MegaTool> getLaunchedTools() {
		return launchedTools;
	}
	public void setLaunchedTools(List<MegaTool> launchedTools) {
		this.launchedTools = launchedTools;
	}
	public List<MegaParameterizedTool> getAsyncParameterizedTools() {
		return asyncParameterizedTools;
	}
	
	public List<MegaParameterizedTool> getSyncParameterizedTools() {
		return syncParameterizedTools;
	}

	public void setAsyncParameterizedTools(List<MegaParameterizedTool> asyncParameterizedTools) {
		this.asyncParameterizedTools = asyncParameterizedTools;
	}
	
	public void setSyncParameterizedTools(List<MegaParameterizedTool> syncParameterizedTools) {
		this.syncParameterizedTools = syncParameterizedTools;
	}

	/**
	 * Ajoute un outil paramètré asynchrone. Met à jour l'iid de l'outil.
	 */
	public void addAsynchronousParameterizedTool(MegaParameterizedTool asyncParamTool) {
		// Both lists must be set first: the no-argument constructor leaves them null, so add would
		// throw a NullPointerException.
		this.asyncParameterizedTools.add(asyncParamTool);
		// The iid is the combined total after insertion: with 2 async and 1 sync tools present,
		// adding an async one gives 3 + 1, so iid 4.
		asyncParamTool.setIid(asyncParameterizedTools.size() + syncParameterizedTools.size());
	}

	/**
	 * Ajoute un outil paramètré synchrone. Met à jour l'iid de l'outil.
	 */
	public void addSynchronousParameterizedTool(MegaParameterizedTool syncParameterizedTool) {
		this.syncParameterizedTools.add(syncParameterizedTool);
		// This uses the same count over both lists, so from empty lists the iids run 1, 2, 3 in
		// call order, whichever list receives each tool.
		syncParameterizedTool.setIid(asyncParameterizedTools.size() + syncParameterizedTools.size());
	}

	public void setStateMegaParameterProviders(Map<String, GeneratorMsg.Provider> stateMegaParameterProviders) {
		this.stateMegaParameterProviders = stateMegaParameterProviders;
	}

	public Map<String, GeneratorMsg.Provider> getStateMegaParameterProviders() {
		return stateMegaParameterProviders;
	}
	
	
}
