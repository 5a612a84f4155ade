package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.CSVReader;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.SeqStatusDAO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.audit.pojo.SeqStatusPOJO;
import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;
import com.ibm.cf.dao.data_import.pojo.DataImportMetaAction;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class ExecuteTuplesCsv {

  private DataImportInvoke theInvokeCmd = null;

  private DataImportPOJO theJob = null;

  private DataTypeSetHelper dataTypeSetHelper = null;

  private static final String CLS = ExecuteTuplesCsv.class.getName();

  private static final String PKG = ExecuteTuplesCsv.class.getPackage().getName();

  private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

  private long currCsvLine = 0L;

  private long currCsvSequence = 0L;

  protected CSVReader csvReaderX = null;

  private String csvFileNameWithPath = null;

  ArrayList<LocalHelper> localHelperList = null;

  protected Pattern pattern = Pattern.compile("%\\d+");

  /**
   * Constructor
   * 
   * @param theInvokeCmd
   * @param dataTypeSetHelper
   * @param csvFileNameWithPath
   */
  public ExecuteTuplesCsv(DataImportInvoke theInvokeCmd, DataTypeSetHelper dataTypeSetHelper,
      String csvFileNameWithPath) {
    this.theInvokeCmd = theInvokeCmd;
    this.theJob = theInvokeCmd.getDataImportPojo();
    this.dataTypeSetHelper = dataTypeSetHelper;
    this.csvFileNameWithPath = csvFileNameWithPath;
  }

  /**
   * Reads one csv row. If expectedColumns is above 0, a row with a different column count is
   * logged and thrown as an error. If it is -1, any count is accepted. Returns an empty list at
   * end of file.
   */
  private ArrayList<String> getCsvRowValuesUsingStdParser(int expectedColumns) throws CFException {
    String methodName = "getCsvRowValuesUsingStdParser";

    ArrayList<String> list = new ArrayList<String>();

    String nextLine[] = csvReaderX.readNext();

    int len = 0;
    if (nextLine != null) {
      len = nextLine.length;
    }
    if (nextLine == null) {
      // if endOfFile, then return empty list...
      if (_logger.isLoggable(Level.FINEST)) {
        _logger.logp(Level.FINEST, CLS, methodName, "EOF after reading " + currCsvLine
            + " lines from csv_file=" + csvFileNameWithPath);
      }
      return list;
    }
    // Counts every row returned, including the first, for use in error messages.
    currCsvLine++;

    // expectedColumns == -1 means that we do NOT know how many columns
    // to expect in the first full row... So, on the first row thru here, we are just
    // putting the columns into a list...
    if (expectedColumns > 0) {
      // Normal case. Check the number of columns expected vs found in this row
      if (len != expectedColumns) {
        LogToDB.logCsvErrorMessagesToDB(theInvokeCmd, currCsvSequence,
            "CSV input incorrect column count",
            CFReason.DATAIMPORT_CSV_NOT_ENUF_COLUMNS.getLocalizedMessage((Locale) null,
                new Object[] {csvFileNameWithPath, currCsvLine, expectedColumns, len}));

        throw new CFException(CFReason.DATAIMPORT_CSV_NOT_ENUF_COLUMNS, new Object[] {
            csvFileNameWithPath, currCsvLine, expectedColumns, len});
      }
    }
    for (int i = 0; i < nextLine.length; i++) {
      list.add(nextLine[i]);
    }

    return list;
  }


  /**
   * Imports the csv rows for one sequence band and records the sequence status.
   * 
   * @param conn
   * @param operation 0 inserts the sequence status record, anything else updates it
   * @param dicList
   * @return the resulting import status id
   * @throws DAOException
   */
  public long executeTuplesWithSameSequenceNumberCsv(Connection conn, int operation,
      ArrayList<DataImportTuple> dicList) throws DAOException {
    if (_logger.isLoggable(Level.FINEST))
      _logger.entering(CLS, "executeTuplesWithSameSequenceNumberCsv", dicList);

    PreparedStatement ps = null;
    SeqStatusPOJO seqStatusPojo = null;
    // Status is 1 while the band runs, 2 on success, and 4 on any failure.
    long status = 1L;
    int batch_count = 1;
    // dicList must not be empty. All tuples are taken to share the first tuple's sequence band.
    int seq_band =
        dicList.get(0).getDestPojo().getParent_element().getSequence_band().intValue();

    int batchSize = 0;

    // Used by the column-count check to tag its error with this band.
    currCsvSequence = seq_band;

    StringBuffer sb = null;

    try {
      seqStatusPojo = SeqStatusDAO.getByImportIdAndSeqBand(this.theJob.getId(), seq_band);
    } catch (DAOInputException e) {
      CFReason.DATAIMPORT_DAO_INPUT_EX
          .log(new Object[] {"" + this.theJob.getId()},
              e, _logger, CLS, "executeTuplesWithSameSequenceNumberCsv");
      status = 4L;
      // This returns before the try block, so no status record is written and no file is opened.
      return status;
    }

    if (seqStatusPojo == null) {
      seqStatusPojo = new SeqStatusPOJO();
    }

    seqStatusPojo.setBatch_size(this.theInvokeCmd.getBatchSize());
    seqStatusPojo.setBatch_count(batch_count);
    seqStatusPojo.setSequence_band(seq_band);
    seqStatusPojo.setImport_status_id(status);
    seqStatusPojo.setSeq_start_time(StringUtils.convertToISOFormat(new Date().getTime()));
    seqStatusPojo.setImport_id(this.theJob.getId());
    seqStatusPojo.setMappingId(this.theJob.getMappingId());

    // Line numbers count from the start of the file on each call.
    this.currCsvLine = 0;
    String insertSql = null;

    DataImportMetaAction dataImportMetaAction =
        new DataImportMetaAction(dicList.get(0).getMappingElement().getMeta_action());
    String sepChar = dataImportMetaAction.getSepChar();

    if (_logger.isLoggable(Level.FINEST)) {
      _logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumberCsv",
          "Map " + this.theJob.getMappingId() + " has separator char=(" + sepChar + ")");
    }
    // The default separator is a comma. Only the first character of a configured separator is
    // used.
    Character sepCharChar = new Character(',');
    if (sepChar != null) {
      sepCharChar = sepChar.charAt(0);
    }

    try {

      // 0 inserts a new status record. Any other value updates the existing one.
      if (operation == 0) {
        // Save initial record in seq_status_impl
        SeqStatusDAO.insert(seqStatusPojo);
      } else {
        // Updating existing seq_status record
        SeqStatusDAO.update(seqStatusPojo);
      }

      // STEP 1 - Get a reader for the file being imported
      this.csvReaderX =
          new CSVReader(new BufferedReader(new FileReader(
              csvFileNameWithPath)), sepCharChar);

      // STEP 2 - Build insert sql and get ready to populate local helper list

      CommonBuildInsertSql cbi = new CommonBuildInsertSql();
      this.localHelperList = new ArrayList<LocalHelper>();
      insertSql = cbi.buildInsertSqlPopulateLocalHelperList(this.localHelperList, true,
          dicList, this.dataTypeSetHelper);

      // Returning here still runs the finally block, which records status 4.
      if (insertSql == null) {
        // we already logged what failed..
        status = 4L;
        _logger.exiting(CLS, "executeTuplesWithSameSequenceNumberCsv", status);
        return status;
      }

      if (ps == null)
        ps = conn.prepareStatement(insertSql);

      int cnt;

      // The first row only fixes the column count that every later row must match. Its values are
      // never bound, because the loop reads the next row before binding anything, so the first row
      // is skipped like a header. An empty file gives size 0 and nothing is inserted.
      ArrayList<String> csvRowValues = getCsvRowValuesUsingStdParser(-1); // no level check
      // Blank lines ahead of the first row are skipped, as on introspection
      while (csvRowValues.size() == 1 && csvRowValues.get(0).trim().length() == 0) {
        csvRowValues = getCsvRowValuesUsingStdParser(-1);
      }
      int columnsInCsv = csvRowValues.size(); // note count in first row, use this as 'level'

      // So, we got a list of values for the csv record
      // Now we need to iterate thru the localHelper list and
      // use this as a guide to set params for ps

      batchSize = 0; // We need to count all records for checkpointing

      // For specified batch size, flush after that many records...
      while (csvRowValues.size() > 0) {

        // STEP 3: use std parser to get the next row of values
        csvRowValues = getCsvRowValuesUsingStdParser(columnsInCsv);

        // If we read no values, we have reached the end...
        if (csvRowValues.size() == 0) {
          break;
        }

        batchSize++;

        sb = new StringBuffer();
        // cnt is the 1-based JDBC parameter index.
        cnt = 1;

        // For each value from the csv record...
        for (LocalHelper helper : this.localHelperList) {
          boolean isSelectSqlAction = helper.is_select_sql_action;
          long dest_col_type = helper.dest_col_type;

          Integer row_index = helper.row_index; // index of the source column in the csv row

          // A mapping that refers past the last csv column stops the band with status 4.
          if (row_index >= csvRowValues.size()) {
            _logger.logp(
                Level.SEVERE,
                CLS,
                "executeTuplesWithSameSequenceNumberCsv",
                "Source column overrun....");

            status = 4L;
            return status;

          }

          String value = csvRowValues.get(row_index); // use index in list of orig columns

          // The type sets are checked in this order, and the first set that holds the type decides
          // how the value is bound.
          if (this.dataTypeSetHelper.getSetLongIds().contains(dest_col_type)) {
            // Long or Int or Smallint to Long, all map to .setLong()
            sb.append("(bigInt=" + value + "),");
            if (value == null || value.length() < 1) {
              // todo: should case by data type here if want real target dataType
              ps.setNull(cnt++, java.sql.Types.BIGINT);
            } else {
              // Select-sql actions bind the raw text, so no number parsing happens for them.
              if (isSelectSqlAction) {
                ps.setString(cnt++, value);
              } else {
                // Non-numeric text throws NumberFormatException, which ends the band with status
                // 4.
                ps.setLong(cnt++, Long.valueOf(value));
              }
            }
          } else if (this.dataTypeSetHelper.getSetIntIds().contains(dest_col_type)) {
            // Int or Smallint to Int, all map to .setInt()
            sb.append("(int=" + value + "),");
            if (value == null || value.length() < 1) {
              // todo: should case by data type here if want real target dataType
              ps.setNull(cnt++, java.sql.Types.INTEGER);
            } else {
              if (isSelectSqlAction) {
                ps.setString(cnt++, value);
              } else {
                ps.setInt(cnt++, Integer.valueOf(value));
              }
            }
          } else if (this.dataTypeSetHelper.getSetCharIds().contains(dest_col_type)) {
            // Char, Varchar, LongVarChar, to CHAR, map to .setString()
            sb.append("(char=" + value + "),");
            // Empty strings are stored as null.
            if (value.length() == 0) {
              // Empty strings are stored as null
              value = null;
            }
            ps.setString(cnt++, value);
          } else if (this.dataTypeSetHelper.getSetDecimalIds().contains(dest_col_type)) {
            sb.append("(decimal=" + value + "),");
            if (value == null || value.length() < 1) {
              // todo: should case by data type here if want real target dataType
              ps.setNull(cnt++, java.sql.Types.DOUBLE);
            } else {
              if (isSelectSqlAction) {
                ps.setString(cnt++, value);
              } else {
                ps.setDouble(cnt++, Double.valueOf(value));
              }
            }
          } else if (this.dataTypeSetHelper.getSetTimeIds().contains(dest_col_type)) {
            sb.append("(dateTime=" + value + "),");// todo: handle dateTime data type
            if (value == null || value.length() < 1) {
              // todo: should case by data type here if want real target dataType
              ps.setNull(cnt++, java.sql.Types.DATE);
            } else {
              ps.setString(cnt++, value);
            }
          } else if (this.dataTypeSetHelper.getSetExtendedIds().contains(dest_col_type)) {
            sb.append("(extended(" + dest_col_type + ")=" + value + "),");
            // The value, without surrounding quotes, must hold two comma-separated parts,
            // each bound to its own parameter.
            if (value.length() == 0) {
              // An empty value binds a null to each of its two parameters.
              ps.setString(cnt++, null);
              ps.setString(cnt++, null);
            } else {
              // Strips one leading and one trailing quote, then splits on commas. For example
              // "12.5,-3.1" becomes "12.5" and "-3.1". Anything other than exactly two parts fails
              // the whole sequence band.
              String latLong[] = value.replaceAll("^\"|\"$", "").split(",");
              if (latLong == null || latLong.length != 2) {
                status = 4L;
                throw new CFException(
                    CFReason.DATAIMPORT_GEOM_INVALID_FORMAT,
                    new Object[] {value});
              }

              // This type uses two statement parameters for one csv column, so cnt can run ahead
              // of row_index.
              ps.setString(cnt++, latLong[0]);
              ps.setString(cnt++, latLong[1]);
            }
          } else if (this.dataTypeSetHelper.getSetNotSupportedIds().contains(dest_col_type)) {
            _logger.logp(
                Level.SEVERE,
                CLS,
                "executeTuplesWithSameSequenceNumberCsv",
                "no support for DataType=" + dest_col_type + " yet.");
            status = 4L;
            // Throwing here leaves any unsent batch unexecuted.
            throw new DAOException(
                CFReason.NOT_IMPLEMENTED,
                new Object[] {"(support for DataType=" + dest_col_type + ")"});
          } else {
            String msg = "Unknown DataType=" + dest_col_type;
            _logger.logp(Level.SEVERE, CLS, "executeTuplesWithSameSequenceNumberCsv", msg);
            status = 4L;
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {msg});
          }
        } // end-for

        if (_logger.isLoggable(Level.FINEST)) {
          _logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumberCsv",
              sb.toString());
        }

        sb = null;

        // The row is only queued here. With a batch size of 1 or more, rows build up until
        // batchSize reaches it. With a batch size below 1, every row is sent on its own.
        ps.addBatch();

        // For specified batch size, flush after that many records...
        if (this.theInvokeCmd.getBatchSize() >= 1 && batchSize < this.theInvokeCmd.getBatchSize()) {
          // if at end, we will break out of the read-loop, and the count will be very low...
          continue;
        }

        if (_logger.isLoggable(Level.FINEST)) {
          _logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumberCsv",
              "Batch contains " + batchSize + " insert stmts");
        }

        // This is the checkpoint. Counts are added to the job and the status record only after the
        // batch has executed. For example, batch size 100 and 250 data rows give flushes of 100
        // and 100 here, and 50 after the loop.
        ps.executeBatch();
        ps.clearBatch();
        batch_count++;
        // The job record count adds up across sequence bands.
        theJob.setRecordCount(batchSize + theJob.getRecordCount());
        // Update Seq Status
        seqStatusPojo.setRecord_count(batchSize + seqStatusPojo.getRecord_count());
        SeqStatusDAO.update(seqStatusPojo);
        // Reset batch size
        batchSize = 0;
      }

      // If there is an unempty partitioned batch, insert it too
      if (batchSize > 0 && (theInvokeCmd.getBatchSize() < 1 ||
          batchSize <= theInvokeCmd.getBatchSize())) {

        if (_logger.isLoggable(Level.FINEST)) {
          _logger.logp(Level.FINEST, CLS, "executeTuplesWithSameSequenceNumberCsv",
              "Batch contains " + batchSize + " insert stmts");
        }

        // Sends the leftover rows. Their count reaches the status record through the update below.
        ps.executeBatch();
        ps.clearBatch();
        batch_count++;
        theJob.setRecordCount(batchSize + theJob.getRecordCount());
        // Update Seq Status
        seqStatusPojo.setRecord_count(batchSize + seqStatusPojo.getRecord_count());
      }

      ps.close();

      // Seq success
      status = 2L;
      seqStatusPojo.setImport_status_id(status);
      seqStatusPojo.setSeq_stop_time(StringUtils.convertToISOFormat(new Date().getTime()));
      SeqStatusDAO.update(seqStatusPojo);

    }
    catch (NumberFormatException nfe) {
      
      // sb still holds the values bound so far for the row that failed to parse.
      DataImportWorker.logErrorMessageToDB(
          this.theJob, seq_band, insertSql, "NumberFormatException for " + sb.toString());

      status = 4L;
    }
    catch (SQLException se) {

      // batch_count names the batch that was being built or sent when the failure happened.
      LogToDB.logBatchMessageToDB(this.theInvokeCmd, batch_count, seq_band, insertSql);

      _logger.logp(Level.SEVERE, CLS, "executeTuplesWithSameSequenceNumberCsv",
          se.getLocalizedMessage());
      DataImportWorker.logSqlExceptionMessagesToDB(this.theJob, seq_band, insertSql, se);

      status = 4L;
    } catch (DAOInputException e) {
      CFReason.DATAIMPORT_DAO_INPUT_EX
          .log(new Object[] {"" + this.theJob.getId()},
              e, _logger, CLS, "executeTuplesWithSameSequenceNumberCsv");
      status = 4L;
    }
    catch (FileNotFoundException fnfe) {
      LogToDB.logCsvErrorMessagesToDB(
          this.theInvokeCmd,
          seq_band,
          "DataImport: Input file not found. FilePath=" + this.csvFileNameWithPath,
          "DataImport: Input file not found. FilePath=" + this.csvFileNameWithPath);

      // The exception is built only to log it. It is not thrown.
      new CFException(
          CFReason.FAILED_TO_LOAD_FILE, new String[] {this.csvFileNameWithPath}, fnfe)
          .log(CLS, "executeTuplesWithSameSequenceNumberCsv");
      status = 4L;
    }

    catch (CFException cfe) {
      LogToDB.logCsvErrorMessagesToDB(
          this.theInvokeCmd, seq_band, "Error text in sql_err", cfe.getMessage());
      cfe.log(CLS, "executeTuplesWithSameSequenceNumberCsv");
      status = 4L;
    }

    catch (Throwable t) {
      _logger.logp(Level.SEVERE, CLS, "executeTuplesWithSameSequenceNumberCsv",
          "Error caught trying to import data:", t);
      status = 4L;
    }
    finally {

      // This always runs, even after an early return or a success. It overwrites the status with
      // the final value. A DAOInputException from this update is dropped, so the original outcome
      // is what gets returned.
      seqStatusPojo.setImport_status_id(status);
      seqStatusPojo.setSeq_stop_time(StringUtils.convertToISOFormat(new Date().getTime()));
      try {
        SeqStatusDAO.update(seqStatusPojo);
      }
      catch (DAOInputException e) {
        // intentional empty catch...
      }

      // Close the input file
      if (this.csvReaderX != null) {
        if (_logger.isLoggable(Level.FINER)) {
          _logger.logp(Level.FINER, CLS, "executeTuplesWithSameSequenceNumberCsv",
              "closing input file " + this.csvFileNameWithPath);
        }
        // Each call opens the file again and reads it from the start, so it is closed here on
        // every exit path.
        this.csvReaderX.close();
      }
    }

    _logger.exiting(CLS, "executeTuplesWithSameSequenceNumberCsv", status);
    return status;

  }

}
