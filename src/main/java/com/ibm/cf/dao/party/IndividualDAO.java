/*
 * Reads and writes the individual-specific facts of a party in the CFFACT schema: one individual
 * row keyed by party id, plus its nationality, citizenship and employment associations. Reads
 * fetch the row, then turn stored foreign-key ids back into stereotype values through
 * GenericTypeDAO, and attach associated lists only when they are non-empty. Writes go the other
 * way: stereotype values are resolved to ids, and the individual row is inserted or updated
 * depending on whether one exists. Nationality and citizenship rows are then deleted and
 * re-inserted, while EmploymentDAO handles employments. SQL failures surface as DAOException and
 * rejected input as DAOInputException.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.CitizenshipsPOJO;
import com.ibm.cf.dao.party.pojo.Employments;
import com.ibm.cf.dao.party.pojo.IndividualPOJO;
import com.ibm.cf.dao.party.pojo.NationalitiesPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * Every member is static, so calls share nothing but the logger and the constants.
 */
public class IndividualDAO {
	
	public static final String COPYRIGHT = 
			"\n\nLicensed Materials - Property of Example Vendor\n\n" +
					"PID 5725-P56\n\n" +
					"(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" + 
					"Example Vendor.\n\n";
	
    /**
     * Passed as the source class to the entering, exiting and exception log calls.
     */
    private static final String CLS = IndividualDAO.class.getName();
    private static final String PKG = IndividualDAO.class.getPackage().getName();
    /**
     * Named after the package rather than the class, so a level set for the package covers this
     * logger.
     */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /**
     * Message keys looked up through G11NUtils.getMessage with the caller's locale, to name the
     * object type in duplicate-key and constraint-violation errors: this one for nationality rows,
     * the next for citizenship rows.
     */
    private static final String NATIONALITY_OBJECT_TYPE_STRING = "OBJECT_TYPE_INDIVIDUAL_NATIONALITY";
    private static final String CITIZENSHIP_OBJECT_TYPE_STRING = "OBJECT_TYPE_INDIVIDUAL_CITIZENSHIP";
    
    
   /**
    * Loads the individual row for partyId and partySysId and decorates it with looked-up
    * stereotypes and associated lists. An IndividualPOJO is always returned; when no row matches,
    * it is empty rather than null and no follow-up queries run. Any SQLException raised in the try
    * is logged with the last SQL text and rethrown as DAOException with DATABASE_ERROR.
    */
   public static IndividualPOJO getByPartyId(Connection con, long partyId, long partySysId)
    		throws DAOException
    	{
    		if (_logger.isLoggable(Level.FINER)) {
    			_logger.entering(CLS, "getByPartyId",
    				new Object[] {con, partyId, partySysId});
    		}
            
            /* Individual data plus its nationalities, citizenships and employments */
            NationalitiesPOJO individualNtnlty = new NationalitiesPOJO();
            CitizenshipsPOJO individualCtznshp = new CitizenshipsPOJO();
            Employments employments = new Employments();
    		IndividualPOJO result = new IndividualPOJO();
            
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		int index;
    		boolean found = false;
    		
    		// The column order here fixes the index order read below: two timestamps, the smoker
    		// flag, the marital status id, the gender id, two exposure flags, the birthplace id,
    		// then SIP and RCA.
    		String sql = "SELECT birth_date, death_date, is_smoker, marital_status_id, gender_id," +  
            " IS_POLITICALLY_EXPOSED, pep_family_member, birthplace_country_id, SIP, RCA"+
    		" FROM cffact.individual WHERE party_id=? and party_id_sys_id=?";
    		_logger.fine(sql);
    		try {
                
    			ps = con.prepareStatement(sql);
                ps.setLong(1, partyId);
                ps.setLong(2, partySysId);
                
    			rs = ps.executeQuery();
    			// Each row overwrites the fields of result, so if several rows match, the last one
    			// wins; found only records that at least one row was read.
    			while (rs.next()) {
                    index = 1;
                    result.setBirthTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
                    
                    result.setDeathTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
                    
                    // getBoolean and getLong return false or 0 for SQL NULL, so wasNull is checked
                    // right after each read and the setter is skipped, leaving the field unset
                    // rather than false or 0.
                    Boolean boolVal = rs.getBoolean(index++);
                    if(!rs.wasNull()) result.setIsSmoker(boolVal);
                    
                    Long longVal = rs.getLong(index++);
                    if(!rs.wasNull()) result.setMaritalStatusId(longVal);
                    
                    longVal = rs.getLong(index++);
                    if(!rs.wasNull()) result.setGenderId(longVal);
                    
                    boolVal = rs.getBoolean(index++);
                    if(!rs.wasNull()) result.setIsPolExposed(boolVal);
                    
                    boolVal = rs.getBoolean(index++);
                    if(!rs.wasNull()) result.setPepFamilyMember(boolVal);
                    
                    longVal = rs.getLong(index++);
                    if(!rs.wasNull()) result.setBirthplaceCountryId(longVal);
                    
                    boolVal = rs.getBoolean(index++);
                    if(!rs.wasNull()) result.setSpecialInterestPerson(boolVal);
                    
                    boolVal = rs.getBoolean(index++);
                    if(!rs.wasNull()) result.setRelativeAndCloseAssociate(boolVal);

                    found = true;
    			}
                
                // Released before the follow-up queries so that ps and rs can be reused; nulling
                // them keeps the finally block from closing them a second time.
                DBManager.close(ps);
                ps = null;
                DBManager.close(rs);
                rs = null;
                
                // Enrichment runs only when a row was read; otherwise the empty result goes
                // straight back.
                if (found == true){
                    
                    Long maritalStatusId = result.getMaritalStatusId();
                    // Null and 0 both mean no reference, so no lookup is made; for example, a
                    // marital status id of 0 leaves the marital status stereotype unset.
                    if(maritalStatusId != null && maritalStatusId != 0){
                        GenericTypePOJO maritalStatus = GenericTypeDAO.getByID(con, StereotypeLookupType.MARITAL_STATUS, new long[] {maritalStatusId});
                        result.setMaritalStatus(maritalStatus.getStereotype());
                    }

                    Long genderId = result.getGenderId();
                    if(genderId != null && genderId != 0){
                        GenericTypePOJO gender = GenericTypeDAO.getByID(con, StereotypeLookupType.GENDER, new long[] {genderId});
                        result.setGender(gender.getStereotype());
                    }
                    
                    Long birthplaceId = result.getBirthplaceCountryId();
                    if(birthplaceId != null && birthplaceId != 0){
                        GenericTypePOJO countryOfBirth = GenericTypeDAO.getByID(con, StereotypeLookupType.COUNTRY, new long[] {birthplaceId});
                        result.setBirthplace(countryOfBirth.getStereotype());
                    }
                    
                    /* Retrieve nationality stereotypes */
                    sql = "select c1.stereotype from cffact.nationality c1, cffact.individual_nationality c2 " + 
                            "where c1.nationality_id = c2.nationality_id and c2.party_id = ?";
                    // This query filters on party_id only, and each stereotype string is appended
                    // in result order.
                    _logger.fine(sql);
                    ps = con.prepareStatement(sql);
                    ps.setLong(1, partyId);
                    rs = ps.executeQuery();
                    while(rs.next()) {
                        index = 1;
                        String stereotype = rs.getString(index++);
                        individualNtnlty.addNationality(stereotype);
                    }
                    
                    DBManager.close(rs);
                    rs = null;
                    DBManager.close(ps);
                    ps = null;                                        
                    // Attached only when at least one nationality came back, so the result's
                    // nationalities stay untouched when there are none.
                    if(individualNtnlty.getNationalities() != null && individualNtnlty.getNationalities().size() > 0)
                        result.setNationalities(individualNtnlty);
                    
                    // Citizenships are read only when partySysId equals
                    // CFConstants.LOCAL_FEDERATION_ID; for any other system id the result carries
                    // none.
                    if(partySysId == CFConstants.LOCAL_FEDERATION_ID){
                        /* Retrieve citizenship stereotypes */
                        sql = "select c1.stereotype from cffact.country_region c1, cffact.citizenship c2 " + 
                            "where c1.country_id = c2.country_id and c2.party_id = ?";
                        _logger.fine(sql);
                        ps = con.prepareStatement(sql);
                        ps.setLong(1, partyId);
                        rs = ps.executeQuery();
                        while(rs.next()) {
                            index = 1;
                            String stereoTypeVal = rs.getString(index++);
                            individualCtznshp.addCitizenship(stereoTypeVal);
                        }
                        
                        // The ps and rs of this query stay open until the finally block closes
                        // them.
                        if(individualCtznshp.getCitizenships() != null && individualCtznshp.getCitizenships().size() > 0)
                            result.setCitizenships(individualCtznshp);
                    }
                    
                    /* Retrieve employments */
                    employments = EmploymentDAO.getByPartyId(con, partyId, partySysId);
                    // Employments from EmploymentDAO are attached only when the list is non-empty.
                    List emp = employments.getEmployments();
                    if(emp != null && emp.size() > 0)
                        result.setEmployments(employments);
                }
            } catch (SQLException e) {
                // sql holds the last statement text assigned, so the log shows which query was in
                // play.
                Utils.logException(_logger, CLS, "getByPartyId", sql, e);
                throw new DAOException(CFReason.DATABASE_ERROR);
            } finally {
    			DBManager.close(rs);
    			DBManager.close(ps);
    		}
    		_logger.exiting(CLS, "getByPartyId", result);
    		return result;
    	}

