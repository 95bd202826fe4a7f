/*
 * Adapts a MegaProgressControl to IProgressReport. Every call is forwarded to the wrapped control
 * except isAborted, which answers locally. The control comes from the constructor, and create
 * marks it non-cancelable before creating it.
 */
package com.pribenia.hopex.assessment.utilities;

import com.pribenia.modeling.api.util.MegaProgressControl;

public class MegaProgressControlProgressReport implements IProgressReport {
	public MegaProgressControl oControl;
	
	public MegaProgressControlProgressReport(MegaProgressControl oControl) {
		super();
		this.oControl = oControl;
	}

	public void create() {
		// Cancelability is set on the underlying object before the control is created.
		oControl.basedObj.invokeMethod("IsCancelable", new Object[] {new Boolean(false)});
		oControl.create();
	}

	public void destroy() {
		oControl.destroy();
	}

	public void abort() {
		oControl.abort();
	}

	/**
	 * Returns false whatever abort or setAbortFlag did, so callers polling it keep running.
	 */
	public boolean isAborted() {
		return false;
	}

	public void setAbortFlag(boolean flag) {
		oControl.setAbortFlag(flag);
	}

	public String text() {
		return oControl.text();
	}

	public void text(String s) {
		oControl.text(s);
	}

	public String status() {
		return oControl.status();
	}

	public void status(String s) {
		oControl.status(s);
	}

	public void setRange(int first, int last) {
		oControl.setRange(first, last);
	}

	public void setGauge(int value) {
		oControl.setGauge(value);
	}

	public void incrementRange(int range) {
		oControl.incrementRange(range);
	}

	/**
	 * Not part of IProgressReport, so it can only be called through this concrete type. It can
	 * override the false value that create sets.
	 */
	public void IsCancelable(boolean value) {
		oControl.basedObj.invokeMethod("IsCancelable", new Object[] {new Boolean(value)});
	}

}
