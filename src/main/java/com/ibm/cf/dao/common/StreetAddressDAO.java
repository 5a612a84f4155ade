package com.ibm.cf.dao.common;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.common.pojo.TypedObjectReference;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class StreetAddressDAO {

	private static final String CLS = StreetAddressDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(StreetAddressDAO.class.getPackage().getName());
	/**
	 * ROWNUM must stay the first column and the other twelve must keep this order, because
	 * processMultipleResultSet reads them by position. Rows are numbered by ADDRESS_ID; search
	 * pages on its own row number, in the caller's order.
	 */
	private static final String BASE_SELECT = 
			  "SELECT INT(ROWNUMBER() OVER(ORDER BY SA.ADDRESS_ID)) as ROWNUM, sa.address_id, sa.ADDRESS_ID_SYS_ID, sa.number, sa.care_of, sa.line1, sa.line2, sa.line3, sa.city, sa.code, sa.county, sa.state, sa.country_id ";
	private static final String BASE_FROM =	"from cffact.street_address sa  ";
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_STREET_ADDRESS";
	
	public static StreetAddress get(Connection conn, ULocale locale, Long id, Long sysId, boolean loadReferences) throws DAOException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "get", new Object[] { conn, locale, id, sysId, loadReferences });
		
		// The caller must have turned auto-commit off. Every lookup, including the reference
		// queries, runs on this same connection.
		DBManager.checkAutoCommitDisabled(conn);
		
		StreetAddress rc = null;		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;
		try {			
			sql = BASE_SELECT + BASE_FROM + "where address_id = ? and ADDRESS_ID_SYS_ID = ?";
			_logger.fine(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, id);
			pstmt.setLong(2, sysId);
			rs = pstmt.executeQuery();
			
			rc = StreetAddressDAO.processSingleResultSet(conn, locale, pstmt, rs, loadReferences);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		_logger.exiting(CLS, "get", rc);
		
		return rc;
	}
	
	/**
	 * Gets the StreetAddress for the given address id and system id, using a new connection
	 * @param locale current locale
	 * @param id address id
	 * @param sysId address system id
	 * @param loadReferences load references
	 * @return the street address, or null if not found
	 * @throws DAOException
	 */
	public static StreetAddress get(ULocale locale, Long id, Long sysId, boolean loadReferences) throws DAOException {
		
		Connection conn = null;
		StreetAddress assetLocation = null;						
		try {
			conn = DBManager.getConnection();
			// Auto-commit is turned off so that the check in the connection-taking overload
			// passes.
			conn.setAutoCommit(false);
					
			assetLocation = get(conn, locale, id, sysId, loadReferences);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// This runs whether or not the read succeeded, before the connection is returned.
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
		
		return assetLocation;
	}
	
	/**
	 * returns list of street address objectified.
	 * 
	 * @param con
	 * @param locale
	 * @param pstmt
	 * @param rs
	 * @param loadReferences
	 * @return list of street addresses
	 * @throws DAOException
	 * @throws SQLException
	 */
	private static List<StreetAddress> processMultipleResultSet(Connection con,
			ULocale locale, PreparedStatement pstmt, ResultSet rs,
			boolean loadReferences) throws DAOException, SQLException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "processMultipleResultSet", new Object[] { con, loadReferences });

		int i = 1;
		PreparedStatement detailsPstmt = null;
		ResultSet detailsRs = null;
		ObjectReferences addRefs = null;
		GenericTypePOJO countryPOJO = null;
		List<StreetAddress> streetAddrList = new ArrayList<StreetAddress>();
		
		// All rows are read before any reference query runs, so references are only loaded once
		// the outer result set has been fully consumed.
		while(rs.next()){
			i = 1;
			StreetAddress add = new StreetAddress();
			i++; // skip over rownum
			add.setId(rs.getLong(i++));
			add.setSystemId(DBManager.getLong(rs, i++));
			add.setNumber(DBManager.getString(rs, i++));
			add.setCareOf(DBManager.getString(rs, i++));
			add.setLine1(DBManager.getString(rs, i++));
			add.setLine2(DBManager.getString(rs, i++));
			add.setLine3(DBManager.getString(rs, i++));
			add.setCity(DBManager.getString(rs, i++));
			add.setCode(DBManager.getString(rs, i++));
			add.setCounty(DBManager.getString(rs, i++));
			add.setState(DBManager.getString(rs, i++));
			
			//Return country name instead of pk
			Long countryId = DBManager.getLong(rs, i++);
			if (countryId != null) {
				countryPOJO = GenericTypeDAO.getByID(con, StereotypeLookupType.COUNTRY, locale, (long)countryId);
				if (countryPOJO != null)
					add.setCountry(countryPOJO.getName());
			}
			
			streetAddrList.add(add);
		}
		
		if(streetAddrList != null && streetAddrList.size() > 0 && loadReferences){

			for (StreetAddress street : streetAddrList) {
				addRefs = new ObjectReferences();

				Long addressId = street.getId();
				Long addressSystemId = street.getSystemId();

				// Party links. The outer join keeps links whose address type has no stereotype;
				// those get a null reference type value.
				String sql = "SELECT ar.party_id, ar.party_id_sys_id, T.STEREOTYPE FROM cffact.party_address_ref ar "
						+ "left outer join cffact.address_type T " + "on ar.address_type_id = T.address_type_id "
						+ "WHERE ar.address_Id =? and ar.address_id_sys_id =?";
				try {
					_logger.fine(sql);
					detailsPstmt = con.prepareStatement(sql);
					detailsPstmt.setLong(1, addressId);
					detailsPstmt.setLong(2, addressSystemId);
					detailsRs = detailsPstmt.executeQuery();

					while (detailsRs.next()) {
						int j = 1;
						TypedObjectReference addRef = new TypedObjectReference();
						ObjectRef obRef = new ObjectRef();

						obRef.setObjectID(DBManager.getLong(detailsRs, j++));
						obRef.setSystemId(DBManager.getLong(detailsRs, j++));
						obRef.setObjectType(ObjectType.PARTY);
						addRef.setObjectReference(obRef);
						addRef.setReferenceType(new Stereotype(StereotypeLookupType.ADDRESS_TYPE));
						addRef.getReferenceType().setValue(DBManager.getString(detailsRs, j++));
						addRefs.add(addRef);

					}
				} finally {
					DBManager.close(detailsRs);
					// The variables are reset to null so the next query block can reuse them and a
					// later close never acts on an already closed object.
					detailsRs = null;
					DBManager.close(detailsPstmt);
					detailsPstmt = null;
				}
				
				sql = "SELECT ar.account_id, ar.account_id_sys_id, T.STEREOTYPE FROM cffact.account_address_ref ar "
						+ "LEFT OUTER JOIN cffact.address_type T on ar.address_type_id = T.ADDRESS_TYPE_ID "
						+ "WHERE ar.address_Id =? and ar.address_id_sys_id =?";
				_logger.fine(sql);
				try {
					detailsPstmt = con.prepareStatement(sql);
					detailsPstmt.setLong(1, addressId);
					detailsPstmt.setLong(2, addressSystemId);
					detailsRs = detailsPstmt.executeQuery();

					while (detailsRs.next()) {
						int j = 1;
						TypedObjectReference addRef = new TypedObjectReference();
						ObjectRef obRef = new ObjectRef();

						obRef.setObjectID(DBManager.getLong(detailsRs, j++));
						obRef.setSystemId(DBManager.getLong(detailsRs, j++));
						obRef.setObjectType(ObjectType.ACCOUNT);
						addRef.setObjectReference(obRef);
						addRef.setReferenceType(new Stereotype(StereotypeLookupType.ADDRESS_TYPE));
						addRef.getReferenceType().setValue(DBManager.getString(detailsRs, j++));
						addRefs.add(addRef);

					}
				} finally {
					DBManager.close(detailsRs);
					detailsRs = null;
					DBManager.close(detailsPstmt);
					detailsPstmt = null;
				}

				// Spatial locations take their object type from the stereotype and get no
				// reference type.
				sql = "SELECT  A.object_id, A.system_id, B.stereotype " + "FROM SPATIAL.SPATIAL_LOCATION A, "
						+ "CFFACT.OBJECT_TYPE B " + "WHERE A.object_type_id = B.object_type_id "
						+ "AND A.address_id = ? and a.system_id = ?";
				_logger.fine(sql);
				try {
					detailsPstmt = con.prepareStatement(sql);
					detailsPstmt.setLong(1, addressId);
					detailsPstmt.setLong(2, addressSystemId);
					detailsRs = detailsPstmt.executeQuery();

					while (detailsRs.next()) {
						int j = 1;
						TypedObjectReference addRef = new TypedObjectReference();
						ObjectRef obRef = new ObjectRef();

						obRef.setObjectID(DBManager.getLong(detailsRs, j++));
						obRef.setSystemId(DBManager.getLong(detailsRs, j++));
						obRef.setObjectType(ObjectType.fromValue(DBManager.getString(detailsRs, j++)));
						addRef.setObjectReference(obRef);
						addRefs.add(addRef);
					}
				} finally {
					DBManager.close(detailsRs);
					detailsRs = null;
					DBManager.close(detailsPstmt);
					detailsPstmt = null;
				}

				// do not set references if the object reference object is empty
				if (addRefs.getObjectReferences() != null && addRefs.getObjectReferences().size() > 0)
					street.setAddressReferences(addRefs);
			}
		}
		
		_logger.exiting(CLS, "processMultipleResultSet", streetAddrList);
		
		return streetAddrList;
	}
	
	/**
	 * Processes a Result Set, expecting a single row to be returned, returning the street address of that row
	 * @param con a Connection to the database
	 * @param locale current locale
	 * @param pstmt A Prepared Statement that created the ResultSet that needs to be checked
	 * @param rs The Result Set that was the result of executing the given Prepared Statement
	 * @param loadReferences load references
	 * @return The first StreetAddress read from the RS, or null if there is none
	 * @throws DAOException
	 * @throws SQLException
	 */
	private static StreetAddress processSingleResultSet(Connection con,
			ULocale locale, PreparedStatement pstmt, ResultSet rs, boolean loadReferences) throws DAOException, SQLException {
		// Every row is built, including its references, but only the first is returned; any
		// further rows are dropped.
		List<StreetAddress> addrList = processMultipleResultSet(con, locale, pstmt, rs, loadReferences);
		
		if(addrList.size() == 0)
			return null;
		else
			return addrList.get(0);
	}
	
	public static void update(Connection conn, ULocale locale, StreetAddress address) throws DAOInputException, DAOException {
		_logger.entering(CLS,"update",new Object[] { conn, locale, address });

		PreparedStatement pstmt = null;
		ResultSet retKeys = null;
		
		int ndex = 1;
		String sql = null;
		
		// A null address is a no-op.
		if (address != null) {	
			
			// Only local street addresses can be updated
			if(address.getSystemId() != null && CFConstants.LOCAL_FEDERATION_ID != address.getSystemId()){
				throw new DAOInputException(CFReason.CANNOT_UPDATE_REMOTE_OBJECT);
			}
			
			//Validate country and get its id
			Long countryPk = null;
			// The country is resolved before any SQL runs, so an unknown name fails without
			// writing anything.
			if (address.getCountry() != null) {
				GenericTypePOJO countryPOJO = GenericTypeDAO.getByName(conn, 
						StereotypeLookupType.COUNTRY, 
						locale, 
						address.getCountry());
				if (countryPOJO == null) {
					throw new DAOInputException(CFReason.UNKNOWN_COUNTRY, 
							new Object[] {address.getCountry(), StereotypeLookupType.COUNTRY.getTable()});
				}
				countryPk = countryPOJO.getId();
			}
			
			try {
				Long id = address.getId();
				
				boolean isInsert = id == null;				
				if(isInsert){
					sql = "INSERT INTO CFFACT.T_STREET_ADDRESS " +
							"(number, care_of, line1, line2, line3, city, code, county, state, country_id) " +
							"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				}else{
					// Only ADDRESS_ID is matched here; the system id is not checked, which relies
					// on the remote-object check above. An id with no matching row updates nothing
					// and is not reported.
					sql = "UPDATE CFFACT.T_STREET_ADDRESS " +
							"SET (number, care_of, line1, line2, line3, city, code, county, state, country_id) = " +
							"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
							"WHERE ADDRESS_ID = ?";
				}
				
				pstmt = conn.prepareStatement(sql, new String[] {"ADDRESS_ID"});
				
				DBManager.setString(pstmt, ndex++, address.getNumber());
				DBManager.setString(pstmt, ndex++, address.getCareOf());
				DBManager.setString(pstmt, ndex++, address.getLine1());
				DBManager.setString(pstmt, ndex++, address.getLine2());
				DBManager.setString(pstmt, ndex++, address.getLine3());
				DBManager.setString(pstmt, ndex++, address.getCity());
				DBManager.setString(pstmt, ndex++, address.getCode());
				DBManager.setString(pstmt, ndex++, address.getCounty());
				DBManager.setString(pstmt, ndex++, address.getState());
				DBManager.setLong(pstmt, ndex++, countryPk);
				
				if(!isInsert)
					DBManager.setLong(pstmt, ndex++, id);
				
				pstmt.executeUpdate();
				
				// Only inserts read the generated ADDRESS_ID, which was requested by column name
				// in prepareStatement. A new address then carries the local federation id as its
				// system id.
				if(isInsert){
					retKeys = pstmt.getGeneratedKeys();
					if ( retKeys != null && retKeys.next() ){
						address.setId(retKeys.getLong(1));
						address.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
					}
				}
			} catch (SQLDataException e) {
				Utils.logException(_logger, CLS, "update", sql, e);
				throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
						new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "update", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(retKeys);
				DBManager.close(pstmt);
			}
		}
		
		_logger.exiting(CLS,"update");
	}
	
	/**
	 * Deletes an existing Street address with the given id
	 * 
	 * @param conn Connection
	 * @param id  the local address object id
	 * @throws DAOException
	 */
	public static void delete(Connection conn, Long id) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "delete", new Object[] { conn, id });
		PreparedStatement pstmt = null;
		String sql = "DELETE FROM CFFACT.T_STREET_ADDRESS " + "WHERE ADDRESS_ID = ?";
		_logger.fine(sql);
		
		try {
			pstmt = conn.prepareStatement(sql);
			// Only ADDRESS_ID is matched. A missing row deletes nothing and is not reported.
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "delete", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(pstmt);
		}
		
		_logger.exiting(CLS, "delete");
	}
	
	/**
	 * Search the Street address table with the given filter. Always returns the street address
	 * object If the load references it loads more objects.
	 * 
	 * @param conn Connection
	 * @param locale current locale
	 * @param select select additional columns
	 * @param extraFrom an addtional from clause with a beginning space
	 * @param where where clause without the "WHERE" keyword
	 * @param orderBy order by clause with a leading space and the "ORDER BY" keyword, or empty
	 * @param replace map of parameter index to parameter value
	 * @param idQuery cf id query
	 * @param offset number of rows to skip
	 * @param count number of results to fetch
	 * @param loadRefs load references
	 * @return list of matching street addresses, or null if no where clause is given
	 * @throws DAOException
	 */
	public static List<StreetAddress> search(Connection conn, 
			ULocale locale, 
			String select, 
			String extraFrom, 
			String where, 
			String orderBy, 
			Map<Integer,String> replace,
			boolean idQuery, long offset, long count, boolean loadRefs) throws DAOException {
		
		String m = "search";
		// Worked example: offset 20 and count 10 give maxIndex 31, so the inner query fetches at
		// most 31 rows and the outer filter keeps ROWNUM 21 to 31, which is up to 11 rows.
		long maxIndex = (offset + count + 1);
		
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, m, new Object[] {conn, select, extraFrom, where, orderBy, replace, idQuery, offset, count, loadRefs});	
		List<StreetAddress> rc = null;
		// A null or empty where clause returns null rather than an empty list, and no query is
		// run.
		if(where != null && !where.isEmpty()){
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			StringBuilder sql = new StringBuilder();
			
			//If we have additional terms to search on
			if (select != null)
				select = BASE_SELECT + select;
			else 
				select = BASE_SELECT;
			
			select += getFrom();
			
			select += extraFrom;			
			try{
				sql.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM ("); 
				// The orderBy text is appended directly after the where clause, so it must carry
				// its own leading space and ORDER BY keyword, or be empty.
				sql.append(select +  " WHERE " + where + orderBy);
				
				sql.append(" FETCH FIRST " + maxIndex + " ROWS ONLY ");
				sql.append(") Y) X ");
				sql.append("WHERE PAGE_ROW BETWEEN " + (offset + 1)  +
						" AND " + maxIndex);
				_logger.fine(sql.toString());
				
				pstmt = conn.prepareStatement(sql.toString());
				
				// Keys are 1-based JDBC parameter indexes and every value is bound as a string.
				// The map must be non-null and must cover every placeholder in extraFrom and
				// where.
				for(Integer i : replace.keySet()){
					pstmt.setString(i.intValue(), replace.get(i));
					if(_logger.isLoggable(Level.FINE))
						_logger.logp(Level.FINE, CLS, m, ", index: " + i + ", parm: " + replace.get(i));
				}
					
				rs = pstmt.executeQuery();
				rc = processMultipleResultSet(conn, locale, pstmt, rs, loadRefs);
			} catch (SQLException e){
				//error code -302 yields an empty result
				if(e.getErrorCode() == -302){
					// rc is only assigned after a successful read, so here it is always null and
					// becomes an empty list.
					if(rc == null)
						rc = new ArrayList<StreetAddress>();				
				}else{
					Utils.logException(_logger, CLS, "doSearch", sql.toString(), e);
					throw new DAOException(CFReason.DATABASE_ERROR);
				}
			} finally {
				DBManager.close(rs);
				DBManager.close(pstmt);
			}
			
			// rc is non-null here: it is either the read result or the empty list set for error
			// -302.
			_logger.exiting(CLS,m,rc.size());
			return rc;
		}
		
		return null;
	}
	
	/**
	 * search builds its query from this same FROM clause.
	 */
	public static String getFrom(){
		return BASE_FROM;
	}
}
