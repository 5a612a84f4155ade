package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Server an analytic connects to, or a publish module targets; no member of it is read yet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectionServerType")
public class ConnectionServerType {
}
