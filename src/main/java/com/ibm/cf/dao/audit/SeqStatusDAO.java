/*
 * Static data-access methods that read and write rows of CFAUDIT.DATA_IMPORT_SEQ_STATUS. Most
 * operations come in two forms: one runs on a Connection the caller supplies and closes only its
 * own statement and result set, and a wrapper borrows a connection from DBManager, delegates, and
 * hands it back in finally. Start and stop times are carried in the POJO as ISO-format strings and
 * go through StringUtils to and from Calendar and SQL Timestamp values. An update that matches no
 * row falls back to an insert on the same connection.
 */
package com.ibm.cf.dao.audit;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.SeqStatusPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class SeqStatusDAO {

  public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp.\n\n";

  /**
   * Class name passed as the source class in every entering, exiting and logp call.
   */
  private static final String CLS = SeqStatusDAO.class.getName();
  private static final String PKG = SeqStatusDAO.class.getPackage().getName();

  /**
   * Logger is named after the package, so it is shared with other classes in the same package.
   */
  private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

  /**
   * Binds SQL NULL when the calendar is null and a Timestamp built from its epoch millis
   * otherwise, so update can clear a timestamp column instead of failing on null.
   */
  private static void setTimestamp(PreparedStatement pstmt, int index, Calendar cal) throws SQLException {
    if (cal == null) {
      pstmt.setNull(index, java.sql.Types.TIMESTAMP);
    }
    else {
      pstmt.setTimestamp(index, new Timestamp(cal.getTimeInMillis()));
    }
    
  }

  /**
   * Does not commit or close the connection. Whether the END_TIMESTAMP column is written depends
   * on the POJO's stop time, so a row inserted without one keeps whatever the table supplies for
   * that column.
   */
  public static void insert(Connection conn, SeqStatusPOJO pojo) throws DAOException, DAOInputException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "insert", new Object[]{conn, pojo});
    }
    // The two statements differ only in the trailing END_TIMESTAMP column and its ninth
    // placeholder.
    String sqlWithStop = "INSERT INTO CFAUDIT.DATA_IMPORT_SEQ_STATUS (" + "IMPORT_ID, MAPPING_ID, SEQUENCE_BAND, BATCH_COUNT, BATCH_SIZE" + ", RECORD_COUNT, START_TIMESTAMP, IMPORT_STATUS_ID, END_TIMESTAMP) VALUES ( ?,?,?,?,?,?,?,?,? )"; 
    String sqlWithoutStop = "INSERT INTO CFAUDIT.DATA_IMPORT_SEQ_STATUS (" + "IMPORT_ID, MAPPING_ID, SEQUENCE_BAND, BATCH_COUNT, BATCH_SIZE" + ", RECORD_COUNT, START_TIMESTAMP, IMPORT_STATUS_ID) VALUES ( ?,?,?,?,?,?,?,? )";
    // Only a null stop-time string selects the eight-column form; any non-null string, including
    // an empty one, is parsed as an end timestamp.
    boolean stopSet = null != pojo.getSeq_stop_time();
    final String sql = stopSet ? sqlWithStop : sqlWithoutStop;
    PreparedStatement pstmt = null;
    try {
      pstmt = conn.prepareStatement(sql);
      Calendar start_timestamp = StringUtils.convertFromISOFormat("start_timestamp", pojo.getSeq_start_time());
      Timestamp ts = new Timestamp(start_timestamp.getTimeInMillis());
      Timestamp ts2 = null;
      if (stopSet) {
        Calendar end_timestamp = StringUtils.convertFromISOFormat("end_timestamp", pojo.getSeq_stop_time());
        ts2 = new Timestamp(end_timestamp.getTimeInMillis());
      }
      
      // Bind order must follow the column list: eight values always, then END_TIMESTAMP at
      // position 9 only when stopSet is true.
      int i = 1;
      pstmt.setLong(i++, pojo.getImport_id());
      pstmt.setLong(i++, pojo.getMappingId());
      pstmt.setLong(i++, pojo.getSequence_band());
      pstmt.setLong(i++, pojo.getBatch_count());
      pstmt.setLong(i++, pojo.getBatch_size());
      pstmt.setLong(i++, pojo.getRecord_count());
      pstmt.setTimestamp(i++, ts);
      pstmt.setLong(i++, pojo.getImport_status_id());
      if (stopSet) {
        pstmt.setTimestamp(i++, ts2);
      }
      // Logged at FINE without an isLoggable guard, unlike delete and the queries.
      _logger.logp(Level.FINE, CLS, "insert", sql);
      pstmt.execute();
    }
    catch (CFException cfe) {
      throw new DAOInputException(cfe.getReasonCode(), cfe.getArgs());
    }
    catch (SQLException sqle) {
      // The SQL text and the SQLException are logged here; the DAOException thrown next carries
      // only the reason code.
      Utils.logException(_logger, CLS, "insert", sql, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
      // Only the statement is closed; the connection stays open for the caller.
      DBManager.close(pstmt);
    }
    _logger.exiting(CLS, "insert", pojo);
    
  }

  /**
   * Whatever value conn holds when the try block exits, possibly still null, is passed to
   * returnConnection in finally.
   */
  public static void insert(SeqStatusPOJO pojo) throws DAOException, DAOInputException {
    Connection conn = null;
    try {
      conn = DBManager.getConnection();
      insert(conn, pojo);
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "insert", null, sqle);
      // Walks the chain built by getNextException so every chained error is logged after the head;
      // a chain A to B to C logs A on the line above and then B and C here.
      for (SQLException x = sqle; x.getNextException() != null; x = x.getNextException()) {
        Utils.logException(_logger, CLS, "insert", null, x.getNextException());
      }
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (DAOInputException dao) {
      throw dao;
    }
    catch (Exception e) {
      CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "insert");
      throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
    }
    finally {
      DBManager.returnConnection(conn);
    }
  }

  /**
   * Removes every row for the import id; matching no rows is not treated as an error.
   */
  public static void delete(Connection conn, long importId) throws DAOException, DAOInputException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "delete", new Object[]{conn, Long.valueOf(importId) });
    }
    final String sql = "DELETE FROM CFAUDIT.DATA_IMPORT_SEQ_STATUS WHERE IMPORT_ID=?";
    PreparedStatement pstmt = null;
    try {
      pstmt = conn.prepareStatement(sql);
      pstmt.setLong(1, importId);
      if (_logger.isLoggable(Level.FINE)) {
        _logger.logp(Level.FINE, CLS, "delete", sql);
      }
      pstmt.execute();
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "delete", sql, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
      DBManager.close(pstmt);
    }
    _logger.exiting(CLS, "delete");
    
  }

  /**
   * Same borrow, delegate and return pattern as the wrapper for insert.
   */
  public static void delete(long importId) throws DAOException, DAOInputException {
    Connection conn = null;
    try {
      conn = DBManager.getConnection();
      delete(conn, importId);
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "delete", null, sqle);
      for (SQLException x = sqle; x.getNextException() != null; x = x.getNextException()) {
        Utils.logException(_logger, CLS, "delete", null, x.getNextException());
      }
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (DAOInputException dao) {
      throw dao;
    }
    catch (Exception e) {
      CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "delete");
      throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
    }
    finally {
      DBManager.returnConnection(conn);
    }
  }

  /**
   * The return happens inside try, but finally still hands the connection back before the list
   * reaches the caller.
   */
  public static List<SeqStatusPOJO> getByImportId(long importId) throws DAOException, DAOInputException {
    List<SeqStatusPOJO> list = null;
    Connection conn = null;
    try {
      conn = DBManager.getConnection();
      return getByImportId(conn, importId);
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "delete", null, sqle);
      for (SQLException x = sqle; x.getNextException() != null; x = x.getNextException()) {
        Utils.logException(_logger, CLS, "delete", null, x.getNextException());
      }
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (Exception e) {
      CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "delete");
      throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
    }
    finally {
      DBManager.returnConnection(conn);
    }
  }

  /**
   * The parameter named seq is bound as IMPORT_ID. Builds one POJO per row; an import id with no
   * rows yields an empty list, never null.
   */
  public static List<SeqStatusPOJO> getByImportId(Connection conn, long seq) throws DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getByImportId", new Object[]{conn, Long.valueOf(seq) });
    }
    final List<SeqStatusPOJO> list = new ArrayList<>();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      // With no ORDER BY clause, the database decides the order of the returned rows.
      sql = "SELECT IMPORT_ID, MAPPING_ID, SEQUENCE_BAND, BATCH_COUNT, BATCH_SIZE"
        + ", RECORD_COUNT, START_TIMESTAMP, END_TIMESTAMP, IMPORT_STATUS_ID" 
        + " from CFAUDIT.DATA_IMPORT_SEQ_STATUS where IMPORT_ID=?";
      if (_logger.isLoggable(Level.FINE)) {
        _logger.logp(Level.FINE, CLS, "getByImportId", sql);
      }
      pstmt = conn.prepareStatement(sql);
      pstmt.setLong(1, seq);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        SeqStatusPOJO p = new SeqStatusPOJO();
        // Indexes 1 to 9 follow the SELECT list, where END_TIMESTAMP is eighth and
        // IMPORT_STATUS_ID ninth, the reverse of their order in the insert statement.
        int i = 1;
        p.setImport_id(rs.getLong(i++));
        p.setMappingId(rs.getLong(i++));
        p.setSequence_band(rs.getLong(i++));
        p.setBatch_count(rs.getLong(i++));
        p.setBatch_size(rs.getLong(i++));
        p.setRecord_count(rs.getLong(i++));
        // getTimestamp gives null for an SQL NULL column, and that value is what reaches
        // convertToISOFormat.
        p.setSeq_start_time(StringUtils.convertToISOFormat(rs.getTimestamp(i++)));
        p.setSeq_stop_time(StringUtils.convertToISOFormat(rs.getTimestamp(i++)));
        p.setImport_status_id(rs.getLong(i++));
        list.add(p);
      }
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "getByImportId", sql, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
      // The result set is closed before the statement that produced it.
      DBManager.close(rs);
      DBManager.close(pstmt);
    }
    _logger.exiting(CLS, "getByImportId", list);
    return list;
  }

  /**
   * Wrapper returning a single row, or null when the database returns none.
   */
  public static SeqStatusPOJO getByImportIdAndSeqBand(long importId, long sequenceBand) throws DAOException,
    DAOInputException {
    SeqStatusPOJO sp= null;
    Connection conn = null;
    try {
      conn = DBManager.getConnection();
      return getByImportIdAndSeqBand(conn, importId, sequenceBand);
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "delete", null, sqle);
      for (SQLException x = sqle; x.getNextException() != null; x = x.getNextException()) {
        Utils.logException(_logger, CLS, "delete", null, x.getNextException());
      }
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (Exception e) {
      CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "delete");
      throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
    }
    finally {
      DBManager.returnConnection(conn);
    }
  }

  /**
   * Looks up one row by import id and sequence band; the result is null when nothing matches.
   */
  public static SeqStatusPOJO getByImportIdAndSeqBand(Connection conn, long importId, long sequenceBand)
    throws DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getByImportId", new Object[]{conn, Long.valueOf(importId), Long.valueOf(sequenceBand)});
    }
    SeqStatusPOJO p = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      sql = "SELECT IMPORT_ID, MAPPING_ID, SEQUENCE_BAND, BATCH_COUNT, BATCH_SIZE"
        + ", RECORD_COUNT, START_TIMESTAMP, END_TIMESTAMP, IMPORT_STATUS_ID" 
        + " from CFAUDIT.DATA_IMPORT_SEQ_STATUS where IMPORT_ID=? AND SEQUENCE_BAND=?";
      if (_logger.isLoggable(Level.FINE)) {
        _logger.logp(Level.FINE, CLS, "getByImportId", sql);
      }
      pstmt = conn.prepareStatement(sql);
      pstmt.setLong(1, importId);
      pstmt.setLong(2, sequenceBand);
      rs = pstmt.executeQuery();
      // A single if rather than a loop, so if several rows match, only the first returned is
      // mapped.
      if (rs.next()) {
        p = new SeqStatusPOJO();
        int i = 1;
        p.setImport_id(rs.getLong(i++));
        p.setMappingId(rs.getLong(i++));
        p.setSequence_band(rs.getLong(i++));
        p.setBatch_count(rs.getLong(i++));
        p.setBatch_size(rs.getLong(i++));
        p.setRecord_count(rs.getLong(i++));
        p.setSeq_start_time(StringUtils.convertToISOFormat(rs.getTimestamp(i++)));
        p.setSeq_stop_time(StringUtils.convertToISOFormat(rs.getTimestamp(i++)));
        p.setImport_status_id(rs.getLong(i++));
      }
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "getByImportId", sql, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
      DBManager.close(rs);
      DBManager.close(pstmt);
    }
    _logger.exiting(CLS, "getByImportId", p);
    return p;
  }

  /**
   * Unlike the other wrappers, it logs only the head SQLException and not its chain.
   */
  public static void update(SeqStatusPOJO p) throws DAOException, DAOInputException {
    Connection conn = null;
    try {
      conn = DBManager.getConnection();
      update(conn, p);
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "update", null, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (DAOInputException dao) {
      throw dao;
    }
    catch (Exception e) {
      CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "update");
      throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
    }
    finally {
      DBManager.returnConnection(conn);
    }
  }

  /**
   * Updates the row keyed by import id, mapping id and sequence band, or inserts the POJO when no
   * such row exists, all on the caller's connection without committing.
   */
  public static void update(Connection conn, SeqStatusPOJO p) throws DAOException, DAOInputException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "update", new Object[]{conn, p });
    }
    // The three key values come from numeric getters and are concatenated into the WHERE clause as
    // literals, so only the six SET values are bound as placeholders.
    final String sql = "UPDATE CFAUDIT.DATA_IMPORT_SEQ_STATUS SET"
      + " BATCH_COUNT=?, BATCH_SIZE=?, RECORD_COUNT=?, START_TIMESTAMP=?, END_TIMESTAMP=?, IMPORT_STATUS_ID=?" 
      + " where IMPORT_ID=" + p.getImport_id() + " AND MAPPING_ID=" + p.getMappingId() + " AND SEQUENCE_BAND="  + p.getSequence_band();
    PreparedStatement pstmt=null;
    try {
      pstmt = conn.prepareStatement(sql);
      int i = 1;
      pstmt.setLong(i++, p.getBatch_count());
      pstmt.setLong(i++, p.getBatch_size());
      pstmt.setLong(i++, p.getRecord_count());
      {
        // When conversion yields a null calendar, setTimestamp binds SQL NULL, so a missing stop
        // time clears END_TIMESTAMP on an existing row.
        Calendar start_calendar = StringUtils.convertFromISOFormat("START_TIMESTAMP", p.getSeq_start_time());
        setTimestamp(pstmt, i++, start_calendar);
      }
      {
        Calendar end_calendar = StringUtils.convertFromISOFormat("END_TIMESTAMP", p.getSeq_stop_time());
        setTimestamp(pstmt, i++, end_calendar);
      }
      pstmt.setLong(i++, p.getImport_status_id());
      _logger.logp(Level.FINE, CLS, "update", sql);
      // The update count tells whether a row with this key triple existed; zero means none
      // matched.
      int rowsaffected = pstmt.executeUpdate();
      if (0 == rowsaffected) {
        // no row updated - try an insert
        insert(conn, p);
      }
    }
    catch (CFException cfe) {
      // Conversion failures on the start or end time become DAOInputException, as in insert.
      throw new DAOInputException(cfe.getReasonCode(), cfe.getArgs());
    }
    catch (SQLException sqle) {
      Utils.logException(_logger, CLS, "update", sql, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
      // Closing this statement does not affect the fallback insert, which prepares and closes its
      // own statement.
      DBManager.close(pstmt);
    }
    _logger.exiting(CLS, "update", p);
    
  }

}
