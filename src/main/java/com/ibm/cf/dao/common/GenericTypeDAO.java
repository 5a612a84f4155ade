/*
 * Reads and writes rows of code lookup tables, each described by a StereotypeLookupType that
 * supplies the table name, the id column, an optional system-id column and whether the table may
 * be changed. Lookups by id or by stereotype consult two static concurrent caches shared by all
 * threads, while localized lookups and full listings always query the database, joining a language
 * table named by TypeCodeDAO. Each operation has a form that runs its SQL on a caller's connection
 * and a form that borrows a connection from DBManager and hands it back in a finally block. Insert
 * and delete also add or remove the TypeCodeDAO row for the same id on that connection, and update
 * and delete evict cached entries carrying the changed id.
 */
package com.ibm.cf.dao.common;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.types.TypeCodeDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Has only static members, so the caches below are shared by every caller of the class.
 */
public class GenericTypeDAO {
	private static final String CLS = GenericTypeDAO.class.getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(GenericTypeDAO.class.getPackage().getName());

	/**
	 * Message key passed to G11NUtils.getMessage to name the object kind in duplicate-key and
	 * constraint-violation errors.
	 */
	private final static String OBJECT_TYPE_STRING = "OBJECT_TYPE_GENERIC_TYPE";

	/**
	 * Holds unlocalized getByID results keyed by t.name(), the id and, for types with a system-id
	 * column, the system id, such as "FOO:7" or "FOO:7:2". Entries are added on a successful
	 * lookup and removed only by evict, so there is no size bound; callers receive the cached
	 * instance itself.
	 */
	private static Map<String, GenericTypePOJO> idCache = new ConcurrentHashMap<String, GenericTypePOJO>(1500);
	/**
	 * Holds getByStereotype results keyed by t.name(), the stereotype and the systemId, such as
	 * "FOO:ACTIVE:2". The systemId always takes part in the key, though the query filters only on
	 * stereotype. Entries leave only through evict.
	 */
	private static Map<String, GenericTypePOJO> stereotypeCache = new ConcurrentHashMap<String, GenericTypePOJO>(1500);

	/**
	 * Passes a null locale, so this form reads and fills idCache.
	 */
	public static GenericTypePOJO getByID(Connection c, StereotypeLookupType t, long... ids) throws DAOException {
		return getByID(c, t, (ULocale) null, ids);
	}

	public static GenericTypePOJO getByID(Connection c, StereotypeLookupType t, ULocale locale, long... ids) throws DAOException {
		GenericTypePOJO retval = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByID", new Object[] { c, t, Arrays.toString(ids), null });
		}

		// A type with a system-id column needs ids as {id, systemId}. Otherwise only ids[0] is
		// used and any extra values are ignored. An empty array fails when ids[0] is read.
		boolean hasSysId = (t.getSystemIdStr() != null);
		if (hasSysId && (ids.length < 2)) {
			throw new IllegalArgumentException("Expecting two ids to be passed");
		}

