package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.AnalysisRunCaseReference;
import com.ibm.cf.dao.audit.pojo.CaseReference;
import com.ibm.cf.dao.cases.CasePropertyDAO;
import com.ibm.cf.dao.cases.RelatedObjectsDAO;
import com.ibm.cf.dao.cases.pojo.CaseProperty;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.CaseReferences;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

/**
 * Static data access for CFFACT.CASE_REF. Methods that take a Connection leave commit and rollback
 * to the caller. The overloads without one get, commit and return their own connection.
 */
public class CaseReferenceDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";

	private static final String CLS = CaseReferenceDAO.class.getName();

	/** Logger */
	private static final CFMLogger _logger= CFMLogger.getLogger(CaseReferenceDAO.class.getPackage().getName());

	/**
	 * Object name reported in constraint violation messages.
	 */
	private static final String OBJECT_TYPE_STRING = "CaseReference";
	
	/**
	 * The maximum length of a case property's stereotype.
	 */
	private static final int MAX_PROPERTY_STEREOTYPE_LENGTH = 50;
	
	/**
	 * Insert/Update a case reference and set the generated or existing case_id on the case reference.
	 * 
	 * @param conn - Connection
	 * @param caseRef - CaseReference
	 * @throws com.ibm.cf.dao.utils.DAOException
	 * @throws com.ibm.cf.dao.utils.DAOInputException
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void insertUpdate(Connection conn, CaseReference caseRef) throws DAOException,DAOInputException{
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insertUpdate", new Object[] {conn, caseRef});

		// Validate request
		if (caseRef.getCaseExternalRef() == null )
			throw new DAOInputException(CFReason.CASE_REFERENCE_MISSING_REQUIRED_CASE_EXTERNAL_REF);

		// The connection must not auto-commit. The row lock, the case row and all child rows
		// commit or roll back together under the caller's control.
		DBManager.checkAutoCommitDisabled(conn);
		
		String sql = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// Determine if this is an insert or update
			boolean insert = true;
			
			// The FOR UPDATE lock holds this case row until the caller commits. Two upserts of the
			// same external reference therefore cannot both see it as new, or overwrite each
			// other's child rows. The lock only lasts because auto-commit is off.
			sql = "SELECT case_id FROM CFFACT.CASE_REF where case_external_ref = ? FOR UPDATE";
			ps = conn.prepareStatement(sql);
			ps.setString(1, caseRef.getCaseExternalRef());
			rs = ps.executeQuery();
			
			if (rs.next()) {
				insert = false;
				
				caseRef.setCaseId(rs.getLong(1));
			}
			
			DBManager.close(rs);
			DBManager.close(ps);

			// Truncate caseref to max length
			caseRef.setName(StringUtils.truncate(caseRef.getName(), 100));
			caseRef.setDescription(StringUtils.truncate(caseRef.getDescription(), 2000));

			// Insert or update
			int columnIndex = 1;
			if(insert) {
				sql = "INSERT INTO CFFACT.CASE_REF (case_external_ref, name, description) VALUES (?,?,?)";
	
				ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
	
				DBManager.setString(ps, columnIndex++, caseRef.getCaseExternalRef());
				DBManager.setString(ps, columnIndex++, caseRef.getName());
				DBManager.setString(ps, columnIndex++, caseRef.getDescription());
				
				ps.executeUpdate();
				
				// Get case ID that was just inserted
				rs = ps.getGeneratedKeys();
				rs.next();
				// The generated case_id is written back to caseRef, and the analysis run, related
				// object and property rows below are keyed by it.
				caseRef.setCaseId(rs.getLong(1));
				
				DBManager.close(rs);
				DBManager.close(ps);
			
			} else {
				// The external reference is rewritten with the same value it was matched on, so
				// only name and description actually change.
				sql = "UPDATE CFFACT.CASE_REF SET case_external_ref=?, name=?, description=? WHERE case_id=?";
				
				ps = conn.prepareStatement(sql);
	
				DBManager.setString(ps, columnIndex++, caseRef.getCaseExternalRef());
				DBManager.setString(ps, columnIndex++, caseRef.getName());
				DBManager.setString(ps, columnIndex++, caseRef.getDescription());
				ps.setLong(columnIndex++, caseRef.getCaseId());
				
				ps.executeUpdate();
				
				DBManager.close(ps);
			}

			// Since this operation has run, go ahead and insert the reference to the analysis runs.
			Long caseId = caseRef.getCaseId();
			// The double cast bypasses generics. Every element is assumed to be an
			// AnalysisRunCaseReference, and any other element type fails with a ClassCastException
			// in the loop.
			List<AnalysisRunCaseReference> list = (List<AnalysisRunCaseReference>) (List) caseRef.getAnalysisRuns();
			if(list!= null){
				for(AnalysisRunCaseReference analRefCase : list) {
					analRefCase.setCaseId(caseId);
					// Insert analysis run to case reference
					GenericTypePOJO type = null;
					
					// If this was an insert, look for the 'created' type, if this was an update, look for the 'updated' type
					if(insert)
						type = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.ANALYSIS_RUN_CASE_REFERENCE_TYPE, "created");
					else
						type = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.ANALYSIS_RUN_CASE_REFERENCE_TYPE, "updated");
					
					// A missing lookup type aborts the whole upsert. With auto-commit off, the
					// caller's rollback discards the case row written above.
					if (type == null) {
						CFReason.CASE_REFERENCE_MISSING_REQUIRED_TABLE.log(new Object[]{caseRef.getCaseExternalRef(), StereotypeLookupType.ANALYSIS_RUN_CASE_REFERENCE_TYPE.toString()}, _logger, CLS, "insertUpdate");
						throw new DAOInputException(CFReason.CASE_REFERENCE_MISSING_REQUIRED_TABLE, new Object[]{caseRef.getCaseExternalRef(), StereotypeLookupType.ANALYSIS_RUN_CASE_REFERENCE_TYPE.toString()});
					}
					analRefCase.setType(type.getStereotype());
			
					CaseAnalysisRunReferenceDAO.insert(conn, analRefCase, type.getId());
				}
			}
			
			// Insert the related objects for this case
			RelatedObjectsDAO.insert(conn, caseRef.getRelatedObjects(), caseId);
			
			// Insert the case properties for this case
			if (caseRef.getPropertyRefs() != null) {
				for (CaseProperty prop : (List<CaseProperty>) (List) caseRef.getPropertyRefs()) {
					prop.setCaseId(caseId);
					
					CasePropertyDAO.insert(conn, prop);
				}
			}
		}
		catch (SQLIntegrityConstraintViolationException e)
		{
			Utils.logException(_logger, CLS, "insertUpdate", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{CaseReferenceDAO.OBJECT_TYPE_STRING});
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "insertUpdate", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			// Closes whichever statement was open when an exception left the try block.
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "insertUpdate", caseRef);
	}

	/**
	 * Insert/Update a case reference in its own transaction and set the case_id on the case reference.
	 * 
	 * @param caseRef - CaseReference
	 * @throws com.ibm.cf.dao.utils.DAOException
	 * @throws com.ibm.cf.dao.utils.DAOInputException
	 */
	public static void insertUpdate(CaseReference caseRef)throws DAOException,DAOInputException{
		boolean success = false;
		Connection conn = null;

		try{
			// Before we try to upsert the case, insert the unique property stereotypes
			// that are used, in a separate transaction.
			upsertCasePropertyTypes(caseRef);
			
			conn = DBManager.getConnection();
			// Auto-commit is switched off because insertUpdate(Connection, CaseReference) rejects
			// connections that commit on their own.
			conn.setAutoCommit(false);
			insertUpdate(conn, caseRef);

			success = true;
		}
		catch(DAOException e1){
			throw e1;
		}
		catch(DAOInputException e2){
			throw e2;
		}
		catch(SQLException en){
			Utils.logException(_logger, CLS, "insertUpdate", null, en);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e3){
			CFReason.UNKNOWN_ERROR.log(new Object[]{e3.getLocalizedMessage()}, e3, _logger, CLS, "insertUpdate");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e3.getLocalizedMessage()});
		}
		finally{
			// Commits only when success was set; any exception rolls back. conn is still null here
			// if getConnection failed.
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}

	}
	
	/**
	 * Retrieve a case by id
	 * 
	 * @param conn - Connection
	 * @param id - case ID
	 * @return CaseReference
	 * @throws com.ibm.cf.dao.utils.DAOException
	 */
	public static CaseReference getByID(Connection conn, long id) throws DAOException
	{
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getByID", new Object[] {conn, id});

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		CaseReference caseRef = null;
		
		try
		{
			sql = "SELECT case_ID, case_external_ref, name, description, timestamp FROM CFFACT.CASE_REF WHERE case_id = ?";
			_logger.fine(sql);
			
			ps = conn.prepareStatement(sql);
			ps.setLong(1, id);
			rs = ps.executeQuery();
			
			// Returns null when no case has this id. Case properties are not loaded; only analysis
			// runs and related objects are.
			if (rs.next()) {
				caseRef = new CaseReference();
				
				int columnIndex = 1;
				caseRef.setCaseId(rs.getLong(columnIndex++));
				caseRef.setCaseExternalRef(rs.getString(columnIndex++));
				caseRef.setName(rs.getString(columnIndex++));
				caseRef.setDescription(rs.getString(columnIndex++));
				caseRef.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, columnIndex++)));
				
				caseRef.setAnalysisRuns(CaseAnalysisRunReferenceDAO.getByCaseID(conn, caseRef.getCaseId().longValue()));
				
				caseRef.setRelatedObjects(RelatedObjectsDAO.getAll(conn, caseRef.getCaseId()));
			}
		}
		catch (SQLException e) {
			Utils.logException(_logger, CLS, "getByID", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		_logger.exiting(CLS, "getByID", caseRef);

		return caseRef;
	}
	/**
	 * Retrieves a case for a given case ID
	 * @param id - long case id
	 * @return CaseReference
	 * @throws DAOException
	 */
	public static CaseReference getByID(long id) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = DBManager.getConnection();

			return getByID(conn, id);
		}
		catch(DAOException e1){
			throw e1;
		}
		catch (SQLException e2) {
			Utils.logException(_logger, CLS, "getByID", null, e2);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getByID");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(conn);
		}
	}
	
	/**
	 * Retrieve a Case ID by case external reference id
	 * 
	 * @param conn - Connection
	 * @param caseExternalRef - external reference id
	 * @return Long - ID
	 * @throws com.ibm.cf.dao.utils.DAOException
	 */
	public static Long getCaseIDByCaseExternalRef(Connection conn, String caseExternalRef) throws DAOException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Long id = null;

		// Return unknown ID if external reference is null
		if(null != caseExternalRef){

			String sql = "SELECT CASE_ID FROM CFFACT.CASE_REF WHERE CASE_EXTERNAL_REF = ?";
			_logger.fine(sql);

			// A data error from the driver ends the lookup quietly and returns the id read so far,
			// normally null.
			try{
				ps = conn.prepareStatement(sql);
				ps.setString(1, caseExternalRef);
				rs = ps.executeQuery();
				// If several rows match, the last one read wins.
				while (rs.next())
				{
					id = rs.getLong(1);
				}
			} 
			catch (SQLDataException sqlde) { return id; }
			catch (SQLException e) {
				Utils.logException(_logger, CLS, "getCaseIDByCaseExternalRef", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally
			{
				DBManager.close(rs);
				DBManager.close(ps);
			}
		}
		return id;
	}	
	
	/**
	 * Retrieve a Case ID by case external reference id
	 * 
	 * @param caseExternalRef - external reference id
	 * @return Long - ID
	 * @throws com.ibm.cf.dao.utils.DAOException
	 */
	public static Long getCaseIDByCaseExternalRef(String caseExternalRef) throws DAOException{
		Connection conn = null;
		
		try{
			conn = DBManager.getConnection();
		
			// A SQLException here can come only from getting the connection.
			return getCaseIDByCaseExternalRef(conn, caseExternalRef);
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getCaseID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.returnConnection(conn);
		}
	}
	
	/**
	 * Ensures that the property stereotypes that are specified in the case reference
	 * become/have generic type records in the database.
	 * 
	 * This method runs in its own transaction, which is committed on success
	 * and rolled back otherwise.
	 * 
	 * @param caseRef The case reference with case properties subobjects, whose
	 * stereotypes will be upserted.
	 * 
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	private static void upsertCasePropertyTypes(CaseReference caseRef)
		throws DAOInputException, DAOException
	{
		Connection conn = null;
		boolean success = false;
		
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			
			upsertCasePropertyTypes(conn, caseRef);
			
			success = true;
		} catch (DAOInputException daoie) {
			throw daoie;
		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "upsertCaseProperties", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "upsertCaseProperties");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}
	}
	
	/**
	 * Inserts records in the cffact.case_property_type table for every property
	 * stereotype that is used (by a case property) with caseRef and does not already
	 * exist as a generic type record in the table.
	 * 
	 * @param conn A connection on which a transaction is started. 
	 * @param caseRef The case reference with case properties subobjects, whose
	 * stereotypes will be upserted.
	 * 
	 * @throws DAOException 
	 * @throws DAOInputException 
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void upsertCasePropertyTypes(Connection conn, CaseReference caseRef)
		throws DAOInputException, DAOException
	{
		_logger.entering(CLS, "upsertCaseProperties", new Object[] {conn, caseRef});
		
		DBManager.checkAutoCommitDisabled(conn);
		
		// Build up a select of the distinct property types that have no generic type record yet
		StringBuilder sql = new StringBuilder(500);
		
		int caseRefPropertyCount = 0;
		List<CaseProperty> refs = (List<CaseProperty>) (List) caseRef.getPropertyRefs();
		// A null or empty property list needs no types, so the method returns without touching the
		// database.
		if (refs != null && refs.size() > 0) {
			sql.append("SELECT UNIQUE * from (VALUES ");
			
			for (CaseProperty ref: refs)
			{
				// Property types longer than the max stereotype length
				// (MAX_PROPERTY_STEREOTYPE_LENGTH) are filtered out, so that no
				// generic type record with a too long stereotype is attempted.
				if (ref.getPropType().length() > MAX_PROPERTY_STEREOTYPE_LENGTH) {
					continue;
				}
				
				caseRefPropertyCount++;
				// There is one placeholder row per property type that is short enough. For types
				// "a", "b", "a" and one 60-character type, the VALUES list gets three rows. UNIQUE
				// folds the repeated "a", and the query returns whichever of "a" and "b" is not
				// yet a stereotype in CFFACT.CASE_PROPERTY_TYPE.
				sql.append("(CAST(? AS VARCHAR(").append(String.valueOf(MAX_PROPERTY_STEREOTYPE_LENGTH)).append("))),");
			}
				
			if (caseRefPropertyCount > 0) {
				// Drops the trailing comma left after the last VALUES row.
				sql.deleteCharAt(sql.length()-1);
				sql.append(") AS TEMP(S) WHERE S NOT IN (SELECT STEREOTYPE FROM CFFACT.CASE_PROPERTY_TYPE)");
			} else {
				// All case properties have property stereotypes that are too long anyways
				_logger.exiting(CLS, "upsertCaseProperties");
				// Nothing needs inserting, and returning here keeps an empty VALUES list from
				// reaching the database.
				return;
			}
		} else {
			_logger.exiting(CLS, "upsertCaseProperties");
			return;
		}
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String query = sql.toString();
		
		try {
			// If this select returns any types, we will attempt to create
			// generic type records for them.
			stmt = conn.prepareStatement(query);
			int j = 1;
			if (refs != null) {
				for (CaseProperty ref: refs) {
					// This length filter must match the one used while building the SQL, so that
					// the number of bound values equals the number of placeholders.
					if (ref.getPropType().length() <= MAX_PROPERTY_STEREOTYPE_LENGTH) {
						stmt.setString(j++, ref.getPropType());
					}
				}
			}
			
			// Every string in this result set is a stereotype that is recorded in
			// a case reference but does not have a generic type record yet.
			rs = stmt.executeQuery();
			while (rs.next()) {
				final String stereotype = rs.getString(1);
				
				final GenericTypePOJO type = new GenericTypePOJO();
				type.setStereotype(stereotype);
				type.setName(stereotype);
				
				try {
					// A DAOInputException is taken to mean the type already exists, for example
					// when another transaction created it after the select. The remaining types
					// are still inserted.
					GenericTypeDAO.insert(conn, null, StereotypeLookupType.CASE_PROPERTY_TYPE, type, true);
				} catch (DAOInputException daoie) {
					// Ignore this exception. We just don't insert the
					// repeat generic type record.
				}
			}
		}
		catch(SQLIntegrityConstraintViolationException sicve) {
			Utils.logException(_logger, CLS, "upsertCaseProperties", sql.toString(), sicve);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{CaseReferenceDAO.OBJECT_TYPE_STRING});						
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "upsertCaseProperties", sql.toString(), e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		_logger.exiting(CLS, "upsertCaseProperties");
	}
	
	/**
	 * Retrieves the case references that are related to the given object.
	 * 
	 * @param conn
	 * @param type 
	 * @param systemId
	 * @param objectId
	 * @return the related case references, or null if there are none
	 * @throws DAOException 
	 */
	public static CaseReferences getAllByRelatedObjectID(Connection conn, ObjectType type, Long systemId, Long objectId) throws DAOException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getAllByRelatedObjectID", new Object[] {conn, type, systemId, objectId});
		
		CaseReferences caseReferences = new CaseReferences();
		
		// The object type's stereotype must exist. An unknown one raises a DAOException rather
		// than giving an empty result.
		GenericTypePOJO objectType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OBJECT_TYPE, type.value());
		if (objectType == null)
			throw new DAOException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{type.value(), StereotypeLookupType.OBJECT_TYPE.getTable()});
		Long objectTypeId = objectType.getId();
		
		ResultSet rs = null;
		PreparedStatement ps = null;

		// The row-value comparison requires object type, system id and object id to match
		// together.
		String sql = "SELECT B.CASE_ID, B.CASE_EXTERNAL_REF, B.NAME, B.DESCRIPTION, B.TIMESTAMP" +
			" FROM CFFACT.CASE_RELATED_OBJECT A, CFFACT.CASE_REF B" +
			" WHERE A.CASE_ID = B.CASE_ID AND (A.OBJECT_TYPE_ID, A.SYSTEM_ID, A.OBJECT_ID) = (?, ?, ?)";
		_logger.finer(sql);
		try{
			ps = conn.prepareStatement(sql);
			DBManager.setLong(ps, 1, objectTypeId);
			DBManager.setLong(ps, 2, systemId);
			DBManager.setLong(ps, 3, objectId);
			rs = ps.executeQuery();

			while(rs.next()){
				int columnIndex = 1;
				CaseReference caseRef = new CaseReference();
				caseRef.setCaseId(DBManager.getLong(rs, columnIndex++));
				caseRef.setCaseExternalRef(DBManager.getString(rs, columnIndex++));
				caseRef.setName(DBManager.getString(rs, columnIndex++));
				caseRef.setDescription(DBManager.getString(rs, columnIndex++));
				caseRef.setTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, columnIndex++)));
				caseReferences.addCaseReference(caseRef);
			}		
		}
		catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAllByRelatedObjectID", sql.toString(), e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}
		// Callers get null instead of an empty collection when nothing is related.
		if(caseReferences.getCaseReference() == null || caseReferences.getCaseReference().size() == 0)
			caseReferences = null;
		
		_logger.exiting(CLS, "getAllByRelatedObjectID", caseReferences);
		
		return caseReferences;
	}

}
