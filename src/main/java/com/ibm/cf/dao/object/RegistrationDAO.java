package com.ibm.cf.dao.object;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.object.pojo.Registration;
import com.ibm.cf.dao.object.pojo.Registrations;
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
import java.util.List;
import java.util.logging.Level;

/**
 * This class is the data access object for Object Registration.
 * 
 */
public class RegistrationDAO
{
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static final String CLS = RegistrationDAO.class.getName();
	private static final String PKG = RegistrationDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/** Message key for the object type name used in error messages */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PHYSICAL_OBJECT_REGISTRATION";

	/** 
	 * Get all Registrations stored in the database specific to the provided objectId 
	 * and physicalObjectIdSysId.
	 *
	 * @param connection The connection to the relational database containing Object Registration
	 * @param objectId Id of the Object to get the Registration for
	 * @param physicalObjectIdSysId SysId of the Object to get the Registration for
	 * @return Registrations object (possibly null) containing the list of Registration objects
	 * @throws DAOException if an error happens retrieving Registration from the database
	 */
	public static Registrations getAll( Connection connection, long objectId, long physicalObjectIdSysId ) 
		throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS,"getAll", new Object[] {connection, objectId, physicalObjectIdSysId});
		}

		List<Registration> rtList = new ArrayList<Registration>();
		Registrations rt = null;
		Registrations allRegistrations = new Registrations();
		PreparedStatement stmt = null;
		ResultSet result = null;
		String sql = null;

		try
		{
			// The inner join drops any registration whose type id has no matching type row,
			// including rows stored with a null type id by insert. Such rows are never returned.
			sql = "SELECT REGTYPE.STEREOTYPE, REG.REGISTRATION_NUMBER, REG.ISSUANCE_TIMESTAMP, REG.EXPIRY_TIMESTAMP " + 
			      "FROM CFFACT.PHYSICAL_OBJECT_REGISTRATION REG " + 
			      "INNER JOIN CFFACT.PHYSICAL_OBJECT_REGISTRATION_TYPE REGTYPE ON REG.PHYSICAL_OBJECT_REGISTRATION_TYPE_ID = REGTYPE.PHYSICAL_OBJECT_REGISTRATION_TYPE_ID " +
			      "WHERE REG.OBJECT_ID = ? and REG.PHYSICAL_OBJECT_ID_SYS_ID = ?";
			
			_logger.fine(sql);
			stmt = connection.prepareStatement(sql);

			stmt.setLong(1, objectId);
			stmt.setLong(2, physicalObjectIdSysId);

			result = stmt.executeQuery();

			while(result.next())
			{
				Registration registration = new Registration();
				// The index runs 1 to 4 in SELECT order: STEREOTYPE, REGISTRATION_NUMBER,
				// ISSUANCE_TIMESTAMP, EXPIRY_TIMESTAMP. The registration type carried by the POJO
				// is the stereotype text, not the numeric type id.
				int index = 1;

				registration.setRegistrationType(DBManager.getString(result, index++));
				registration.setRegistrationNumber(DBManager.getString(result, index++));

				// Normalize time values to ISO format
				registration.setIssuanceTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(result, index++)));
				registration.setExpiryTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(result, index++)));
				allRegistrations.addRegistration(registration);
			}
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getAll", sql, e);
			
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(result);
			DBManager.close(stmt);
		}

		rtList = allRegistrations.getRegistrations();
		// An empty result yields null, not an empty Registrations.
		if(rtList != null && rtList.size() > 0)
		{
			rt = allRegistrations;
		}

		_logger.exiting(CLS,"getAll", rt);

		return rt;

	}

	/** 
	 * Get all Registration stored in the database specific to the provided objectId 
	 * and physicalObjectIdSysId.
	 *
	 * @param objectId Id of the Object to get its Registration for
	 * @param physicalObjectIdSysId SysId of the Object to get its Registration for
	 * @return Registrations object (possibly null) containing the list of Registration objects
	 * @throws DAOException if an error happens retrieving Registration from the database
	 */
	public static Registrations getAll( long objectId, long physicalObjectIdSysId) 
		throws DAOException
	{
		Connection connection = null;
		try
		{
			// This overload leaves auto-commit as the connection has it and performs no commit. It
			// only returns the connection afterward.
			connection = DBManager.getConnection();

			return getAll(connection, objectId, physicalObjectIdSysId);
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * The purpose of this method is to insert new Registrations in the Database.
	 * 
	 * @param connection The connection to the database to use for the action to replace the object
	 * @param locale The users Locale for error messaging
	 * @param registrations A list of Registrations information that needs to be saved in the database
	 * @param objectId The id of the object the Registration needs to be linked with
	 * @throws DAOException This is thrown for any system error conditions including connection not 
	 *         provided or having auto-commit enabled
	 * @throws DAOInputException This is thrown for any client input error conditions
	 **/
	public static void insert(Connection connection, ULocale locale, Registrations registrations, Long objectId)
	throws DAOException, DAOInputException	
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS,"insert",new Object[] {connection, locale, registrations, objectId});
		}
		
		// Auto-commit must be off so the caller can commit or roll back every inserted row as a
		// unit, together with the delete when called from replace.
		DBManager.checkAutoCommitDisabled(connection);
		// Null registrations, a null list or an empty list insert nothing and return normally.
		if (registrations != null)
		{
			List<Registration> registrationList = registrations.getRegistrations();

			if (registrationList != null && registrationList.size() > 0) 
			{
				String sql = null;
				PreparedStatement stmt = null;
				ResultSet rs = null;
				try {        
					sql = "INSERT INTO CFFACT.T_PHYSICAL_OBJECT_REGISTRATION " +
						    "(PHYSICAL_OBJECT_REGISTRATION_TYPE_ID, OBJECT_ID, REGISTRATION_NUMBER, ISSUANCE_TIMESTAMP, EXPIRY_TIMESTAMP) " +
							"values (?, ?, ?, ?, ? )";

					stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
					_logger.fine(sql);
					for (Registration reg : registrationList) 
					{
						if (reg != null)
						{
							// The index restarts at 1 for each row because the same statement is
							// rebound for every registration.
							int index = 1;
							String registrationType = reg.getRegistrationType();
							Long registrationTypeId = null;
							// A missing registration type is written as a null type id rather than
							// rejected. A type given as text must match a known stereotype.
							// Otherwise the call fails with UNKNOWN_STEREOTYPE, naming the
							// stereotype and its lookup table.
							if (registrationType != null)
							{
								GenericTypePOJO registrationTypePOJO = GenericTypeDAO.getByStereotype(connection, 
										                                                              StereotypeLookupType.PHYSICAL_OBJECT_REGISTRATION_TYPE, 
										                                                              registrationType);
								if (registrationTypePOJO == null)
								{
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] {registrationType, 
											StereotypeLookupType.PHYSICAL_OBJECT_REGISTRATION_TYPE.getTable()});
								}
								
								registrationTypeId = registrationTypePOJO.getId();
							}
							DBManager.setLong(stmt, index++, registrationTypeId);
							DBManager.setLong(stmt, index++, objectId);
							DBManager.setString(stmt, index++, reg.getRegistrationNumber());
							DBManager.setTimestamp(stmt, index++, StringUtils.convertFromISOFormat("startTimestamp", reg.getIssuanceTimestamp()));
							DBManager.setTimestamp(stmt, index++, StringUtils.convertFromISOFormat("endTimestamp", reg.getExpiryTimestamp()));
							
							// Rows are written one at a time. If one fails, earlier rows from this
							// call remain in the open transaction until the caller rolls back.
							stmt.executeUpdate();
						}
					}
				}
				catch (CFException e) 
				{
					// A CFException raised inside the loop becomes a DAOInputException with the
					// same reason code and arguments. It is therefore reported as a client input
					// error rather than a system error.
					throw new DAOInputException(e.getReasonCode(), e.getArgs());
				}
				catch (DuplicateKeyException e) 
				{
					// Catch order matters. These SQLException subclasses must precede the general
					// catch, which reports DATABASE_ERROR without the localized object type.
					Utils.logException(_logger, CLS, "insert", sql, e);
					throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, new Object[] {
								G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
				} 
				catch (SQLIntegrityConstraintViolationException e) 
				{
					Utils.logException(_logger, CLS, "insert", sql, e);
					throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] {
								G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
				} 
				catch (SQLDataException e) 
				{
					Utils.logException(_logger, CLS, "insert", sql, e);
					throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] {
							G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
				} 
				catch (SQLException e)
				{
					Utils.logException(_logger, CLS, "insert", null, e);

					throw new DAOException(CFReason.DATABASE_ERROR);
				}
				finally
				{
					DBManager.close(rs);
					DBManager.close(stmt);
				}
			} 
		}
		
		_logger.exiting(CLS,"insert");
		
		return;
	}

	/**
	 * The purpose of this method is to delete all Registrations associated 
	 * with the specified object Id.
	 * @param connection The connection to the database to use for the action to delete the object
	 * @param objectId The Id of the Object whose Registrations need to be deleted.
	 * @throws DAOInputException This is thrown for any client input error conditions
	 * @throws DAOException This is thrown for any system error conditions
	 */
	private static  void delete(Connection connection,  Long objectId) 
	throws DAOInputException, DAOException {

		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS,"delete", new Object[] {connection, objectId});
		}

		// Called only from replace in this class; the check repeats the one done there.
		DBManager.checkAutoCommitDisabled(connection);

		PreparedStatement stmt = null;

		try   {
			String sql = "DELETE FROM CFFACT.T_PHYSICAL_OBJECT_REGISTRATION where OBJECT_ID = ?";
       
       		_logger.fine(sql);
	
       		stmt = connection.prepareStatement(sql);
			int index = 1;
			DBManager.setLong(stmt, index++, objectId);

			// Removing zero rows is not an error; an object with no registrations passes silently.
			stmt.executeUpdate();
		}
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "delete", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally 
		{	
			DBManager.close(stmt);
		}
	
		_logger.exiting(CLS,"delete");
		
		return;
	}
	
	/**
	 * The purpose of this method is to update all the existing Registrations.
	 * This is simply removing and replacing the current list of Registrations.
	 * It is possible to pass a null list in which case all existing  Registrations will be removed.
	 * @param connection The connection to the database to use for the action to replace the object
	 * @param locale The users Locale for error messaging
	 * @param registrations A list of Registrations information that needs to be saved in the database
	 * @param objectId The id of the object the Registration needs to be linked with
	 * @throws DAOException This is thrown for any system error conditions including connection not 
	 *         provided or having auto-commit enabled
	 * @throws DAOInputException This is thrown for any client input error conditions
	 **/
	public static void replace(Connection connection, ULocale locale, Registrations registrations, Long objectId) 
	throws DAOInputException, DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "replace", new Object[] { connection, registrations, objectId });
		}
		
		// Checked up front so neither the delete nor the insert runs on a connection with
		// auto-commit on. The delete must come first, or the newly inserted rows would be removed
		// with the old ones.
		DBManager.checkAutoCommitDisabled(connection);
	
		// Delete all registrations.
		delete(connection,objectId);

		// Add all the registrations
		insert( connection,locale, registrations, objectId);
		
		return;
	}
	
}
