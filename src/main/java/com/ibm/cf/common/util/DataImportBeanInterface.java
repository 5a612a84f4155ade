package com.ibm.cf.common.util;

import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;

/**
 * Local interface of the bean that runs data imports, bound at
 * ejblocal:com.ibm.cf.common.util.DataImportBeanInterface.
 */
public interface DataImportBeanInterface {
	/** Records the import job and starts it; the job id, or -1 when it could not start. */
	long invokeDataImportStub(DataImportInvoke di_invoke);

	/** Asks the running import of this job id to stop. */
	boolean stopWorker(long di_id);
}
