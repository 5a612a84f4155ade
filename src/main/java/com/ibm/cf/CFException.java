/*
 * Carries a CFReason with the arguments of its text and can log itself before it is thrown. The
 * constructor that takes only a cause uses the cause's localized message as the single text
 * argument. Each log variant returns this, so raising and logging fit in one expression: throw new
 * CFException(...).log(...). With no reason, nothing is logged.
 */
package com.ibm.cf;

import java.util.logging.Level;

/**
 * Checked exception of the counter fraud back end: a CFReason with the arguments of its text.
 */
public class CFException extends CFReasonException {

	private static final long serialVersionUID = 1L;

	public CFException(CFReason reason) {
		this(reason, null, null);
	}

	public CFException(CFReason reason, Object[] args) {
		this(reason, args, null);
	}

	public CFException(CFReason reason, Throwable cause) {
		this(reason, cause == null ? null : new Object[] { cause.getLocalizedMessage() }, cause);
	}

	public CFException(CFReason reason, Object[] args, Throwable cause) {
		super(reason, args, cause);
	}

	public CFException log(CFMLogger logger, Level level, String cls, String method) {
		if (getReason() != null) {
			getReason().log(getArgs(), getCause(), logger, level, cls, method);
		}
		return this;
	}

	public CFException log(CFMLogger logger, String cls, String method) {
		// The level comes from CFReason for this reason, so callers need not choose one.
		return log(logger, CFReason.getReasonLogLevel(getReason()), cls, method);
	}

	public CFException log(String cls, String method) {
		return log(CFMLogger.getLogger(cls), CFReason.getReasonLogLevel(getReason()), cls, method);
	}
}