		// Only unlocalized lookups are cached
		String cacheKey = null;
		// With a locale the key stays null, so translated results never enter idCache and the put
		// below is skipped.
		if (locale == null) {
			StringBuffer sb = new StringBuffer(100);
			// For t.name() FOO and ids {7, 2} this gives "FOO:7:2" when the type has a system-id
			// column and "FOO:7" when it does not.
			sb.append(t.name()).append(':').append(ids[0]);
			if (hasSysId) {
				sb.append(':').append(ids[1]);
			}
			cacheKey = sb.toString();
			retval = idCache.get(cacheKey);
			if (retval != null) {
				_logger.exiting(CLS, "getByID", retval);
				return retval;
			}
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			// getLangTableName may give null even for a non-null locale. The query then has no
			// join and reads only base columns, and the result is still not cached.
			String langCodeTable = ((locale == null) ? null : TypeCodeDAO.getLangTableName(c, locale));
			StringBuilder query = new StringBuilder(250);
			query.append("SELECT A.NAME, A.DESCRIPTION, A.STEREOTYPE ");
			// The translated name and description, when joined, are columns 4 and 5, after the
			// three base columns read below.
			if (langCodeTable != null) {
				query.append(", B.NAME, B.DESCRIPTION ");
			}
			query.append(" FROM ").append(t.getTable()).append(" A ");
			if (langCodeTable != null) {
				// The LEFT OUTER JOIN keeps the base row when no translation exists, leaving the B
				// columns null. Table and column names are concatenated into the SQL, and only the
				// id values are bound as parameters.
				query.append(" LEFT OUTER JOIN (SELECT C.CODE_ID, C.NAME, C.DESCRIPTION FROM ").append(langCodeTable)
						.append(" C").append(" WHERE C.SOURCE = '").append(t.getTable()).append("' ) AS B ON")
						.append(" A.").append(t.getIdString()).append(" = B.CODE_ID ");
			}
			query.append(" WHERE ").append(t.getIdString()).append("=?");
			if (hasSysId) {
				query.append(" AND ").append(t.getSystemIdStr()).append(" = ?");
			}
			sql = query.toString();
			_logger.fine(sql);
			pstmt = c.prepareStatement(sql);
			pstmt.setLong(1, ids[0]);
			if (hasSysId) {
				pstmt.setLong(2, ids[1]);
			}

			rs = pstmt.executeQuery();
			// Only the first row is read. No row leaves retval null and nothing is cached, so the
			// next call queries again.
			if (rs.next()) {
				retval = new GenericTypePOJO();
				int i = 1;
				// The id and system id come from the arguments, not the result set, since the
				// query does not select them.
				retval.setId(ids[0]);
				if (hasSysId) {
					retval.setSystemId(ids[1]);
				}
				retval.setName(rs.getString(i++));
				retval.setDescription(rs.getString(i++));
				retval.setStereotype(rs.getString(i++));

				// A translation replaces the base name or description only when it is non-blank,
				// so missing or empty translations fall back to the base text.
				if (langCodeTable != null) {
					String trans = DBManager.getString(rs, i++);
					if (!StringUtils.isBlank(trans)) {
						retval.setName(trans);
					}
					trans = DBManager.getString(rs, i++);
					if (!StringUtils.isBlank(trans)) {
						retval.setDescription(trans);
					}
				}
				if (cacheKey != null) {
					idCache.put(cacheKey, retval);
				}
			}
		}
		catch (SQLException se) {
			// The SQL text is logged with the error, and callers see only DATABASE_ERROR.
			Utils.logException(_logger, GenericTypeDAO.CLS, "getByID", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		_logger.exiting(CLS, "getByID", retval);

		return retval;
	}

	/**
	 * Borrows a connection and performs the unlocalized, cached lookup. A SQLException from
	 * getConnection becomes DATABASE_ERROR, and any other exception is logged and rethrown as
	 * UNKNOWN_ERROR with its message. The finally passes c to returnConnection even when c is
	 * still null because getConnection failed.
	 */
	public static GenericTypePOJO getByID(StereotypeLookupType t, long... ids) throws DAOException {
		Connection c = null;

		try {
			c = DBManager.getConnection();
			return getByID(c, t, ids);
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "getByID", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getByID");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally {
			DBManager.returnConnection(c);
		}
	}

	public static GenericTypePOJO getByStereotype(Connection c, StereotypeLookupType t, String stereotype) throws DAOException {
		return getByStereotype(c, t, stereotype, CFConstants.LOCAL_FEDERATION_ID);
	}

	/**
	 * The cache is checked on every call, before any SQL, and a hit returns the shared cached
	 * object.
	 */
	public static GenericTypePOJO getByStereotype(Connection c, StereotypeLookupType t, String stereotype, Long systemId) throws DAOException {
		GenericTypePOJO retval = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByStereotype", new Object[] { c, t, stereotype, systemId });
		}

		GenericTypePOJO gt = null;

		StringBuffer sb = new StringBuffer(100);
		sb.append(t.name()).append(':').append(stereotype);
		sb.append(':').append(systemId);
		String cacheKey = sb.toString();
		gt = stereotypeCache.get(cacheKey);
		if (gt != null) {
			_logger.exiting(GenericTypeDAO.CLS, "getByStereotype", gt);
			return gt;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;

		boolean hasSysId = (t.getSystemIdStr() != null);
		try {
			StringBuilder query = new StringBuilder(250);
			// Selects the id, then the system id when the type has one, then the trimmed name,
			// description and stereotype. This fixes the column indexes read below: for a type
			// with a system-id column, the name is column 3.
			query.append("SELECT ").append(t.getIdString());
			if (hasSysId)
				query.append(',').append(t.getSystemIdStr());
			query.append(", trim(name), trim(description), trim(stereotype) FROM ");
			// The stereotype parameter is bound as given, without trimming, and only the first
			// matching row is used.
			query.append(t.getTable()).append(" WHERE stereotype=?");
			sql = query.toString();
			_logger.fine(sql);
			pstmt = c.prepareStatement(sql);
			pstmt.setString(1, stereotype);

			rs = pstmt.executeQuery();
			if (rs.next()) {
				gt = new GenericTypePOJO();
				int i = 1;
				gt.setId(rs.getLong(i++));
				if (hasSysId)
					gt.setSystemId(DBManager.getLong(rs, i++));
				gt.setName(rs.getString(i++));
				gt.setDescription(rs.getString(i++));
				gt.setStereotype(rs.getString(i++));
				// Only a found row is cached. A miss returns null, and the next call queries
				// again.
				stereotypeCache.put(cacheKey, gt);
			}
		}
		catch (SQLDataException e) {
			// An invalid lookup value yields no match
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "getByStereotype", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		// retval stays null when no row matched or the driver raised SQLDataException for the
		// lookup value.
		retval = gt;
		_logger.exiting(GenericTypeDAO.CLS, "getByStereotype", retval);

		return retval;
	}

	public static GenericTypePOJO getByStereotype(StereotypeLookupType t, String stereotype) throws DAOException {
		return getByStereotype(t, stereotype, CFConstants.LOCAL_FEDERATION_ID);
	}

	public static GenericTypePOJO getByStereotype(StereotypeLookupType t, String stereotype, Long systemId) throws DAOException {
		Connection c = null;
		try {
			c = DBManager.getConnection();
			return getByStereotype(c, t, stereotype, systemId);
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "getByStereotype", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getByStereotype");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally {
			DBManager.returnConnection(c);
		}
	}

	public static List<GenericTypePOJO> getAll(Connection c, StereotypeLookupType t) throws DAOException {
		return getAll(c, t, (ULocale) null);
	}

	/**
	 * Returns every row of the table, never cached, in whatever order the database yields, since
	 * there is no ORDER BY. An empty table gives an empty list rather than null.
	 */
	public static List<GenericTypePOJO> getAll(Connection c, StereotypeLookupType t, ULocale locale) throws DAOException {
		PreparedStatement pstmt = null;
		List<GenericTypePOJO> retval = new ArrayList<GenericTypePOJO>();
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getAll", new Object[] { c, t, locale });
		}
		List<GenericTypePOJO> list = null;
		ResultSet rs = null;
		String sql = null;

		boolean hasSysId = (t.getSystemIdStr() != null);
		try {
			String langCodeTable = ((locale == null) ? null : TypeCodeDAO.getLangTableName(c, locale));
			StringBuilder query = new StringBuilder(250);
			// Column order is id, name, description and stereotype, then the system id if present,
			// then the translated name and description if joined. With both extras the
			// translations are columns 6 and 7; with neither, only columns 1 to 4 exist.
			query.append("SELECT A.").append(t.getIdString()).append(", A.NAME, A.DESCRIPTION, A.STEREOTYPE ");
			if (hasSysId) {
				query.append(", A.").append(t.getSystemIdStr());
			}
			if (langCodeTable != null) {
				query.append(", B.NAME, B.DESCRIPTION ");
			}
			query.append(" FROM ").append(t.getTable()).append(" A ");
			if (langCodeTable != null) {
				query.append(" LEFT OUTER JOIN (SELECT C.CODE_ID, C.NAME, C.DESCRIPTION FROM ").append(langCodeTable)
						.append(" C").append(" WHERE C.SOURCE = '").append(t.getTable()).append("' ) AS B ON")
						.append(" A.").append(t.getIdString()).append(" = B.CODE_ID ");
			}
			sql = query.toString();
			_logger.fine(sql);
			pstmt = c.prepareStatement(sql);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				GenericTypePOJO gt = new GenericTypePOJO();
				int i = 1;
				gt.setId(rs.getLong(i++));
				gt.setName(rs.getString(i++));
				gt.setDescription(rs.getString(i++));
				gt.setStereotype(rs.getString(i++));
				if (hasSysId) {
					gt.setSystemId(rs.getLong(i++));
				}
				// Same non-blank rule as getByID: translations override the base text only when
				// they have content.
				if (langCodeTable != null) {
					String trans = DBManager.getString(rs, i++);
					if (!StringUtils.isBlank(trans)) {
						gt.setName(trans);
					}
					trans = DBManager.getString(rs, i++);
					if (!StringUtils.isBlank(trans)) {
						gt.setDescription(trans);
					}
				}
				retval.add(gt);
			}
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "getAll", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		list = retval;
		_logger.exiting(CLS, "getAll", list);

		return list;
	}

	public static List<GenericTypePOJO> getAll(StereotypeLookupType t) throws DAOException {
		Connection c = null;
		try {
			c = DBManager.getConnection();
			return getAll(c, t);
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "getAll", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAll");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally {
			DBManager.returnConnection(c);
		}
	}

	public static void insert(Connection c, ULocale locale, StereotypeLookupType t, GenericTypePOJO gt) throws DAOException, DAOInputException {
		insert(c, locale, t, gt, false);
	}

	/**
	 * Rejects unmodifiable tables and blank stereotypes before any SQL. On success gt is changed
	 * in place: its name and description are truncated and its id is set to the generated key.
	 */
	public static void insert(Connection c, ULocale locale, StereotypeLookupType t, GenericTypePOJO gt, boolean ignoreDuplicate) throws DAOException,
			DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { c, t, gt, ignoreDuplicate });
		}
		if (!t.isModifiable()) {
			throw new DAOInputException(CFReason.TABLE_NOT_MODIFIABLE, new Object[] { t.getTable() });
		}
		String stereotype = gt.getStereotype();
		if ((stereotype == null) || (stereotype.trim().length() == 0)) {
			throw new DAOInputException(CFReason.STEREOTYPE_NOT_VALID, new Object[] { stereotype });
		}
		StringBuilder query = new StringBuilder(200);
		query.append("INSERT INTO ").append(t.getTable()).append(" (name, description, stereotype) values (?,?,?)");
		String sql = query.toString();
		_logger.fine(sql);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			// The name is cut to 100 characters and the description to 2000, and the cut values
			// are written back into gt, so the caller sees what was stored.
			gt.setName(StringUtils.truncate(gt.getName(), 100));
			gt.setDescription(StringUtils.truncate(gt.getDescription(), 2000));

			int i = 1;
			pstmt.setString(i++, gt.getName());
			pstmt.setString(i++, gt.getDescription());
			// The stereotype is stored trimmed, so "  ACTIVE " is inserted as "ACTIVE".
			pstmt.setString(i++, gt.getStereotype().trim());

			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			// The single generated key row supplies gt's new id, which TypeCodeDAO.insert needs to
			// create the matching language-table entry on the same connection.
			rs.next();
			gt.setId(rs.getLong(1));

			TypeCodeDAO.insert(c, locale, t.getTable(), gt.getId());
		}
		catch (SQLDataException e) {
			// The message always names the STEREOTYPE column with its value, whichever column the
			// driver reported.
			StringBuilder sb = new StringBuilder(200);
			sb.append("STEREOTYPE").append("(").append(gt.getStereotype()).append(")");

			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG, new Object[] { sb.toString() });
		}
		catch (DuplicateKeyException e) {
			// With ignoreDuplicate set, a duplicate key is swallowed and the method returns
			// normally without an error.
			if (!ignoreDuplicate) {
				Utils.logException(_logger, GenericTypeDAO.CLS, "insert", sql, e);
				throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
			}

		}
		catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "insert", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
					new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "insert", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "insert", gt);
	}

	/**
	 * Always uses ignoreDuplicate false. DAOInputException and DAOException are rethrown untouched
	 * so the catch-all Exception clause below does not rewrap them as UNKNOWN_ERROR.
	 */
	public static void insert(ULocale locale, StereotypeLookupType t, GenericTypePOJO gt) throws DAOException, DAOInputException {
		Connection c = null;
		try {
			c = DBManager.getConnection();
			insert(c, locale, t, gt);
		}
		catch (DAOInputException dInE) {
			throw dInE;
		}
		catch (DAOException dE) {
			throw dE;
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "insert", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally {
			DBManager.returnConnection(c);
		}
	}

	/**
	 * Deletes by the id column only, so for types with a system-id column every row with that id
	 * goes. The TypeCodeDAO entry is deleted and the caches are evicted only after the delete
	 * succeeds, and an id with no row still runs both steps. A null id fails at id.longValue().
	 */
	public static void delete(Connection c, ULocale locale, StereotypeLookupType t, Long id) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "delete", new Object[] { c, id });
		}
		if (!t.isModifiable()) {
			throw new DAOInputException(CFReason.TABLE_NOT_MODIFIABLE, new Object[] { t.getTable() });
		}
		StringBuilder query = new StringBuilder(200);
		query.append("DELETE FROM ").append(t.getTable()).append(" WHERE ").append(t.getIdString()).append(" = ?");
		String sql = query.toString();
		_logger.fine(sql);

		PreparedStatement pstmt = null;
		try {
			pstmt = c.prepareStatement(sql);

			pstmt.setLong(1, id.longValue());

			pstmt.execute();

			TypeCodeDAO.delete(c, locale, t.getTable(), id);
			// Both caches are scanned because a stereotype entry is keyed by stereotype, not id,
			// so only its value's id can match.
			evict(idCache, t, id);
			evict(stereotypeCache, t, id);
		}
		catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "delete", sql, e);
			// A constraint violation is reported as an input error naming the table and the
			// STEREOTYPE column.
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION_ERROR, new Object[] { t.getTable(), "STEREOTYPE" });
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "delete", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "delete");
	}

	public static void delete(ULocale locale, StereotypeLookupType t, Long id) throws DAOException, DAOInputException {
		Connection c = null;
		try {
			c = DBManager.getConnection();
			delete(c, locale, t, id);
		}
		catch (DAOInputException dInE) {
			throw dInE;
		}
		catch (DAOException dE) {
			throw dE;
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "delete", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally {
			DBManager.returnConnection(c);
		}
	}

	/**
	 * Overwrites the name, description and stereotype of the row with gt's id. Name and
	 * description in gt are truncated as insert does, but the stereotype is stored untrimmed, and
	 * the call succeeds even if no row matches. Cached entries for the id are evicted only after
	 * the update runs, so later lookups reread the table.
	 */
	public static void update(Connection c, StereotypeLookupType t, GenericTypePOJO gt) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "update", new Object[] { c, gt });
		}
		StringBuilder query = new StringBuilder(200);
		query.append("UPDATE ").append(t.getTable()).append(" SET name=?, description=?, stereotype=?");
		query.append(" WHERE ").append(t.getIdString()).append(" = ?");

		String sql = query.toString();

		PreparedStatement pstmt = null;
		try {
			pstmt = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			gt.setName(StringUtils.truncate(gt.getName(), 100));
			gt.setDescription(StringUtils.truncate(gt.getDescription(), 2000));

			int i = 1;
			DBManager.setString(pstmt, i++, gt.getName());
			DBManager.setString(pstmt, i++, gt.getDescription());
			DBManager.setString(pstmt, i++, gt.getStereotype());
			DBManager.setLong(pstmt, i++, gt.getId());

			_logger.fine(sql);
			pstmt.executeUpdate();
			evict(idCache, t, gt.getId());
			evict(stereotypeCache, t, gt.getId());
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "update", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "update");
	}

	/**
	 * Removes every cached entry of the given type whose id matches.
	 */
	private static void evict(Map<String, GenericTypePOJO> cache, StereotypeLookupType t, Long id) {
		// The trailing colon keeps type FOO from matching keys of a type named FOOBAR. Removing
		// while iterating a ConcurrentHashMap is allowed, and remove(key, value) leaves an entry
		// that another thread has meanwhile replaced. Each call scans the whole cache, and a null
		// id removes nothing.
		String prefix = t.name() + ':';
		for (Map.Entry<String, GenericTypePOJO> e : cache.entrySet()) {
			if (e.getKey().startsWith(prefix) && (id != null) && id.equals(e.getValue().getId())) {
				cache.remove(e.getKey(), e.getValue());
			}
		}
	}

	public static void update(StereotypeLookupType t, GenericTypePOJO gt) throws DAOException, DAOInputException {
		Connection c = null;
		try {
			c = DBManager.getConnection();
			update(c, t, gt);
		}
		catch (DAOInputException dInE) {
			throw dInE;
		}
		catch (DAOException dE) {
			throw dE;
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "update", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "update");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally {
			DBManager.returnConnection(c);
		}
	}

	/**
	 * When the locale has a language table, first looks for a row whose translation in that table
	 * has exactly this name. If none is found, or there is no language table, it falls back to
	 * matching the base name under LOCAL_FEDERATION_ID.
	 */
	public static GenericTypePOJO getByName(Connection con, StereotypeLookupType st, ULocale locale, String name) throws DAOException {
		_logger.entering(CLS, "getByName", new Object[] { con, st, locale, name });

		GenericTypePOJO gtp = null;

		String langCodeTable = ((locale == null) ? null : TypeCodeDAO.getLangTableName(con, locale));

		// Look up the localized name first, if a language table exists
		if (langCodeTable != null) {
			String sql = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {

				StringBuilder query = new StringBuilder(250);

				query.append("SELECT A.").append(st.getIdString()).append(", A.NAME, A.DESCRIPTION, A.STEREOTYPE ");
				if (langCodeTable != null) {
					query.append(", B.NAME, B.DESCRIPTION ");
				}

				query.append(" FROM ").append(st.getTable()).append(" A ");
				if (langCodeTable != null) {
					// The INNER JOIN keeps only base rows that have a translation called name for
					// this table, and name is the only bound parameter.
					query.append(" INNER JOIN (SELECT C.CODE_ID, C.NAME, C.DESCRIPTION FROM ").append(langCodeTable).append(" C")
							.append(" WHERE C.SOURCE = '").append(st.getTable()).append("' AND C.NAME = ?) AS B ON").append(" A.")
							.append(st.getIdString()).append(" = B.CODE_ID ");
				}
				sql = query.toString();
				_logger.fine(sql);
				pstmt = con.prepareStatement(sql);
				int i = 1;
				DBManager.setString(pstmt, i++, name);

				rs = pstmt.executeQuery();
				if (rs.next()) {
					gtp = new GenericTypePOJO();
					int x = 1;
					// The base table's name, description and stereotype are returned, not the
					// translation that matched, and the system id is not set on this path.
					gtp.setId(rs.getLong(x++));
					gtp.setName(rs.getString(x++));
					gtp.setDescription(rs.getString(x++));
					gtp.setStereotype(rs.getString(x++));
				}
			}
			catch (SQLDataException e) {
				// An invalid lookup value yields no match
			}
			catch (SQLException se) {
				Utils.logException(_logger, GenericTypeDAO.CLS, "getByName", sql, se);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally {
				DBManager.close(rs);
				DBManager.close(pstmt);
			}

		}
		if (gtp == null) {
			gtp = getByName(con, st, name, CFConstants.LOCAL_FEDERATION_ID);
		}
		_logger.exiting(CLS, "getByName", gtp);
		return gtp;
	}

	/**
	 * Matches the base name exactly, bound as given, and for types with a system-id column also
	 * the given systemId. Name, description and stereotype come back trimmed. Only the first row
	 * is used and nothing is cached.
	 */
	public static GenericTypePOJO getByName(Connection con, StereotypeLookupType st, String name, Long systemId) throws DAOException {
		_logger.entering(CLS, "getByName", new Object[] { con, st, name, systemId });

		GenericTypePOJO gtp = null;
		String sql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		boolean hasSysId = (st.getSystemIdStr() != null);

		try {

			StringBuilder query = new StringBuilder(250);
			query.append("SELECT ").append(st.getIdString());
			if (hasSysId) {
				query.append(',').append(st.getSystemIdStr());
			}
			query.append(", trim(name), trim(description), trim(stereotype)").append(" FROM ").append(st.getTable())
					.append(" WHERE name=?");
			if (hasSysId) {
				query.append(" AND ").append(st.getSystemIdStr()).append(" = ?");
			}

			sql = query.toString();
			_logger.fine(sql);
			pstmt = con.prepareStatement(sql);
			int i = 1;
			DBManager.setString(pstmt, i++, name);
			if (hasSysId) {
				DBManager.setLong(pstmt, i++, systemId);
			}
			// Calling execute and then getResultSet yields the query's result set, the same rows
			// executeQuery would give.
			pstmt.execute();
			rs = pstmt.getResultSet();
			if (rs.next()) {
				gtp = new GenericTypePOJO();
				int x = 1;
				gtp.setId(rs.getLong(x++));
				if (hasSysId) {
					gtp.setSystemId(rs.getLong(x++));
				}
				gtp.setName(rs.getString(x++));
				gtp.setDescription(rs.getString(x++));
				gtp.setStereotype(rs.getString(x++));
			}
		}
		catch (SQLDataException e) {
			// An invalid lookup value yields no match
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "getByName", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "getByName", gtp);
		return gtp;
	}

	/**
	 * Adds to langCodeTable one row per id in the lookup table, filling only code_id and a source
	 * equal to the table name, the columns the localized joins match on. The caches are untouched.
	 * A constraint violation raised by the insert becomes an input error, and other SQL errors
	 * become DATABASE_ERROR.
	 */
	public static void copyExistingEntries(Connection con, ULocale locale, StereotypeLookupType st, String langCodeTable) throws DAOException,
			DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "copyExistingEntries", new Object[] { con, st, langCodeTable });
		}

		StringBuilder query = new StringBuilder(250);

		// For table FOO with id column FOO_ID and language table L this builds: INSERT INTO
		// L(code_id, source) (select FOO_ID AS CODE_ID, 'FOO' AS source FROM FOO).
		query.append("INSERT INTO ").append(langCodeTable).append("(code_id, source) (select ").append(st.getIdString())
				.append(" AS CODE_ID, '").append(st.getTable()).append("' AS source FROM ").append(st.getTable()).append(')');
		String sql = query.toString();

		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(sql);
			_logger.fine(sql);
			pstmt.executeUpdate();
		}
		catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "copyExistingEntries", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
					new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
		}
		catch (SQLException se) {
			Utils.logException(_logger, GenericTypeDAO.CLS, "copyExistingEntries", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "copyExistingEntries");
	}

}
