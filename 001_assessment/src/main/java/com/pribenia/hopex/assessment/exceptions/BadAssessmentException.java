package com.pribenia.hopex.assessment.exceptions;

/**
 * The Class BadAssessmentException.
 */
public class BadAssessmentException extends RuntimeException {

	/**
	 * Instantiates a new bad assessment exception.
	 */
	public BadAssessmentException() {
		// Unchecked, so it can leave loops and helpers that declare no throws clause.
		super();
	}

	/**
	 * Instantiates a new bad assessment exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public BadAssessmentException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new bad assessment exception.
	 * 
	 * @param message
	 *            the message
	 */
	public BadAssessmentException(String message) {
		// Created with "Canceled" when a progress report is aborted; deploySessions returns the
		// message as its result.
		super(message);
	}

	/**
	 * Instantiates a new bad assessment exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public BadAssessmentException(Throwable cause) {
		super(cause);
	}

}
