/*
 * Deploys each asset of a deployment response to an integration broker and records the outcome per
 * asset. doWork walks the assets in order and hands each one to deployingProcessFlowBarFile. For a
 * flow asset, that method creates any queues the flow names, merges updated broker XML files into
 * the work file for analysis flows, and then deploys the BAR file by starting a separate Java
 * process. Per-asset messages collect in a buffer shared across the loop and end up in the
 * response details. verifySettings starts a similar child process to check MQ settings instead of
 * deploying.
 */
package com.ibm.cf.rest.deploy.manager.work;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.iuc.schema.AnalysisFlow;
import com.ibm.cf.iuc.schema.BrokerXMLInfo;
import com.ibm.cf.iuc.schema.IntegrationFlow;
import com.ibm.cf.mq.MQUtils;
import com.ibm.cf.rest.deploy.manager.work.mq.MQUtils2;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.DeployableAnalysisFlow;
import com.ibm.cf.unpack.DeployableAsset;
import com.ibm.cf.unpack.DeployableIntegrationFlow;
import com.ibm.cf.unpack.TheIndustryUseCase;
import com.ibm.cf.unpack.Utilities;
import com.ibm.cf.unpack.pojo.DeployAgentResponsePOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class handles the deployment of a bar file in an IIB/MB environment
 */
public class IIBAgent {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
    private static final String CLS = IIBAgent.class.getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(IIBAgent.class.getPackage().getName());
    
    /**
     * Response passed in and returned by deploy; doWork changes its ok flag and details in place.
     */
    DeployAgentResponsePOJO res;
    final DMLogger logger;
    final DWAgent myAgent;

    /**
     * Builds a one-shot instance per call and returns the same response object it was given, after
     * updating it.
     */
    protected static DeployAgentResponsePOJO deploy(DeployAgentResponsePOJO res, DMLogger logger, DWAgent agent){
        return new IIBAgent(res, logger, agent).doWork();
    }
    
    private IIBAgent(DeployAgentResponsePOJO res, DMLogger logger, DWAgent agent){
        this.res = res;
        this.logger = logger;
        this.myAgent = agent;
    }

    /**
     * Does nothing unless the response is already ok. Assets are handled in list order. For assets
     * A, B and C where B fails: if B is not fail-on-error, C is still tried and ok stays true; if
     * it is, ok becomes false and C is never attempted. The finally block stores the ';'-joined
     * messages even if an exception escapes the loop.
     */
    private DeployAgentResponsePOJO doWork() {
        if (res.getOk()) {
            StringBuilder msgs = new StringBuilder();
            try {
                for(DeployableAssetStatusPOJO status : res.getAssets()){
                    // A true result covers both a successful deployment and a skipped non-flow
                    // asset, so neither one can stop the loop.
                    if (deployingProcessFlowBarFile(status, msgs)) continue;
                    // a failed asset only stops the deployment when it is marked to fail on error
                    if (status.getObject().getDeployable().isFailOnError()) {
                        res.setOk(false);
                        break;
                    }

                }
            } finally {
                res.setDetails(msgs.toString());
            }
        }
        return res;
    }
    
