package com.ibm.cf;

import java.util.Locale;
import java.util.logging.Level;

import com.ibm.icu.util.ULocale;

/**
 * Checked exception of the counter fraud back end: a CFReason with the arguments of its text.
 */
public class CFException extends Exception {

	private static final long serialVersionUID = 1L;

	private final CFReason reason;
	private final Object[] args;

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
		super(reason == null ? null : reason.name(), cause);
		this.reason = reason;
		this.args = args;
	}

	public CFReason getReason() {
		return reason;
	}

	public CFReason getReasonCode() {
		return reason;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	public String getLocalizedMessage(Locale locale) {
		return reason == null ? super.getMessage() : reason.getLocalizedMessage(locale, args);
	}

	public String getLocalizedMessage(ULocale locale) {
		return getLocalizedMessage(locale == null ? null : locale.toLocale());
	}

	/** Logs the exception and returns it, so it can be thrown in the same statement. */
	public CFException log(CFMLogger logger, Level level, String cls, String method) {
		if (reason != null) {
			reason.log(args, getCause(), logger, level, cls, method);
		}
		return this;
	}

	public CFException log(CFMLogger logger, String cls, String method) {
		return log(logger, CFReason.getReasonLogLevel(reason), cls, method);
	}

	public CFException log(String cls, String method) {
		return log(CFMLogger.getLogger(cls), CFReason.getReasonLogLevel(reason), cls, method);
	}
}
