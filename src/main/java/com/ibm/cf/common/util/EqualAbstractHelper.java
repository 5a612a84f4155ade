/*
 * Gives subclasses a null-safe equality test in which two nulls count as equal.
 */
package com.ibm.cf.common.util;

/**
 * Base of classes that compare values that may be null.
 */
public abstract class EqualAbstractHelper {

	protected static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
