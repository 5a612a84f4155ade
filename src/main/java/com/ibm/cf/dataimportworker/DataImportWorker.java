/*
 * Runs one data import job as an asynchronous work item. The constructor takes the job record from
 * the invoke command. run opens the target connection and either a JDBC source or a CSV path,
 * loads the metadata mapping, and groups each mapping element's source/destination pair by
 * sequence band or custom block number. processTupleMap walks those groups in ascending key order
 * and splits each group into begin/end blocks. It hands each block to a CSV or JDBC executor and
 * then commits or rolls back the target once. The job row is updated as each band starts and when
 * the run ends, and release sets a stop flag read between blocks.
 */
package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.DataImportDAO;
import com.ibm.cf.dao.audit.DataImportErrorLogDAO;
import com.ibm.cf.dao.audit.pojo.DataImportErrorLogPOJO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;
import com.ibm.cf.dao.data_import.pojo.DataImportMetaAction;
import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBImportManager;
import com.ibm.websphere.asynchbeans.Work;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

public class DataImportWorker implements Work {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" + "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n"+
			"US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n"+
			"Example Vendor." + "\n\n";
	 
	private static final String CLS = DataImportWorker.class.getName();
	private static final String PKG = DataImportWorker.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	/**
	 * Set by release and checked before each block in processTupleMap; once set, the remaining
	 * blocks are skipped, the target is rolled back and the job ends with status 6.
	 */
	private boolean bStop = false;
	/**
	 * Stays null for a JDBC source; run sets it to the resource location when that does not start
	 * with "jdbc", which makes processTupleMap use the CSV executor instead of the JDBC one.
	 */
	private String csvFileNameWithPath = null;
	//layout of the following HashMap: Integer=sequence_band, ArrayList=all the tuples with the same sequence_band
	private HashMap<Integer, ArrayList<DataImportTuple>> processTupleMap = new HashMap<Integer, ArrayList<DataImportTuple>>();
	/**
	 * Replaced by the invoke command's job record in the valid constructor, so the status, band,
	 * record count and end time written here go through DataImportDAO to that job's row.
	 */
	protected DataImportPOJO theJob =  new DataImportPOJO();
	protected DataImportInvoke theInvokeCmd = null;
	protected long numInsertsB4Commit = 500;
	
	/**
	 * False for the no-arg constructor and for a null command or job record; run then logs and
	 * returns without opening any connection.
	 */
	private boolean haveValidParameters = false;
	/**
	 * Created only in the valid constructor; building it reloads the shared datatype id sets
	 * before any tuple is executed.
	 */
	private DataTypeSetHelper dataTypeSetHelper = null;
	
	public DataImportWorker(){
	}

