/*
 * Keeps a CFReason and its text arguments; the reason's name becomes the plain Throwable message,
 * and the cause is passed on. getMessage and getLocalizedMessage both return the reason's text for
 * the default locale, which CFReason builds from the arguments. With no reason they fall back to
 * the Throwable message, which is then null. getReason and getReasonCode return the same value.
 */
package com.ibm.cf;

import java.util.Locale;

import com.ibm.icu.util.ULocale;

/**
 * Base of the checked exceptions that carry a CFReason and the arguments of its text.
 */
public abstract class CFReasonException extends Exception {

	private static final long serialVersionUID = 1L;

	private final CFReason reason;
	private final Object[] args;

	protected CFReasonException(CFReason reason, Object[] args, Throwable cause) {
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
}
