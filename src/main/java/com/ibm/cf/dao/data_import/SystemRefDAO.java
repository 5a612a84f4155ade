/*
 * Reads and writes rows of the CFFACT.SYSTEM_REF table, joined to CFFACT.SYSTEM_TYPE to carry each
 * row's stereotype, and maps them to and from SystemRefPOJO. Most operations come in two forms:
 * one works on a Connection the caller supplies and keeps open, and one borrows a connection from
 * DBManager, delegates to the first, and returns the connection in a finally block. Saving first
 * resolves the stereotype to a type id through GenericTypeDAO, then updates or inserts. Deleting
 * first removes the system's metadata mappings through MetadataMappingDAO, then removes the row
 * itself. SQL failures are logged with the failing query and rethrown as DAOException with a
 * database-error reason.
 */
package com.ibm.cf.dao.data_import;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class SystemRefDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor\n\n";
	private final static String CLS = SystemRefDAO.class.getName();
	private final static String PKG = SystemRefDAO.class.getPackage().getName();
	/**
	 * The logger is keyed by the package name, while CLS names this class as the source in each
	 * log call.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Returns one POJO per joined row, or an empty list when there are none. Only the statement
	 * and result set are closed here; the connection stays with the caller.
	 */
	public static List<SystemRefPOJO> getSystemRef(Connection con) throws DAOException {
		PreparedStatement st = null;
		ResultSet results = null;
		String query = null;
		List<SystemRefPOJO> sysList = new ArrayList<SystemRefPOJO>();
		try{
			// The inner join leaves out any SYSTEM_REF row whose SYSTEM_TYPE_ID has no match in
			// SYSTEM_TYPE.
			query = "SELECT S1.*, S2.STEREOTYPE FROM CFFACT.SYSTEM_REF S1, CFFACT.SYSTEM_TYPE S2 WHERE S1.SYSTEM_TYPE_ID = S2.SYSTEM_TYPE_ID";
			st = con.prepareStatement(query);
			results = st.executeQuery();
			while(results.next()){
				SystemRefPOJO sysRefPojo = new SystemRefPOJO();
				sysRefPojo.setSystem_id(results.getLong("SYSTEM_ID"));
				sysRefPojo.setName(results.getString("NAME"));
				sysRefPojo.setDescription(results.getString("DESCRIPTION"));
				sysRefPojo.setSystem_type_id(results.getLong("SYSTEM_TYPE_ID"));
				sysRefPojo.setStereotype(results.getString("STEREOTYPE"));
				sysRefPojo.setLocal_schema(results.getString("LOCAL_SCHEMA"));
				sysRefPojo.setResource_location(results.getString("RESOURCE_LOCATION"));
				sysRefPojo.setResource_provider(results.getString("RESOURCE_PROVIDER"));
				sysRefPojo.setResource_version(results.getString("RESOURCE_VERSION"));				
				sysList.add(sysRefPojo);
			}
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "getSystemRef", query, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally{
			DBManager.close(results);
			DBManager.close(st);
		}		
		return sysList;
	}
	
	/**
	 * A null stereotype means no filter, so the call falls through to getSystemRef and returns
	 * every system.
	 */
	public static List<SystemRefPOJO> getSystemRefByStereotype(Connection con, String stereo) throws DAOException {
		SystemRefPOJO sysRefPojo = null;
		PreparedStatement st = null;
		List<SystemRefPOJO> sysList = new ArrayList<SystemRefPOJO>();
		ResultSet results = null;
		String query = null;		
		
		if(stereo == null)
			return getSystemRef(con);

		try{
			// Only S1 columns are selected, so each POJO's stereotype is filled from the argument
			// rather than from the row.
			query = "SELECT S1.* FROM CFFACT.SYSTEM_REF S1, CFFACT.SYSTEM_TYPE S2 WHERE S1.SYSTEM_TYPE_ID = S2.SYSTEM_TYPE_ID AND S2.STEREOTYPE = ?";
			st = con.prepareStatement(query);
			st.setString(1, stereo);
			results = st.executeQuery();
			while(results.next()){
				sysRefPojo = new SystemRefPOJO();
				sysRefPojo.setSystem_id(results.getLong("SYSTEM_ID"));
				sysRefPojo.setName(results.getString("NAME"));
				sysRefPojo.setDescription(results.getString("DESCRIPTION"));
				sysRefPojo.setSystem_type_id(results.getLong("SYSTEM_TYPE_ID"));
				sysRefPojo.setStereotype(stereo);
				sysRefPojo.setLocal_schema(results.getString("LOCAL_SCHEMA"));
				sysRefPojo.setResource_location(results.getString("RESOURCE_LOCATION"));
				sysRefPojo.setResource_provider(results.getString("RESOURCE_PROVIDER"));
				sysRefPojo.setResource_version(results.getString("RESOURCE_VERSION"));
				sysList.add(sysRefPojo);
			}
		}catch(SQLDataException e){
			// SQLDataException is a subclass of SQLException and has to be caught before it. Here
			// it is only logged, and the rows read before the failure are returned instead of an
			// exception.
			Utils.logException(_logger, CLS, "getSystemRefByStereotype", query, e);
			//return the SystemRef list read so far
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "getSystemRefByStereotype", query, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally{
			DBManager.close(results);
			DBManager.close(st);
		}
		
		return sysList;
	}
	
	/**
	 * Returns null when no row has the given id, and deleteSystemRef relies on that null to reject
	 * unknown ids. If several joined rows matched, each pass of the loop replaces the POJO, so the
	 * last row wins.
	 */
	public static SystemRefPOJO getSystemRefByID(Connection con, Long id) throws DAOException {

		SystemRefPOJO sysRefPojo = null;
		PreparedStatement st = null;
		ResultSet results = null;
		String query = null;
		try{
			query = "SELECT S1.*, S2.STEREOTYPE FROM CFFACT.SYSTEM_REF S1, CFFACT.SYSTEM_TYPE S2 WHERE S1.SYSTEM_TYPE_ID = S2.SYSTEM_TYPE_ID AND SYSTEM_ID = ?";
			st = con.prepareStatement(query);
			st.setLong(1, id);
			results = st.executeQuery();
			while(results.next()){
				sysRefPojo = new SystemRefPOJO();
				// The id is taken from the argument, since it is the value the WHERE clause
				// matched.
				sysRefPojo.setSystem_id(id);
				sysRefPojo.setName(results.getString("NAME"));
				sysRefPojo.setDescription(results.getString("DESCRIPTION"));
				sysRefPojo.setSystem_type_id(results.getLong("SYSTEM_TYPE_ID"));
				sysRefPojo.setStereotype(results.getString("STEREOTYPE"));
				sysRefPojo.setLocal_schema(results.getString("LOCAL_SCHEMA"));
				sysRefPojo.setResource_location(results.getString("RESOURCE_LOCATION"));
				sysRefPojo.setResource_provider(results.getString("RESOURCE_PROVIDER"));
				sysRefPojo.setResource_version(results.getString("RESOURCE_VERSION"));
			}
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "getSystemRefByID", query, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally{
			DBManager.close(results);
			DBManager.close(st);
		}
		return sysRefPojo;
	}
	
	/**
	 * Any SQLException from getConnection becomes a DAOException. The connection is handed back to
	 * DBManager even when the save throws.
	 */
	public static void saveSystemRef(SystemRefPOJO pojo)throws DAOException, DAOInputException {	

		Connection con = null;		
		try {
			con = DBManager.getConnection();		
			saveSystemRef(con, pojo);
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "saveSystemRef", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally {
			DBManager.returnConnection(con);			
		}
		
	}
	
	/**
	 * The stereotype is checked before any SQL runs. An unknown stereotype raises
	 * DAOInputException carrying the stereotype and the lookup table name; a known one overwrites
	 * the POJO's system_type_id with the looked-up id.
	 */
	public static void saveSystemRef(Connection con, SystemRefPOJO pojo)throws DAOException, DAOInputException {
		
		PreparedStatement st = null;
		ResultSet results = null;
		String query = null;
		GenericTypePOJO genType = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.SYSTEM_TYPE, pojo.getStereotype());
		if(genType == null){
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] {pojo.getStereotype(), StereotypeLookupType.SYSTEM_TYPE.getTable()});			
		}else{
			pojo.setSystem_type_id(genType.getId());
		}
		
		try {
			// A non-null system_id selects an UPDATE of that row, with the id bound to parameter 8
			// in the WHERE clause. A null id selects an INSERT that asks for generated keys.
			// Parameters 1 to 7 are bound the same way for both, in the same column order.
			if(pojo.getSystem_id() != null){
				query = "UPDATE CFFACT.SYSTEM_REF SET(NAME, DESCRIPTION, SYSTEM_TYPE_ID, LOCAL_SCHEMA, RESOURCE_LOCATION, RESOURCE_PROVIDER, RESOURCE_VERSION)=(?,?,?,?,?,?,?) WHERE SYSTEM_ID = ?";
				st = con.prepareStatement(query);
				st.setLong(8, pojo.getSystem_id());
			}
			else{
				query = "INSERT INTO CFFACT.SYSTEM_REF (NAME, DESCRIPTION, SYSTEM_TYPE_ID, LOCAL_SCHEMA, RESOURCE_LOCATION, RESOURCE_PROVIDER, RESOURCE_VERSION) VALUES (?,?,?,?,?,?,?) ";
				st = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			}
				st.setString(1, pojo.getName());			
				st.setString(2, pojo.getDescription());
				st.setLong(3, pojo.getSystem_type_id());
				st.setString(4, pojo.getLocal_schema());		
				st.setString(5, pojo.getResource_location());
				st.setString(6, pojo.getResource_provider());
				st.setString(7, pojo.getResource_version());
			
			st.executeUpdate();
			
			// After an insert, the generated key is written back into the POJO, so a new row given
			// key 42 leaves pojo.getSystem_id() returning 42. If no key comes back, this is logged
			// as severe and raised as a database error.
			if(pojo.getSystem_id() == null)
			{
				results = st.getGeneratedKeys();
				if(results.next())
				{
					pojo.setSystem_id(results.getLong(1));
				}
				else{
					_logger.log(Level.SEVERE, "Unable to retrieve key for system ref \""+pojo.getName()+"\"");
					throw new DAOException(CFReason.DATABASE_ERROR);
				}
			}
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "saveSystemRef", query, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally{
			DBManager.close(results);
			DBManager.close(st);
		}		
	}


	/**
	 * Autocommit is turned off and commit is set true only after the inner delete returns. The
	 * mapping deletions and the row deletion therefore reach commitOrRollback together, with false
	 * whenever any exception escaped, DAOInputException included.
	 */
	public static void deleteSystemRef(Long system_id)throws DAOException, DAOInputException {
		Connection con = null;		
		boolean commit = false;
		try {
			con = DBManager.getConnection();			
			con.setAutoCommit(false);
			deleteSystemRef(con, system_id);
			commit = true;
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "deleteSystemRef", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally {
			DBManager.commitOrRollback(con, commit);
			DBManager.returnConnection(con);
		}
	}	
	
	public static void deleteSystemRef(Connection con, Long systemId)throws DAOException, DAOInputException {
		// The isLoggable guard avoids building the argument array when FINER tracing is off.
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "deleteSystemRef", new Object[]{con, systemId});
		}
		PreparedStatement st = null;
		String query = null;

		// An id of -1 is rejected outright, with the same reason as an id that has no row.
		if(systemId == -1)
			throw new DAOInputException(CFReason.DATAIMPORT_SYSTEM_INVALID_SYSTEM_ID, new Object[] {systemId});
		
		// The existence check runs before anything is deleted, so an unknown id leaves the
		// mappings untouched.
		if(null == getSystemRefByID(con, systemId))
			throw new DAOInputException(CFReason.DATAIMPORT_SYSTEM_INVALID_SYSTEM_ID, new Object[] {systemId});
				
		try {
			// Mappings are deleted one by one before the system row, so no mapping of this system
			// is left once its row is gone.
			Collection<MetadataMappingPOJO> metaList = MetadataMappingDAO.getMetadataMappingsBySystemId(con, systemId);
			for(MetadataMappingPOJO meta : metaList){				
				MetadataMappingDAO.deleteMetadataMapping(con, meta.getMapping_id());
			}			
			query = "DELETE FROM CFFACT.SYSTEM_REF WHERE SYSTEM_ID = "+ systemId;
			st = con.prepareStatement(query);
			st.execute();
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "deleteSystemRef", query, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally{
			DBManager.close(st);
		}
	}

	/**
	 * Borrows a connection for the stereotype query and returns it after the list has been built.
	 * A null stereotype still returns every system.
	 */
	public static List<SystemRefPOJO> getSystemRefByStereotype(String stereo) throws DAOException {
		Connection con = null;			
		try{
			con = DBManager.getConnection();			
			return getSystemRefByStereotype(con, stereo);
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "getSystemRefByStereotype", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally {
			DBManager.returnConnection(con);
		}	
	}

	/**
	 * Borrows a connection for the lookup and returns it afterwards. The result is null when no
	 * system has this id.
	 */
	public static SystemRefPOJO getSystemRefByID(Long id) throws DAOException {
		Connection con = null;		
		try {
			con = DBManager.getConnection();			
			return getSystemRefByID(con, id);
		}catch(SQLException e){
			Utils.logException(_logger, CLS, "getSystemRefByID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}finally {
			DBManager.returnConnection(con);
		}
	}	
	
}
