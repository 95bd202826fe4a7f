/*
 * Request message that Generate fills from the params JSON through the CommonJson object mapper. A
 * field keeps its initializer value when the JSON does not set it. The same type is reused for the
 * entries of _lstPortlets, where reorganizeWidgets reads only the widget id, column and row.
 */
package com.pribenia.hopg.widgetlistmanager;

import java.util.ArrayList;

public class GeneratorMsg {
	
	protected String _cmd;
	protected String _WidgetId;
	protected String _containerId;
	protected Integer _nbColumns;
	/**
	 * -1 means "no position"; the formator builders then leave their own defaults in place.
	 */
	protected Integer _iCol = -1;
	protected Integer _iRaw = -1;
	/**
	 * When true (the default), getAll merges the profile's default widgets before reading the
	 * layout.
	 */
	protected Boolean _initializeWithDefaultWidget = true;
	/**
	 * When true (the default), connect also stores the widget in the persisted layout.
	 */
	protected Boolean _portalPersistentState = true;
	protected Boolean _collapseMode = false;
	
	/**
	 * Read by updatePositions; the order of its entries becomes the new order of the visible list.
	 */
	protected ArrayList<GeneratorMsg> _lstPortlets;
	
	public Boolean get_collapseMode() {
		return _collapseMode;
	}

	public void set_collapseMode(Boolean _collapseMode) {
		this._collapseMode = _collapseMode;
	}

	public Boolean get_portalPersistentState() {
		return _portalPersistentState;
	}

	public void set_portalPersistentState(Boolean _portalPersistentState) {
		this._portalPersistentState = _portalPersistentState;
	}

	public Boolean get_initializeWithDefaultWidget() {
		return _initializeWithDefaultWidget;
	}

	public void set_initializeWithDefaultWidget(Boolean _initializeWithDefaultWidget) {
		this._initializeWithDefaultWidget = _initializeWithDefaultWidget;
	}

	public ArrayList<GeneratorMsg> get_lstPortlets() {
		return _lstPortlets;
	}

	public void set_lstPortlets(ArrayList<GeneratorMsg> _lstPortlets) {
		this._lstPortlets = _lstPortlets;
	}

	public Integer get_iCol() {
		return _iCol;
	}

	public void set_iCol(Integer _iCol) {
		this._iCol = _iCol;
	}

	public Integer get_iRaw() {
		return _iRaw;
	}

	public void set_iRaw(Integer _iRaw) {
		this._iRaw = _iRaw;
	}

	public String get_cmd() {
		return _cmd;
	}

	public void set_cmd(String _cmd) {
		this._cmd = _cmd;
	}

	public String get_WidgetId() {
		return _WidgetId;
	}

	public void set_WidgetId(String _WidgetId) {
		this._WidgetId = _WidgetId;
	}

	public String get_containerId() {
		return _containerId;
	}

	public void set_containerId(String _containerId) {
		this._containerId = _containerId;
	}

	public Integer get_nbColumns() {
		return _nbColumns;
	}

	public void set_nbColumns(Integer _nbColumns) {
		this._nbColumns = _nbColumns;
	}
	 
	

}
