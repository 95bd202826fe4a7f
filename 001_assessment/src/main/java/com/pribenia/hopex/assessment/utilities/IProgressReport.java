/*
 * Declares the progress operations that deployment code calls: lifecycle, abort, text and status,
 * and a gauge moved within a set range.
 */
package com.pribenia.hopex.assessment.utilities;

public interface IProgressReport {
	void create();
	void destroy();
	void abort();
	boolean isAborted();
	void setAbortFlag(boolean flag);
	String text();
	void text(String s);
	String status();
	void status(String s);
	void setRange(int first,int last);
	void setGauge(int value);
	void incrementRange(int range);
}