    /**
     * Returns true for a skipped asset or a successful deployment. Returns false only when a
     * Throwable was caught, so a failure at any step (queue creation, broker XML merge or BAR
     * deployment) leaves the asset not ok. Skipped assets get details and the skipped flag, but
     * their ok flag is not set here.
     */
    private boolean deployingProcessFlowBarFile(DeployableAssetStatusPOJO status, StringBuilder msgs) {
        DeployableAsset asset = status.getObject();
        if ( !(asset instanceof DeployableAnalysisFlow)
          && !(asset instanceof DeployableIntegrationFlow)) {
            String msg = CFReason.DM_ERROR_IIB_NOT_PROCESSFLOW_ELEMENT.getLocalizedMessage(myAgent.myMain.getLocale(), asset.getName(), asset.getClass().getName());
            status.setDetails(msg);
            status.setSkipped(true);
            logger.log(DMLogger.LogType.WARN, CLS, "deployingProcessFlowBarFile", msg);
            msgs.append(msg).append(";");
            return true;
        }
        // Read before the try so the catch block can name the file in its error message.
        File workFile = status.getWorkFile();
        try {
            List<String> queueNames = new ArrayList<String>();
            IntegrationFlow integ = null;
            if (asset instanceof DeployableAnalysisFlow) {
                DeployableAnalysisFlow aFlow = (DeployableAnalysisFlow)asset;
                // The analysis flow's sysRef goes first in the queue list, trimmed. It is left out
                // when blank or when it equals the literal "Queue_Placeholder".
                String sysRef = aFlow.getObject().getSysRef();
                if (sysRef != null && sysRef.trim().length() > 0) {
                    if (!sysRef.trim().equals("Queue_Placeholder")){
                        queueNames.add(sysRef.trim());
                    }
                }
                // The analysis flow object is also used as the IntegrationFlow, so its queue list
                // and execution group are read below just as for an integration flow.
                integ = aFlow.getObject();
            } else if (asset instanceof DeployableIntegrationFlow) {
                DeployableIntegrationFlow iFlow = (DeployableIntegrationFlow)asset;
                integ = iFlow.getObject();
            }
            // Blank entries are dropped and the rest are trimmed; duplicates are kept. Example:
            // sysRef " Q.IN " with queues ["Q.OUT", " "] gives ["Q.IN", "Q.OUT"].
            for(String name : integ.getQueue()) {
                if (name != null && name.trim().length() > 0) {
                    queueNames.add(name.trim());
                }
            }
            // Queues are created only when at least one name remains, on the queue manager from
            // CF.MQ.QMGR. If creation throws, the catch marks the asset failed and the BAR file is
            // not deployed.
            if (!queueNames.isEmpty()) {
                String[] strs = queueNames.toArray(new String[queueNames.size()]);
                String mqQ = myAgent.getDMMain().getConfigProperty("CF.MQ.QMGR");
                
                String msg = CFReason.DM_INFO_IIB_CREATE_QUEUES.getLocalizedMessage(myAgent.myMain.getLocale(),queueNames.toString(), mqQ);
                logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile", msg);
                MQUtils2.createQueue(strs, mqQ, myAgent.getDMMain().getConfigProperty("CF.MQ.HOME"));
                
                msg = CFReason.DM_INFO_IIB_FINISHED_CREATING_QUEUES.getLocalizedMessage(myAgent.myMain.getLocale());
                logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile", msg);
            }
            // Only analysis flows can carry broker XML, and only entries marked updated are
            // merged.
            if (asset instanceof DeployableAnalysisFlow) {
                DeployableAnalysisFlow aFlow = (DeployableAnalysisFlow)asset;
                AnalysisFlow a = aFlow.getObject();
                List<BrokerXMLInfo> brokers = a.getBrokerXml();
                if (brokers != null && brokers.size() > 0) {
                    List<BrokerXMLInfo> actualUpdatables = new ArrayList<BrokerXMLInfo>(brokers.size());
                    for(BrokerXMLInfo b : brokers) {
                        if (b.isUpdated())actualUpdatables.add(b);
                    }
                    if (actualUpdatables.size() > 0) {
                        // we have something really to do here
                        String msg = CFReason.DM_INFO_IIB_UPDATE_BROKER_XML.getLocalizedMessage(myAgent.myMain.getLocale(),workFile.getAbsolutePath());
                        logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile", msg);
                        // Keyed by application name, so a later entry for the same application
                        // replaces an earlier one.
                        Map<String, File> replacements = new HashMap<String, File>(actualUpdatables.size());
                        for(BrokerXMLInfo b : actualUpdatables) {
                            File f = null;
                            String app = b.getApplication();
                            // A relative path is resolved through the agent's assets. An absolute
                            // path that does not exist is only warned about and left out, as is a
                            // null from getAsset.
                            if (b.isRelativePath()) {
                                f = myAgent.getAsset(b.getValue());
                            } else {
                                f = new File(b.getValue());
                                if (!f.exists()) {
                                    msg = CFReason.DM_ERROR_IIB_BROKERXML_NOT_EXIST.getLocalizedMessage(myAgent.myMain.getLocale(), f.getAbsolutePath());
                                    logger.log(DMLogger.LogType.WARN, CLS, "deployingProcessFlowBarFile", msg);
                                    f = null;
                                }
                            }
                            if (f != null) {
                                replacements.put(app,f);
                                msg = CFReason.DM_INFO_IIB_BROKER_FILE.getLocalizedMessage(myAgent.myMain.getLocale(), app, f.getAbsolutePath());
                                logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile", msg);
                            }
                        }
                        // Rewrites the work file before deployment so the merged content is what
                        // gets deployed. It is called even when every updated entry was left out
                        // and the map is empty.
                        TheIndustryUseCase.mergeBrokerXML(workFile, replacements);
                        msg = CFReason.DM_INFO_IIB_UPDATE_BROKER_XML_FINISHED.getLocalizedMessage(myAgent.myMain.getLocale(),workFile.getAbsolutePath());
                        logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile", msg);
                    }
                }
            }
            StringBuilder execOut = new StringBuilder();
            // The configured execution group is the default. A non-blank execution group on the
            // flow overrides it, trimmed.
            String exeGroup = myAgent.getDMMain().getConfigProperty("CF.MQ.EXECUTION.GROUP");
            if (integ.getExegroup() != null && integ.getExegroup().trim().length() > 0) {
                exeGroup = integ.getExegroup().trim();
            }
            // The returned string is ignored; only a thrown exception marks failure. A non-numeric
            // CF.MQ.PORT throws here and fails the asset through the catch. The type is null, so
            // the child receives the text "null", and the timeout is 300 seconds.
            IIBAgent.executeDeployBarViaStandalone(myAgent.getDMMain().getConfigProperty("CF.MQ.HOME"), 
                                                   myAgent.getDMMain().getConfigProperty("CF.MQSI.HOME"), 
                                                   myAgent.getDMMain().getConfigProperty("CF.MQSI.JRE.HOME"), 
                                                   myAgent.getDMMain().getConfigProperty("CF.MQ.HOST"), 
                                                   Integer.parseInt(myAgent.getDMMain().getConfigProperty("CF.MQ.PORT")), 
                                                   myAgent.getDMMain().getConfigProperty("CF.MQ.QMGR"), 
                                                   exeGroup, 
                                                   workFile.getAbsolutePath(), 
                                                   null, 
                                                   300L, 
                                                   DMSystemParams.getMyClassesDir(IIBAgent.class), 
                                                   execOut);
            // Whatever the child process wrote into execOut is logged, whether or not it reports a
            // problem.
            logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile", execOut.toString());
            
            status.setOk(true);
            String msg = CFReason.DM_INFO_FILE_EXECUTION_OK.getLocalizedMessage(myAgent.myMain.getLocale(),workFile.getName());
            status.setDetails(msg);
            logger.log(DMLogger.LogType.INFO, CLS, "deployingProcessFlowBarFile",msg);
            msgs.append(msg).append(";");
            return true;
        } catch (Throwable e) {
            status.setOk(false);
            String msg = CFReason.DM_ERROR_FILE_EXECUTION_FAILED.getLocalizedMessage(myAgent.myMain.getLocale(),workFile.getName(), e.getLocalizedMessage());
            status.setDetails(msg);
            logger.logException(e, CLS, "deployingProcessFlowBarFile",msg);
            msgs.append(msg).append(";");
            return false;
        }
    }
    
