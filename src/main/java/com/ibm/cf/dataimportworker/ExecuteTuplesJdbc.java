package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.SeqStatusDAO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.audit.pojo.SeqStatusPOJO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;
import com.ibm.cf.dao.data_import.pojo.DataImportMetaAction;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBImportManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds the job taken from the invoke command, and each call to
 * executeTuplesWithSameSequenceNumber rebuilds localHelperList.
 */
public class ExecuteTuplesJdbc {

	private DataImportInvoke theInvokeCmd = null;
	/**
	 * Taken from theInvokeCmd in the constructor; its record count is added to after every
	 * executed batch, so counts add up across calls on the same job.
	 */
	private DataImportPOJO theJob = null;
	/**
	 * Supplies the sets of type ids (int, long, char, decimal, time, extended, not supported) that
	 * choose how each column is selected, read and bound.
	 */
	private DataTypeSetHelper dataTypeSetHelper = null;

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n\nPID 5725-P56\n\n(C) Copyright Northwind Labs 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs\n\n";
	private final static String CLS = ExecuteTuplesJdbc.class.getName();
	private final static String PKG = ExecuteTuplesJdbc.class.getPackage().getName();
	private final static CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * One entry per destination binding group, in INSERT parameter order; it is replaced on each
	 * call and read only inside the row loop.
	 */
	ArrayList<LocalHelper> localHelperList = null;

	/**
	 * Matches replacement tokens such as %1 or %12 in a mapping's sql_action; the digits after '%'
	 * give a one-based position in the meta action's element id list.
	 */
	protected Pattern pattern = Pattern.compile("%\\d+");

	public ExecuteTuplesJdbc(DataImportInvoke theInvokeCmd, DataTypeSetHelper dataTypeSetHelper) {
		this.theInvokeCmd = theInvokeCmd;
		this.theJob = theInvokeCmd.getDataImportPojo();
		this.dataTypeSetHelper = dataTypeSetHelper;
	}

	/**
	 * Builds "schema.table" from the element's parent (table) and grandparent (schema) names, e.g.
	 * a column under table ORDERS in schema SALES gives "SALES.ORDERS"; any missing link in that
	 * chain throws MISSING_ARG.
	 */
	private String pojoGetSchemaTable(MetadataElementPOJO mdePOJO) throws DAOException {
		if (mdePOJO != null && mdePOJO.getParent_element() != null && mdePOJO.getParent_element().getParent_element() != null
				&& mdePOJO.getParent_element().getParent_element().getName() != null) {
			String schemaName = mdePOJO.getParent_element().getParent_element().getName();
			String tableName = mdePOJO.getParent_element().getName();
			return schemaName + "." + tableName;
		} else {
			throw new DAOException(CFReason.MISSING_ARG, new Object[] { "MetadataElement pojo" });
		}
	}

