package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * XmlRegistry marks this as the factory JAXB looks for when a context is built from the package
 * name; the return types of the create methods tell it which classes to bind. There are no
 * XmlElementDecl methods, so root elements come only from XmlRootElement on the classes.
 */
@XmlRegistry
public class ObjectFactory {

   /**
    * Create a new ObjectFactory that can be used to create new
    * instances of schema derived classes for this package.
    */
   public ObjectFactory() {
   }

   /**
    * Create an instance of {@link IndustryUseCase }
    * 
    */
   public IndustryUseCase createIndustryUseCase() {
      // Each method only calls the no-arg constructor and adds no setup of its own.
      return new IndustryUseCase();
   }

   /**
    * Create an instance of {@link IUCTag }
    * 
    */
   public IUCTag createIUCTag() {
      return new IUCTag();
   }

   /**
    * Create an instance of {@link ProcessFlows }
    * 
    */
   public ProcessFlows createProcessFlows() {
      return new ProcessFlows();
   }

   /**
    * Create an instance of {@link Analytics }
    * 
    */
   public Analytics createAnalytics() {
      return new Analytics();
   }

   /**
    * Create an instance of {@link DataScripts }
    * 
    */
   public DataScripts createDataScripts() {
      return new DataScripts();
   }

   /**
    * Create an instance of {@link RuleApps }
    * 
    */
   public RuleApps createRuleApps() {
      return new RuleApps();
   }

   /**
    * Create an instance of {@link Applications }
    * 
    */
   public Applications createApplications() {
      return new Applications();
   }

   /**
    * Create an instance of {@link Reports }
    * 
    */
   public Reports createReports() {
      return new Reports();
   }

   /**
    * Create an instance of {@link DataListeners }
    * 
    */
   public DataListeners createDataListeners() {
      return new DataListeners();
   }

   /**
    * Create an instance of {@link PublishModules }
    * 
    */
   public PublishModules createPublishModules() {
      return new PublishModules();
   }

   /**
    * Create an instance of {@link AnalysisElementRelationships }
    * 
    */
   public AnalysisElementRelationships createAnalysisElementRelationships() {
      return new AnalysisElementRelationships();
   }

   /**
    * Create an instance of {@link IntegrationFlow }
    * 
    */
   public IntegrationFlow createIntegrationFlow() {
      return new IntegrationFlow();
   }

   /**
    * Create an instance of {@link AnalysisFlow }
    * 
    */
   public AnalysisFlow createAnalysisFlow() {
      // AnalysisFlow is listed here even though IntegrationFlow already names it in XmlSeeAlso;
      // either reference makes it known.
      return new AnalysisFlow();
   }

   /**
    * Create an instance of {@link Report }
    * 
    */
   public Report createReport() {
      return new Report();
   }

   /**
    * Create an instance of {@link DataListener }
    * 
    */
   public DataListener createDataListener() {
      return new DataListener();
   }

   /**
    * Create an instance of {@link Deployable }
    * 
    */
   public Deployable createDeployable() {
      return new Deployable();
   }

   /**
    * Create an instance of {@link RuleApp }
    * 
    */
   public RuleApp createRuleApp() {
      return new RuleApp();
   }

   /**
    * Create an instance of {@link FraudAssessmentContext }
    * 
    */
   public FraudAssessmentContext createFraudAssessmentContext() {
      return new FraudAssessmentContext();
   }

   /**
    * Create an instance of {@link BrokerXMLInfo }
    * 
    */
   public BrokerXMLInfo createBrokerXMLInfo() {
      return new BrokerXMLInfo();
   }

   /**
    * Create an instance of {@link Analytic }
    * 
    */
   public Analytic createAnalytic() {
      return new Analytic();
   }

   /**
    * Create an instance of {@link Application }
    * 
    */
   public Application createApplication() {
      return new Application();
   }

   /**
    * Create an instance of {@link DataScript }
    * 
    */
   public DataScript createDataScript() {
      return new DataScript();
   }

   /**
    * Create an instance of {@link AnalysisElementRelationship }
    * 
    */
   public AnalysisElementRelationship createAnalysisElementRelationship() {
      return new AnalysisElementRelationship();
   }

   /**
    * Create an instance of {@link BaseDeploy }
    * 
    */
   public BaseDeploy createBaseDeploy() {
      // BaseDeploy is also created directly, besides through its subclasses Analytic, Application,
      // DataListener, DataScript and IntegrationFlow.
      return new BaseDeploy();
   }

   /**
    * Create an instance of {@link ConnectionServerType }
    * 
    */
   public ConnectionServerType createConnectionServerType() {
      return new ConnectionServerType();
   }

   /**
    * Create an instance of {@link PublishModule }
    * 
    */
   public PublishModule createPublishModule() {
      return new PublishModule();
   }
}