    /**
     * Overload that borrows a connection from DBManager for a single read. The inner method
     * converts its own SQLExceptions, so the catch here handles failures from getting the
     * connection.
     */
    public static IndividualPOJO getByPartyId(long partyId, long partySysId)
        throws DAOException
    {
        Connection con = null;
        try {
            con = DBManager.getConnection();
            return getByPartyId(con, partyId, partySysId);
        } catch (SQLException e) {
            Utils.logException(_logger, CLS,
                               "getByPartyId", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Runs on success and failure alike, including when getConnection failed and con is
            // still null.
            DBManager.returnConnection(con);
        }
    }    

    /**
     * Saves the individual data for partyId on the caller's connection. It inserts the row if none
     * exists for that party id and otherwise updates it, then replaces the nationality,
     * citizenship and employment associations. individualData is changed in place, since its
     * birthplace, marital status and gender ids are overwritten from the stereotype values. No
     * commit or rollback is issued here, so statements already run before a failure are left to
     * whoever owns the connection.
     */
    public static void insertOrUpdateIndividualData(Connection con, ULocale locale, 
    IndividualPOJO individualData, Long partyId) 
    throws DAOException, DAOInputException {
        
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insertOrUpdateIndividualData",
                new Object[] {con, locale, partyId, individualData});
        }

