package com.ibm.cf.dao.types;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.types.pojo.LanguagePOJO;
import com.ibm.cf.dao.types.pojo.TypeCodePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class TypeCodeDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * Used as the source class name in every log record of this class.
	 */
	private static final String CLS                = TypeCodeDAO.class.getName();

	private static final CFMLogger _logger =
		CFMLogger.getLogger(TypeCodeDAO.class.getPackage().getName());

	/**
	 * A message key passed to G11NUtils to name the object type in constraint-violation errors.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_GENERIC_TYPE";


	/**
	 * Get all typecodes and optionally all information about each of the typecode.
	 * @param typecodeDetails
	 * @param locale
	 * @return
	 * @throws DAOException
	 */
	public static List<TypeCodePOJO> getAll(boolean typecodeDetails, ULocale locale) throws DAOException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getAll", new Object[] { typecodeDetails, locale });
		}

		List<TypeCodePOJO> result = new ArrayList<TypeCodePOJO>();
		Connection connection = null;
		List<GenericTypePOJO> details = null;
		try {
			connection = DBManager.getConnection();

			// There is one entry per StereotypeLookupType. Details are loaded only on request, and
			// a null or empty detail list leaves codeTableDetails unset.
			for (StereotypeLookupType type : StereotypeLookupType.values()) {
				String typecodeName = type.getTable();
				TypeCodePOJO tc = new TypeCodePOJO();
				tc.setCodeTableName(typecodeName);
				tc.setModifiable(type.isModifiable());
				result.add(tc);
				// Reset on each pass so a table never keeps the details of the one before.
				details = null;
				if (typecodeDetails) {
					details = GenericTypeDAO.getAll(connection,type, locale);
					if (details != null && details.size() > 0) {
						tc.setCodeTableDetails(details);
					}
				} // if
			} // for
		} catch (DAOException daoex) {
			// Rethrown unchanged so its reason is not replaced by the generic mappings below.
			throw daoex;
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "getAll", null, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}catch (Exception ex) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {ex.getLocalizedMessage()},ex, _logger, CLS, "getAll");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {ex.getLocalizedMessage()});
		} finally {
			// The connection goes back to the pool on every path, including the exceptions above.
			DBManager.returnConnection(connection);
		}

		// Sorts after the connection is returned, by String.compareTo on the table name, which
		// orders upper case before lower case.
		Collections.sort(result, new Comparator<TypeCodePOJO>() {
			public int compare(TypeCodePOJO a, TypeCodePOJO b) {
				return a.getCodeTableName().compareTo(b.getCodeTableName());
			}
		});

		_logger.exiting(CLS, "getAll",result);

		return result;
	}

	/**
	 * Get all the typecodes for the given typecode table.
	 *
	 * @param connection
	 * @param typecodeName
	 * @param locale
	 * @return
	 * @throws DAOException
	 * @throws Exception
	 */
	private static List<GenericTypePOJO> getSpecific(Connection connection, String typecodeName,
			ULocale locale) throws DAOException,Exception {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getSpecific", new Object[] {connection, typecodeName, locale});
		}

		// An unknown typecodeName throws a plain Exception from getLookupType; the public overload
		// maps it.
		List<GenericTypePOJO> details =  GenericTypeDAO.getAll(connection,getLookupType(typecodeName), locale);

		if(_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS,"getSpecific",details);
		}
		return details;
	}

	/**
	 * Get all the typecodes for the given typecode table.
	 * @param typecodeName
	 * @param locale
	 * @return
	 * @throws DAOException
	 */
	public static List<GenericTypePOJO> getSpecific(String typecodeName, ULocale locale) throws DAOException,DAOInputException {

		Connection connection = null;
		List<GenericTypePOJO> details = null;
		try {
			connection = DBManager.getConnection();
			details = getSpecific(connection, typecodeName, locale);
		} catch (DAOException daoex) {
			throw daoex;
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "getSpecific", null, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception ex) {
			CFReason.CANNOT_FIND_IN_LOOKUPTYPE_ENUM.log(new Object[]{ex.getLocalizedMessage()},ex, _logger, CLS,"getSpecific" );
		    throw new DAOInputException(CFReason.CANNOT_FIND_IN_LOOKUPTYPE_ENUM, new Object [] {typecodeName});
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
		
		return details;
	}

	/**
	 * Add new entries to or update entries in the given table.
	 * @param connection
	 * @param typecodeName
	 * @param typecodes
	 * @param locale
	 * @throws DAOException
	 * @throws DAOInputException
	 * @throws Exception 
	 */
	private static void insertOrUpdate(Connection connection, String typecodeName, List<GenericTypePOJO> typecodes, ULocale locale)
		throws DAOException, DAOInputException,Exception {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insertOrUpdate", new Object[] {connection, typecodeName, typecodes, locale});
		}

		// Precondition: the caller must already have turned auto-commit off, so that every insert
		// and update of the batch lands in one transaction and is committed or rolled back
		// together by the public wrapper.
		DBManager.checkAutoCommitDisabled(connection);

		GenericTypePOJO typecode = null, typecodeTmp=null;

		try {

			// Get the approriate enum depending on the typecodename
				StereotypeLookupType LookupType= getLookupType(typecodeName);
			 // The result is null when the locale is null or no registered language matches it.
			 // Then the base typecode table itself is written; otherwise only the translation row
			 // in the language table is written.
			 String langtable =getLangTableName(connection, locale);

			// Check if the given data is valid.
			for (int i = 0; i < typecodes.size(); ++i) {
				typecode = typecodes.get(i);
				if (typecode.getStereotype() == null || typecode.getStereotype().length() == 0) {
					String msg = CFReason.STEREOTYPE_NOT_VALID.getLocalizedMessage(Locale.getDefault(), new Object[] {typecode.getStereotype()});
					_logger.logp(Level.FINE,CLS,"insertOrUpdate",msg);

					throw new DAOInputException(CFReason.STEREOTYPE_NOT_VALID, new Object[] { typecode.getStereotype() });

				}
			} // for
			// Process the data.
			for (int i = 0; i < typecodes.size(); ++i) {
				typecode = typecodes.get(i);

				typecodeTmp= GenericTypeDAO.getByStereotype(connection,LookupType, typecode.getStereotype());

				if (typecodeTmp != null) {
					// The caller's POJO is changed in place: it takes the id of the stored row
					// with the same stereotype, which the update then uses as its key.
					typecode.setId(typecodeTmp.getId());
					if (langtable == null) {
						GenericTypeDAO.update(connection,LookupType, typecode);
					} else {
						updateLanguageTable(connection, typecode, typecodeName, langtable);
					}
				} // if
				else {
					// only existing typecodes can get a translation
					if (langtable != null) {
						String msg = CFReason.STEREOTYPE_NOT_VALID.getLocalizedMessage(Locale.getDefault(), new Object[] {typecode.getStereotype()});
						_logger.logp(Level.FINE,CLS,"insertOrUpdate",msg);
	
						throw new DAOInputException(CFReason.STEREOTYPE_NOT_VALID, new Object[] { typecode.getStereotype() });
					} // if

						GenericTypeDAO.insert(connection, locale, LookupType, typecode);

				} // else

			} // for

		} // try
		catch (DAOException daoex) {
			throw daoex;
		} catch (DAOInputException daoiex) {
			throw daoiex;
		}

		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "insertOrUpdate", typecodes);
		}
	}

	/**
	 * Add new entries to or update entries in the given table.
	 * @param typecodeName
	 * @param typecodes
	 * @param locale
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insertOrUpdate(String typecodeName, List<GenericTypePOJO> typecodes, ULocale locale)
		throws DAOException, DAOInputException {

		Connection connection = null;
		boolean commit = false;
		try {
			connection = DBManager.getConnection();
			// Auto-commit is turned off before the private method, which checks for it and fails
			// otherwise.
			connection.setAutoCommit(false);
			insertOrUpdate(connection, typecodeName, typecodes, locale);
			// Set only after every entry was written; the finally block commits when it is true
			// and rolls back otherwise.
			commit = true;
		} catch (DAOInputException daoiex) {
			throw daoiex;
		} catch (DAOException daoex) {
			throw daoex;
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "insertOrUpdate", null, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception ex) {
			// The remaining Exception comes from getLookupType for an unknown table name and is
			// reported as an input error.
			CFReason.CANNOT_FIND_IN_LOOKUPTYPE_ENUM.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "insertOrUpdate");
			throw new DAOInputException(CFReason.CANNOT_FIND_IN_LOOKUPTYPE_ENUM, new Object[] {typecodeName});
		} finally {
			DBManager.commitOrRollback(connection, commit);
			DBManager.returnConnection(connection);
		} // finally
	}

	/**
	 * Add or update an entry in the given language table.
	 * @param connection
	 * @param typecode
	 * @param source
	 * @param langtable
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void updateLanguageTable(Connection connection, GenericTypePOJO typecode,
		String source, String langtable) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "updateLanguageTable", new Object[] {connection, source, langtable});
		}

		PreparedStatement updateStatement  = null;

		// The table name is concatenated because it cannot be a bind parameter; it comes from
		// getLangTableName.
		StringBuilder buff = 			new StringBuilder(200);
		buff.append("UPDATE ");
		buff.append(langtable);
		buff.append(" SET name=?, description=? ");

		buff.append(" WHERE CODE_ID = ? AND SOURCE = ?");

		String dml = buff.toString();
		_logger.fine(dml);
		try {

			updateStatement  = connection.prepareStatement(dml);
			updateStatement.setString(1, typecode.getName());
			updateStatement.setString(2, typecode.getDescription());
			updateStatement.setLong(3, typecode.getId());
			// SOURCE is the typecode table name in upper case, used the same way in the insert
			// below so that later updates find the row.
			updateStatement.setString(4, source.toUpperCase());

			int rowcount = updateStatement.executeUpdate();

			// This is an upsert: the update runs first and the insert only when no row matched. A
			// second row for the same CODE_ID and SOURCE would be rejected by the unique index
			// made in createIndex.
			if (rowcount == 0) {
				// nothing updated, so do an insert
				// Insert a row in the language table...
				buff.setLength(0);
				buff.append("INSERT INTO ");
				buff.append(langtable);
				buff.append(" (NAME, DESCRIPTION, CODE_ID, SOURCE) VALUES (?,?,?,?)");

				// The update statement is closed here because the finally block closes only the
				// statement the variable holds last.
				updateStatement.close();
				dml = buff.toString();
				_logger.fine(dml);
				updateStatement = connection.prepareStatement(dml);
				updateStatement.setString(1, typecode.getName());
				updateStatement.setString(2, typecode.getDescription());
				updateStatement.setLong(3, typecode.getId());
				updateStatement.setString(4, source.toUpperCase());
				updateStatement.execute();

			} // if

		} // try
		catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "updateLanguageTable", dml, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(updateStatement);
		}

		_logger.exiting(CLS, "updateLanguageTable", typecode.getId());
	}

	/**
	 * Creates a new language table for the given locale
	 * @param connection
	 * @param locale
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void install(Connection connection, ULocale locale) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "install", new Object[] {locale});
		}

		DBManager.checkAutoCommitDisabled(connection);

		// create new typecode table
		String typecodeTable = 			"CFCONFIG" + '.' + "TYPECODES" + '_' +
			locale.toString().toUpperCase();

		//insert new language into registered language
		registerLanguage(connection, typecodeTable, locale.toString());

		// create the lang table
		createTable(connection, locale, typecodeTable);

		// create the index for the lang table
		createIndex(connection, locale, typecodeTable);

		// populate the lang table with the existing entries
		copyExistingEntries(connection, locale, typecodeTable);

		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "install", locale);
		}
	}

	/**
	 * Creates a new language table for the given locale
	 * @param locale
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void install(ULocale locale) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "install", new Object[] {locale});
		}

		Connection connection = null;
		boolean commit = false;
		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			install(connection, locale);
			commit = true;
		} catch (DAOException daoex) {
			throw daoex;
		} catch (DAOInputException daoiex) {
			throw daoiex;
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "install", null, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception ex) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "install");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { ex.getLocalizedMessage() });
		}
		finally {
			DBManager.commitOrRollback(connection, commit);
			DBManager.returnConnection(connection);
		} // finally
		_logger.exiting(CLS, "install");
	}

	/**
	 * Creates a new table
	 * @param connection
	 * @param locale
	 * @param tablename
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void createTable(Connection connection, ULocale locale, String tablename) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "createTable", new Object[] {connection, locale, tablename});
		}

		PreparedStatement statement = 			null;
		StringBuilder stringBuilder = 			new StringBuilder(300);
		stringBuilder.append("CREATE TABLE ");
		stringBuilder.append(tablename);
		// NAME holds at most 50 and DESCRIPTION at most 2000 characters; a longer translation
		// fails in updateLanguageTable with DATABASE_ERROR.
		stringBuilder.append(" (CODE_ID BIGINT, SOURCE VARCHAR(100), ");
		stringBuilder.append("NAME VARCHAR(50), DESCRIPTION VARCHAR(2000), ");
		// Identity column
		stringBuilder.append("TYPECODE_ID BIGINT NOT NULL GENERATED BY DEFAULT ");
		stringBuilder.append("AS IDENTITY ( START WITH 1 INCREMENT BY 1 MINVALUE -9223372036854775808 ");
		stringBuilder.append("MAXVALUE 9223372036854775807 NO CYCLE CACHE 20 NO ORDER )) ");
		stringBuilder.append("DATA CAPTURE NONE COMPRESS NO");

		String DML = stringBuilder.toString();
		try {
			_logger.fine(DML);

			statement = connection.prepareStatement(DML);
			statement.executeUpdate();
		} catch (SQLSyntaxErrorException sqlex) {
			Utils.logException(_logger, CLS, "createTable", DML, sqlex);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
							   new Object [] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} // catch
		catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "createTable", DML, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "createTable", tablename);
	}

	/**
	 * Creates a new index on the given table
	 * @param connection
	 * @param locale
	 * @param table
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void createIndex(Connection connection, ULocale locale, String table) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "createIndex", new Object[] {connection, locale, table});
		}

		PreparedStatement statement =	null;

		//create index for this language table

		StringBuilder stringBuilder =	new StringBuilder(300);
		stringBuilder.append("CREATE UNIQUE INDEX ");
		stringBuilder.append(table);
		stringBuilder.append("_CODE_ID_IDX ON ");
		stringBuilder.append(table);
		// Unique on (CODE_ID, SOURCE): at most one translation row per typecode per source table.
		stringBuilder.append(" (CODE_ID ASC, SOURCE ASC) MINPCTUSED 0 ALLOW REVERSE SCANS ");
		stringBuilder.append("PAGE SPLIT ");

		stringBuilder.append("SYMMETRIC COLLECT SAMPLED DETAILED STATISTICS ");
		stringBuilder.append("COMPRESS NO");

		String DML = stringBuilder.toString();

		try {

			statement = connection.prepareStatement(DML);
			_logger.fine(DML);
			statement.executeUpdate();
		} catch (SQLIntegrityConstraintViolationException sqlex) {
			Utils.logException(_logger, CLS, "createIndex", DML, sqlex);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object [] {
					G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		}catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "createIndex", DML, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "createIndex");
	}

	/**
	 * Copies all existing typecodes from various tables to a new language table for the given locale
	 * @param connection
	 * @param locale
	 * @param langtable
	 * @throws DAOException
	 */
	private static void copyExistingEntries (Connection connection, ULocale locale, String langtable)
		throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "copyExistingEntries", new Object[] {connection, locale, langtable});
		}

		StereotypeLookupType [] enumArray = null;
		List<SystemPropertyPOJO> systemPropertyList = 	null;

		try {
			enumArray = StereotypeLookupType.values();

			for (StereotypeLookupType enumEntry : enumArray) {

				//insert each of the entry of typecode into Database

				GenericTypeDAO.copyExistingEntries(connection, locale, enumEntry, langtable);
			}
			// System properties also get a translation row, with SOURCE set to
			// CFCONFIG.SYSTEM_PROPS and CODE_ID set to their own ids.
			systemPropertyList =  SystemPropertyDAO.getAllSystemProperties(connection, null);
			// need to insert original system prop ids
			for (SystemPropertyPOJO sp: systemPropertyList) {
				// Only CODE_ID and SOURCE are set; NAME and DESCRIPTION stay null until
				// updateLanguageTable fills them.
				insert(connection, locale, langtable, "CFCONFIG.SYSTEM_PROPS", Long.valueOf(sp.getId()));
			}

		} catch (DAOException daoex) {
			throw daoex;
		} catch (Exception ex) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "copyExistingEntries");
			throw new DAOException(CFReason.UNKNOWN_ERROR);
		}

		_logger.exiting(CLS, "copyExistingEntries");
	}

	/**
	 * Inserts a new language into the registered language table
	 * @param connection
	 * @param table
	 * @param label
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void registerLanguage(Connection connection, String table, String label) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "registerLanguage", new Object[] {connection, table, label});
		}

		PreparedStatement statement = 	null;
		ResultSet resultSet = 			null;
		Long key = 						null;

		String DDL = "INSERT INTO " + "CFCONFIG.REGISTERED_LANG" + " (LABEL, TABLE) values (?,?)";
		_logger.fine(DDL);
		try {

			statement = connection.prepareStatement(DDL, Statement.RETURN_GENERATED_KEYS);
			// LABEL is the locale string and TABLE the full language table name.
			statement.setString(1, label);
			statement.setString(2, table);
			statement.executeUpdate();

			resultSet = statement.getGeneratedKeys();
			resultSet.next();
			// The generated key is only logged on exit.
			key = resultSet.getLong(1);

		}
		catch (SQLIntegrityConstraintViolationException sqlex) {
			Utils.logException(_logger, CLS, "registerLanguage", DDL, sqlex);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION);
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "registerLanguage", DDL, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}

		finally {
			DBManager.close(resultSet);
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "registerLanguage", key);
	}

	/**
	 * Deletes from the registered language table and deletes the language table
	 * @param connection
	 * @param locale
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void deleteLanguage(Connection connection, ULocale locale) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "deleteLanguage", new Object[] {locale});
		}

		DBManager.checkAutoCommitDisabled(connection);

		// remove locale from registered languages
		removeLanguage(connection, locale.toString());

		// drop the index
		dropIndex(connection, locale);

		// drop the table
		dropTable(connection, locale);

		// table dropped, locale removed

		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "deleteLanguage", locale);
		}
	}

	/**
	 * Deletes from the registered language table and deletes the language table
	 * @param locale
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void deleteLanguage(ULocale locale) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "deleteLanguage", new Object[] {locale});
		}

		Connection connection = 	null;
		boolean commit = 			false;

		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);

			deleteLanguage(connection, locale);

			commit = true;
		} // try

		catch (DAOException daoex) {
			throw daoex;
		} catch (DAOInputException daoiex) {
			throw daoiex;
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "deleteLanguage", null, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception ex) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "deleteLanguage");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { ex.getLocalizedMessage() });
		} // catch
		finally {
			DBManager.commitOrRollback(connection, commit);
			DBManager.returnConnection(connection);
		}

		_logger.exiting(CLS, "deleteLanguage");
	}

	/**
	 * Drops the index on the table
	 * @param connection
	 * @param locale
	 * @throws DAOException
	 */
	private static void dropIndex(Connection connection, ULocale locale) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "dropIndex", new Object[] {connection, locale});
		}

		PreparedStatement statement = 	null;

		// This must match the name built in createIndex: the table name plus _CODE_ID_IDX, e.g.
		// CFCONFIG.TYPECODES_DE_DE_CODE_ID_IDX.
		String index = 					"CFCONFIG" + '.' + "TYPECODES" + '_' +
			locale.toString().toUpperCase() + "_CODE_ID_IDX";

		String DDL = "DROP INDEX " + index;
		_logger.fine(DDL);

		try {
			statement = connection.prepareStatement(DDL);
			statement.executeUpdate();
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "dropIndex", DDL, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "dropIndex");
	}

	/**
	 * Drops the language table
	 * @param connection
	 * @param locale
	 * @throws DAOException
	 */
	private static void dropTable(Connection connection, ULocale locale) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "dropTable", new Object[] {connection,locale});
		}

		PreparedStatement statement = 	null;

		String table = "CFCONFIG" + '.' + "TYPECODES" + '_' + locale.toString().toUpperCase();

		String DDL = "DROP TABLE " + table;

		try {
			statement = connection.prepareStatement(DDL);
			_logger.fine(DDL);
			statement.executeUpdate();
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "dropTable", DDL, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} // catch
		finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "dropTable");
	}

	/**
	 * Removes the language from the registered languages table
	 * @param connection
	 * @param language
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void removeLanguage(Connection connection, String language) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "removeLanguage", new Object[] {connection, language});
		}

		PreparedStatement statement = 	null;

		String DDL = "DELETE FROM " + "CFCONFIG.REGISTERED_LANG" +
			" WHERE LABEL = (?)";

		try {
			_logger.fine(DDL);
			statement = connection.prepareStatement(DDL);
			statement.setString(1, language);
			int rowsdeleted = statement.executeUpdate();

			// No deleted row means the locale was never registered.
			if (rowsdeleted == 0) {
				throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new Object[] { language });
			} // if

		} // try
		catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "removeLanguage", DDL, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "removeLanguage");
	}

	/**
	 * Inserts a row in the associated language tables
	 * @param connection
	 * @param locale
	 * @param stereotype
	 * @param id
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(Connection connection, ULocale locale, String stereotype, Long id) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] {connection, locale, stereotype, id});
		}

		String table = 					null;
		List<LanguagePOJO> language = 	null;

		// One row is written to every registered language table. With no registered language,
		// nothing happens.
		language = getAllLanguages(connection);

		Iterator<LanguagePOJO> iterator = language.iterator();
		while (iterator.hasNext()) {
			LanguagePOJO POJO = iterator.next();
			table = POJO.getTable();
			insert(connection, locale, table, stereotype, id);
		}
		_logger.exiting(CLS, "insert");
	}

	/**
	 * Inserts a row in the given language table
	 * @param connection
	 * @param locale
	 * @param table
	 * @param stereotype
	 * @param id
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void insert(Connection connection, ULocale locale, String table, String stereotype, Long id)
		throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] {connection, table, stereotype, id});
		}

		PreparedStatement statement = 	null;

		StringBuilder buff = 			new StringBuilder(200);
		buff.append("INSERT INTO ");
		buff.append(table);
		buff.append(" (CODE_ID, SOURCE) values (?,?)");

		String DDL = buff.toString();
		_logger.fine(DDL);
		try {

			statement = connection.prepareStatement(DDL);
			statement.setLong(1, id.longValue());
			statement.setString(2, stereotype);
			statement.executeUpdate();

		} catch (SQLIntegrityConstraintViolationException sqlex) {
			Utils.logException(_logger, CLS, "insert", DDL, sqlex);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object [] {
					G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "insert", DDL, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} // catch

		finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "insert");
	}

	/**
	 * Deletes rows from the associated language tables for the given id and stereotype.
	 * @param connection
	 * @param locale
	 * @param stereotype
	 * @param id
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void delete(Connection connection, ULocale locale, String stereotype, Long id) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "delete", new Object[] {connection, stereotype, id});
		}

		String table = 					null;
		List<LanguagePOJO> language = 	null;

		// Removes the row from every registered language table; a table with no matching row is
		// not an error.
		language = getAllLanguages(connection);

		Iterator<LanguagePOJO> iterator = language.iterator();

		while (iterator.hasNext()) {
			LanguagePOJO POJO = iterator.next();
			table = POJO.getTable();
			delete(connection, locale, table, stereotype, id);
		}
		_logger.exiting(CLS, "delete");
	}

	/**
	 * Deletes the entry with the given id from the given typecode table.
	 * @param locale
	 * @param typecodeName
	 * @param id
	 * @throws DAOException
	 * @throws Exception 
	 */
	public static void delete(ULocale locale, String typecodeName, Long id) throws DAOException, DAOInputException,Exception {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "delete", new Object[] {typecodeName, id});
		}
		// An unknown typecodeName reaches the caller as the plain Exception from getLookupType,
		// since this method does not translate it.
		GenericTypeDAO.delete(locale,getLookupType(typecodeName), id);

		_logger.exiting(CLS, "delete");
	}

	/**
	 * Deletes rows from the given language table for the given id and stereotype.
	 * @param connection
	 * @param locale
	 * @param table
	 * @param stereotype
	 * @param id
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void delete(Connection connection, ULocale locale, String table, String stereotype, Long id)
		throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "delete", new Object[] {connection, table, stereotype, id});
		}

		PreparedStatement statement = 	null;

		StringBuilder buff = 			new StringBuilder(200);
		buff.append("DELETE FROM ");
		buff.append(table);
		buff.append(" WHERE SOURCE = ? AND CODE_ID = ?");

		String DDL = buff.toString();
		_logger.fine(DDL);
		try {

			statement = connection.prepareStatement(DDL);
			statement.setString(1, stereotype);
			statement.setLong(2, id.longValue());
			statement.executeUpdate();

		} // try
		catch (SQLIntegrityConstraintViolationException sqlex) {
			Utils.logException(_logger, CLS, "delete", DDL, sqlex);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object [] {
					G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "delete", DDL, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} // catch

		finally {
			DBManager.close(statement);
		} // finally

		_logger.exiting(CLS, "delete");
	}

	/**
	 * Get the table to use
	 * @param connection
	 * @param locale
	 * @return
	 * @throws DAOException
	 */
	public static String getLangTableName(Connection connection, ULocale locale) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getLangTableName", new Object[] {connection, locale});
		}

		String lang_table = null;

		// A null locale yields null, so callers work on the base typecode table.
		if (locale != null) {

			// attempt to match the full locale
			lang_table = getTableName(connection, locale.toString());

			if (lang_table == null) {

				// attempt to to match with just the language

				String language = locale.getLanguage();

				if (language != null && language.length() > 0)
					lang_table = getTableName(connection, language);

			}

		} // end if
		_logger.exiting(CLS, "getLangTableName", lang_table);

		return lang_table;
	} // getLangTableName

	/**
	 * Method to get table name
	 * @param connection
	 * @param language
	 * @throws DAOException
	 */
	private static String getTableName(Connection connection, String language) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getTableName", new Object[] {connection, language});
		}

		String lang_table = 			null;
		PreparedStatement statement = 	null;
		ResultSet resultSet = 			null;
		String DML = 					null;

		try {
			DML = "SELECT TABLE from " + "CFCONFIG.REGISTERED_LANG" + " where LABEL = ?";
			_logger.fine(DML);
			statement = connection.prepareStatement(DML);
			statement.setString(1, language);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// Only the presence of a matching row counts. The table name is built from the
				// label in upper case, not read from the TABLE column.
				lang_table = "CFCONFIG" + '.' + "TYPECODES" + '_' + language.toUpperCase();
			}
		} // end try
		catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "getTableName", DML, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(resultSet);
			DBManager.close(statement);
		}

		_logger.exiting(CLS, "getTableName", lang_table);

		return lang_table;
	}

	/**
	 * Gets all of the registered languages that are available
	 * @param connection
	 * @return
	 * @throws DAOException
	 */
	private static List<LanguagePOJO> getAllLanguages(Connection connection) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getAllLanguages", new Object[] {connection});
		}

		List<LanguagePOJO> lang = 		new ArrayList<LanguagePOJO>();
		LanguagePOJO POJO = null;
		ULocale uLocale = 				null;
		PreparedStatement statement = 	null;
		ResultSet resultSet = 			null;
		String DML = 					null;
		String language = 				null;
		// The set of ICU locales that labels from REGISTERED_LANG are checked against.
		List<ULocale> availLocales = 	Arrays.asList(ULocale.getAvailableLocales());

		try {

			DML = "SELECT LABEL from " + "CFCONFIG.REGISTERED_LANG";
			_logger.fine(DML);
			statement = connection.prepareStatement(DML);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				POJO = new LanguagePOJO();
				language = resultSet.getString(1);
				// The label is parsed as a locale so it can be checked and written in ULocale's
				// string form.
				uLocale = new ULocale(language);
				// Labels that ICU does not list as available locales are logged and skipped, so
				// insert and delete never touch their tables.
				if(!availLocales.contains(uLocale)) {
					CFReason.INVALID_LANGUAGE.log(new Object [] {language}, _logger, CLS, "getAllLanguages");
					continue;
				}
				POJO.setLabel(uLocale.toString());
				// The label is not upper-cased here. As an unquoted identifier it still names the
				// same table wherever the database folds unquoted names to upper case, as standard
				// SQL does.
				POJO.setTable("CFCONFIG" + '.' + "TYPECODES" + '_' + POJO.getLabel());
				lang.add(POJO);
			} // while
		} // end try
		catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "getAllLanguages", DML, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(resultSet);
			DBManager.close(statement);
		}

		_logger.exiting(CLS, "getAllLanguages", lang);

		return lang;
	}

	/**
	 * Gets all of the registered languages that are available
	 * @return
	 * @throws DAOException
	 */
	public static List<LanguagePOJO> getAllLanguages() throws DAOException, DAOInputException {

		List<LanguagePOJO> languages = null;
		Connection connection = 		null;
		try {
			connection = DBManager.getConnection();
			languages = getAllLanguages(connection);
		} // end try

		catch (DAOException daoex) {
			throw daoex;
		} catch (SQLException sqlex) {
			Utils.logException(_logger, CLS, "getAllLanguages", null, sqlex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception ex) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "getAllLanguages");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { ex.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(connection);
		} //finally
		return languages;
	}

	/**
	 * Get the stereotype lookup type enum that corresponds to the given type
	 * @param typename
	 * @return
	 * @throws Exception 
	 */
	private static StereotypeLookupType getLookupType(String typename) throws Exception 
	{
		StereotypeLookupType type = null;
		String methodname ="getLookupType";
		boolean found = false;
		for (StereotypeLookupType element : StereotypeLookupType.values()) {
			// The match ignores case, so "typecodes_x" finds the same entry as "TYPECODES_X". A
			// null typename throws NullPointerException.
			if (typename.equalsIgnoreCase(element.getTable())) {
				found = true;
				type = element;
				break;
			}
		} // for

		if (!found) {
			String errMsg=CFReason.CANNOT_FIND_IN_LOOKUPTYPE_ENUM.getLocalizedMessage(Locale.getDefault(), new Object[] {typename});
			_logger.logp(Level.FINE,CLS,methodname,errMsg);
			// A plain Exception is thrown here. The public wrappers turn it into a
			// DAOInputException with CANNOT_FIND_IN_LOOKUPTYPE_ENUM.
			throw new Exception(errMsg);
		} //if

		return type;
	}
} // class
