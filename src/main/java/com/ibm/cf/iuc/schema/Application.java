/*
 * Maps the application XML element to a BaseDeploy subclass that declares no members, so its
 * content is whatever BaseDeploy binds.
 */
package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "application")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Application")
public class Application extends BaseDeploy {

}