        PreparedStatement ps = null;
        PreparedStatement psIns = null;
		ResultSet rs = null;
        
        Calendar birthDateTimestamp = null;
        Calendar endDateTimestamp = null;

        String query = "SELECT PARTY_ID FROM CFFACT.INDIVIDUAL WHERE PARTY_ID = ?";
        String insertQuery = null;
        
        try {
            
            // Dates are parsed first, so a malformed timestamp is reported before any database
            // statement runs.
            birthDateTimestamp = StringUtils.convertFromISOFormat("birthDate", individualData.getBirthTimestamp());
            endDateTimestamp = StringUtils.convertFromISOFormat("endDate", individualData.getDeathTimestamp());
            
            boolean newRecord = true;
            ps = con.prepareStatement(query);
            DBManager.setLong(ps, 1, partyId);
            
            ps.execute();
            rs = ps.getResultSet();
            // Existence depends only on whether the SELECT returns any row; the loop just drains
            // it.
            while (rs.next()) {
                newRecord = false;
            }

            /* Get stereotypes and replace with foreign keys */
            int ind = 1;
            // The two forms differ only in head and tail; both bind the same ten values in the
            // same order and take partyId as the eleventh parameter.
            insertQuery = getInsertOrUpdateQuery(newRecord);

            // Must run before binding, because it replaces the id fields with ids resolved from
            // the stereotype strings. When the birthplace or marital status stereotype is null,
            // the id already on the object is written unchanged. A null gender fails here with
            // MISSING_ARG, before the insert or update.
            updateStereotypes(con, individualData);
                        
            _logger.logp(Level.FINE, CLS, "insertOrUpdateIndividualData", insertQuery);

            psIns = con.prepareStatement(insertQuery);
            // The binding order must match the column list in getInsertOrUpdateQuery: the two
            // dates, smoker, exposure, family member, marital status, gender, birthplace, SIP,
            // RCA, then partyId last for either the INSERT value or the UPDATE WHERE clause.
            DBManager.setTimestamp(psIns, ind++, birthDateTimestamp);
            DBManager.setTimestamp(psIns, ind++, endDateTimestamp);
            DBManager.setBoolean(psIns, ind++, individualData.getIsSmoker());
            DBManager.setBoolean(psIns, ind++, individualData.getIsPolExposed());
            DBManager.setBoolean(psIns, ind++, individualData.getPepFamilyMember());
            DBManager.setLong(psIns, ind++, individualData.getMaritalStatusId());
            DBManager.setLong(psIns, ind++, individualData.getGenderId());
            DBManager.setLong(psIns, ind++, individualData.getBirthplaceCountryId());
            DBManager.setBoolean(psIns, ind++, individualData.getSpecialInterestPerson());
            DBManager.setBoolean(psIns, ind++, individualData.getRelativeAndCloseAssociate());
            DBManager.setLong(psIns, ind++, partyId);
            psIns.execute();
            
            // Associations are replaced, not merged: all existing nationality and citizenship rows
            // for the party are deleted before the incoming lists are inserted, so a null list
            // leaves the party with none.
            deleteAssociatedEntities(con, partyId);
            
            CitizenshipsPOJO citizenships = individualData.getCitizenships();
            insertCitizenAssociations(con, locale, partyId, citizenships);
            
            NationalitiesPOJO nationalities = individualData.getNationalities();
            insertNationalityAssociations(con, locale, partyId, nationalities);

            Employments employments = individualData.getEmployments();

            // Employment rows are passed to EmploymentDAO.replace with the same connection and
            // locale.
            EmploymentDAO.replace(con, locale, partyId, employments);
        }catch (CFException e) {
            // Rethrown as DAOInputException with the same reason code and arguments, so parse and
            // lookup problems reach the caller as input errors.
            throw new DAOInputException(e.getReasonCode(), e.getArgs());
		} catch (SQLException e) {
            Utils.logException(_logger, CLS,
                           "insertOrUpdateIndividualData", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(ps);
            DBManager.close(psIns);
        }
        _logger.exiting(CLS, "insertOrUpdateIndividualData");
    }

