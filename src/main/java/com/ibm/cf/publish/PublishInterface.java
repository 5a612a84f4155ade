package com.ibm.cf.publish;

/**
 * Publication handler of object types, registered by class name in CFCONFIG.PUBLISH.
 */
public interface PublishInterface {
	/** Publishes the XML of one object of the type; true when it was handed on. */
	Boolean publish(String type, String xml);
}