	public DataImportWorker(DataImportInvoke theInvokeCmd) {
		if ((theInvokeCmd == null) || (theInvokeCmd.getDataImportPojo() == null)){
			haveValidParameters = false;			
			_logger.logp(Level.SEVERE, CLS, "DataImportInvoke", "Invalid params. invokeCmd==null or invokeCmd.getDataImportPOJO()==null");
		}
		else {
			if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "DataImportInvoke", theInvokeCmd);}
			this.theInvokeCmd = theInvokeCmd;
			theJob = theInvokeCmd.getDataImportPojo();
			haveValidParameters = true;	
			dataTypeSetHelper = new DataTypeSetHelper();
		}
	}

	/**
	 * Adds the "tuple" of source element and destination element to the list of all tuples with the same sequence_band
	 *
	 * @param srcElement source metadata element
	 * @param destElement destination metadata element
	 * @param mappingElement -- defines sql_action
	 */
	private void addToTupleList (MetadataElementPOJO srcElement, MetadataElementPOJO destElement, MappingElementPOJO mappingElement){
		if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "addToTupleList", new Object[]{srcElement, destElement});}

		ArrayList<DataImportTuple> seqBandTuples=null; //all elements in this list have the same sequence_band
		
		// The meta_action string decides the grouping key: if it marks a custom block number, its
		// begin/end token is parsed as the key, e.g. token "3" puts the tuple in group 3;
		// otherwise the key is the destination element's parent sequence_band.
		DataImportMetaAction dmagBE = new DataImportMetaAction(mappingElement.getMeta_action());

		Integer group_id = null; //use custom block sequence numbers
		if (dmagBE.isCustomBlockNum()) group_id = Integer.valueOf(dmagBE.getBeginEndBlockToken()); 
		else group_id = destElement.getParent_element().getSequence_band();
		//put an existing or new tuple list in the process tuple map, keyed by sequence_band
		seqBandTuples = processTupleMap.get(group_id); 
		// The first tuple for a key creates the list and later ones append, so the order within a
		// group follows the order of the mapping's elements.
		if (seqBandTuples == null) {
			seqBandTuples = new ArrayList<DataImportTuple>();
			processTupleMap.put(group_id, seqBandTuples);
		}
		//store the tuple in the list
		seqBandTuples.add(new DataImportTuple(srcElement, destElement, mappingElement));
	}
	
	/**
	 * Sort through list of source/destination elements
	 * @param list of DataImportTuple objects
	 * @return HashMap of tuples keyed on dmagBE tokens 
	 * The idea of this method is to pick up dmag BEGIN/END block patterns.
	 */
	private HashMap<String, ArrayList<DataImportTuple>> sortForMultProps(ArrayList<DataImportTuple> list){
		if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "sortForMultProps", new Object[]{list});}
		// Tuples with the same begin/end token share one list; because this is a HashMap, the
		// order in which processTupleMap receives the blocks is not defined.
		HashMap<String, ArrayList<DataImportTuple>> newList = new HashMap<String, ArrayList<DataImportTuple>>();
		for(DataImportTuple element:list) {
			String mapToken = new DataImportMetaAction(element.getMappingElement().getMeta_action()).
					getBeginEndBlockToken();
			//go get the list this goes on, create if it doesn't exist
			ArrayList<DataImportTuple> mapListElement = newList.get(mapToken);
			if (mapListElement == null){
				mapListElement = new ArrayList<DataImportTuple>();
				newList.put(mapToken, mapListElement);
			}
			mapListElement.add(element);
		}
		return newList;
	}
	
	/**
	 * Returns the status of the last executed block: 2 if every block returned 2, 6 if release
	 * stopped the run, or otherwise the first non-2 code an executor returned.
	 */
	private long processTupleMap(final Connection conn, final Connection target) throws
			DAOException,
			DAOInputException {
		//Process the sequence bands in ascending order, committing or rolling back once at the end
		TreeMap<Integer, ArrayList<DataImportTuple>> treeMap = new TreeMap<Integer, ArrayList<DataImportTuple>>();
		// Copying into a TreeMap orders the keys, so bands 30, 10, 20 are run as 10, 20, 30.
		for(Integer seqBand:processTupleMap.keySet())
			treeMap.put(seqBand, processTupleMap.get(seqBand));
		theJob.setNumSeqBands((long) processTupleMap.size());
		long rc = 2L; //2 = processed without error, anything else stops the import
		boolean canCommit = true;
		for(Map.Entry<Integer, ArrayList<DataImportTuple>> entrySet:treeMap.entrySet()) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "processTupleMap", "Processing sequence band=" + entrySet.getKey());
			}
			// Each band resets the record count and writes the job row before its blocks run; this
			// update also stores the status set in memory by run.
			theJob.setCurrSeqBand((long) entrySet.getKey());
			theJob.setRecordCount(0L);
			DataImportDAO.update(theJob);
			
			HashMap<String, ArrayList<DataImportTuple>> subMap = sortForMultProps(entrySet.getValue());
			// Block index passed to the executor; it restarts at 0 for each band and grows by one
			// per block in iteration order.
			int i=0;
			for (Map.Entry<String, ArrayList<DataImportTuple>> entrySubMapSet : subMap.entrySet()){
				// The stop flag is checked only here, between blocks, so a block that is already
				// executing finishes first.
				if (bStop) {rc = 6L; break;}
					//execute data movement
				if (csvFileNameWithPath != null) {
					// A new executor is built for each block; the CSV one reads the file path and
					// works only on the target connection.
					ExecuteTuplesCsv exec = new ExecuteTuplesCsv(this.theInvokeCmd, dataTypeSetHelper, csvFileNameWithPath);
					rc = exec.executeTuplesWithSameSequenceNumberCsv(
							target,
							i++,
							entrySubMapSet.getValue());
				}
				else {
					ExecuteTuplesJdbc exec = null;
					exec  = new ExecuteTuplesJdbc(this.theInvokeCmd, dataTypeSetHelper);
					rc = exec.executeTuplesWithSameSequenceNumber(
								conn, //source connection
								target, //target connection
								i++,
								entrySubMapSet.getValue());	
				}
				// Any status other than 2 ends this band's loop and prevents the commit for the
				// whole job.
				if (rc != 2L){
					canCommit = false;
					break;
				}			
			}
			// Repeats the check outside the inner loop so that a failing or stopped block also
			// ends the band loop.
			if (rc != 2L) {
				canCommit = false;
				break;
			}
		}
		// Auto-commit is off on the target (set in run), so either all bands commit together or
		// none do; an empty mapping leaves canCommit true and rc at 2.
		DBImportManager.commitOrRollback(target, canCommit);
		return rc;  //rc is returned even when rolled back so that the job status can be updated
	}
	
	
	/**
	 * Log an error message to an audit table
	 * 
	 * @param theJob
	 * @param seqBand
	 * @param sql
	 * @param sqlErrMsg
	 */
	static void logErrorMessageToDB(DataImportPOJO theJob, int seqBand, String sql, String sqlErrMsg) {
		if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "logSqlExceptionMessagesToDB", new Object[]{seqBand, sql, sqlErrMsg});}

		// Writes one error row tagged with the job's mapping id, import id and band; an insert
		// failure is logged and swallowed, so callers never see it.
		DataImportErrorLogPOJO log = new DataImportErrorLogPOJO();
		log.setMappingId(theJob.getMappingId());
		log.setImport_id(theJob.getId());
		log.setSequence_band(seqBand);
		
		log.setSql_err(sqlErrMsg);
		log.setSql_str(sql);
		try {
			DataImportErrorLogDAO.insert(log);
		} catch (DAOInputException e) {
			CFReason.DATAIMPORT_EX_GEN_DAO_INPUT.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "logSqlExceptionMessagesToDB");
			return;
		}catch (DAOException e2) {
			CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[]{e2.getLocalizedMessage()}, _logger, CLS, "logSqlExceptionMessagesToDB");
			return;
		}
		if (_logger.isLoggable(Level.FINER)) {_logger.exiting(CLS, "logSqlExceptionMessagesToDB");}
	}
	/**
	 * Log all SQL exceptions to an audit table
	 * 
	 * @param theJob
	 * @param seqBand
	 * @param sql
	 * @param sqlex
	 */
	static void logSqlExceptionMessagesToDB(DataImportPOJO theJob, int seqBand, String sql, SQLException sqlex) {
		if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "logSqlExceptionMessagesToDB", new Object[]{sql, sqlex.getMessage()});}
		DataImportErrorLogPOJO log = new DataImportErrorLogPOJO();
		log.setMappingId(theJob.getMappingId());
		log.setImport_id(theJob.getId());
		log.setSequence_band(seqBand);
		log.setSql_err(sqlex.getLocalizedMessage());
		log.setSql_str(sql);
		int nNext = 5; //counter for chained exceptions written to the server log
		try {
			// The top exception is stored first; if that insert fails, none of the chained
			// exceptions are written.
			DataImportErrorLogDAO.insert(log);
		} catch (DAOInputException e) {
			CFReason.DATAIMPORT_EX_GEN_DAO_INPUT.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "logSqlExceptionMessagesToDB");
			return;
		}catch (DAOException e2) {
			CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[]{e2.getLocalizedMessage()}, _logger, CLS, "logSqlExceptionMessagesToDB");
			return;
		}
		// Walks the getNextException chain and stores one row per chained exception with the same
		// SQL text; the first failed insert ends the walk.
		while (sqlex.getNextException() != null) {
			sqlex = sqlex.getNextException();
			if (nNext < 5) {
				_logger.logp(Level.SEVERE, CLS, "logSqlExceptionMessagesToDB", "First " + nNext + " errors: err["+ nNext +
						"] SQL ErrorCode="+sqlex.getErrorCode()+", SQL State="+sqlex.getSQLState()+", ExceptionText="+sqlex.getMessage());
			}
			DataImportErrorLogPOJO log2 = new DataImportErrorLogPOJO();
			log2.setMappingId(theJob.getMappingId());
			log2.setImport_id(theJob.getId());
			log2.setSequence_band(seqBand);
			log2.setSql_err(sqlex.getLocalizedMessage());
			log2.setSql_str(sql);
			try {
				DataImportErrorLogDAO.insert(log2);
			} catch (DAOInputException e1) {
				CFReason.DATAIMPORT_EX_GEN_DAO_INPUT.log(new Object[]{e1.getLocalizedMessage()}, _logger, CLS, "logSqlExceptionMessagesToDB");
				return;
			} catch (DAOException e2) {
				CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[]{e2.getLocalizedMessage()}, _logger, CLS, "logSqlExceptionMessagesToDB");
				return;
			}
			nNext++;
		}
		if (_logger.isLoggable(Level.FINER)) {_logger.exiting(CLS, "logSqlExceptionMessagesToDB");}
	}
	
	/**
	 * Connection setup and processing sit in separate try blocks, so a connect failure marks the
	 * job failed before any mapping is read.
	 */
	public void run() {
		if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "run", new Object[]{theInvokeCmd});}
		Date start = new Date();
		
		//check parameters
		if (!haveValidParameters){
			CFReason.DATAIMPORT_INVALID_INVOKE.log(_logger, CLS, "run");
			return;
		}

		Connection sourceConnection=null;
		Connection targetConnection=null;
		try {
			targetConnection = DBImportManager.getConnection("jdbc/cfdb");
			// Auto-commit off lets processTupleMap commit or roll back all bands as one unit.
			targetConnection.setAutoCommit(false);
			
			String connectionID = null;
			// A missing source reference or empty resource location returns without calling
			// storeFailure, so the job row keeps its previous status.
			if (null == theInvokeCmd.getSrcSystemRef()) {
				new CFException(CFReason.MISSING_ARG, new String[]{"DataInvokeCmd.SourceSysRef"}).log(CLS, "run");
				returnQuietly(targetConnection);
				_logger.exiting(CLS, "run");
				return;
			}
			connectionID = theInvokeCmd.getSrcSystemRef().getResource_location();
			if (connectionID == null || connectionID.length()<1) {
				new CFException(CFReason.MISSING_ARG, new String[]{"DataInvokeCmd.ResourceLocation"}).log(CLS, "run");
				returnQuietly(targetConnection);
				_logger.exiting(CLS, "run");
				return;
			}
			// The prefix test ignores case, e.g. "JDBC/src" is looked up as a pooled connection;
			// any other value is kept as a CSV file path and sourceConnection stays null.
			if (connectionID.toLowerCase().startsWith("jdbc")){
				sourceConnection = DBImportManager.getConnection(connectionID);
				_logger.logp(Level.FINE, CLS, "run", "Using JDBC connection="+connectionID);
			}
			else {
				//We are talking to a CSV file
				csvFileNameWithPath = connectionID;
				_logger.logp(Level.FINE, CLS, "run", "Using CSV file="+connectionID);
			}
		}
		
		catch (DAOException e) {
			// Reports the target name if the target lookup failed, otherwise the source resource
			// location.
			String id = (targetConnection == null) ? "jdbc/cfdb" : theInvokeCmd.getSrcSystemRef().getResource_location();
			new CFException(CFReason.DATAIMPORT_DB_CONNECT_FAIL, new String[]{""+theJob.getMappingId(), id}, e).log(CLS, "run");
			storeFailure();
			returnQuietly(targetConnection);
			_logger.exiting(CLS, "run");
			return;
		} catch (SQLException e) {
			String id = (targetConnection == null) ? "jdbc/cfdb" : theInvokeCmd.getSrcSystemRef().getResource_location();
			new CFException(CFReason.DATAIMPORT_DB_CONNECT_FAIL, new String[]{""+theJob.getMappingId(), id}, e).log(CLS, "run");
			storeFailure();
			returnQuietly(targetConnection);
			_logger.exiting(CLS, "run");
			return;
		}
		
		try {
			// Status 1 is set only in memory here; it reaches the database with the first band's
			// update in processTupleMap.
			theJob.setStatus(1L);
			numInsertsB4Commit = theInvokeCmd.getBatchSize();
			
			long rc = 2L; //default to no errors exc. exceptions
			//getting metadata mapping to process
			MetadataMappingPOJO mapping = MetadataMappingDAO.getMetadataMapping(targetConnection, theJob.getMappingId(), true);
			if (_logger.isLoggable(Level.FINEST)) {_logger.logp(Level.FINEST, CLS, "run", 
					"srcSystemId="+theInvokeCmd.getSrcSystemRef().getSystem_id()+", numElements="+mapping.getElements().size()+", mapping id="+mapping.getMapping_id());}
			//loop through metadata_mapping, creating /adding to tuple lists for process by sequence band
			for (MappingElementPOJO mapElement : mapping.getElements()){
				if (_logger.isLoggable(Level.FINEST)) {_logger.logp(Level.FINEST, CLS, "run", 
						"mappingId="+mapElement.getMapping_id()+", mappingElementId="+mapElement.getId()+", srcElementId="+mapElement.getSrc_element_id()+", destElementId="+mapElement.getDest_element_id()+", meta_action="+mapElement.getMeta_action()+", sql_action="+mapElement.getSql_action());}
				addToTupleList (mapElement.getSrc_element(), mapElement.getDest_element(), mapElement);
			}

			// The returned code becomes the stored job status, including 6 after a stop or an
			// executor's error code after rollback.
			rc = processTupleMap(sourceConnection, targetConnection);

			Date stop = new Date();
			theJob.setImportEnd(StringUtils.convertToISOFormat(stop.getTime()));
			theJob.setStatus(rc);
			DataImportDAO.update(theJob);
		}catch (DAOException e) {
			new CFException(CFReason.DATAIMPORT_DAO_EX, new String[]{""+theJob.getMappingId()}, e).log(CLS, "run");
			storeFailure();
		}catch (DAOInputException e){
			new CFException(CFReason.DATAIMPORT_DAO_INPUT_EX, new String[]{""+theJob.getMappingId()}, e).log(CLS, "run");
			storeFailure();
		}finally {
			// Both connections go back on every path after setup; a null source in the CSV case is
			// skipped by returnQuietly.
			returnQuietly(targetConnection);
			returnQuietly(sourceConnection);
		}
		if (_logger.isLoggable(Level.FINEST)) {_logger.exiting(CLS, "run");}
	}	
		
	/**
	 * Only raises the flag; the work stops at the next block boundary in processTupleMap, not
	 * immediately.
	 */
	public void release() {
		bStop = true;
	}

	/**
	 * Stores the job's end time and the failed status 4, so that the job does not stay in progress.
	 */
	private void storeFailure() {
		// If this update also fails, the error is only logged and the job row keeps its previous
		// status.
		theJob.setImportEnd(StringUtils.convertToISOFormat(new Date().getTime()));
		theJob.setStatus(4L);
		try {
			DataImportDAO.update(theJob);
		} catch (DAOException | DAOInputException e) {
			new CFException(CFReason.DATAIMPORT_DAO_EX, new String[]{""+theJob.getMappingId()}, e).log(CLS, "storeFailure");
		}
	}

	/**
	 * Accepts null so callers can pass a connection that was never obtained; a failure to return
	 * the connection is ignored.
	 */
	private static void returnQuietly(Connection conn) {
		if (conn != null)
			try {
				DBImportManager.returnConnection(conn);
			} catch (DAOException ignore) {}
	}

}