    /**
     * Resolves the birthplace, marital status and gender stereotype strings on individualData to
     * ids through GenericTypeDAO.getByStereotype and stores them back on the object. A non-null
     * value that matches nothing fails with UNKNOWN_STEREOTYPE, naming the value and its lookup
     * table. A null birthplace or marital status is skipped, but gender is required; since it is
     * checked last, the other two ids may already be set when MISSING_ARG is thrown.
     */
    private static void updateStereotypes(Connection con,
    IndividualPOJO individualData) throws DAOException, DAOInputException{
        GenericTypePOJO ctgy = null;
        if(individualData.getBirthplace() != null){
            ctgy =  GenericTypeDAO.getByStereotype(con, 
            StereotypeLookupType.COUNTRY,individualData.getBirthplace());
            
            if(ctgy == null){
                throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
                new Object[] { individualData.getBirthplace(), StereotypeLookupType.COUNTRY.getTable()});
            }else{
                individualData.setBirthplaceCountryId(ctgy.getId());
            }
        }
        if(individualData.getMaritalStatus() != null){
            ctgy =  GenericTypeDAO.getByStereotype(con, 
            StereotypeLookupType.MARITAL_STATUS,individualData.getMaritalStatus());

            if(ctgy == null){
                throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
                new Object[] { individualData.getMaritalStatus(), StereotypeLookupType.MARITAL_STATUS.getTable()});
            }else{
                individualData.setMaritalStatusId(ctgy.getId());
            }
        }
        if(individualData.getGender() != null){
            ctgy =  GenericTypeDAO.getByStereotype(con, 
            StereotypeLookupType.GENDER,individualData.getGender());

            if(ctgy == null){
                throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
                new Object[] { individualData.getGender(), StereotypeLookupType.GENDER.getTable()});
            }else{
                individualData.setGenderId(ctgy.getId());
            }
        }else{
            throw new DAOInputException(CFReason.MISSING_ARG, new Object[]{"GENDER"});
        }
    }
    
    /**
     * Inserts one CITIZENSHIP row per entry on list, with each country stereotype resolved to its
     * COUNTRY id. A null list or null inner list inserts nothing, and null entries are skipped. An
     * unknown stereotype stops the loop with UNKNOWN_STEREOTYPE, and rows inserted before it stay
     * on the connection. Duplicate keys and other integrity violations become DAOInputException
     * carrying the localized citizenship object name; other SQL errors become DAOException.
     */
    private static void insertCitizenAssociations(Connection con, ULocale locale, Long partyId, CitizenshipsPOJO list)
        throws DAOException, DAOInputException{

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insertCitizenAssociations", 
                             new Object[] {con, locale, partyId, list});
        }
		PreparedStatement ps = null;
        
        String query = "INSERT INTO CFFACT.CITIZENSHIP "+ 
                        " (PARTY_ID, COUNTRY_ID) values (?, ?)";
        
		try{
        
            if(list != null){
                List<Stereotype> stereoTypes = list.getCitizenships();
                if(stereoTypes != null){
                    // One prepared statement serves every row; only its two parameters change per
                    // pass.
                    ps = con.prepareStatement(query);
                    
                    int ind = 1;
                    GenericTypePOJO ctgy = null;

                    for(Stereotype st: stereoTypes){
                        if(st == null){
                            continue;
                        }

                        ctgy =  GenericTypeDAO.getByStereotype(con, 
                        StereotypeLookupType.COUNTRY,st.getValue());
                        
                        if(ctgy == null){
                            // The error argument is the Stereotype object itself, not its value
                            // string.
                            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
                            new Object[] { st, StereotypeLookupType.COUNTRY.getTable()});
                        }
                    
                        // Reset on each pass so that partyId always binds to parameter 1 and the
                        // country id to parameter 2.
                        ind = 1;
                        DBManager.setLong(ps, ind++, partyId);
                        /* Store the looked-up id as the foreign key */
                        DBManager.setLong(ps, ind++, ctgy.getId());
                        ps.executeUpdate();
                    }
                }
            }  
		} catch (DuplicateKeyException e) {
            // The specific catches come before the general SQLException one, so duplicates and
            // constraint violations are reported as input errors naming the object type rather
            // than as a generic database error.
            Utils.logException(_logger, CLS, "insertCitizenAssociations", query, e);
            throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION,
                                        new Object[] { G11NUtils.getMessage(locale, CITIZENSHIP_OBJECT_TYPE_STRING) });
        } catch (SQLIntegrityConstraintViolationException e) {
            Utils.logException(_logger, CLS, "insertCitizenAssociations", query, e);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
                        new Object[] { G11NUtils.getMessage(locale, CITIZENSHIP_OBJECT_TYPE_STRING) });
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, 
                               "insertCitizenAssociations", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
            DBManager.close(ps);
        }
        _logger.exiting(CLS, "insertCitizenAssociations", null);
        return;
    }

    /**
     * Same flow as insertCitizenAssociations, but it writes T_INDIVIDUAL_NATIONALITY rows,
     * resolves stereotypes through the NATIONALITY lookup and names the nationality object type in
     * duplicate-key and constraint errors.
     */
    private static void insertNationalityAssociations(Connection con, ULocale locale, Long partyId, NationalitiesPOJO list)
    throws DAOException, DAOInputException{

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insertNationalityAssociations", 
                             new Object[] {con, locale, partyId, list});
        }
		PreparedStatement ps = null;
        
        String query = "INSERT INTO CFFACT.T_INDIVIDUAL_NATIONALITY "+ 
                        "(PARTY_ID, NATIONALITY_ID) values (?, ?)";
        
		try{
        
            if(list != null){
                List<Stereotype> stereoTypes = list.getNationalities();
                if(stereoTypes != null){
                    ps = con.prepareStatement(query);
                    
                    int ind = 1;
                    GenericTypePOJO ctgy = null;

                    for(Stereotype st: stereoTypes){
                        if(st == null){
                            continue;
                        }
                        
                        ctgy =  GenericTypeDAO.getByStereotype(con, 
                        StereotypeLookupType.NATIONALITY,st.getValue());

                        if(ctgy == null){
                            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
                            new Object[] { st, StereotypeLookupType.NATIONALITY.getTable()});
                        }
                    
                        // Reset so that partyId binds to parameter 1 and the nationality id to
                        // parameter 2 on every pass of the reused statement.
                        ind = 1;
                        DBManager.setLong(ps, ind++, partyId);
                        /* Store the looked-up id as the foreign key */
                        DBManager.setLong(ps, ind++, ctgy.getId());
                        ps.executeUpdate();
                    }
                }
            }  
		} catch (DuplicateKeyException e) {
            Utils.logException(_logger, CLS, "insertNationalityAssociations", query, e);
            throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION,
                                        new Object[] { G11NUtils.getMessage(locale, NATIONALITY_OBJECT_TYPE_STRING) });
        } catch (SQLIntegrityConstraintViolationException e) {
            Utils.logException(_logger, CLS, "insertNationalityAssociations", query, e);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
                        new Object[] { G11NUtils.getMessage(locale, NATIONALITY_OBJECT_TYPE_STRING) });
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "insertNationalityAssociations", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
            DBManager.close(ps);
        }
        _logger.exiting(CLS, "insertNationalityAssociations");
        return;
    }

    /**
     * Deletes every nationality and citizenship association row for partyId, nationalities first.
     * Each delete has its own try, so each statement is closed on its own; a failure in the first
     * throws DAOException before the second runs. Deleting zero rows is not an error, which is the
     * case for a newly inserted individual.
     */
    private static void deleteAssociatedEntities(Connection con, Long partyId)
        throws DAOException{
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "deleteAssociatedEntities", 
                             new Object[] {con, partyId});
        }
		PreparedStatement deleteStatementCitizens = null;
		PreparedStatement deleteStatementNationalities = null;

		String deleteQueryCitizens = "DELETE FROM CFFACT.CITIZENSHIP WHERE PARTY_ID = ?";
		String deleteQueryNationalities = "DELETE FROM CFFACT.T_INDIVIDUAL_NATIONALITY WHERE PARTY_ID = ?";

        try {
            deleteStatementNationalities = con.prepareStatement(deleteQueryNationalities);
            DBManager.setLong(deleteStatementNationalities, 1, partyId);
            deleteStatementNationalities.execute();
        } catch (SQLException e) {
            Utils.logException(_logger, CLS,
                           "deleteAssociatedEntities", deleteQueryNationalities, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(deleteStatementNationalities);
        }

        try {
            deleteStatementCitizens = con.prepareStatement(deleteQueryCitizens);
            DBManager.setLong(deleteStatementCitizens, 1, partyId);
            deleteStatementCitizens.execute();
        } catch (SQLException e) {
            Utils.logException(_logger, CLS,
                           "deleteAssociatedEntities", deleteQueryCitizens, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(deleteStatementCitizens);
        }
        
        _logger.exiting(CLS, "deleteAssociatedEntities", null);
    }    
    
    /**
     * Builds the SQL for insertOrUpdateIndividualData. For a new record it yields an INSERT INTO
     * CFFACT.INDIVIDUAL with ten columns plus PARTY_ID and eleven placeholders. Otherwise it
     * yields an UPDATE CFFACT.INDIVIDUAL SET (ten columns) = (ten placeholders) WHERE PARTY_ID =
     * ?. Either way there are eleven parameters with PARTY_ID last, which lets the caller bind
     * both forms identically.
     */
    private static String getInsertOrUpdateQuery(boolean newRecord)
            throws DAOException, DAOInputException{
        StringBuilder sb = new StringBuilder(400);
        
        if(newRecord == true){
            sb.append("INSERT INTO CFFACT.INDIVIDUAL "); 
            sb.append(" ( ");
        }else{
            sb.append("UPDATE CFFACT.INDIVIDUAL SET ");
            sb.append("( ");
        }

        // This column order is the caller's binding order; changing it means changing the setter
        // sequence there too.
        sb.append("BIRTH_DATE, DEATH_DATE, IS_SMOKER, IS_POLITICALLY_EXPOSED, PEP_FAMILY_MEMBER, MARITAL_STATUS_ID, GENDER_ID, BIRTHPLACE_COUNTRY_ID, SIP, RCA");
        if(newRecord == true){
            sb.append(", PARTY_ID) values  ");
        } else
            sb.append(") = ");
            
        // One placeholder per listed column; the closing part adds the eleventh, for PARTY_ID.
        sb.append(" ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ");

        if(newRecord == true){
            sb.append(" ");
            sb.append(",?)");
        } else
           sb.append(" ) WHERE PARTY_ID = ?");

        return sb.toString();
    }
}
