/*
 * Reads and writes rows of CFCONFIG.METADATA_ELEMENT, which form trees through PARENT_ELEMENT_ID
 * and carry cross-links through FOCAL_ELEMENT_ID. The lite readers return one level of the tree at
 * a time and set a has-children flag by probing for a single child row.
 * getMetadataElementsBySystemID instead loads a whole system in one query and links parents,
 * children and focal elements in memory, returning only the roots. Saving walks each tree
 * parent-first and runs a second pass for elements whose focal element had no id yet; deleting
 * removes children before parents. Methods that take a Connection leave commit to the caller,
 * while the overloads without one borrow a connection from DBManager and give it back.
 */
package com.ibm.cf.dao.data_import;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.pojo.MetadataElementLitePOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class MetadataElementDAO {
	public static final String COPYRIGHT = "\n\n" + 
	"Licensed Materials - Property of Example Corp\n\n" + 
	"PID 5725-P56\n\n" + 	
			"(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n" +	
   	"US Government Users Restricted Rights - Use, duplication or\n" +
   	"disclosure restricted by GSA ADP Schedule Contract with\n" +
   	"Example Corp.\n\n";
	
	private static final String CLS = MetadataElementDAO.class.getName();
	private static final String PKG = MetadataElementDAO.class.getPackage().getName();
	
	/**
	 * The logger is keyed on the package name, while CLS is passed as the source class in
	 * entering, exiting and exception log records.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Selects only the ids of the system's root rows (PARENT_ELEMENT_ID IS NULL) and loads each
	 * one through getLiteMetadataElementByID on the same connection, so the outer result set stays
	 * open while the nested queries run; a system with no rows gives an empty list.
	 */
	public static Collection<MetadataElementLitePOJO> getLiteMetadataElementsBySystemID(Connection connection, Long systemID) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getLiteMetadataElementsBySystemID", new Object[] { connection, systemID });

		ArrayList<MetadataElementLitePOJO> elements = new ArrayList<MetadataElementLitePOJO>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement("SELECT METADATA_ELEMENT_ID FROM CFCONFIG.METADATA_ELEMENT WHERE SYSTEM_ID = ? AND PARENT_ELEMENT_ID IS NULL");
			ps.setLong(1, systemID);
			rs = ps.executeQuery();
			while (rs.next()) {
				// getLiteMetadataElementByID returns null when no row has the id, and such ids are
				// left out of the list.
				MetadataElementLitePOJO topElement = MetadataElementDAO.getLiteMetadataElementByID(connection, rs.getLong("METADATA_ELEMENT_ID"));
				if (topElement != null)
					elements.add(topElement);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getLiteMetadataElementsBySystemID", null, e);
			// The SQLException is logged here and replaced by a DAOException carrying
			// DATABASE_ERROR; the SQLException itself is not passed to the new exception.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "getLiteMetadataElementsBySystemID");
        return elements;
	}
	
	/**
	 * Returns null when no row has the id; otherwise fills the lite fields, turns the datatype and
	 * type ids into stereotype values through GenericTypeDAO, then runs a second query to decide
	 * has_children.
	 */
	public static MetadataElementLitePOJO getLiteMetadataElementByID(Connection connection, Long metadataElementID) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataElementsByID", new Object[] { connection, metadataElementID });

		MetadataElementLitePOJO element = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement("SELECT * FROM CFCONFIG.METADATA_ELEMENT WHERE METADATA_ELEMENT_ID = ?");
			ps.setLong(1, metadataElementID);
			rs = ps.executeQuery();
			if (rs.next()) {
				element = new MetadataElementLitePOJO();
				element.setId(metadataElementID);
				
				element.setName(rs.getString("NAME"));
				element.setQualified_identifier(rs.getString("QUALIFIED_IDENTIFIER"));
				long dataTypeId = rs.getLong("METADATA_ELEMENT_DATATYPE_ID");
				// getLong returns 0 for SQL NULL, so wasNull, which must be called right after the
				// getter it checks, is what separates a missing datatype from an id of 0; a NULL
				// datatype leaves the field unset.
				if (! rs.wasNull()) 
					element.setDatatype(GenericTypeDAO.getByID(connection, StereotypeLookupType.METADATA_ELEMENT_DATATYPE, dataTypeId).getStereotype());
				element.setSequence(rs.getInt("SEQUENCE"));
				// getInt gives 0 for NULL, so the setter is run again with null to keep "no value"
				// apart from a stored 0; the same pattern repeats for each nullable numeric column
				// below.
				if (rs.wasNull()) element.setSequence(null);
				element.setSequence_band(rs.getInt("SEQUENCE_BAND"));
				if (rs.wasNull()) element.setSequence_band(null);
				element.setFocal_element_id(rs.getLong("FOCAL_ELEMENT_ID"));
				if (rs.wasNull()) element.setFocal_element_id(null);
				// Unlike the datatype, the type id is looked up without a NULL check.
				element.setStereotype(GenericTypeDAO.getByID(connection, StereotypeLookupType.METADATA_ELEMENT_TYPE,rs.getLong("METADATA_ELEMENT_TYPE_ID")).getStereotype());
				element.setMin_cardinality(rs.getInt("MIN_CARDINALITY"));
				if (rs.wasNull()) element.setMin_cardinality(null);
				element.setMax_cardinality(rs.getLong("MAX_CARDINALITY"));
				if (rs.wasNull()) element.setMax_cardinality(null);
				element.setScale(rs.getInt("SCALE"));
				if (rs.wasNull()) element.setScale(null);
				
				// The first statement and result set are closed before ps and rs are reused for
				// the child probe, so the finally block only has to close the second pair.
				DBManager.close(rs);
				DBManager.close(ps);
				// FETCH FIRST ROW ONLY makes this an existence check that stops at one child;
				// has_children is only ever set to true here, and is left at its default when no
				// child exists.
				ps = connection.prepareStatement("SELECT * FROM CFCONFIG.METADATA_ELEMENT WHERE PARENT_ELEMENT_ID = ? FETCH FIRST ROW ONLY");
				ps.setLong(1, metadataElementID);
				rs = ps.executeQuery();	
				if (rs.next())
					element.setHas_children(true);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataElementsByID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "getMetadataElementsByID");
        return element;
	}
	
	
	/**
	 * Returns lite objects for the children of the given parent element.
	 * 
	 * @param connection
	 * @param parent_element_id
	 * @return collection of MetadataElementPOJO lite objects
	 * @throws DAOException
	 */
	public static Collection<MetadataElementLitePOJO> getChildrenLiteMetadataElementByID(Connection connection, Long parent_element_id) throws DAOException {
		// Builds each child from its own row in the same way getLiteMetadataElementByID does,
		// except that the id is read from METADATA_ELEMENT_ID; a parent with no children gives an
		// empty list.
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getChildrenMetadataElementsByID", new Object[] { connection, parent_element_id });

		ArrayList<MetadataElementLitePOJO> elements = new ArrayList<MetadataElementLitePOJO>();
		PreparedStatement ps = null;
		PreparedStatement psHasChildren = null;
		ResultSet rs = null;
		ResultSet rsHasChildren = null;
		
		try {
			ps = connection.prepareStatement("SELECT * FROM CFCONFIG.METADATA_ELEMENT WHERE PARENT_ELEMENT_ID = ?");
			ps.setLong(1, parent_element_id);
			rs = ps.executeQuery();	
			while (rs.next()) {
				MetadataElementLitePOJO element = new MetadataElementLitePOJO();
				element.setId(rs.getLong("METADATA_ELEMENT_ID"));
				element.setName(rs.getString("NAME"));
				element.setQualified_identifier(rs.getString("QUALIFIED_IDENTIFIER"));
				long dataTypeId = rs.getLong("METADATA_ELEMENT_DATATYPE_ID");
				if (! rs.wasNull()) 
					element.setDatatype(GenericTypeDAO.getByID(connection, StereotypeLookupType.METADATA_ELEMENT_DATATYPE, dataTypeId).getStereotype());
				element.setSequence(rs.getInt("SEQUENCE"));
				if (rs.wasNull()) element.setSequence(null);
				element.setSequence_band(rs.getInt("SEQUENCE_BAND"));
				if (rs.wasNull()) element.setSequence_band(null);
				element.setFocal_element_id(rs.getLong("FOCAL_ELEMENT_ID"));
				if (rs.wasNull()) element.setFocal_element_id(null);
				element.setStereotype(GenericTypeDAO.getByID(connection, StereotypeLookupType.METADATA_ELEMENT_TYPE,rs.getLong("METADATA_ELEMENT_TYPE_ID")).getStereotype());
				element.setMin_cardinality(rs.getInt("MIN_CARDINALITY"));
				if (rs.wasNull()) element.setMin_cardinality(null);
				element.setMax_cardinality(rs.getLong("MAX_CARDINALITY"));
				if (rs.wasNull()) element.setMax_cardinality(null);
				element.setScale(rs.getInt("SCALE"));
				if (rs.wasNull()) element.setScale(null);
				
				// One probe statement is prepared per child row while the outer result set is
				// still open on the same connection.
				psHasChildren = connection.prepareStatement("SELECT * FROM CFCONFIG.METADATA_ELEMENT WHERE PARENT_ELEMENT_ID = ? FETCH FIRST ROW ONLY");
				psHasChildren.setLong(1, element.getId());
				rsHasChildren = psHasChildren.executeQuery();	
				if (rsHasChildren.next())
					element.setHas_children(true);
				// The probe pair is closed and set to null on every iteration, so the finally
				// block only closes a probe that was still open when an exception was thrown.
				DBManager.close(psHasChildren);
				psHasChildren = null;
				DBManager.close(rsHasChildren);
				rsHasChildren = null;
				
				elements.add(element);
			}
			
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getChildrenMetadataElementsByID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rsHasChildren);
			DBManager.close(psHasChildren);
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "getChildrenMetadataElementsByID");
        return elements;
	}

	/**
	 * Borrows a pooled connection, delegates to the overload below and returns the connection in
	 * the finally block even on failure; the SQLException caught here can only come from
	 * DBManager.getConnection, since the delegate declares only DAOException.
	 */
	public static Collection<MetadataElementPOJO> getMetadataElementsBySystemID(Long systemID) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataElementsBySystemID", new Object[] { systemID });

        Connection connection = null;
        ArrayList<MetadataElementPOJO> pojos = new ArrayList<MetadataElementPOJO>();
        
    	try {
    		connection = DBManager.getConnection();
    		pojos.addAll(MetadataElementDAO.getMetadataElementsBySystemID(connection, systemID));
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataElementsBySystemID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
		
    	return pojos;
	}
	
	/**
	 * Reads every row of the system in one query and links the tree in memory; the elements map
	 * keeps a single object per id, so a focal element met before its own row becomes a
	 * placeholder that the later row fills in. For example, if row 7 names focal element 9 before
	 * row 9 is read, a placeholder with id 9 is stored, and when row 9 arrives it is found and
	 * filled, so element 7 points at the full element.
	 */
	public static Collection<MetadataElementPOJO> getMetadataElementsBySystemID(Connection connection, Long systemID) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getMetadataElementsBySystemID", new Object[] { connection, systemID });

		// Rows with a NULL parent id; the values of this map are what the method returns.
		HashMap<Long, MetadataElementPOJO> topElements = new HashMap<Long, MetadataElementPOJO>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Read metadata elements into collections
		HashMap<Long, HashMap<Long, MetadataElementPOJO>> childElements = new HashMap<Long, HashMap<Long, MetadataElementPOJO>>();
		// childElements is keyed by parent id with an inner map keyed by child id; elements holds
		// every id seen, focal placeholders included.
		HashMap<Long, MetadataElementPOJO> elements = new HashMap<Long, MetadataElementPOJO>();
		try {
			String strSelect = "SELECT * FROM CFCONFIG.METADATA_ELEMENT WHERE SYSTEM_ID = ?";
			ps = connection.prepareStatement(strSelect);
			ps.setLong(1, systemID);
			rs = ps.executeQuery();
			while (rs.next()) {
				MetadataElementPOJO pojo = null;
				long id = rs.getLong("METADATA_ELEMENT_ID");
				pojo = elements.get(id);
				if (pojo == null) {
					pojo = new MetadataElementPOJO();
					pojo.setMetadata_element_id(id);
					elements.put(pojo.getMetadata_element_id(), pojo);
				}
				
				long parent_id = rs.getLong("PARENT_ELEMENT_ID");
				// A non-NULL parent id files the element under that parent; NULL marks it as a
				// root.
				if (! rs.wasNull()) {
					HashMap<Long, MetadataElementPOJO> children = childElements.get(parent_id);
					if (children == null) {
						children = new HashMap<Long, MetadataElementPOJO>();
						childElements.put(parent_id, children);
					}
					
					children.put(pojo.getMetadata_element_id(), pojo);
				} else {
					topElements.put(pojo.getMetadata_element_id(), pojo);
				}
					
				pojo.setName(rs.getString("NAME"));
				pojo.setQualified_identifier(rs.getString("QUALIFIED_IDENTIFIER"));
				long dataTypeId = rs.getLong("METADATA_ELEMENT_DATATYPE_ID");
				if (! rs.wasNull()) 
					pojo.setMetadata_element_datatype(GenericTypeDAO.getByID(connection, StereotypeLookupType.METADATA_ELEMENT_DATATYPE, dataTypeId));
				// The system id comes from the argument rather than from the row, which holds the
				// same value because of the WHERE clause.
				pojo.setSystem_id(systemID);
				pojo.setSequence(rs.getInt("SEQUENCE"));
				if (rs.wasNull()) pojo.setSequence(null);
				pojo.setSequence_band(rs.getInt("SEQUENCE_BAND"));
				if (rs.wasNull()) pojo.setSequence_band(null);
				long focal_element_id = rs.getLong("FOCAL_ELEMENT_ID");
				if (! rs.wasNull()){
					MetadataElementPOJO focal_element = elements.get(focal_element_id);
					if (focal_element == null) {
						focal_element = new MetadataElementPOJO();
						focal_element.setMetadata_element_id(focal_element_id);
						elements.put(focal_element_id, focal_element);
					}
					
					pojo.setFocal_element(focal_element);
				}
				pojo.setMetadata_element_type(GenericTypeDAO.getByID(connection, StereotypeLookupType.METADATA_ELEMENT_TYPE, rs.getLong("METADATA_ELEMENT_TYPE_ID")));
				pojo.setMin_cardinality(rs.getShort("MIN_CARDINALITY"));
				if (rs.wasNull()) pojo.setMin_cardinality(null);
				pojo.setMax_cardinality(rs.getLong("MAX_CARDINALITY"));
				if (rs.wasNull()) pojo.setMax_cardinality(null);
				pojo.setScale(rs.getShort("SCALE"));
				if (rs.wasNull()) pojo.setScale(null);
			}
			
				// A system with rows but no root is reported as a database error, while a system
				// with no rows at all returns an empty collection.
				if (elements.size() > 0 && topElements.size() == 0) {
					_logger.log(Level.SEVERE, "System (" + systemID + ") has no top parent element: " + strSelect);
					throw new DAOException(CFReason.DATABASE_ERROR);
				}

			// Link children with parents
			Set<Map.Entry<Long, HashMap<Long, MetadataElementPOJO>>> strSet = childElements.entrySet();
			for (Map.Entry<Long, HashMap<Long, MetadataElementPOJO>> entry : strSet) {
				// The parent is found in the elements map, and the children collection is the
				// inner map's values; notDirty is called on both sides of each link so freshly
				// loaded elements are not written back by a later save.
				MetadataElementPOJO parent = elements.get(entry.getKey());
				for (MetadataElementPOJO pojo : entry.getValue().values()) {
					pojo.setParent_element(parent);
					pojo.notDirty();
				}
				parent.setChildren(entry.getValue().values());
				parent.notDirty();
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getMetadataElementsBySystemID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "getMetadataElementsBySystemID");
        // Returns the values view of the roots map; every other element is reachable through the
        // roots' children.
        return topElements.values();
	}

	/**
	 * Deletes recursively, children before their parent, and only for elements that have an id; a
	 * child whose parent link points at a different id stops the delete with a DAOException.
	 */
	public static void deleteMetadataElement(Connection connection, MetadataElementPOJO element) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "deleteMetadataElement", new Object[] { connection, element });

		// Delete children first
		if (element.getMetadata_element_id() != null) {
			if (element.getChildren() != null) {
				for (MetadataElementPOJO child : element.getChildren()) {
					if (element.getMetadata_element_id().equals(child.getParent_element().getMetadata_element_id()))
						deleteMetadataElement(connection, child);
					else {
						_logger.log(Level.SEVERE, "Meta data element (" + child.getMetadata_element_id() + ") is linked to multiple parent elements.");
						throw new DAOException(CFReason.DATABASE_ERROR);
					}
				}
			}
		}

		if (element.getMetadata_element_id() != null) {		
			
			// Mapping references to the element are removed before its row is deleted.
			MetadataMappingDAO.deleteMappingElementRef(connection, element.getMetadata_element_id());	
			
			PreparedStatement ps = null;
			try {
				// Rows that use this element as their focal element get FOCAL_ELEMENT_ID and
				// SEQUENCE set to NULL first, so no remaining row names the deleted id.
				ps = connection.prepareStatement("UPDATE CFCONFIG.METADATA_ELEMENT SET SEQUENCE=NULL, FOCAL_ELEMENT_ID=NULL WHERE FOCAL_ELEMENT_ID =  ?");
				ps.setLong(1, element.getMetadata_element_id());
				ps.execute();
				
				// The first statement is closed before ps is reused, so the finally block only has
				// to close the delete statement.
				ps.close();
				ps = connection.prepareStatement("DELETE FROM CFCONFIG.METADATA_ELEMENT WHERE METADATA_ELEMENT_ID = ?");
				ps.setLong(1, element.getMetadata_element_id());
				ps.execute();
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "deleteMetadataElement", null, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(ps);
			}
		}
	
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "deleteMetadataElement");
	}

	/**
	 * The first pass collects elements whose focal element had no id when they were written; by
	 * the end of that pass those focal elements have been inserted, so the second pass rewrites
	 * the collected elements with the real ids. For example, if new element A points at new
	 * element B listed after it, A is inserted with a NULL focal id and collected, B then gets its
	 * id, and the second pass updates A with it.
	 */
	public static void saveMetadataElements(Connection connection, Collection<MetadataElementPOJO> elements) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "saveMetadataElements", new Object[] { connection, elements });

		// For circular reference, elements may need to be updated twice to finalize assignments
		ArrayList<MetadataElementPOJO> circular_references = new ArrayList<MetadataElementPOJO>();
		saveMetadataElements(connection, elements, circular_references);
		if (circular_references.size() > 0)
			saveMetadataElements(connection, circular_references, null);
		
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "saveMetadataElements");
	}

	/**
	 * Uses a pooled connection and commits only when the connection is not in auto-commit mode;
	 * the connection is returned in the finally block on success and on failure.
	 */
	public static void saveMetadataElements(Collection<MetadataElementPOJO> elements) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "saveMetadataElements", new Object[] { elements });

		Connection connection = null;
		
		try {
			connection = DBManager.getConnection();
            boolean autoCommit = connection.getAutoCommit();
            
			saveMetadataElements(connection, elements);

			// Commit only when the connection is not in auto-commit mode
            if (! autoCommit)
                connection.commit();

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "saveMetadataElements", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
	}

	
	/**
	 * Each dirty element is updated when it has an id and inserted otherwise; both statements bind
	 * the same twelve columns in the same order, and only the update binds the id as parameter 13.
	 * Children are saved after their parent, so a new parent already has the generated id they
	 * need for PARENT_ELEMENT_ID.
	 */
	private static void saveMetadataElements(Connection connection, Collection<MetadataElementPOJO> elements, Collection<MetadataElementPOJO> circular_refs) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "saveMetadataElements", new Object[] { connection, elements, circular_refs });

		
		// Save elements
		for (MetadataElementPOJO pojo : elements) {
			boolean my_circular_ref = false;
			// Elements that are not dirty are skipped, but their children are still visited below.
			if (pojo.isDirty()) {
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					if (pojo.getMetadata_element_id() != null) {
						ps = connection.prepareStatement("UPDATE CFCONFIG.METADATA_ELEMENT SET(PARENT_ELEMENT_ID, NAME, QUALIFIED_IDENTIFIER, METADATA_ELEMENT_DATATYPE_ID, SYSTEM_ID, SEQUENCE, SEQUENCE_BAND, FOCAL_ELEMENT_ID, METADATA_ELEMENT_TYPE_ID, MIN_CARDINALITY, MAX_CARDINALITY, SCALE)=(?,?,?,?,?,?,?,?,?,?,?,?) WHERE METADATA_ELEMENT_ID = ?");
						ps.setLong(13, pojo.getMetadata_element_id());
					} else {
						ps = connection.prepareStatement("INSERT INTO CFCONFIG.METADATA_ELEMENT (PARENT_ELEMENT_ID, NAME, QUALIFIED_IDENTIFIER, METADATA_ELEMENT_DATATYPE_ID, SYSTEM_ID, SEQUENCE, SEQUENCE_BAND, FOCAL_ELEMENT_ID, METADATA_ELEMENT_TYPE_ID, MIN_CARDINALITY, MAX_CARDINALITY, SCALE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
					}

					// The parent's id is bound as is, so a parent must have been saved before its
					// children.
					if (pojo.getParent_element() != null)
						ps.setLong(1, pojo.getParent_element().getMetadata_element_id());
					else
						ps.setNull(1, java.sql.Types.BIGINT);
					ps.setString(2, pojo.getName());
					ps.setString(3, pojo.getQualified_identifier());
					if (pojo.getMetadata_element_datatype() != null)
						ps.setLong(4, pojo.getMetadata_element_datatype().getId());
					else
						ps.setNull(4, java.sql.Types.BIGINT);
					ps.setLong(5, pojo.getSystem_id());
					if(pojo.getSequence() != null)
						ps.setLong(6, pojo.getSequence().intValue());
					else
						ps.setNull(6, java.sql.Types.BIGINT);
					if(pojo.getSequence_band() != null)
						ps.setLong(7, pojo.getSequence_band().intValue());
					else
						ps.setNull(7, java.sql.Types.BIGINT);
					
					// A focal element without an id is stored as NULL for now and the element is
					// added to circular_refs so the second pass can fill in the id.
					if (pojo.getFocal_element() != null) {
						if (pojo.getFocal_element().getMetadata_element_id() != null)
							ps.setLong(8, pojo.getFocal_element().getMetadata_element_id());
						else {
							ps.setNull(8, java.sql.Types.BIGINT);
							circular_refs.add(pojo);
							my_circular_ref = true;
						}
					} else
						ps.setNull(8, java.sql.Types.BIGINT);
					
					if (pojo.getMetadata_element_type() != null)
						ps.setLong(9, pojo.getMetadata_element_type().getId());
					else
						ps.setNull(9, java.sql.Types.BIGINT);
					
					if (pojo.getMin_cardinality() != null)
						ps.setShort(10, pojo.getMin_cardinality());
					else
						ps.setNull(10, java.sql.Types.SMALLINT);
					
					if (pojo.getMax_cardinality() != null)
						ps.setLong(11, pojo.getMax_cardinality());
					else
						ps.setNull(11, java.sql.Types.BIGINT);
					
					if (pojo.getScale() != null)
						ps.setInt(12, pojo.getScale().shortValue());
					else
						ps.setNull(12, java.sql.Types.SMALLINT);

					ps.executeUpdate();
					// For an insert the generated key is read back into the element, and this is
					// what lets its children and later focal references bind the new id.
					if (pojo.getMetadata_element_id() == null) {
						rs = ps.getGeneratedKeys();
						if (rs.next()) {
							pojo.setMetadata_element_id(rs.getLong(1));
						} else {
							// An insert that returns no generated key is treated as a database
							// error.
							_logger.log(Level.SEVERE, "Unable to retrieve key for metadata element \"" + pojo.getQualified_identifier() + "\"");
							throw new DAOException(CFReason.DATABASE_ERROR);
						}
					}
					
				} catch(SQLException e) {
					Utils.logException(_logger, CLS, "saveMetadataElements", null, e);
					throw new DAOException(CFReason.DATABASE_ERROR);
				} finally {
					DBManager.close(rs);
					DBManager.close(ps);
				}
			}
			
			// Save children
			if (pojo.getChildren() != null)
				MetadataElementDAO.saveMetadataElements(connection, pojo.getChildren(), circular_refs);

			// Elements waiting on a focal id stay dirty so the second pass writes them again.
			if (! my_circular_ref)
				pojo.notDirty();
		}
		
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "saveMetadataElements");
	}
}
