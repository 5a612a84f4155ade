/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.ibm.cf.unpack.exception;

/**
 * Thrown when a requested object (an industry use case document, a deployment) does not exist.
 */
public class NotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
