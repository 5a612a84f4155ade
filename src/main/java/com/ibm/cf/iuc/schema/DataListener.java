/*
 * Maps the data-listener XML element to a BaseDeploy subclass that declares no members, so its
 * content is whatever BaseDeploy binds.
 */
package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "data-listener")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataListener")
public class DataListener extends BaseDeploy {

}
