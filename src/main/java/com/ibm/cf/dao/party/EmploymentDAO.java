/*
 * Static data access for a party's employment records: reading them with lookup ids turned into
 * stereotype strings, inserting them with stereotypes turned into ids, and replacing them by
 * deleting and then inserting. Occupation, employment status and industry type are each mapped
 * through GenericTypeDAO with their own StereotypeLookupType on the same connection. The write
 * methods check that auto-commit is disabled and leave commit to the caller. The two-argument
 * getByPartyId borrows a pooled connection and returns it. SQL errors become DAOException, except
 * that on insert, constraint violations and oversized data become DAOInputException carrying a
 * localized name for the object type.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.Employment;
import com.ibm.cf.dao.party.pojo.Employments;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

public class EmploymentDAO {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
	
	private static final String CLS = EmploymentDAO.class.getName();
	private static final String PKG = EmploymentDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	// NLS Constants
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PARTY_EMPLOYMENT";

	/**
	 * Returns an Employments that may be empty but is never null. The stereotype lookups run in a
	 * second pass over the collected list, after every row has been read, each as its own
	 * GenericTypeDAO query on conn.
	 */
	public static Employments getByPartyId(Connection conn, long partyId, long partyIdSystemId) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getByPartyId", new Object[]{conn, partyId, partyIdSystemId});

		GenericTypePOJO occupationGt = null;
		GenericTypePOJO employmentStatusGt = null;
		GenericTypePOJO industryTypeGt = null;
		Employments employments = new Employments();

		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = null;

		try {
			query =  "SELECT EMPLOYMENT_ID, OCCUPATION_ID, EMPLOYMENT_STATUS_ID, INDUSTRY_TYPE_ID, START_TIMESTAMP, END_TIMESTAMP, EMPLOYER_ID, EMPLOYER_ID_SYS_ID " +
						" FROM CFFACT.EMPLOYMENT WHERE PARTY_ID=? and PARTY_ID_SYS_ID=?";
			_logger.fine(query);
			ps = conn.prepareStatement(query);
			ps.setLong(1, partyId);
			ps.setLong(2, partyIdSystemId);
			rs = ps.executeQuery();
			while (rs.next()) {
				int index = 1;
				Employment emp = new Employment();
				emp.setEmploymentId(DBManager.getLong(rs, index++));
				emp.setOccupationId(DBManager.getLong(rs, index++));
				emp.setEmpStatusId(DBManager.getLong(rs, index++));
				emp.setIndustryTypeId(DBManager.getLong(rs, index++));
				// Start and end timestamps are stored on the object as ISO-format strings produced
				// by StringUtils, not as Timestamp values.
				emp.setStartTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
				emp.setEndTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
				emp.setEmployerId(DBManager.getLong(rs, index++));
				emp.setEmployerIdSystemId(DBManager.getLong(rs, index++));
				
				employments.addEmployment(emp);
			}
			List<Employment> emps = employments.getEmployments();
			if (emps != null && emps.size() > 0) {
				for (Employment emp : emps) {
					// Each of the three ids may be null, and only non-null ids are looked up. The
					// stereotype is stored next to the id, so every Employment carries both forms.
					Long tempId = emp.getOccupationId();
					if (tempId != null) {
						occupationGt = GenericTypeDAO.getByID(conn, StereotypeLookupType.OCCUPATION, tempId);
						emp.setOccupation(occupationGt.getStereotype());
					}

					tempId = emp.getEmpStatusId();
					if (tempId != null) {
						employmentStatusGt = GenericTypeDAO.getByID(conn, StereotypeLookupType.EMPLOYMENT_STATUS, tempId);
						emp.setEmploymentStatus(employmentStatusGt.getStereotype());
					}

					tempId = emp.getIndustryTypeId(); 
					if (tempId != null) {
						industryTypeGt = GenericTypeDAO.getByID(conn, StereotypeLookupType.INDUSTRY_TYPE, tempId);
						emp.setIndustryType(industryTypeGt.getStereotype());
					}
				}
			}
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "getByPartyId" , query, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		Employments res = employments;
		_logger.exiting(CLS, "getByPartyId", res);
		return res;
	}

	/**
	 * Borrows a connection, delegates, and returns the connection in finally. There is no commit
	 * or rollback step in this overload.
	 */
	public static Employments getByPartyId(long partyId, long partySystemId) throws DAOException {
		Connection conn = null;
		Employments emp = null;
		try {
			conn = DBManager.getConnection();
			emp = getByPartyId(conn, partyId, partySystemId);
		} catch(SQLException se) {
			Utils.logException(_logger, CLS, "getByPartyId", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}
		return emp;
	}
	
	/**
	 * For each non-null Employment, resolves up to three stereotypes into ids, writes those ids
	 * back onto the object, binds seven parameters and inserts one row, then stores the generated
	 * key as employmentId. A null or empty list does nothing.
	 */
	public static void insert(Connection conn, ULocale locale, Employments emps, Long partyId) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insert", new Object[]{conn, emps, partyId});

		DBManager.checkAutoCommitDisabled(conn); 
		
		if (emps != null) {
			List<Employment> empList = emps.getEmployments();
			if (empList != null && empList.size() > 0) {
				String query = null;
				PreparedStatement ps = null;
				ResultSet rs = null;
				GenericTypePOJO gt = null;
				try {
					query = "INSERT INTO CFFACT.T_EMPLOYMENT (PARTY_ID, OCCUPATION_ID, EMPLOYMENT_STATUS_ID, INDUSTRY_TYPE_ID, START_TIMESTAMP, END_TIMESTAMP, EMPLOYER_ID) " +
							"values (?, ?, ?, ?, ?, ?, ? )";
					ps = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					_logger.fine(query);
					for(Employment emp : empList) {
						if (emp != null) {
							String stereotype = emp.getOccupation();
							// look up Occupation Generic Type
							if (stereotype != null) {
								gt = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OCCUPATION, stereotype);
								// An unknown stereotype stops the whole batch with
								// DAOInputException naming the value and its lookup table. Earlier
								// rows remain pending in the caller's transaction; the same rule
								// applies to the two lookups below.
								if (gt == null) {
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, stereotype, StereotypeLookupType.OCCUPATION.getTable());
								}
								emp.setOccupationId(gt.getId());
							}

							// look up Employment Status Generic Type
							stereotype = emp.getEmploymentStatus();
							if (stereotype != null) {
								gt = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.EMPLOYMENT_STATUS, stereotype);
								if (gt == null) {
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, stereotype, StereotypeLookupType.EMPLOYMENT_STATUS.getTable());
								}
								emp.setEmpStatusId(gt.getId());
							}

							// look up Industry Type Generic Type
							stereotype = emp.getIndustryType();
							if (stereotype != null) {
								gt = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.INDUSTRY_TYPE, stereotype);
								if (gt == null) {
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, stereotype, StereotypeLookupType.INDUSTRY_TYPE.getTable());
								}
								emp.setIndustryTypeId(gt.getId());
							}
							// The running index i must follow the column order: party, occupation,
							// status, industry, start, end, employer.
							int i = 1;
							DBManager.setLong(ps, i++, partyId);
							DBManager.setLong(ps, i++, emp.getOccupationId());
							DBManager.setLong(ps, i++, emp.getEmpStatusId());
							DBManager.setLong(ps, i++, emp.getIndustryTypeId());
							// The ISO strings are parsed back into timestamps, with the field name
							// passed alongside each value.
							DBManager.setTimestamp(ps, i++, StringUtils.convertFromISOFormat("startTimestamp", emp.getStartTimestamp()));
							DBManager.setTimestamp(ps, i++, StringUtils.convertFromISOFormat("endTimestamp", emp.getEndTimestamp()));
							DBManager.setLong(ps, i++, emp.getEmployerId());
							ps.executeUpdate();
							rs = ps.getGeneratedKeys();
							// A single-row insert yields one key. If more keys come back, the loop
							// keeps the last one.
							while(rs.next()) {
								emp.setEmploymentId(rs.getLong(1));
							}
						}
					}
				} catch(CFException ce) {
					// A CFException thrown inside the try is rethrown as DAOInputException with
					// its reason code and arguments kept.
					throw new DAOInputException(ce.getReasonCode(), ce.getArgs());
				} catch (SQLIntegrityConstraintViolationException se) { 
					Utils.logException(_logger, CLS, "insert", query, se);
					throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
				} catch (SQLDataException se) {
					Utils.logException(_logger, CLS, "insert", query, se);
					throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
				} catch(SQLException se) {
					// The general SQL failure is logged without the query text, unlike the two
					// cases above.
					Utils.logException(_logger, CLS, "insert", null, se);
					throw new DAOException(CFReason.DATABASE_ERROR);
				} finally {
					DBManager.close(rs);
					DBManager.close(ps);
				}
			}
		}
		_logger.exiting(CLS, "insert");
	}

	/**
	 * Removes every employment row with this PARTY_ID whatever its system id. Within this class it
	 * is called only from replace.
	 */
	private static void delete(Connection conn, Long partyId) throws DAOInputException, DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "delete", new Object[]{conn, partyId});
		
		DBManager.checkAutoCommitDisabled(conn); 

		PreparedStatement stmt = null;
		String query = "DELETE FROM CFFACT.T_EMPLOYMENT where PARTY_ID = ?";
		_logger.fine(query);

		try {
			stmt = conn.prepareStatement(query);
			DBManager.setLong(stmt, 1, partyId);
			stmt.executeUpdate();
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "delete", query, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "delete");
	}
	
	/**
	 * Deletes and then inserts on the same connection, and neither step commits, so the caller's
	 * commit or rollback decides both together. A null or empty emps leaves the party with no
	 * employment rows.
	 */
	public static void replace(Connection conn, ULocale locale, Long partyId, Employments emps) throws DAOInputException, DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "replace", new Object[]{conn, locale, partyId, emps});
		
		DBManager.checkAutoCommitDisabled(conn); 

		// Delete the existing record
		delete(conn, partyId);
		
		// Insert the contained record
		insert(conn, locale, emps, partyId);
		
	}
}
