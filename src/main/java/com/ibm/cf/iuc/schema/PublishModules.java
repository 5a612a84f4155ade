package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PublishModules complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublishModules", propOrder = {
    "publishModule"
})
public class PublishModules {

    @XmlElement(name = "publish-module", required = true)
    protected List<PublishModule> publishModule;

    /**
     * Gets the value of the publishModule property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the publishModule property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPublishModule().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PublishModule }
     * 
     * 
     */
    public List<PublishModule> getPublishModule() {
        // The list is created on first access, so this getter never returns null, even when the
        // XML had no publish-module elements.
        if (publishModule == null) {
            publishModule = new ArrayList<PublishModule>();
        }
        // The live list is returned rather than a copy. Callers add to it directly because there
        // is no setter.
        return this.publishModule;
    }

}