	/**
	 * Builds one SELECT listing a column per tuple, or one per %N token when the mapping has an
	 * sql_action, followed by FROM and every distinct source table; with an empty tuple list it
	 * returns just " FROM ".
	 */
	private String buildSelectSql(ArrayList<DataImportTuple> theTuples) throws DAOException, CFException {
		_logger.entering(CLS, "buildSelectSql");
		StringBuffer sb = new StringBuffer();
		Long source_data_type_id = null;
		// A set, so tuples from the same table add it to FROM only once; HashSet iteration order
		// is unspecified, so the table order in FROM can differ between runs.
		HashSet<String> selectFromSet = new HashSet<String>();

		for (DataImportTuple tuple : theTuples) {
			selectFromSet.add(pojoGetSchemaTable(tuple.getSrcPojo()));

			MetadataElementPOJO src_md_element = tuple.getSrcPojo();
			if (src_md_element.getMetadata_element_datatype() == null) {
				throw new CFException(CFReason.DATAIMPORT_UNKNOWN_METADATA_TYPE, new Object[] { src_md_element.getName() });
			}
			// The meta action string yields the list of related element ids that %N tokens index
			// into.
			DataImportMetaAction dima = new DataImportMetaAction(tuple.getMappingElement().getMeta_action());
			ArrayList<Long> element_id_list = dima.getElementIdList();
			source_data_type_id = src_md_element.getMetadata_element_datatype().getId();
			String src_col_name = DataImportUtils.escapeSQLIdentifier(src_md_element.getQualified_identifier());
			String sql_action = tuple.getMappingElement().getSql_action();

			// With an sql_action, only its %N tokens add columns; e.g. "%1 || %2" with ids [17,
			// 23] selects the columns of elements 17 and 23, and the text around the tokens is not
			// used here.
			if (sql_action != null && sql_action.length() != 0) {
				int param_num = 0;
				int slop_check = 0;
				Matcher matcher = pattern.matcher(sql_action);
				while (matcher.find()) {
					// Skips the leading '%' so only the digits are parsed; "%12" gives 12.
					String par = sql_action.substring(matcher.start() + 1, matcher.end()).trim();
					param_num = Integer.valueOf(par);
					_logger.logp(Level.FINEST, CLS, "buildSelectSql", "param_num=" + param_num + " in group (" + matcher.group() + "), start=" + matcher.start() + ", stop=" + matcher.end());

					slop_check++;
					// Caps the loop at 200 tokens per sql_action and fails the whole build past
					// that.
					if (slop_check > 200) {
						throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { "Parse loop overflow. Only 200 replacement tokens supported. Token overflow in assignment to " + src_md_element.getQualified_identifier() });
					}

					// Tokens are one-based, so %1 reads index 0; %3 against a two-id list fails
					// here before the list lookup can throw.
					int params_id_index = param_num - 1;
					if (params_id_index > (element_id_list.size() - 1)) {
						throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { "Element list overflow. Mismatch between number of %N tokens vs. source columns for assignment to " + src_md_element.getQualified_identifier() });
					}

					long related_element_id = element_id_list.get(params_id_index);
					// The selected column becomes the related element's identifier, not the
					// tuple's own source column.
					src_md_element = DataImportUtils.getRelatedMetadataElementPOJO(src_md_element, related_element_id);

					src_col_name = DataImportUtils.escapeSQLIdentifier(src_md_element.getQualified_identifier());
					if (sb.length() == 0) {
						sb.append("SELECT ");
					} else {
						sb.append(",");
					}
					// Extended-type columns are wrapped in st_astext so they arrive as text that
					// can later be bound with setString.
					if (this.dataTypeSetHelper.getSetExtendedIds().contains(source_data_type_id)) {
						sb.append("db2gse.st_astext(" + src_col_name + ")");
					} else {
						sb.append(src_col_name);
					}
				}
			} else { // copy column data from column X to column Y
				// Without an sql_action, the tuple's own source column is copied as is.
				if (sb.length() == 0) {
					sb.append("SELECT ");
				} else {
					sb.append(",");
				}
				if (this.dataTypeSetHelper.getSetExtendedIds().contains(source_data_type_id)) {
					sb.append("db2gse.st_astext(" + src_col_name + ")");
				} else {
					sb.append(src_col_name);
				}
			}
		}

		sb.append(" FROM ");

		boolean isFirst = true;
		for (String tableName : selectFromSet) {
			if (!isFirst) {
				sb.append(",");
			} else {
				isFirst = false;
			}
			String tableNameEscaped = DataImportUtils.escapeSQLIdentifier(tableName);
			sb.append(tableNameEscaped);
		}
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "buildSelectSql", sb);
		}
		return sb.toString();
	}

	/**
	 * Runs one sequence band's tuples as a select-then-batched-insert and returns 2 on success or
	 * 4 on failure. addOrUpdate 0 inserts a new status row and any other value updates it. The
	 * tuple list must not be empty, because the band is read from its first entry.
	 */
	public long executeTuplesWithSameSequenceNumber(Connection selectFromConn, Connection insertToConn, int addOrUpdate, ArrayList<DataImportTuple> tuples) throws DAOException {
		// Trace this method call
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.entering(CLS, "executeTuplesWithSameSequenceNumber", tuples);
		}

		ResultSet rs = null;
		PreparedStatement pStmt_select = null;
		PreparedStatement pStmt_insert = null;

		long batch_size = 0;
		int batch_count = 1;
		int seq_band = 0;
		// Final status written in the finally block; switched to 4 on any error
		Long importStatus = 2L;
		SeqStatusPOJO locSeqStatus2 = null;
		// The sequence band of the first tuple's destination table stands for the whole list; the
		// caller groups tuples by band.
		seq_band = tuples.get(0).getDestPojo().getParent_element().getSequence_band();

		try {
			// See if the row exists already
			locSeqStatus2 = SeqStatusDAO.getByImportIdAndSeqBand(theJob.getId(), seq_band);
		} catch (DAOInputException e) {
			CFReason.DATAIMPORT_DAO_INPUT_EX.log(new Object[] { theJob.getId() + "" }, e, _logger, CLS, "executeTuplesWithSameSequenceNumber");
			return 4L;
		}
		if (locSeqStatus2 == null) {
			locSeqStatus2 = new SeqStatusPOJO();
		}

		batch_size = theInvokeCmd.getBatchSize();
		locSeqStatus2.setBatch_size(batch_size);
		locSeqStatus2.setBatch_count(batch_count);
		locSeqStatus2.setSequence_band(seq_band);
		// 1 marks the band as started; the finally block overwrites it with 2 or 4.
		locSeqStatus2.setImport_status_id(1L);
		locSeqStatus2.setSeq_start_time(StringUtils.convertToISOFormat((new Date().getTime())));
		locSeqStatus2.setImport_id(theJob.getId());
		locSeqStatus2.setMappingId(theJob.getMappingId());

		String insert_sql = null;

		SystemPropertyStereoTypePOJO srsPojo = null;
		// Default spatial reference id used for extended types when the CF.DB.SRS system property
		// is absent or not numeric.
		long sp_SRS = 1003;

		try {
			// The status row must exist before the batch loop, because each flush calls update on
			// it.
			if (addOrUpdate == 0) {
				SeqStatusDAO.insert(locSeqStatus2);
			} else {
				SeqStatusDAO.update(locSeqStatus2);
			}
			String select_sql = buildSelectSql(tuples);
			if (select_sql == null) {
				_logger.exiting(CLS, "executeTuplesWithSameSequenceNumber", Long.valueOf(4L));
				importStatus = 4L;
				return importStatus;
			} else {
				CommonBuildInsertSql cbis = new CommonBuildInsertSql();
				localHelperList = new ArrayList<LocalHelper>();
				// Fills localHelperList with one entry per destination binding, in the same order
				// as the INSERT's parameters; the bind loop below depends on that order.
				insert_sql = cbis.buildInsertSqlPopulateLocalHelperList(localHelperList, false, tuples, dataTypeSetHelper);
				if (insert_sql == null) {
					_logger.exiting(CLS, "executeTuplesWithSameSequenceNumber", Long.valueOf(4L));
					importStatus = 4L;
					return importStatus;
				} else {
					if (_logger.isLoggable(Level.FINER)) {
						_logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumber", "selectSql \"" + select_sql + "\"");
						_logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumber", "insertSql \"" + insert_sql + "\"");
					}
					if (pStmt_insert == null) {
						// The insert is prepared on the destination connection and the select on
						// the source connection, so the two may be different databases.
						pStmt_insert = insertToConn.prepareStatement(insert_sql);
						pStmt_select = selectFromConn.prepareStatement(select_sql);
					}
					rs = pStmt_select.executeQuery();

					// Rows added since the last flush; reset to 0 after each executeBatch.
					int my_batch_count = 0;
					while (rs.next()) {
						my_batch_count++;
						// The parameter index moves apart from row_index, because an extended
						// column binds two parameters (text and SRS) for one selected column.
						int insert_stmt_colIndex = 1;
						StringBuffer sbtrace = new StringBuffer();
						for (LocalHelper lh : this.localHelperList) {
							long src_col_type = lh.src_col_type;
							long dest_col_type = lh.dest_col_type;
							int row_index = lh.row_index;
							boolean is_select_sql_action = lh.is_select_sql_action;
							// When the value comes from an sql_action expression it is bound as
							// text and converted by the database. A plain copy is converted in
							// Java through toLong.
							if (this.dataTypeSetHelper.getSetIntIds().contains(dest_col_type) || this.dataTypeSetHelper.getSetLongIds().contains(dest_col_type)) {
								if (is_select_sql_action) {
									// no assignment needed, just copy over
									String row_index_Str = toString(src_col_type, rs, row_index);
									pStmt_insert.setString(insert_stmt_colIndex++, row_index_Str);
									sbtrace.append("(bigIntStr=" + row_index_Str + "),");
								} else {
									// toLong converts a char source with Long.valueOf and rounds a
									// decimal source, so "2.5" becomes 3.
									Long row_index_long = toLong(src_col_type, rs, row_index);
									pStmt_insert.setLong(insert_stmt_colIndex++, row_index_long);
									sbtrace.append("(bigInt=" + row_index_long + "),");
								}
							} else if (this.dataTypeSetHelper.getSetCharIds().contains(dest_col_type)) {
								// no assignment needed, just copy over
								String row_index_Str = toString(src_col_type, rs, row_index);
								pStmt_insert.setString(insert_stmt_colIndex++, row_index_Str);
								sbtrace.append("(char=" + row_index_Str + "),");
							} else if (this.dataTypeSetHelper.getSetDecimalIds().contains(dest_col_type)) {
								if (is_select_sql_action) {
									// no assignment needed, just copy over
									String row_index_Str = toString(src_col_type, rs, row_index);
									pStmt_insert.setString(insert_stmt_colIndex++, row_index_Str);
									sbtrace.append("(decimalStr=" + row_index_Str + "),");
								} else {
									Double row_index_Double = toDouble(src_col_type, rs, row_index);
									pStmt_insert.setDouble(insert_stmt_colIndex++, row_index_Double);
									sbtrace.append("(decimal=" + row_index_Double + "),");
								}
							} else if (this.dataTypeSetHelper.getSetTimeIds().contains(dest_col_type)) {
								if (is_select_sql_action) {
									// no assignment needed, just copy over
									String row_index_Str = toString(src_col_type, rs, row_index);
									pStmt_insert.setString(insert_stmt_colIndex++, row_index_Str);
									sbtrace.append("(dateTimeStr=" + row_index_Str + "),");
								} else {
									// Bound as a timestamp, keeping the time of day.
									Timestamp row_index_Date = rs.getTimestamp(row_index);
									pStmt_insert.setTimestamp(insert_stmt_colIndex++, row_index_Date);
									sbtrace.append("(dateTime=not-logging-binary),");
								}
							} else if (this.dataTypeSetHelper.getSetExtendedIds().contains(dest_col_type)) {
								// Reads the st_astext output selected by buildSelectSql and binds
								// it with the SRS id as a second parameter.
								String row_index_Str = rs.getString(row_index);
								// The property is read at most once per call; srsPojo stays set
								// for all later rows and columns.
								if (srsPojo == null) {
									sp_SRS = 1003;
									srsPojo = SystemPropertyDAO.getSystemPropertyByStereoType("CF.DB.SRS");
									if (srsPojo == null) {
										_logger.logp(Level.FINER, CLS, "executeTuplesWithSameSequenceNumber", "SpatialReferenceSystem not configured in SystemProperties. Using default of " + sp_SRS);
									} else {
										String sp_SRS_Str = srsPojo.getValue();
										try {
											// A non-numeric value is only logged, and sp_SRS keeps
											// 1003.
											sp_SRS = Integer.valueOf(sp_SRS_Str);
										} catch (NumberFormatException numEx) {
											_logger.logp(Level.SEVERE, CLS, "executeTuplesWithSameSequenceNumber", "SystemProperty CF.DB.SRS must be a numeric value, not \"" + sp_SRS_Str + "\"");
										}
									}
								}
								pStmt_insert.setString(insert_stmt_colIndex++, row_index_Str);
								pStmt_insert.setLong(insert_stmt_colIndex++, sp_SRS);
								sbtrace.append("(extended(" + dest_col_type + ")=" + row_index_Str + ")srs=," + sp_SRS + ",");
							} else if (this.dataTypeSetHelper.getSetNotSupportedIds().contains(dest_col_type)) {
								String errorMessageText = "Input has unsupported DataType " + DataTypeSetHelper.typeAsString(dest_col_type) + " (type=" + dest_col_type + ")";
								LogToDB.logCsvErrorMessagesToDB(theInvokeCmd, seq_band, errorMessageText, "");
								importStatus = 4L;
								throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + dest_col_type + ")" });
							} else {
								String errorMessageText = "Input has unknown DataType " + DataTypeSetHelper.typeAsString(dest_col_type) + " (type=" + dest_col_type + ")";
								LogToDB.logCsvErrorMessagesToDB(theInvokeCmd, seq_band, errorMessageText, "");
								importStatus = 4L;
								throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { "(unknown MetadataType=" + dest_col_type });
							}
						}
						if (_logger.isLoggable(Level.FINEST)) {
							_logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumber", sbtrace.toString());
						}
						sbtrace = null;

						boolean execute_batch = false;
						pStmt_insert.addBatch();
						// A batch size below 1 executes every row on its own
						execute_batch = (batch_size < 1 || my_batch_count >= batch_size) ? true : false;
						if (execute_batch) {
							if (_logger.isLoggable(Level.FINEST)) {
								_logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumber", "Added insert stmt number " + my_batch_count + " to batch");
							}
							pStmt_insert.executeBatch();
							pStmt_insert.clearBatch();
							batch_count++;
							// The job total and the band's status record both add up the rows of
							// each flush, and the status row is written so progress shows while
							// the loop runs.
							theJob.setRecordCount(my_batch_count + theJob.getRecordCount());
							locSeqStatus2.setRecord_count(my_batch_count + locSeqStatus2.getRecord_count());
							SeqStatusDAO.update(locSeqStatus2); // Update the status
							my_batch_count = 0;
						}
					}
					// Flushes the rows left over after the loop, e.g. the 7th row in the example
					// above; when the last loop pass already flushed, my_batch_count is 0 and this
					// is skipped.
					if (my_batch_count > 0 && (batch_size < 1 || my_batch_count <= batch_size)) {
						if (_logger.isLoggable(Level.FINEST)) {
							_logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumber", "Added insert stmt number " + my_batch_count + " to batch");
						}
						pStmt_insert.executeBatch();
						pStmt_insert.clearBatch();
						batch_count++;
						theJob.setRecordCount(my_batch_count + theJob.getRecordCount());
						locSeqStatus2.setRecord_count(my_batch_count + locSeqStatus2.getRecord_count());
					}
				}
				pStmt_insert.close();
				pStmt_select.close();

				// Marks the band complete; the finally block writes the same status again.
				locSeqStatus2.setImport_status_id(2L);
				locSeqStatus2.setSeq_stop_time(StringUtils.convertToISOFormat(((new Date()).getTime())));
				SeqStatusDAO.update(locSeqStatus2);
			}
		} catch (SQLException e) {
			// The insert SQL and the SQLException details go to the database log for this band
			// before the status becomes 4.
			DataImportWorker.logSqlExceptionMessagesToDB(theJob, seq_band, insert_sql, e);
			_logger.logp(Level.SEVERE, CLS, "executeTuplesWithSameSequenceNumber", "SQL ErrorCode=" + e.getErrorCode() + ", SQL State=" + e.getSQLState() + ", ExceptionText=" + e.getMessage());
			importStatus = 4L;
		} catch (CFException cfEx) {
			importStatus = 4L;
		} catch (DAOInputException de) {
			CFReason.DATAIMPORT_DAO_INPUT_EX.log(new Object[] { theJob.getId() }, _logger, CLS, "executeTuplesWithSameSequenceNumber");
			importStatus = 4L;
		} catch (Throwable t) {
			_logger.logp(Level.SEVERE, CLS, "executeTuplesWithSameSequenceNumber", "Error caught trying to import data:", t);
			importStatus = 4L;
		} finally {
			// Always record the final status in the status tracker.
			locSeqStatus2.setImport_status_id(importStatus);
			locSeqStatus2.setSeq_stop_time(StringUtils.convertToISOFormat(((new Date()).getTime())));
			// A failure to write the final status is discarded, so the method still returns
			// importStatus.
			try {
				SeqStatusDAO.update(locSeqStatus2);
			} catch (DAOInputException de) {
			}
			DBImportManager.close(rs);
		}
		return importStatus;
	}

	/**
	 * Converts each source type to a long.
	 */
	private long toLong(long srctype, ResultSet rs, int idx) throws DAOException, SQLException {
		long i_ret = 0;
		String s = "";
		// Int and long sources are read directly, and a SQL NULL gives 0 through getLong. Char
		// sources are parsed, and decimal sources are parsed and then rounded with Math.round, so
		// "-2.5" gives -2. Time types and any other type throw NOT_IMPLEMENTED.
		if (this.dataTypeSetHelper.getSetIntIds().contains(srctype) || this.dataTypeSetHelper.getSetLongIds().contains(srctype)) {
			// Copy the data over
			i_ret = rs.getLong(idx);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "toLong", "src_type=" + srctype + ",idx=" + idx + ",i_ret=" + i_ret);
			}
		} else if (this.dataTypeSetHelper.getSetCharIds().contains(srctype)) {
			s = rs.getString(idx);
			i_ret = Long.valueOf(s).longValue();
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "toLong", "src_type=" + srctype + ",idx=" + idx + "s=" + s + ",i_ret=" + i_ret);
			}
		} else if (this.dataTypeSetHelper.getSetDecimalIds().contains(srctype)) {
			s = rs.getString(idx);
			i_ret = Math.round(Double.valueOf(s));
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "toLong", "src_type=" + srctype + ",idx=" + idx + "s=" + s + ",i_ret=" + i_ret);
			}
		} else if (this.dataTypeSetHelper.getSetTimeIds().contains(srctype)) {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		} else if (this.dataTypeSetHelper.getSetNotSupportedIds().contains(srctype)) {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		} else {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		}
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "toLong", i_ret);
		}
		return i_ret;
	}

	/**
	 * Renders the source value as text for binding with setString. Longs and ints use their
	 * decimal form, decimals use Double's form (e.g. 3 becomes "3.0"), and time types use
	 * Timestamp's form. Types outside these sets throw NOT_IMPLEMENTED.
	 */
	private String toString(long srctype, ResultSet rs, int idx) throws DAOException, SQLException {
		String s = "";
		String methodName = "toString";
		if (this.dataTypeSetHelper.getSetLongIds().contains(srctype) || this.dataTypeSetHelper.getSetIntIds().contains(srctype)) {
			// Copy the data over
			Long i = rs.getLong(idx);
			s = i + "";
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, methodName, "src_type=" + srctype + ",idx=" + idx + "i=" + i + ",s_ret=" + s);
			}
		} else if (this.dataTypeSetHelper.getSetDecimalIds().contains(srctype)) {
			Double d = rs.getDouble(idx);
			s = d + "";
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, methodName, "src_type=" + srctype + ",idx=" + idx + "d=" + d + ",s_ret=" + s);
			}
		} else if (this.dataTypeSetHelper.getSetCharIds().contains(srctype)) {
			s = rs.getString(idx);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, methodName, "src_type=" + srctype + ",idx=" + idx + "s=" + s + ",s_ret=" + s);
			}

		} else if (this.dataTypeSetHelper.getSetTimeIds().contains(srctype)) {
			Timestamp t = rs.getTimestamp(idx);
			s = t + "";
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, methodName, "src_type=" + srctype + ",idx=" + idx + "s=" + s + ",s_ret=" + s);
			}
		} else if (this.dataTypeSetHelper.getSetTimeIds().contains(srctype)) {
			Date d = rs.getDate(idx);
			s = d + "";
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, methodName, "src_type=" + srctype + ",idx=" + idx + "s=" + s + ",s_ret=" + s);
			}
		} else if (this.dataTypeSetHelper.getSetNotSupportedIds().contains(srctype)) {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "support for DataType " + DataTypeSetHelper.typeAsString(srctype) + "(" + srctype + ")" });
		} else {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		}
		return s;
	}

	/**
	 * Gives a Double for setDouble: int and long sources go through their decimal string, char
	 * sources are parsed with Double.valueOf, and decimal sources are read directly. Time and any
	 * other type throw NOT_IMPLEMENTED.
	 */
	private Double toDouble(long srctype, ResultSet rs, int idx) throws DAOException, SQLException {
		Double d_ret = 0.0;
		String s = "";
		if (this.dataTypeSetHelper.getSetLongIds().contains(srctype) || this.dataTypeSetHelper.getSetIntIds().contains(srctype)) {
			// Copy the data over
			long i = rs.getLong(idx);
			s = i + "";
			d_ret = Double.valueOf(s);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "toDouble", "src_type=" + srctype + ",idx=" + idx + ",i=" + i + ",d_ret=" + d_ret);
			}
		} else if (this.dataTypeSetHelper.getSetCharIds().contains(srctype)) {
			s = rs.getString(idx);
			d_ret = Double.valueOf(s);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "toDouble", "src_type=" + srctype + ",idx=" + idx + "s=" + s + ",d_ret=" + d_ret);
			}
		} else if (this.dataTypeSetHelper.getSetDecimalIds().contains(srctype)) {
			Double d = rs.getDouble(idx);
			d_ret = d;
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.logp(Level.FINEST, CLS, "toDouble", "src_type=" + srctype + ",idx=" + idx + "d=" + d + ",d_ret=" + d_ret);
			}
		} else if (this.dataTypeSetHelper.getSetTimeIds().contains(srctype)) {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		} else if (this.dataTypeSetHelper.getSetNotSupportedIds().contains(srctype)) {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		} else {
			throw new DAOException(CFReason.NOT_IMPLEMENTED, new Object[] { "(support for DataType=" + srctype + ")" });
		}
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "toDouble", d_ret);
		}
		return d_ret;
	}
}