    /**
     * Joins the MQ/MQSI entries with the platform path separator and puts myClassesDir last.
     * Example on Unix: ["a.jar", "b.jar"] and "/cls" give "a.jar:b.jar:/cls". An empty list gives
     * just "/cls".
     */
    private static String constructCP(List<String> mqsiClassPath, String myClassesDir) {
        StringBuilder cp = new StringBuilder();
        for(String s : mqsiClassPath) {
            cp.append(s).append(File.pathSeparator);
        }
        cp.append(myClassesDir);
        String data = cp.toString();
        _logger.exiting(CLS, "constructCP", data);
        return data;
    }
	/**
	 * Runs com.ibm.cf.rest.deploy.manager.work.mq.MQSIDeployBar in a separate java process,
	 * using the given jre and the MQ/MQSI class path.
	 * <br/>
	 * 
	 * @param mqHome the MQ home
	 * @param mqsiHome the mqsi home
	 * @param jreHome the jre home
	 * @param host the mq host to connect
	 * @param port the mq port to connect
	 * @param qmgr the mq queue manager
	 * @param execGroup the execution group to deploy to
	 * @param workFilePath the BAR file to deploy. (this is used as arg[0] in the MQSIDeployBar java call)
	 * @param type passed on to MQSIDeployBar, "null" if not given
	 * @param numSeconds the timeout in seconds passed on to MQSIDeployBar
	 * @param myClassesDir appended to the class path to find the CF classes
	 * @param output the output of the command to execute. (not null)
	 * @return the result of the command execution
	 * @throws Exception
	 * @see com.ibm.cf.rest.deploy.manager.work.mq.MQSIDeployBar
	 */
	public static String executeDeployBarViaStandalone(String mqHome, String mqsiHome, String jreHome, String host, int port, String qmgr, String execGroup, String workFilePath, String type, long numSeconds, String myClassesDir, StringBuilder output)throws Exception {
        // The entry trace records every argument except type and output.
        _logger.entering(CLS,"executeDeployBarViaStandalone",new Object[]{mqHome,mqsiHome, jreHome, host, port, qmgr, execGroup, workFilePath,numSeconds});
        String retval = null;
        try {
            List<String> mqsiClassPath = MQUtils.getMQSIClassPath(mqHome, mqsiHome);
            
            // The child reads its arguments by position: BAR path, timeout, host, port, queue
            // manager, execution group, type. Example: java -cp <cp> ...MQSIDeployBar /w/app.bar
            // 300 host 1415 QM EG null. Reordering this array would break that mapping.
            String[] cmds = new String[]{(jreHome + File.separator + "bin" + File.separator + "java"),"-cp",constructCP(mqsiClassPath,myClassesDir), "com.ibm.cf.rest.deploy.manager.work.mq.MQSIDeployBar", workFilePath, Long.toString(numSeconds), host, Integer.toString(port), qmgr, execGroup, (type == null ? "null" : type)};
            retval = Utilities.execJavaCommand(cmds, output);
        } finally {
            // Logs the exit trace even when building the class path or running the command throws;
            // the exception still propagates.
            _logger.exiting(CLS,"executeDeployBarViaStandalone");
        }
        return retval;
	}

