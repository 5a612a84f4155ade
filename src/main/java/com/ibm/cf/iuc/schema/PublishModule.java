package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PublishModule complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PublishModule">
 *   &lt;complexContent>
 *     &lt;extension base="BaseDeploy">
 *       &lt;sequence>
 *         &lt;element name="sysRef-source" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="sysRef-target" type="ConnectionServerType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlRootElement(name = "publish-module")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublishModule", propOrder = {
    "sysRefSource",
    "sysRefTarget"
})
public class PublishModule
    extends BaseDeploy
{

    // Both elements are required in the schema, and propOrder puts source before target in the
    // XML. The setters accept null without checking.
    @XmlElement(name = "sysRef-source", required = true)
    protected String sysRefSource;
    // The XML element name "sysRef-target" differs from the field name. Renaming the field also
    // needs a matching propOrder entry.
    @XmlElement(name = "sysRef-target", required = true)
    protected ConnectionServerType sysRefTarget;

    /**
     * Gets the value of the sysRefSource property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSysRefSource() {
        return sysRefSource;
    }

    /**
     * Sets the value of the sysRefSource property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSysRefSource(String value) {
        // This is plain field storage with no validation. JAXB reads the field directly because of
        // FIELD access, so this setter is bypassed on unmarshalling.
        this.sysRefSource = value;
    }

    /**
     * Gets the value of the sysRefTarget property.
     * 
     * @return possible object is {@link ConnectionServerType }
     * 
     */
    public ConnectionServerType getSysRefTarget() {
        return sysRefTarget;
    }

    /**
     * Sets the value of the sysRefTarget property.
     * 
     * @param value
     *            allowed object is {@link ConnectionServerType }
     * 
     */
    public void setSysRefTarget(ConnectionServerType value) {
        this.sysRefTarget = value;
    }

}
