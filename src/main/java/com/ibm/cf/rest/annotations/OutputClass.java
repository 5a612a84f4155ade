/*
 * Kept at run time so a resource method's response class, JSON view and list flag can be read by
 * reflection; an empty view and a false list are the defaults.
 */
package com.ibm.cf.rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the class (and JSON view) a resource method answers with; list when it answers a list. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OutputClass {
	String value();

	String view() default "";

	boolean list() default false;
}