	/**
	 * Same process launch as executeDeployBarViaStandalone but running MQSICheckSettings, so no
	 * BAR path is needed; output receives the child's output and the command result is returned.
	 */
	public static String verifySettings(String mqHome, String mqsiHome, String jreHome, String host, int port, String qmgr, String execGroup, String type, long numSeconds, String myClassesDir, StringBuilder output)throws Exception {
        _logger.entering(CLS,"verifySettings",new Object[]{mqHome,mqsiHome, jreHome, host, port, qmgr, execGroup, numSeconds});
        String retval = null;
        try {
            List<String> mqsiClassPath = MQUtils.getMQSIClassPath(mqHome, mqsiHome);
            
            // With no BAR path, the timeout is the first program argument here, so the positions
            // differ from the deploy command.
            String[] cmds = new String[]{(jreHome + File.separator + "bin" + File.separator + "java"),"-cp", constructCP(mqsiClassPath,myClassesDir), "com.ibm.cf.rest.deploy.manager.work.mq.MQSICheckSettings", Long.toString(numSeconds), host, Integer.toString(port), qmgr, execGroup, (type == null ? "null" : type)};
            retval = Utilities.execJavaCommand(cmds, output);
        } finally {
            _logger.exiting(CLS,"verifySettings");
        }
        return retval;
	}
	
}
