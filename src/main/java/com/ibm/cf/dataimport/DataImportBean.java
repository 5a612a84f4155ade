/*
 * Starts batch data imports on an application-server work manager and lets a caller stop them by
 * import id. invokeDataImportStub looks up the work manager through JNDI, stamps the caller's
 * DataImportPOJO, inserts it through DataImportDAO to get an id, then starts a DataImportWorker
 * and records both the WorkItem and the worker under that id. stopWorker reads those two maps to
 * find the worker and calls its release method. Both maps are only written by
 * invokeDataImportStub, so stopWorker finds nothing for ids that were never started.
 */
package com.ibm.cf.dataimport;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.DataImportBeanInterface;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.DataImportDAO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dataimportworker.DataImportWorker;
import com.ibm.websphere.asynchbeans.WorkException;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Session Bean implementation class DataImportBean
 */
@Singleton
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
public class DataImportBean implements DataImportBeanInterface {
    private static final String CLS = DataImportBean.class.getName();
    private static final String PKG = DataImportBean.class.getPackage().getName();
    private static final CFMLogger logger = CFMLogger.getLogger(PKG);

    /**
     * Reassigned from the JNDI lookup at the start of every invokeDataImportStub call; only that
     * method uses it.
     */
    private WorkManager workManager;
    /**
     * JNDI name looked up for the work manager; it is also the argument placed in the
     * naming-failure message.
     */
    private String jndiWorkManagerName = "wm/default";

    /**
     * Worker objects keyed by the database-assigned import id; stopWorker calls release on the
     * entry found here.
     */
    private HashMap<Long, DataImportWorker> workerMap = new HashMap<Long, DataImportWorker>();

    // Lets stopWorker find the started work by import id
    private HashMap<Long, WorkItem> workItemMap = new HashMap<Long, WorkItem>();

    public DataImportBean() {
    }

    /**
     * Returns the id that the insert assigned, or -1 when the work manager lookup or the insert
     * fails, or when startWork throws WorkException. The caller's DataImportPOJO is updated in
     * place with start time, pattern "batch" and status before the insert.
     */
    public long invokeDataImportStub(DataImportInvoke di_invoke) {
        long di_id = -1; // Invocation failed if value is unchanged


        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(CLS, "invokeDataImportStub", di_invoke);
        }

        // Read before the try block so that the catch blocks can put the mapping id into their
        // messages.
        Long map_id = di_invoke.getDataImportPojo().getMappingId();

        try {
            // Look up the work manager on every invocation
            workManager = null;
            workManager = (WorkManager) new InitialContext().lookup(jndiWorkManagerName);

            DataImportPOJO di_pojo = new DataImportPOJO();
            // Use invoked di_pojo instead the stub version
            di_pojo = di_invoke.getDataImportPojo();
            // Initialize pojo fields
            di_pojo.setImportStart(StringUtils.convertToISOFormat(new Date().getTime()));
            di_pojo.setDataImportPattern("batch");
            di_pojo.setStatus(1L);
            // Write entry to dataimport table
            DataImportDAO.insert(di_pojo);
            // Overwrite di_pojo from invocation and set with di_id
            di_invoke.setDataImportPojo(di_pojo);
            // Get newly assigned ID from DB INSERT
            di_id = di_pojo.getId();

            // di_id now holds the id that the insert wrote back into di_pojo; it keys both maps
            // below.
            DataImportWorker worker = new DataImportWorker(di_invoke);   // class must implement Work

            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLS, "invokeDataImportStub", "about to start mapping=" + map_id);
            }

            // startWork runs before either put, so a WorkException leaves both maps without an
            // entry and stopWorker later reports no worker for this id.
            this.workItemMap.put(di_id, this.workManager.startWork(worker));
            this.workerMap.put(di_id, worker);
        } catch (NamingException e) {
            CFException cfe = new CFException(CFReason.DATAIMPORT_NAMING_EX, new Object[] { this.jndiWorkManagerName }, e);
            cfe.log(logger, CLS, "invokeDataImportStub");
            logger.exiting(CLS, "invokeDataImportStub");
            // The lookup is the first step in the try block, so on this path no row has been
            // inserted and -1 is returned.
            return di_id;
        } catch (WorkException e) {
            CFException cfe = new CFException(CFReason.DATAIMPORT_WORK_ITEM_EX, new String[] { map_id.toString() }, e);
            cfe.log(CLS, "invokeDataImportStub");
            di_id = -1;
        } catch (IllegalArgumentException e) {
            CFException cfe = new CFException(CFReason.DATAIMPORT_ILLEGAL_ARG_EX, new String[] { map_id.toString() }, e);
            cfe.log(CLS, "invokeDataImportStub");
        } catch (DAOException e) {
			// Both DAO exceptions can only come from the insert, which runs before di_id is
			// assigned, so these paths return -1.
			e.printStackTrace();
		} catch (DAOInputException e) {
			e.printStackTrace();
		}

        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(CLS, "invokeDataImportStub");
        }
        return di_id;
    }

    /**
     * Returns true only when both a WorkItem and a DataImportWorker are recorded for di_id and
     * release has been called on the worker; otherwise it returns false.
     */
    public boolean stopWorker(long di_id) {
        boolean rc = false;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLS, "stopWorker", Long.valueOf(di_id));
        }

        WorkItem wi = workItemMap.get(di_id);
        if (null == wi) {
            logger.fine("No worker found with import_id=" + di_id);
            rc = false;
        } else {
            // No action is taken for status 0
            if (0 == wi.getStatus()) {

            }

            // A WorkItem without a matching worker is logged at SEVERE because
            // invokeDataImportStub always fills the two maps together.
            DataImportWorker dw = this.workerMap.get(di_id);
            if (null == dw) {
                logger.logp(Level.SEVERE, CLS, "stopWorker",
                        "No worker found with import_id=" + di_id + ". Please save logs and report this error to Example Corp.");
                // No worker found? Something is broken.
                rc = false;
            } else {
                logger.fine("Stopping worker with import_id=" + di_id);
                dw.release();
                rc = true;
            }
        }

        return rc;
    }
}
