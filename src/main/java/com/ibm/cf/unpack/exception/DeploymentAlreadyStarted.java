/*
 * Unchecked, so it passes up through callers without a throws clause; it carries only a message
 * and no cause.
 */
package com.ibm.cf.unpack.exception;

/**
 * Thrown when a deployment is requested for an industry use case document whose deployment has
 * already been started in this process.
 */
public class DeploymentAlreadyStarted extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DeploymentAlreadyStarted(String message) {
		super(message);
	}
}
