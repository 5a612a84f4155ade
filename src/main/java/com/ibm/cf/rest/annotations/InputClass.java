/*
 * Runtime-retained method annotation naming the class, and optionally the view, that a resource
 * method reads its body as.
 */
package com.ibm.cf.rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the class (and JSON view) a resource method reads from the request body. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InputClass {
	String value();

	/**
	 * Defaults to the empty string when no view is named.
	 */
	String view() default "";
}
