/*
 * Reads, saves and deletes metadata mappings stored in CFCONFIG.MAPPING, along with their mapping
 * elements and element references. Most operations come in pairs: one overload borrows a
 * connection from DBManager, delegates to the overload that takes a caller-owned connection, then
 * returns it. Reads build MetadataMappingPOJO objects and can fill in their elements and metadata
 * elements. Saves cascade from saveMetadataMapping to saveMappingElement to
 * saveMappingElementReference, and each mapping or element insert reads its generated key back
 * into the POJO so the next level can use it. Every SQLException is logged and rethrown as a
 * DAOException with DATABASE_ERROR.
 */
package com.ibm.cf.dao.data_import;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MappingElementRef;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * 
 * DAO responsible for obtaining Metadata Mapping
 * 
 */
public class MetadataMappingDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
	/**
	 * Class and package names used as the logging source and to pick the logger.
	 */
	private static final String CLS = MetadataMappingDAO.class.getName();
	private static final String PKG = MetadataMappingDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Get all Metadata Mappings with a Given System ID
	 * 
	 * @param systemId
	 * @return ArrayList of POJOs
	 * @throws DAOException
	 * 
	 */
	public static Collection<MetadataMappingPOJO> getMetadataMappingsBySystemId(long systemId) throws DAOException {

		// The argument array is built only when FINER tracing is on; the exiting calls are not
		// guarded.
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataMappingsBySystemId", new Object[] { systemId });

		// Results are copied into a fresh list owned by this method.
		ArrayList<MetadataMappingPOJO> result = new ArrayList<MetadataMappingPOJO>();
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			result.addAll(getMetadataMappingsBySystemId(conn, systemId));
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataMappingsBySystemId", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Runs on success and failure, so the borrowed connection is returned either way; no
			// commit is issued because auto-commit is left unchanged here.
			DBManager.returnConnection(conn);
		}

		_logger.exiting(CLS, "getMetadataMappingsBySystemId", result);

		return result;
	}

	/**
	 * Get all Metadata Mappings with a Given System ID
	 * 
	 * @param connection
	 *            - Caller owns connection
	 * @param systemId
	 * @return ArrayList of POJOs
	 * @throws DAOException
	 * 
	 */
	public static Collection<MetadataMappingPOJO> getMetadataMappingsBySystemId(Connection connection, long systemId) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataMappingsBySystemId", new Object[] { connection, systemId });

		ArrayList<MetadataMappingPOJO> result = new ArrayList<MetadataMappingPOJO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only these four columns are read; the system ID on each POJO is taken from the
			// parameter rather than from the row.
			stmt = connection.prepareStatement("SELECT MAPPING_ID, NAME, DESCRIPTION, ENABLED FROM CFCONFIG.MAPPING WHERE SYSTEM_ID = ?");
			stmt.setLong(1, systemId);
			rs = stmt.executeQuery();
			while (rs.next()) {

				// One POJO per row; elements and metadata elements are not loaded by this method.
				MetadataMappingPOJO resultSystem = new MetadataMappingPOJO();
				resultSystem.setSystem_id(systemId);
				resultSystem.setName(rs.getString("NAME"));
				resultSystem.setDescription(rs.getString("DESCRIPTION"));
				resultSystem.setEnabled(rs.getBoolean("ENABLED"));
				resultSystem.setMapping_id(rs.getLong("MAPPING_ID"));
				result.add(resultSystem);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataMappingsBySystemId", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "getMetadataMappingsBySystemId", result);

		return result;
	}

	/**
	 * Get Metadata Mapping by mapping ID
	 * 
	 * @param connection
	 *            - Caller owns connection
	 * @param mappingId
	 * @return POJO
	 * @throws DAOException
	 * 
	 */
	public static MetadataMappingPOJO getMetadataMapping(Connection connection, long mappingId, boolean generateMetaElems) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataMapping", new Object[] { connection, mappingId });

		MetadataMappingPOJO result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// MAPPING_ID is matched exactly, so only the first row is read; with no match the
			// result stays null and no hydration happens below.
			stmt = connection.prepareStatement("SELECT * FROM CFCONFIG.MAPPING WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = new MetadataMappingPOJO();
				long systemId = rs.getLong("SYSTEM_ID");
				// getLong returns 0 for SQL NULL, so wasNull keeps a NULL SYSTEM_ID from being
				// stored as 0.
				if (!rs.wasNull())
					result.setSystem_id(systemId);

				result.setMapping_id(mappingId);
				result.setName(rs.getString("NAME"));
				result.setDescription(rs.getString("DESCRIPTION"));
				result.setEnabled(rs.getBoolean("ENABLED"));

				// This overload loads elements whether or not generateMetaElems is set; the flag
				// only controls the metadata element step below.
				getMappingElements(connection, result);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		// Hydration runs after the statement is closed and passes two lists: the elements for the
		// mapping's own system and those stored under system ID -1.
		if (generateMetaElems && result != null) {
			result.hydrateWithMetaElements(MetadataElementDAO.getMetadataElementsBySystemID(connection, result.getSystem_id()),
					MetadataElementDAO.getMetadataElementsBySystemID(connection, Long.valueOf(-1)));
		}

		_logger.exiting(CLS, "getMetadataMapping", result);

		return result;
	}

	/**
	 * Get all Metadata Mappings
	 * 
	 * @param generateMetaElems
	 * @return Collection of POJOs
	 * @throws DAOException
	 * 
	 */
	public static Collection<MetadataMappingPOJO> getAllMetadataMapping(boolean generateMetaElems) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getAllMetadataMapping", new Object[] { generateMetaElems });

		Connection conn = null;
		Collection<MetadataMappingPOJO> result = null;

		try {
			conn = DBManager.getConnection();
			// The read runs with auto-commit off; the finally block passes true to
			// commitOrRollback on every path and then returns the connection.
			conn.setAutoCommit(false);
			result = getAllMetadataMapping(conn, generateMetaElems);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAllMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
		_logger.exiting(CLS, "getAllMetadataMapping", result);
		return result;
	}

	/**
	 * Get all Metadata Mappings
	 * 
	 * @param connection
	 * @param generateMetaElems
	 * @return Collection of POJOs
	 * @throws DAOException
	 * 
	 */
	public static Collection<MetadataMappingPOJO> getAllMetadataMapping(Connection connection, boolean generateMetaElems) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getAllMetadataMapping", new Object[] { connection, Boolean.valueOf(generateMetaElems) });

		MetadataMappingPOJO element = null;
		ArrayList<MetadataMappingPOJO> result = new ArrayList<MetadataMappingPOJO>();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// No filter, so every mapping row becomes one POJO.
			stmt = connection.prepareStatement("SELECT * FROM CFCONFIG.MAPPING");
			rs = stmt.executeQuery();
			while (rs.next()) {

				element = new MetadataMappingPOJO();
				long systemId = rs.getLong("SYSTEM_ID");
				if (!rs.wasNull())
					element.setSystem_id(systemId);

				element.setMapping_id(rs.getLong("MAPPING_ID"));
				element.setName(rs.getString("NAME"));
				element.setDescription(rs.getString("DESCRIPTION"));
				element.setEnabled(rs.getBoolean("ENABLED"));

				// Each mapping's elements are queried while the outer result set is still open on
				// the same connection, so n mappings cost n extra queries plus one type lookup per
				// reference row.
				if (generateMetaElems) {
					getMappingElements(connection, element);
				}

				result.add(element);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAllMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		// Two metadata element lookups are made per mapping, so n mappings add 2n calls.
		if (generateMetaElems) {
			for (MetadataMappingPOJO mapping : result) {
				mapping.hydrateWithMetaElements(MetadataElementDAO.getMetadataElementsBySystemID(connection, mapping.getSystem_id()),
						MetadataElementDAO.getMetadataElementsBySystemID(connection, Long.valueOf(-1)));
			}
		}

		_logger.exiting(CLS, "getAllMetadataMapping", result);

		return result;
	}

	/**
	 * Get Metadata Mapping by mapping ID
	 * 
	 * @param mappingId
	 * @param generateMetaElems
	 * @return POJO
	 * @throws DAOException
	 * 
	 */
	public static MetadataMappingPOJO getMetadataMapping(long mappingId, boolean generateMetaElems) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataMapping", new Object[] { mappingId, generateMetaElems });

		Connection conn = null;
		MetadataMappingPOJO result = null;

		try {
			conn = DBManager.getConnection();
			// Same transaction handling as the no-connection getAllMetadataMapping: auto-commit
			// off, then commitOrRollback with true.
			conn.setAutoCommit(false);
			result = getMetadataMapping(conn, mappingId, generateMetaElems);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}

		_logger.exiting(CLS, "getMetadataMapping", result);

		return result;
	}

	/**
	 * Populate mapping elements on a Mapping objects
	 * 
	 * @param connection
	 *            - Caller owns connection
	 * @param mapping
	 * @throws DAOException
	 * 
	 */
	private static void getMappingElements(Connection connection, MetadataMappingPOJO mapping) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMappingElements", new Object[] { connection, mapping });

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection
					.prepareStatement("SELECT M1.MAPPING_ELEMENT_ID AS MAPPING_ELEMENT_ID, M1.SQL_ACTION AS SQL_ACTION, "
							+ "M1.META_ACTION AS META_ACTION, M2.METADATA_ELEMENT_ID AS METADATA_ELEMENT_ID, M2.MAPPING_ELEMENT_REFERENCE_TYPE_ID AS MAPPING_ELEMENT_REFERENCE_TYPE_ID "
							+ "FROM CFCONFIG.MAPPING_ELEMENT M1, CFCONFIG.MAPPING_ELEMENT_REFERENCE M2 "
							+ "WHERE M1.MAPPING_ID = ? AND M2.MAPPING_ID = M1.MAPPING_ID AND M2.MAPPING_ELEMENT_ID = M1.MAPPING_ELEMENT_ID ORDER BY M1.MAPPING_ELEMENT_ID");

			// The query is an inner join, so an element with no reference rows is not returned at
			// all.
			stmt.setLong(1, mapping.getMapping_id());
			rs = stmt.executeQuery();
			MappingElementPOJO pojo = null;

			// Map each Mapping Element to one or more References therein. Allow
			// Mapping Element to be returned multiple times during retrieval.
			HashMap<Long, MappingElementPOJO> mappingMap = new HashMap<Long, MappingElementPOJO>();

			// One row per (element, reference) pair; the map merges rows with the same element ID.
			// Rows (7, ref A), (7, ref B), (9, ref C) give element 7 with two references and
			// element 9 with one.
			while (rs.next()) {
				// Retrieve a Mapping Element matching current record's ID
				long mappingId = rs.getLong("MAPPING_ELEMENT_ID");
				pojo = mappingMap.get(mappingId);
				if (pojo == null) {
					pojo = new MappingElementPOJO();
					pojo.setId(mappingId);
					mappingMap.put(mappingId, pojo);
				}

				// These values come from MAPPING_ELEMENT, so repeat rows for one element overwrite
				// them with the same values.
				pojo.setMapping_id(mapping.getMapping_id());
				pojo.setSql_action(rs.getString("SQL_ACTION"));
				pojo.setMeta_action(rs.getString("META_ACTION"));
				// The reference type is fetched by ID for each row and only its stereotype is
				// kept; saveMappingElementReference turns the stereotype back into an ID with
				// getByStereotype.
				GenericTypePOJO refType = GenericTypeDAO.getByID(connection, StereotypeLookupType.MAPPING_ELEMENT_REFERENCE_TYPE,
						new long[] { rs.getLong("MAPPING_ELEMENT_REFERENCE_TYPE_ID") });

				long metadata = rs.getLong("METADATA_ELEMENT_ID");
				MappingElementRef reference = new MappingElementRef();
				reference.setReference_element_id(metadata);
				reference.setReference_stereotype(refType.getStereotype());
				pojo.getReferences().add(reference);
			}

			// Elements come from the HashMap's values, so their order follows the map rather than
			// the ORDER BY.
			mapping.setElements(mappingMap.values());
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMappingElements", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "getMappingElements");

	}

	/**
	 * Delete Metadata Mapping and all related records
	 * 
	 * @param connection
	 * @param mappingId
	 * @throws DAOException
	 * 
	 */
	public static void deleteMetadataMapping(Connection connection, long mappingId) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "deleteMetadataMapping", new Object[] { connection, mappingId });

		PreparedStatement stmt = null;

		try {

			// Rows are removed from the reference, element and audit tables by MAPPING_ID before
			// the MAPPING row itself. Nothing is committed here; the caller owns the transaction.
			stmt = connection.prepareStatement("DELETE FROM CFCONFIG.MAPPING_ELEMENT_REFERENCE WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			stmt.execute();
			// Each statement is closed before the variable is reused, so the finally block only
			// has to close the last one or the one that failed.
			stmt.close();

			stmt = connection.prepareStatement("DELETE FROM CFCONFIG.MAPPING_ELEMENT WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			stmt.execute();
			stmt.close();

			stmt = connection.prepareStatement("DELETE FROM CFAUDIT.DATA_IMPORT_SEQ_STATUS WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			stmt.execute();
			stmt.close();

			stmt = connection.prepareStatement("DELETE FROM CFAUDIT.DATA_IMPORT_ERR_LOG WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			stmt.execute();
			stmt.close();

			stmt = connection.prepareStatement("DELETE FROM CFAUDIT.DATA_IMPORT WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			stmt.execute();
			stmt.close();

			stmt = connection.prepareStatement("DELETE FROM CFCONFIG.MAPPING WHERE MAPPING_ID = ?");
			stmt.setLong(1, mappingId);
			stmt.execute();

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deleteMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "deleteMetadataMapping");

	}

	/**
	 * Delete Metadata Mapping and all related records
	 * 
	 * @param mappingId
	 * @throws DAOException
	 * 
	 */
	public static void deleteMetadataMapping(long mappingId) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "deleteMetadataMapping", new Object[] { mappingId });

		Connection conn = null;

		// The deletes share one transaction, committed only when all of them succeed and rolled
		// back otherwise.
		boolean commit = false;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			deleteMetadataMapping(conn, mappingId);
			// Set only after every delete returns; a DAOException from the inner call bypasses the
			// catch and leaves commit false, so the finally block rolls back.
			commit = true;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deleteMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, commit);
			DBManager.returnConnection(conn);
		}

		_logger.exiting(CLS, "deleteMetadataMapping");
	}

	/**
	 * Delete a Mapping Element
	 * 
	 * @param connection
	 * @param mapping
	 * @throws DAOException
	 * 
	 */
	public static void deleteMappingElement(Connection connection, MappingElementPOJO mapping) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "deleteMappingElement", new Object[] { connection, mapping });

		// An element without an ID was never stored, so there is nothing to delete and the call
		// does nothing.
		if (mapping.getId() != null) {
			PreparedStatement stmt = null;

			try {
				// References for the element are removed before the element row.
				stmt = connection.prepareStatement("DELETE FROM CFCONFIG.MAPPING_ELEMENT_REFERENCE WHERE MAPPING_ID = ? AND MAPPING_ELEMENT_ID = ?");
				stmt.setLong(1, mapping.getMapping_id());
				stmt.setLong(2, mapping.getId());
				stmt.execute();
				stmt.close();

				stmt = connection.prepareStatement("DELETE FROM CFCONFIG.MAPPING_ELEMENT WHERE MAPPING_ID = ? AND MAPPING_ELEMENT_ID = ?");
				stmt.setLong(1, mapping.getMapping_id());
				stmt.setLong(2, mapping.getId());
				stmt.execute();

			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "deleteMappingElement", null, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(stmt);
			}
		}

		_logger.exiting(CLS, "deleteMappingElement");
	}

	/**
	 * Save Metadata Mapping
	 * 
	 * @param connection
	 * @param mapping
	 * @throws DAOException
	 * 
	 */
	public static void saveMetadataMapping(Connection connection, MetadataMappingPOJO mapping) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "saveMetadataMapping", new Object[] { connection, mapping });

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A null mapping ID means a new mapping. For example, a POJO with mapping ID null and
		// system ID 5 is inserted under system 5 and then gets the generated key, while one with
		// ID 12 only has its name, description and enabled flag updated.
		boolean insert = mapping.getMapping_id() == null;

		try {

			if (!insert) {

				stmt = connection.prepareStatement("UPDATE CFCONFIG.MAPPING SET(NAME, DESCRIPTION, ENABLED)=(?,?,?) WHERE MAPPING_ID = ?");
				// Parameter 4 differs per statement (mapping ID for update, system ID for insert),
				// so it is set here and the shared parameters 1 to 3 are bound afterwards.
				stmt.setLong(4, mapping.getMapping_id());

			} else {
				// The second argument is the value of Statement.RETURN_GENERATED_KEYS, which lets
				// getGeneratedKeys below return the new MAPPING_ID.
				stmt = connection.prepareStatement("INSERT INTO CFCONFIG.MAPPING (NAME, DESCRIPTION, ENABLED, SYSTEM_ID) VALUES (?,?,?,?)", 1);
				stmt.setLong(4, mapping.getSystem_id());
			}

			stmt.setString(1, mapping.getName());
			stmt.setString(2, mapping.getDescription());
			stmt.setBoolean(3, mapping.isEnabled());

			stmt.executeUpdate();

			// Still null only on the insert path, since the update path required a non-null ID.
			if (mapping.getMapping_id() == null) {
				// Must be an insert, get back the reference
				rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					mapping.setMapping_id(rs.getLong(1));
				}
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "saveMetadataMapping", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		// Save or delete elements by change type; keep the ones that remain.
		ArrayList<MappingElementPOJO> removalList = new ArrayList<MappingElementPOJO>();
		// For a new mapping every element is saved whatever its change type. For an existing one,
		// add and update elements are saved, delete elements are removed from the database and
		// dropped from the list, and any other element is kept unchanged. E.g. [add, delete, none]
		// on an update saves the first, deletes the second, and leaves a list of the first and
		// third.
		for (MappingElementPOJO pojo : mapping.getElements()) {

			if (!insert
					&& !(pojo.getChangeTypeEnum() == MappingElementPOJO.ChangeType.add || pojo.getChangeTypeEnum() == MappingElementPOJO.ChangeType.update)) {
				if (pojo.getChangeTypeEnum() == MappingElementPOJO.ChangeType.delete) {
					deleteMappingElement(connection, pojo);
					continue;
				}
				removalList.add(pojo);
				continue;
			}

			// The mapping ID is copied first so a new mapping's generated key reaches the element
			// insert and its references.
			pojo.setMapping_id(mapping.getMapping_id());
			saveMappingElement(connection, pojo);
			removalList.add(pojo);
		}
		// The mapping's elements are replaced by the kept list, so deleted elements no longer
		// appear on it.
		mapping.setElements(removalList);

		_logger.exiting(CLS, "saveMetadataMapping");
	}

	/**
	 * Save Mapping Element
	 * 
	 * @param connection
	 * @param mapping
	 * @throws DAOException
	 * 
	 */
	private static void saveMappingElement(Connection connection, MappingElementPOJO mapping) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "saveMappingElement", new Object[] { connection, mapping });

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// A non-null ID selects update, which binds the element ID as parameter 4; the insert
			// has only three parameters.
			if (mapping.getId() != null) {
				stmt = connection.prepareStatement(
						"UPDATE CFCONFIG.MAPPING_ELEMENT SET " + "(SQL_ACTION)=(?), (META_ACTION)=(?) WHERE MAPPING_ID = ? AND MAPPING_ELEMENT_ID = ?");
				stmt.setLong(4, mapping.getId());
			} else {
				stmt = connection.prepareStatement(
						"INSERT INTO CFCONFIG.MAPPING_ELEMENT " + "(SQL_ACTION, META_ACTION, MAPPING_ID) VALUES (?, ?, ?) ", 1);
			}

			stmt.setString(1, mapping.getSql_action());
			stmt.setString(2, mapping.getMeta_action());
			// Parameter 3 is the mapping ID in both statements: the WHERE filter for the update
			// and the column value for the insert.
			stmt.setLong(3, mapping.getMapping_id());

			stmt.executeUpdate();

			if (mapping.getId() == null) {
				// Must be an insert, get back the reference
				rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					mapping.setId(rs.getLong(1));
				}
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "saveMappingElement", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		// References are written after the element so that a newly inserted element already has
		// its generated ID.
		saveMappingElementReference(connection, mapping);

		_logger.exiting(CLS, "saveMappingElement");
	}

	/**
	 * Saves a list of References to a Mapping Element
	 * 
	 * @param connection
	 * @param mapping
	 * @throws DAOException
	 * 
	 */
	private static void saveMappingElementReference(Connection connection, MappingElementPOJO mapping) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "saveMappingElementReference", new Object[] { connection, mapping });

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Delete current set of references
		try {

			// All references for the element are deleted and the current list reinserted; an empty
			// list leaves the element with none, and getMappingElements' join will then not return
			// it.
			stmt = connection.prepareStatement("DELETE CFCONFIG.MAPPING_ELEMENT_REFERENCE WHERE MAPPING_ID = ? AND MAPPING_ELEMENT_ID = ? ");
			stmt.setLong(1, mapping.getMapping_id());
			stmt.setLong(2, mapping.getId());
			stmt.execute();
			stmt.close();

			for (MappingElementRef reference : mapping.getReferences()) {

				// Each reference's stereotype is converted to its type ID, one lookup per
				// reference.
				GenericTypePOJO refType = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.MAPPING_ELEMENT_REFERENCE_TYPE,
						reference.getReference_stereotype());

				stmt = connection.prepareStatement(
						"INSERT INTO CFCONFIG.MAPPING_ELEMENT_REFERENCE " + "(MAPPING_ID, MAPPING_ELEMENT_ID, MAPPING_ELEMENT_REFERENCE_TYPE_ID, "
								+ "METADATA_ELEMENT_ID) VALUES (?,?,?,?)");

				stmt.setLong(1, mapping.getMapping_id());
				stmt.setLong(2, mapping.getId());
				stmt.setLong(3, refType.getId());
				stmt.setLong(4, reference.getReference_element_id());
				stmt.execute();
				stmt.close();
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "saveMappingElementReference", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "saveMappingElementReference");
	}

	/**
	 * Delete Mapping Element Ref
	 * 
	 * @param connection
	 * @param elementId
	 * @throws DAOException
	 * 
	 */
	protected static void deleteMappingElementRef(Connection connection, long elementId) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "deleteMappingElementRef", new Object[] { connection, elementId });

		PreparedStatement stmt = null;

		try {

			// Matches on METADATA_ELEMENT_ID only, so references to that metadata element are
			// removed from every mapping and element; the caller owns the transaction.
			stmt = connection.prepareStatement("DELETE CFCONFIG.MAPPING_ELEMENT_REFERENCE WHERE METADATA_ELEMENT_ID = ?");
			stmt.setLong(1, elementId);
			stmt.execute();

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deleteMappingElementRef", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "deleteMappingElementRef");
	}

}
