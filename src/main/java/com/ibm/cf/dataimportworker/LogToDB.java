/*
 * Static helpers that turn import failures into error-log rows through
 * DataImportWorker.logErrorMessageToDB, passing the job's DataImportPojo taken from the invoke
 * command.
 */
package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;

import java.util.logging.Level;

/**
 * Writes problems of a running import into its error log (CFAUDIT.DATA_IMPORT_ERR_LOG), one row
 * per call, tagged with the job, its mapping and the sequence band.
 */
public class LogToDB {
	private static final String CLS = LogToDB.class.getName();
	private static final String PKG = LogToDB.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/** One error row: sqlStr says what was being done, sqlErr what went wrong. */
	public static void logCsvErrorMessagesToDB(DataImportInvoke invokeCmd, long seqBand, String sqlStr, String sqlErr) {
		// Logged first, so the warning is written before the database call is attempted.
		_logger.logp(Level.WARNING, CLS, "logCsvErrorMessagesToDB", sqlStr + ": " + sqlErr);
		// The band arrives as a long and is cast to int for the row.
		DataImportWorker.logErrorMessageToDB(invokeCmd.getDataImportPojo(), (int) seqBand, sqlStr, sqlErr);
	}

	/** Records which batch of a sequence band failed, with the insert statement of the batch. */
	public static void logBatchMessageToDB(DataImportInvoke invokeCmd, int batchCount, int seqBand, String insertSql) {
		// Writes only the database row, with no log line; batch 3 of band 7, for example, gives
		// the text "Batch 3 of sequence band 7 failed".
		DataImportWorker.logErrorMessageToDB(invokeCmd.getDataImportPojo(), seqBand, insertSql,
				"Batch " + batchCount + " of sequence band " + seqBand + " failed");
	}
}
