package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An anonymous type (empty name) declared inline under the IndustryUseCase root element. Empty
 * propOrder makes the children an xs:all group, each at most once and in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "IndustryUseCase")
public class IndustryUseCase {

   // Every child is optional. An absent section reads as null, unlike the list getters of the
   // section classes, which never return null.
   @XmlElement(name = "iuc-tag")
   protected IUCTag iucTag;
   // Without XmlElement the element name is the field name, so ProcessFlows content appears under
   // an orchestration element.
   protected ProcessFlows orchestration;
   protected Analytics analytics;
   @XmlElement(name = "data-scripts")
   protected DataScripts dataScripts;
   // ruleApps, applications and reports also take their field names as element names,
   // unhyphenated, unlike the annotated siblings.
   protected RuleApps ruleApps;
   protected Applications applications;
   protected Reports reports;
   @XmlElement(name = "data-listeners")
   protected DataListeners dataListeners;
   @XmlElement(name = "publish-modules")
   protected PublishModules publishModules;
   @XmlElement(name = "analysis-element-relationships")
   protected AnalysisElementRelationships analysisElementRelationships;
   // Stored as a Long attribute; absent reads as null, so unboxing it straight to long throws
   // NullPointerException.
   @XmlAttribute(name = "cfarTimeStamp")
   protected Long cfarTimeStamp;
   @XmlAttribute(name = "name")
   protected String name;
   // This version attribute is separate from the version element of AnalysisFlow; the two are not
   // linked here.
   @XmlAttribute(name = "version")
   protected String version;
   // No default is applied, unlike the Boolean getters in Deployable and BrokerXMLInfo.
   @XmlAttribute(name = "deploy")
   protected Boolean deploy;

   /**
    * Gets the value of the iucTag property.
    * 
    * @return possible object is
    *         {@link IUCTag }
    * 
    */
   public IUCTag getIucTag() {
      return iucTag;
   }

   /**
    * Sets the value of the iucTag property.
    * 
    * @param value
    *           allowed object is
    *           {@link IUCTag }
    * 
    */
   public void setIucTag(IUCTag value) {
      this.iucTag = value;
   }

   /**
    * Gets the value of the orchestration property.
    * 
    * @return possible object is
    *         {@link ProcessFlows }
    * 
    */
   public ProcessFlows getOrchestration() {
      // Returns null when no orchestration element was read; the setter replaces the whole
      // ProcessFlows, not its entries.
      return orchestration;
   }

   /**
    * Sets the value of the orchestration property.
    * 
    * @param value
    *           allowed object is
    *           {@link ProcessFlows }
    * 
    */
   public void setOrchestration(ProcessFlows value) {
      this.orchestration = value;
   }

   /**
    * Gets the value of the analytics property.
    * 
    * @return possible object is
    *         {@link Analytics }
    * 
    */
   public Analytics getAnalytics() {
      return analytics;
   }

   /**
    * Sets the value of the analytics property.
    * 
    * @param value
    *           allowed object is
    *           {@link Analytics }
    * 
    */
   public void setAnalytics(Analytics value) {
      this.analytics = value;
   }

   /**
    * Gets the value of the dataScripts property.
    * 
    * @return possible object is
    *         {@link DataScripts }
    * 
    */
   public DataScripts getDataScripts() {
      return dataScripts;
   }

   /**
    * Sets the value of the dataScripts property.
    * 
    * @param value
    *           allowed object is
    *           {@link DataScripts }
    * 
    */
   public void setDataScripts(DataScripts value) {
      this.dataScripts = value;
   }

   /**
    * Gets the value of the ruleApps property.
    * 
    * @return possible object is
    *         {@link RuleApps }
    * 
    */
   public RuleApps getRuleApps() {
      return ruleApps;
   }

   /**
    * Sets the value of the ruleApps property.
    * 
    * @param value
    *           allowed object is
    *           {@link RuleApps }
    * 
    */
   public void setRuleApps(RuleApps value) {
      this.ruleApps = value;
   }

   /**
    * Gets the value of the applications property.
    * 
    * @return possible object is
    *         {@link Applications }
    * 
    */
   public Applications getApplications() {
      return applications;
   }

   /**
    * Sets the value of the applications property.
    * 
    * @param value
    *           allowed object is
    *           {@link Applications }
    * 
    */
   public void setApplications(Applications value) {
      this.applications = value;
   }

   /**
    * Gets the value of the reports property.
    * 
    * @return possible object is
    *         {@link Reports }
    *
    */
   public Reports getReports() {
      return reports;
   }

   /**
    * Sets the value of the reports property.
    * 
    * @param value
    *           allowed object is
    *           {@link Reports }
    *
    */
   public void setReports(Reports value) {
      this.reports = value;
   }

   /**
    * Gets the value of the dataListeners property.
    * 
    * @return possible object is
    *         {@link DataListeners }
    * 
    */
   public DataListeners getDataListeners() {
      return dataListeners;
   }

   /**
    * Sets the value of the dataListeners property.
    * 
    * @param value
    *           allowed object is
    *           {@link DataListeners }
    * 
    */
   public void setDataListeners(DataListeners value) {
      this.dataListeners = value;
   }

   /**
    * Gets the value of the publishModules property.
    * 
    * @return possible object is
    *         {@link PublishModules }
    * 
    */
   public PublishModules getPublishModules() {
      return publishModules;
   }

   /**
    * Sets the value of the publishModules property.
    * 
    * @param value
    *           allowed object is
    *           {@link PublishModules }
    * 
    */
   public void setPublishModules(PublishModules value) {
      this.publishModules = value;
   }

   /**
    * Gets the value of the analysisElementRelationships property.
    * 
    * @return possible object is
    *         {@link AnalysisElementRelationships }
    * 
    */
   public AnalysisElementRelationships getAnalysisElementRelationships() {
      // Returned as stored, possibly null; callers must create the section through the setter
      // before adding relationships.
      return analysisElementRelationships;
   }

   /**
    * Sets the value of the analysisElementRelationships property.
    * 
    * @param value
    *           allowed object is
    *           {@link AnalysisElementRelationships }
    * 
    */
   public void setAnalysisElementRelationships(AnalysisElementRelationships value) {
      this.analysisElementRelationships = value;
   }

   /**
    * Gets the value of the cfarTimeStamp property.
    * 
    * @return possible object is {@link Long }
    * 
    */
   public Long getCfarTimeStamp() {
      // Returned as stored; no conversion to a date or unit happens in this class.
      return cfarTimeStamp;
   }

   /**
    * Sets the value of the cfarTimeStamp property.
    * 
    * @param value
    *           allowed object is {@link Long }
    * 
    */
   public void setCfarTimeStamp(Long value) {
      this.cfarTimeStamp = value;
   }

   /**
    * Gets the value of the name property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the value of the name property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setName(String value) {
      this.name = value;
   }

   /**
    * Gets the value of the version property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getVersion() {
      return version;
   }

   /**
    * Sets the value of the version property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setVersion(String value) {
      this.version = value;
   }

   /**
    * Gets the value of the deploy property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public Boolean isDeploy() {
      // Returns the wrapper as stored, so it can be null; test with Boolean.TRUE.equals rather
      // than unboxing in a condition.
      return deploy;
   }

   /**
    * Sets the value of the deploy property.
    * 
    * @param value
    *           allowed object is {@link Boolean }
    * 
    */
   public void setDeploy(Boolean value) {
      this.deploy = value;
   }

}
