package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.AnalysisElementRelationPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * DAO class to manipulate <b>AnalysisElementRelationship</b> objects in the persistence store.
 */
public class AnalysisElementRelationDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n";


	private static final String CLS = AnalysisElementRelationDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(AnalysisElementRelationDAO.class.getPackage().getName());

	/** Object type, handy for exception handling.*/
	private static final String OBJECT_TYPE_STRING = "AnalysisElementRelationship";

	/**
	 * Inserts a relationship into the DB using the caller's connection.
	 * @param in_conn the caller's DB connection, valid and with autocommit set to false.
	 * @param in_relationship the input relationship object, prepopulated with any applicable information,
	 * having source/target saved in the DB.
	 * The relationship is updated with its relation type id and the timestamp from the DB.
	 * @throws DAOException
	 */
	public static void insert(Connection in_conn, AnalysisElementRelationPOJO in_relationship) throws DAOException, DAOInputException {
		final String METHOD_NAME = "insert";

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD_NAME, new Object[]{in_conn,in_relationship});

		// The caller owns the transaction, so autocommit must already be off. This method never
		// commits or rolls back; the caller decides.
		DBManager.checkAutoCommitDisabled(in_conn);

		// guard against missing source/target ids
		if(in_relationship.getSourceId() == null || in_relationship.getSourceId() <= 0){
			if(_logger.isLoggable(Level.FINE))
				_logger.fine(CLS+"."+METHOD_NAME+"(), no source analysis element id specified. Cannot continue.  An error will be thrown...");
			throw new DAOInputException(CFReason.MISSING_ARG, new Object[]{"SOURCE_ELEMENT_ID"});
		}
		if(in_relationship.getTargetId() == null || in_relationship.getTargetId() <= 0){
			if(_logger.isLoggable(Level.FINE))
				_logger.fine(CLS+"."+METHOD_NAME+"(), no target analysis element id specified. Cannot continue.  An error will be thrown...");
			throw new DAOInputException(CFReason.MISSING_ARG, new Object[]{"TARGET_ELEMENT_ID"});
		}		
		// The relation type name is resolved to its id before any write. An unknown name fails as
		// bad input and inserts nothing.
		GenericTypePOJO relationshipType = GenericTypeDAO.getByStereotype(in_conn, StereotypeLookupType.ANALYSIS_ELEMENT_RELATIONSHIP_TYPE, in_relationship.getRelationType());
		if(relationshipType == null)
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
					new Object[]{in_relationship.getRelationType(), StereotypeLookupType.ANALYSIS_ELEMENT_RELATIONSHIP_TYPE.getTable()});
		// The caller's object gets the type id here, before the insert, so it keeps that id even
		// if the insert later fails.
		in_relationship.setRelationTypeId(relationshipType.getId());
		// insert the relationship into the DB
		String stmt = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{	
			int index = 1;
			// The column order must match the three setLong calls below: source, target, type.
			stmt = "INSERT INTO cfconfig.analysis_element_relationship (source_element_id, target_element_id, analysis_element_relationship_type_id) VALUES (?,?,?)";
			// if debugging, show query
			_logger.fine(stmt);
			// get the raw prepared statement
			pstmt = in_conn.prepareStatement(stmt, Statement.RETURN_GENERATED_KEYS);

			// set the values for the insert
			pstmt.setLong(index++, in_relationship.getSourceId());
			pstmt.setLong(index++, in_relationship.getTargetId());
			pstmt.setLong(index++, relationshipType.getId());
			// execute the statement
			pstmt.execute();
			// close the current statement
			DBManager.close(pstmt);
			// create the query to retrieve the generated timestamp
			stmt = "SELECT timestamp from cfconfig.analysis_element_relationship where source_element_id= ? and target_element_id = ?";
			// The timestamp row is found by the source and target pair. It runs on the same
			// uncommitted connection, so the new row is visible.
			pstmt = in_conn.prepareStatement(stmt);
			pstmt.setLong(1, in_relationship.getSourceId());
			pstmt.setLong(2, in_relationship.getTargetId());
			rs = pstmt.executeQuery();
			
			// If no row comes back, the object's updated value is left as it was.
			if(rs.next()){
				in_relationship.setUpdated(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs,1)));
			}
			
		}catch(SQLIntegrityConstraintViolationException e){
			Utils.logException(_logger,CLS,METHOD_NAME,stmt,e);
			// A constraint violation is reported as a caller input error rather than a general
			// database error.
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{OBJECT_TYPE_STRING});
		}catch(SQLException e){
			Utils.logException(_logger,CLS,METHOD_NAME,stmt,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally{
			DBManager.close(rs);
			DBManager.close(pstmt);
		}	
		_logger.exiting(CLS, METHOD_NAME, in_relationship);
	}
	
	/**
	 * Inserts a relationship into the DB.
	 * 
	 * @param in_relationship the input relationship object, prepopulated with any applicable information,
	 * having source/target saved in the DB.
	 * @return Nothing. Relationship object is updated with the new information from the DB if an insert was performed
	 * @throws DAOException
	 */
	public static void insert(AnalysisElementRelationPOJO in_relationship) throws DAOException, DAOInputException {
		final String METHOD_NAME = "insert";
		
		Connection conn = null;
		boolean success = false;
		try {
			conn = DBManager.getConnection();
			// The three-argument insert rejects connections with autocommit on, so this has to
			// come first.
			conn.setAutoCommit(false);
			
			AnalysisElementRelationDAO.insert(conn, in_relationship);
			
			// This is set only after the insert returns. Any exception leaves it false, and the
			// finally block then rolls back.
			success = true;		
		} catch (DAOInputException e) {
			// Known DAO exceptions are rethrown unchanged so the catch-all below does not wrap
			// them as unknown errors.
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD_NAME, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS,
					METHOD_NAME);
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally	{
			DBManager.commitOrRollback(conn, success);					
			DBManager.returnConnection(conn);			
		}
	}

}
