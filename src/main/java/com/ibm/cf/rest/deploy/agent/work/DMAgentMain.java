/*
 * Runs one deployment of a use case's assets and tracks the deployments in progress so their state
 * can be queried. The static deploy registers a new instance under a type#use-case key, runs it in
 * the caller's thread and unregisters it afterwards, while getStatus looks up the same key and
 * returns that instance's response as it is being filled. run pulls each requested asset's file
 * out of an AssetArtifact, records a status per asset, then loads the executor class configured
 * for the agent type by reflection and lets it deploy the collected assets. The outcome, the
 * errors and the log messages all end up in one DeployAgentResponsePOJO.
 */
package com.ibm.cf.rest.deploy.agent.work;

import com.ibm.cf.CFReason;
import com.ibm.cf.iuc.schema.DeployableType;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.DMLogger.LogType;
import com.ibm.cf.unpack.Utilities;
import com.ibm.cf.unpack.agent.AgentExecutor;
import com.ibm.cf.unpack.assets.AssetArtifact;
import com.ibm.cf.unpack.pojo.DeployAgentRequestPOJO;
import com.ibm.cf.unpack.pojo.DeployAgentResponsePOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetRequestPOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DMAgentMain {

    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    private final static String CLS = DMAgentMain.class.getName();

    /**
     * Keys in sysProps: the CE pair opens the AssetArtifact, and the CUR pair holds the HTTP
     * caller's Basic credentials set by DeployAgent.
     */
    public final static String PROP_CE_USER = "CE_USER";
    public final static String PROP_CE_PW = "CE_PW";
    public final static String PROP_CUR_USER = "CUR_USER";
    public final static String PROP_CUR_PW = "CUR_PW";

    private String status;

    /**
     * Example: type "SPSS" and id "abc" give "SPSS#abc"; the key is case-sensitive, so "spss#abc"
     * is a different deployment.
     */
    private static String getKey(String type, String iucId) {
        return type + '#' + iucId;
    }

    /**
     * Holds deployments only while they run, from registration in deploy until run returns, so at
     * most one deployment per type and use case id exists at a time.
     */
    private static ConcurrentHashMap<String, DMAgentMain> G_DEP_CACHE = new ConcurrentHashMap<String, DMAgentMain>();

    /**
     * Applies the same id and type checks as deploy but reads the map without its lock; the
     * ConcurrentHashMap lookup returns either the running instance or null.
     */
    public static DeployAgentResponsePOJO getStatus(DeployAgentRequestPOJO obj) {
        String iucId = obj.getIUCId();
        if (iucId == null || iucId.isEmpty()) {
            throw new RuntimeException("Null Industry Use Case GUID!");
        }

        if (obj.getType() == null || obj.getType().isEmpty()) {
            throw new RuntimeException("No Agent type was specified!");
        }
        String key = getKey(obj.getType(), obj.getIUCId());
        DMAgentMain dm = DMAgentMain.G_DEP_CACHE.get(key);
        if (dm == null) {
            return null;
        }

        return dm.getRes();
    }

    public static DeployAgentResponsePOJO deploy(Locale locale, DeployAgentRequestPOJO obj, Properties sysProps) {
        DMAgentMain dm = null;
        // The check for an existing entry and the put happen in one synchronized block, so of two
        // concurrent deploys with the same key only one can register; the other gets a
        // RuntimeException naming the use case id.
        synchronized (G_DEP_CACHE) {
            String iucId = obj.getIUCId();
            if (iucId == null || iucId.isEmpty()) {
                throw new RuntimeException("Null Industry Use Case GUID!");
            }
            if (obj.getType() == null || obj.getType().isEmpty()) {
                throw new RuntimeException("No Agent type was specified!");
            }
            if (obj.getAssets() == null || obj.getAssets().size() == 0) {
                throw new RuntimeException("Nothing to do!");
            }

            String key = getKey(obj.getType(), obj.getIUCId());
            DMAgentMain dm2 = G_DEP_CACHE.get(key);
            if (dm2 != null) {
                throw new RuntimeException(String.format("%s is already in deployment.  %s", iucId, dm2.getStatus()));
            }
            // If the constructor throws, for example on a non-numeric log size, nothing has been
            // registered yet.
            dm = new DMAgentMain(locale, obj, sysProps);
            G_DEP_CACHE.put(key, dm);
        }
        try {
            // run executes outside the lock, so deployments with different keys proceed in
            // parallel, each in its own request thread.
            dm.run();
        } finally {
            // The finally frees the key even when run throws, and two-argument remove deletes the
            // entry only while it still maps to this instance.
            G_DEP_CACHE.remove(getKey(obj.getType(), obj.getIUCId()), dm);
        }

        // By now res carries the ok flag and details written in run's finally block.
        return dm.getRes();
    }

    protected String getStatus() {
        return this.status;
    }

    private final DeployAgentRequestPOJO req;
    private final Properties sysProps;
    /**
     * A logger per deployment; its messages are attached to the response as its logs.
     */
    final DMLogger logger;
    /**
     * One status per requested asset in request order, skipped ones included; it is published on
     * res only after every asset is processed.
     */
    private final List<DeployableAssetStatusPOJO> assetStatuses;
    protected final Locale requestLocale;

    private DMAgentMain(Locale requestLocale, DeployAgentRequestPOJO obj, Properties sysProps) {
        this.requestLocale = requestLocale;
        this.req = obj;
        this.sysProps = sysProps;
        // CF.DM.LogFileSize falls back to 5000000 when absent; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        String logFileSizeStr = sysProps.getProperty("CF.DM.LogFileSize");
        if (logFileSizeStr == null) {
            logFileSizeStr = "5000000"; // default value
        }
        this.logger = DMLogger.getLogger(sysProps.getProperty("CF.DM.LogDirectory"), Long.parseLong(logFileSizeStr),
                                         true);
        // getAssets is non-empty here because deploy checks it before constructing.
        this.assetStatuses = new ArrayList<DeployableAssetStatusPOJO>(obj.getAssets().size());
        if (res == null) {
            res = new DeployAgentResponsePOJO();
        }
        // Until run finishes, a status query sees ok true, the localized deploy-started text and
        // the logger's messages.
        res.setLogs(logger.getMsgs());
        res.setOk(true);
        res.setDetails(CFReason.DM_STATUS_DEPLOY_STARTED.getLocalizedMessage(requestLocale, null));
    }

    /**
     * Shared with status queries while run fills it; field initializers run before the constructor
     * body, so it already exists there.
     */
    DeployAgentResponsePOJO res = new DeployAgentResponsePOJO();
    /**
     * Opened in run and closed in its finally block.
     */
    private AssetArtifact iuc = null;
    DeployableType agentType = null;

    protected DeployAgentResponsePOJO getRes() {
        return res;
    }

    protected String getConfigProperty(String key) {
        return sysProps.getProperty(key);
    }

    protected DMLogger getLogger() {
        return this.logger;
    }

    /**
     * Steps run in a fixed order: the agent type must be supported, an executor class must be
     * configured, the artifact must open, then the assets are extracted one by one before the
     * executor deploys them. Every return inside the try still passes the finally block, which
     * writes ok and the joined errors into res; a return before the executor stage leaves res
     * without an asset list.
     */
    protected void run() {
        // Entries are split on commas without trimming, so the configured value must not have
        // spaces around its names.
        String strTypes = sysProps.getProperty("CF.DM.AGENT_TYPES", "IIB,SPSS,SQL,COGNOS,ODM");
        String[] supportedTypes = strTypes.split(",");
        String msg = CFReason.DM_INFO_CHECK_DEPLOY_TYPE.getLocalizedMessage(requestLocale,
                                                                             new String[] { req.getType(), strTypes });

        logger.log(LogType.INFO, CLS, "run", msg);
        // This rejection comes before the try block, so the thread name is not changed and only
        // this message and ok false are written into res.
        if (!Utilities.isSupportedDeployableType(req.getType(), supportedTypes)) {
            msg = CFReason.DM_ERROR_DEPLOY_TYPE_NOT_SUPPORTED.getLocalizedMessage(requestLocale,
                                                                                   new String[] { req.getType() });
            res.setDetails(msg);
            res.setOk(false);
            logger.log(LogType.WARN, CLS, "run", msg);
            return; // error out
        }

        String oldThreadName = Thread.currentThread().getName();

        // The request thread carries the DW agent id as its name until the finally block restores
        // the old one.
        Thread.currentThread().setName(req.getDWAgentId());

        boolean ok = true;
        File tmpFile = null;
        StringBuilder errorBuf = new StringBuilder();
        try {
            // The executor is looked up by the type in upper case, for example type "sql" reads
            // CF.DM.SQL.EXECUTOR.CLASS; only SPSS has a built-in class name when the property is
            // missing.
            String executorClassName = sysProps.getProperty(String.format("CF.DM.%s.EXECUTOR.CLASS", req.getType()
                                                                                                        .toUpperCase()));
            if (executorClassName == null) {
                if (req.getType().toLowerCase().equals("spss")) {
                    executorClassName = "com.ibm.cf.rest.deploy.agent.work.SPSSAgentExecutor";
                }
            }
            if (executorClassName == null) {
                ok = false;
                msg = CFReason.DM_ERROR_NO_EXECUTOR_SPECIFIED.getLocalizedMessage(requestLocale,
                                                                                   new String[] { req.getType() });
                errorBuf.append(msg).append(";");
                logger.log(LogType.SEVERE, CLS, "run", msg);
                return;
            }

            // Open the IUC artifact that holds the asset files.

            try {
                // The artifact is opened with the CE credentials from sysProps, not the HTTP
                // caller's; any failure here ends the run with ok false.
                iuc = new AssetArtifact(req.getIUCId(),
                                        sysProps.getProperty("CF.ICM.CONN.CEURI"),
                                        sysProps.getProperty(DMAgentMain.PROP_CE_USER),
                                        sysProps.getProperty(DMAgentMain.PROP_CE_PW));
            } catch (Exception e) {
                ok = false;
                String tmp = CFReason.DM_ERROR_FAILED_RETRIEVE_FILE_FOR_IUC.getLocalizedMessage(requestLocale,
                                                                                                new String[] { req.getIUCId() });
                errorBuf.append(tmp).append(" Ex=").append(e.getLocalizedMessage()).append(";");
                logger.logException(e, CLS, "run", tmp);
                return; // shortcircuit
            }

            for (DeployableAssetRequestPOJO asset : req.getAssets()) {
                DeployableAssetStatusPOJO stat = new DeployableAssetStatusPOJO();
                // Each status is appended before any check, so the list stays aligned with the
                // request even for assets that are skipped.
                assetStatuses.add(stat);
                try {
                    stat.setObject(asset.getObject());

                    // see if type is recognized by this agent
                    if (!Utilities.isSupportedDeployableType(stat.getDeployableType(), supportedTypes)) {
                        stat.setDetails(CFReason.DM_ERROR_DEPLOY_TYPE_NOT_SUPPORTED.getLocalizedMessage(requestLocale,
                                                                                                         new Object[] { stat.getDeployableType() }));
                        stat.setSkipped(true);
                        continue;
                    }

                    String iucFilePath = stat.getPath();
                    // An asset with a blank path is skipped with a detail message and no error.
                    if (iucFilePath == null || iucFilePath.trim().isEmpty()) {
                        stat.setDetails(CFReason.DM_ERROR_NO_FILE_FOR_ASSET.getLocalizedMessage(requestLocale,
                                                                                                new Object[] { stat.getName() }));
                        stat.setSkipped(true);
                        continue; // move on to the next one
                    }

                    // extract the asset's file from the IUC artifact
                    tmpFile = iuc.extractAsset(iucFilePath.trim());
                    // A null result is turned into an exception so it takes the same failure path
                    // as a thrown error.
                    if (tmpFile == null) {
                        throw new RuntimeException(String.format("Failed to retrieve %s", stat));
                    }

                    // The extracted file stays on the asset's status, and that status list is what
                    // the executor is later given.
                    stat.setWorkFile(tmpFile);
                    logger.log(LogType.INFO, CLS, "run", stat.toString());
                } catch (Exception e) {// catch here to log exception info right
                                       // away
                    msg = CFReason.DM_ERROR_FAILED_RETRIEVE_ASSET_FOR_PATH.getLocalizedMessage(requestLocale,
                                                                                                new String[] {
                                                                                                               stat.getName(),
                                                                                                               stat.getPath(),
                                                                                                               e.getLocalizedMessage() });
                    errorBuf.append(msg).append(";");
                    logger.logException(e, CLS, "run", msg);
                    // A failing asset marked failOnError aborts the whole run; any other is marked
                    // skipped while its error still goes into errorBuf, so a run can end ok with
                    // non-empty details.
                    if (stat.isFailOnError()) {
                        ok = false;
                        return; // shortcircuit
                    }
                    stat.setDetails(msg);
                    stat.setSkipped(true);
                }
            } // for each asset from input no matter what

            if (!ok) {
                return;
            }
            // Skipped assets stay in the list, so the executor sees every requested asset and must
            // honour the skipped flag itself.
            res.setAssets(assetStatuses);
            try {
                msg = CFReason.DM_INFO_AGENT_EXECUTOR_CLASS.getLocalizedMessage(requestLocale,
                                                                                 new String[] { req.getType(),
                                                                                               executorClassName });
                logger.log(LogType.INFO, CLS, "run", msg);
                // Catching Throwable means a missing class, a class that is not an AgentExecutor
                // or an error thrown during the executor's deploy all mark the run failed instead
                // of escaping.
                AgentExecutor ae = getExecutor(executorClassName);
                // The executor's boolean becomes ok; it is given the same sysProps, the status
                // list and this run's logger.
                ok = ae.deploy(requestLocale, sysProps, res.getAssets(), logger);
            } catch (Throwable e) {
                ok = false;
                msg = CFReason.DM_ERROR_FAILED_DEPLOY_IUC.getLocalizedMessage(requestLocale,
                                                                              new String[] { req.getIUCId(),
                                                                                            req.getDWAgentId() });
                errorBuf.append(msg).append(";");
                logger.logException(e, CLS, "run", msg);
            }
        } finally {
            res.setOk(ok);
            // On success errorBuf is empty, so details become an empty string in place of the
            // deploy-started text; with two failures they read like "msgA;msgB;".
            res.setDetails(errorBuf.toString());

            // call some cleanups
            if (iuc != null) {
                iuc.close();
            }
            // Restored last, after the artifact is closed, on every path through the try block.
            Thread.currentThread().setName(oldThreadName);
        }
    }

    /**
     * Loads the class by name and creates it through its no-argument constructor; an object of any
     * other type is rejected with ClassCastException instead of being returned.
     */
    protected static AgentExecutor getExecutor(String executorClassName) throws ClassNotFoundException,
                                                                        InstantiationException, IllegalAccessException {
        Class<?> cls = Class.forName(executorClassName);
        Object obj = cls.newInstance();
        if (obj instanceof AgentExecutor) {
            return (AgentExecutor) obj;
        }

        throw new ClassCastException(executorClassName + " is not an instance of " +
                                     AgentExecutor.class.getName());
    }
}
