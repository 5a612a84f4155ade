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
import com.ibm.cf.dao.object.pojo.PhysicalObjectAgreement;
import com.ibm.cf.dao.object.pojo.PhysicalObjectAgreements;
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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 *	Data Access Object construct (DAO) for agreements on physical objects.
 */
public class PhysicalObjectAgreementDAO {

	public final static String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of IBM\n\n"
			+ "PID 5725-P56\n\n"
			+ "(C) Copyright IBM Corp. 2013, 2015 "
			+ " All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n\n";

	private static final String CLS = PhysicalObjectAgreementDAO.class.getName();
    private static final String PKG = PhysicalObjectAgreementDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	/**
	 * Message key passed to G11NUtils.getMessage so that constraint errors name the object type in
	 * the caller's locale.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PHYSICAL_OBJECT_AGREEMENT";

	/**
	 * Total number of digits to the left of the decimal place (if any).
	 */
	static private int LEFT_OF_DECIMAL = 17;

	/**
	 * Total number of digits to the right of the decimal place.
	 */
	static private int RIGHT_OF_DECIMAL = 2;

	/**
	 * Retrieves list of all physical object agreements from the data store for a given physical object.
	 *
	 * @param connection  The database connection.
	 * @param objectId	The physical object ID.
	 * @param objectSystemId	The system ID associated with the physical object ID.
	 *
	 * @return  Physical object agreements from the data store for a given physical object ID.
	 *
	 * @throws DAOException
	 *             DAO exception
	 */
	public static PhysicalObjectAgreements getAll(Connection connection, long objectId, long objectSystemId) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS,"getAll", new Object[] { connection, objectId } );
		}

		List<PhysicalObjectAgreement> agreements = new ArrayList<PhysicalObjectAgreement>();

		PhysicalObjectAgreements retPhysicalObjectAgreements = null;		
		PhysicalObjectAgreements physicalObjectAgreements = new PhysicalObjectAgreements();
		PreparedStatement selectPstmt = null;
		ResultSet resultSet = null;
		String statement = null;
		try {
			// Because of the inner join, only agreements whose type ID matches a type row are
			// returned. An agreement stored with a null type ID is not read back here.
			statement = "SELECT"
					+" AGR.START_TIMESTAMP,"
					+" AGR.END_TIMESTAMP,"
					+" AGR.ESTABLISHED_TIMESTAMP,"
					+" AGR.VALUE,"
					+" AGR.PHYSICAL_OBJECT_AGREEMENT_ID,"
					+" AGR.PHYSICAL_OBJECT_AGREEMENT_ID_SYS_ID,"
					+" AGRTYPE.STEREOTYPE"
					+" FROM CFFACT.PHYSICAL_OBJECT_AGREEMENT AGR"
					+" INNER JOIN CFFACT.PHYSICAL_OBJECT_AGREEMENT_TYPE AGRTYPE"
					+" ON AGR.PHYSICAL_OBJECT_AGREEMENT_TYPE_ID = AGRTYPE.PHYSICAL_OBJECT_AGREEMENT_TYPE_ID"
					+" WHERE OBJECT_ID = ? AND OBJECT_ID_SYS_ID = ?";

			_logger.fine(statement);
			selectPstmt = connection.prepareStatement(statement);
			selectPstmt.setLong(1,objectId);
			selectPstmt.setLong(2,objectSystemId);
			resultSet = selectPstmt.executeQuery();

			while (resultSet.next()) {
				PhysicalObjectAgreement tempAgreement = new PhysicalObjectAgreement();
				//populate the parent object and the roles
				int pos = 1;
				tempAgreement.setStartTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, pos++)));
				tempAgreement.setEndTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, pos++)));
				tempAgreement.setEstablishedTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, pos++)));
				tempAgreement.setValue(DBManager.getBigDecimal(resultSet, pos++, 2));

				// The agreement ID and system ID must be read before the role lookup. That lookup
				// takes the system ID first and then the agreement ID, and calls longValue() on
				// both, so a null in either throws NullPointerException.
				tempAgreement.setPhysicalObjectAgreementId(DBManager.getLong(resultSet, pos++));
				tempAgreement.setSystemId(DBManager.getLong(resultSet, pos++));
				tempAgreement.setAgreementType(DBManager.getString(resultSet, pos++));
				//Set agreement role party for a given agreement

				tempAgreement.setPhysicalObjectAgreementRoles(PhysicalObjectAgreementRolePartyDAO.getAll(connection, tempAgreement.getSystemId().longValue(), tempAgreement.getPhysicalObjectAgreementId().longValue()));

			    physicalObjectAgreements.addPhysicalObjectAgreement(tempAgreement);
			  }

			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "getAll", statement, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(resultSet);
				DBManager.close(selectPstmt);
			}

			List<PhysicalObjectAgreement> cfPhyObjectList = physicalObjectAgreements.getPhysicalObjectAgreements();
			// When there are no agreements the method returns null, not an empty container, so
			// callers must check for null.
			if ( (cfPhyObjectList != null) && (cfPhyObjectList.size() > 0)  ) {
				retPhysicalObjectAgreements = physicalObjectAgreements;
			}
			_logger.exiting(CLS, "getAll", retPhysicalObjectAgreements);
			return retPhysicalObjectAgreements;
	}

	/**
	 * Retrieves list of all physical object agreements from the data store for a given physical object.
	 *
	 * @param objectId	The physical object ID.
	 * @param objectSystemId	The system ID associated with the physical object ID.
	 *
	 * @return  Physical object agreements from the data store for a given physical object ID.
	 *
	 * @throws DAOException
	 *             DAO exception
	 */
	public static PhysicalObjectAgreements getAll(long objectId, long objectSystemId) throws DAOException {
		Connection connection = null;
		PhysicalObjectAgreements physicalObjectAgreements = null;

		try {
			// This overload only reads. It neither changes auto-commit nor commits before
			// returning the connection.
			connection = DBManager.getConnection();
			physicalObjectAgreements = PhysicalObjectAgreementDAO.getAll(connection, objectId, objectSystemId);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
		return physicalObjectAgreements;
	}

	/**
	 * Inserts a list of physical object agreements into the data store.
	 *
	 * @param connection  The database connection.
	 * @param locale  The locale for internationalizable message.
	 * @param physicalObjectAgreements  A list of physical object agreements to be inserted into the data store.
	 * @param physicalObjectId  The object ID referenced by all physical object agreements.
	 * @param physicalObjectSystemId  The system ID associated with the object ID.
	 *
	 * @throws DAOInputException
	 *             DAO input exception.
	 * @throws DAOException
	 *             DAO exception.
	 */
	public static void insert(Connection connection, ULocale locale, PhysicalObjectAgreements physicalObjectAgreements, Long physicalObjectId, Long physicalObjectSystemId) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS,"insert", new Object[] { connection, locale, physicalObjectAgreements, physicalObjectId });
		}
		// Auto-commit must be off. The delete in replace, these inserts and the role rows then all
		// share one caller-controlled transaction.
		DBManager.checkAutoCommitDisabled(connection);

		//nothing to insert if no agreements object was passed
		if(physicalObjectAgreements == null){
			_logger.exiting(CLS, "insert");
			return;
		}

		//grab the list of physicalObjectAgreement objects from the agreements object
		List<PhysicalObjectAgreement> agreementsList = physicalObjectAgreements.getPhysicalObjectAgreements();

		//nothing to insert if the list of agreements is empty
		if((agreementsList == null)||(agreementsList.size() <= 0)){
			_logger.exiting(CLS, "insert");
			return;
		}

		String statement = null;
		PreparedStatement insertPstmt = null;
		ResultSet resultSet = null;
		try {
			//prepare SQL statement
			statement = "INSERT INTO CFFACT.T_PHYSICAL_OBJECT_AGREEMENT"
					+" (START_TIMESTAMP,"
					+" END_TIMESTAMP,"
					+" ESTABLISHED_TIMESTAMP,"
					+" VALUE,"
					+" OBJECT_ID,"
					+" PHYSICAL_OBJECT_AGREEMENT_TYPE_ID)"
					+" values"
					+" (?, ?, ?, ?, ?, ?)";
			// Generated keys are requested so that each new agreement ID can be read back. The
			// role rows are keyed by that ID.
			insertPstmt = connection.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS);
			_logger.fine(statement);

			//iterate through the list of physical object agreements and insert them
			for(PhysicalObjectAgreement physicalObjectAgreement: agreementsList){


				// Null entries in the list are skipped instead of failing the batch.
				if(physicalObjectAgreement == null){
					continue;
				}else{
					//handle the agreement type stereotype

					//grab the agreement type stereotype
					String agreementType=physicalObjectAgreement.getAgreementType();

					Long physicalObjectAgreementType=null;
					// A null type is stored as a null type ID. A type with no matching stereotype
					// aborts the whole insert with UNKNOWN_STEREOTYPE.
					if(agreementType!=null){
							//match the stereotype to an agreement type ID
							GenericTypePOJO pojo = GenericTypeDAO.getByStereotype(connection,StereotypeLookupType.PHYSICAL_OBJECT_AGREEMENT_TYPE, agreementType);
							//if no agreement type is found then throw an exception
							if(pojo==null){
								throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,new Object[]{
										agreementType,
										StereotypeLookupType.PHYSICAL_OBJECT_AGREEMENT_TYPE.getTable()});
							}
							//use the matching agreement type ID
							physicalObjectAgreementType = pojo.getId();

					}

					//check the agreement value obtained from the cfObject
					if (!Utils.checkValue(physicalObjectAgreement.getValue(), LEFT_OF_DECIMAL,RIGHT_OF_DECIMAL)){
						// The value is checked against LEFT_OF_DECIMAL and RIGHT_OF_DECIMAL before
						// any parameter is bound. With 17 and 2 that allows up to 17 integer
						// digits and 2 fractional digits, for example 99999999999999999.99.
						throw new DAOInputException(CFReason.VALUE_OUT_OF_BOUNDS,new Object[]{String.valueOf(physicalObjectAgreement.getValue()),"CFFACT.T_PHYSICAL_OBJECT_AGREEMENT.VALUE"});
					}

					//insert the physical object agreement
					int pos = 1;
					// The field name goes to the ISO conversion along with the value, so a badly
					// formatted timestamp can be reported against the field it came from.
					DBManager.setTimestamp(insertPstmt, pos++,  StringUtils.convertFromISOFormat("startTimestamp", physicalObjectAgreement.getStartTimestamp()));
					DBManager.setTimestamp(insertPstmt, pos++,  StringUtils.convertFromISOFormat("endTimestamp", physicalObjectAgreement.getEndTimestamp()));
					DBManager.setTimestamp(insertPstmt, pos++,  StringUtils.convertFromISOFormat("establishedTimestamp", physicalObjectAgreement.getEstablishedTimestamp()));
					DBManager.setBigDecimal(insertPstmt, pos++,  physicalObjectAgreement.getValue());
					//insert the physical object ID as a foreign key
					DBManager.setLong(insertPstmt, pos++,  physicalObjectId);
					//insert the physical object agreement type ID (looked up from the stereotype)
					DBManager.setLong(insertPstmt, pos++, physicalObjectAgreementType);
					insertPstmt.executeUpdate();

					//retrieve the primary key for the inserted object and set it in the POJO in case it is needed
					resultSet = insertPstmt.getGeneratedKeys();
					while(resultSet.next()){
						physicalObjectAgreement.setPhysicalObjectAgreementId(resultSet.getLong(1));
					}

					// Role rows need the generated agreement ID, so they are written only after
					// the key has been read back.
					PhysicalObjectAgreementRolePartyDAO.replace(connection, locale,
							physicalObjectAgreement.getPhysicalObjectAgreementRoles(), physicalObjectAgreement.getPhysicalObjectAgreementId());
				   }//end non-empty agreement

				}//end for loop iterating through the agreement list
		} catch (CFException e) {	
			// A CFException raised in the loop is rethrown as a DAOInputException that keeps its
			// reason code and arguments.
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, "insert", statement, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] {
					G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLDataException e) {
			Utils.logException(_logger, CLS, "insert", statement, e);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] {
					G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(resultSet);
			DBManager.close(insertPstmt);
		}
		_logger.exiting(CLS, "insert");
	}

	/**
	 * Deletes a list of physical object agreements from the data store for a given physical object ID.
	 *
	 * @param connection  The database connection.
	 * @param cfObjectId  The object ID of the agreements to be deleted.
	 *
	 * @throws DAOInputException
	 *             DAO input exception.
	 * @throws DAOException
	 *             DAO exception.
	 */
	private static void delete(Connection connection, Long cfObjectId, Long physicalObjectSystemId) throws DAOInputException,
			DAOException {
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS,"delete", new Object[] { connection, cfObjectId });
		}
		DBManager.checkAutoCommitDisabled(connection);

		//prepare sql statement
		PreparedStatement deletePstmt = null;
		// Every agreement row for the object is removed. This statement does not delete role rows
		// itself.
		String deleteStatement = "DELETE FROM CFFACT.T_PHYSICAL_OBJECT_AGREEMENT where OBJECT_ID = ?";
		_logger.fine(deleteStatement);

		try {
			deletePstmt = connection.prepareStatement(deleteStatement);
			DBManager.setLong(deletePstmt, 1, cfObjectId);
			deletePstmt.executeUpdate();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "delete", deleteStatement, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(deletePstmt);
		}
		_logger.exiting(CLS, "delete");
	}

	/**
	 * Replaces a list of physical object agreements in the database.
	 *
	 * @param connection  The database connection.
	 * @param locale  The locale for internationalizable message.
	 * @param physicalObjectAgreements  A list of physical object agreements to be inserted into the data store.
	 * @param physicalObjectId  The object ID referenced by all physical object agreements.
	 * @param physicalObjectSystemId  The system ID associated with the object ID.
	 *
	 * @throws DAOInputException
	 *             DAO input exception.
	 * @throws DAOException
	 *             DAO exception.
	 */
	public static void replace(Connection connection, ULocale locale, PhysicalObjectAgreements physicalObjectAgreements, Long physicalObjectId, Long physicalObjectSystemId) throws
			DAOInputException, DAOException {
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS,"replace", new Object[] { connection, locale, physicalObjectAgreements, physicalObjectId });
		}
		DBManager.checkAutoCommitDisabled(connection);

		// The delete must run before the insert, otherwise the old agreements would remain
		// alongside the new ones. A null or empty container leaves the object with no agreements.
		delete(connection, physicalObjectId, physicalObjectSystemId);
		insert(connection, locale, physicalObjectAgreements, physicalObjectId, physicalObjectSystemId);
		// This loop depends on insert having stored each agreement's generated ID in its POJO.
		// Running it before insert would pass the IDs the caller supplied instead.
		if(physicalObjectAgreements != null){
			List<PhysicalObjectAgreement> agreements = physicalObjectAgreements.getPhysicalObjectAgreements();
			if((agreements != null) && (agreements.size() > 0)){

				//for each agreement replace the corresponding PhysicalObjectAgreementRoleParty table
				for(PhysicalObjectAgreement agreement : agreements){
					if(agreement != null){
						PhysicalObjectAgreementRolePartyDAO.replace(connection, locale,
								agreement.getPhysicalObjectAgreementRoles(), agreement.getPhysicalObjectAgreementId());
					}
				}
			}
		}

	}
}
