package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RuleApps complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RuleApps", propOrder = {
    "ruleApp"
})
public class RuleApps {

    // Each rule-app child element becomes one list entry. The element is required in the schema,
    // but the setter-less list may still start out null.
    @XmlElement(name = "rule-app", required = true)
    protected List<RuleApp> ruleApp;

    /**
     * Gets the value of the ruleApp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the ruleApp property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRuleApp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RuleApp }
     * 
     * 
     */
    public List<RuleApp> getRuleApp() {
        // The list is created lazily, so callers never see null, even when the XML held no
        // rule-app elements.
        if (ruleApp == null) {
            ruleApp = new ArrayList<RuleApp>();
        }
        return this.ruleApp;
    }

}
