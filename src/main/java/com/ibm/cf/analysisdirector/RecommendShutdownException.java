/*
 * A CFException built from a reason alone, with no text arguments or cause; it uses the log
 * methods of CFException.
 */
package com.ibm.cf.analysisdirector;

import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;

/**
 * A flow failure that processing further messages would only repeat (the database is gone); the
 * message-driven bean lets it escape instead of moving the message to the error queue.
 */
public class RecommendShutdownException extends CFException {
	private static final long serialVersionUID = 1L;

	public RecommendShutdownException(CFReason reason) {
		super(reason);
	}
}
