package com.ibm.cf.dao.utils;

import java.util.Locale;

import com.ibm.cf.CFReason;
import com.ibm.icu.util.ULocale;

/**
 * Checked exception of the DAO layer: input that the DAO refuses.
 */
public class DAOInputException extends Exception {

	private static final long serialVersionUID = 1L;

	private final CFReason reason;
	private final Object[] args;

	public DAOInputException(CFReason reason, Object... args) {
		super(reason == null ? null : reason.name());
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
