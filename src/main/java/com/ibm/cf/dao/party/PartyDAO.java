package com.ibm.cf.dao.party;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.common.AddressDAO;
import com.ibm.cf.dao.common.AnnotationDAO;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.FraudAssessmentDAO;
import com.ibm.cf.dao.common.GenericRelationshipDAO;
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.SpatialLocationDAO;
import com.ibm.cf.dao.common.ValueAssessmentDAO;
import com.ibm.cf.dao.common.pojo.AddressPOJO;
import com.ibm.cf.dao.common.pojo.AddressesPOJO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.party.pojo.NamePOJO;
import com.ibm.cf.dao.party.pojo.NamesPOJO;
import com.ibm.cf.dao.party.pojo.OrganizationPOJO;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Handle DAO operations for parties.
 */
public class PartyDAO {
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Northwind\n\nPID 5725-P56\n\n(C) Copyright Northwind Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Corp.\n\n";

	private static final String CLS = PartyDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger
			.getLogger(PartyDAO.class.getPackage().getName());
	private final static String OBJECT_TYPE_STRING = "OBJECT_TYPE_PARTY";
	/**
	 * Column order here is read positionally by processMultipleResultSet. ROWNUM comes first and
	 * is skipped, so adding or moving a column means changing both places.
	 */
	private final static String BASE_SELECT = "SELECT "
			+ "INT(ROWNUMBER() OVER(ORDER BY p.party_id asc)) as ROWNUM, "
			+ "p.party_id, "
			+ "p.party_id_sys_id, p.is_individual, p.registered_number, "
			+ "p.timestamp, "
			+ "p.reviewed_date, p.next_review_date, p.financial_stmts_recvd, "
			+ "p.prior_declines_count, p.previous_sar_count, p.prior_txn_alert_count, "
			+ "p.bank_reference_recvd, p.law_enforcement_alert_count ";
	/**
	 * Select statement for object search criteria.
	 */
	private final static String BASE_SELECT_INIT_SEARCH = "SELECT "
			+ "INT(ROWNUMBER() OVER(ORDER BY p.party_id asc)) as ROWNUM, "
			+ "p.party_id, "
			+ "p.party_id_sys_id ";
	/**
	 * Grouping on both key columns yields one row per party when fromClause joins other tables.
	 * These must stay the only non-aggregated columns of BASE_SELECT_INIT_SEARCH.
	 */
	private static final String GROUP_BY = " group by p.party_id, P.PARTY_ID_SYS_ID ";
	private static final String BASE_FROM = "FROM cffact.party p ";



	/**
	 * If caller provides the Connection, it is caller's responsibility to commit the operations.
	 * 
	 * @param conn Connection
	 * @param locale ULocale
	 * @param partyId party id
	 * @param systemId system id
	 * @param fullset true for full data set
	 * @return PartyPOJO
	 * @throws DAOException
	 */
	public static PartyPOJO get(Connection conn, ULocale locale, long partyId, long systemId, boolean fullset)
			throws DAOException
	{
		// The guard avoids building the argument array when FINER is off.
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "get", new Object[] { conn, partyId, systemId, fullset });
		}

		// Make sure autoCommit is disabled.
		DBManager.checkAutoCommitDisabled(conn);

		PartyPOJO party = null;

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = BASE_SELECT + "FROM cffact.party p " + "WHERE party_id=? and party_id_sys_id=?";
			_logger.fine(sql);
			ps = conn.prepareStatement(sql);
			ps.setLong(1, partyId);
			ps.setLong(2, systemId);
			rs = ps.executeQuery();
			party = processSingleResultSet(conn, locale, rs, fullset);

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "get", party);
		return party;
	}

	/**
	 * Crate list of PartyPOJO from the rs.
	 * 
	 * @param conn
	 *            Connection to use.
	 * @param locale
	 *            ULocale
	 * @param resultSet
	 *            rs.
	 * @param fullset
	 *            Whether to fetch more detailed info.
	 * @return List<PartyPOJO>
	 * @throws DAOException
	 * @throws SQLException
	 */
	private static List<PartyPOJO> processMultipleResultSet(Connection conn, ULocale locale, ResultSet resultSet,
			boolean fullset) throws DAOException, SQLException
	{
		ArrayList<PartyPOJO> parties = new ArrayList<PartyPOJO>();

		int column;
		PartyPOJO party;
		while (resultSet.next()) {
			party = new PartyPOJO();

			column = 1;
			column++; // skip row number
			party.setId(resultSet.getLong(column++));
			party.setSystemId(resultSet.getLong(column++));
			party.setIndividual(resultSet.getBoolean(column++));
			party.setRegisteredNumber(resultSet.getString(column++));
			party.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(resultSet, column++)));
			party.setRevTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, column++)));
			party.setNextRevTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, column++)));
			party.setFinStmt(DBManager.getInt(resultSet, column++));
			party.setDeclCount(DBManager.getInt(resultSet, column++));
			party.setSARCount(DBManager.getInt(resultSet, column++));
			party.setTxAlertCount(DBManager.getInt(resultSet, column++));
			party.setBankReferenceRecvd(DBManager.getInt(resultSet, column++));
			party.setLawEnfCount(DBManager.getInt(resultSet, column++));
			parties.add(party);
		}

		// Child lookups start only after the whole result set has been read, so no other statement
		// runs on this connection while the party cursor is still open.
		for (int i = 0; i < parties.size(); i++) {
			party = parties.get(i);
			Long partyId = party.getId();
			long systemId = party.getSystemId();

			party.setNames(NameDAO.getByPartyId(conn, partyId.longValue(), systemId));
			party.setAddresses(AddressDAO.getById(conn, locale, partyId.longValue(), systemId,
					AddressPOJO.AddressType.PARTY_ADDRESS));
			party.setProperties(PropertyDAO.getAll(conn, PropertyDAO.PropertyLookupType.PARTY_PROPERTY, partyId,
					systemId));

			// Individual and organization data are mutually exclusive, chosen by isIndividual.
			if (party.isIndividual()) {
				party.setIndividualData(IndividualDAO.getByPartyId(conn, partyId.longValue(), systemId));
			} else {
				party.setOrganization(OrganizationDAO.getByPartyId(conn, partyId.longValue(), systemId));
			}

			FederatedReferenceMappingPojo pojo = FederatedReferenceMappingDAO
					.getRemoteKey(conn, partyId, ObjectType.PARTY.value());
			if (pojo != null) {
				party.setRemoteKey(pojo.getRemoteKey());
				party.setRemoteSystemId(pojo.getSystemId());					
			}
			party.setFraudAssessments(FraudAssessmentDAO.getLatestByContext(conn,
					FraudAssessmentDAO.FraudAssessmentType.PARTY, systemId, partyId));

			Map<String, Boolean> markers = FraudAssessmentDAO.getObjectMarkers(conn,
					FraudAssessmentDAO.FraudAssessmentType.PARTY, systemId, partyId);

			party.setPastConfirmedFraud(markers.get("confirmed"));
			party.setPastSuspectedFraud(markers.get("positive"));

			party.setLocations(SpatialLocationDAO.getAll(conn, locale, ObjectType.PARTY, systemId, partyId));

			// The extra relationship, role, assessment, annotation, case and group lookups run
			// only when fullset is true.
			if (fullset) {
				party.setContacts(ContactPointDAO.getById(conn, partyId, systemId));
				party.setRelationships(GenericRelationshipDAO.getAll(conn,
						GenericRelationshipDAO.ObjectReferenceType.PARTY_TO_PARTY, partyId, systemId));
				party.setIdentifications(IdentificationDAO.getByPartyId(conn, partyId, systemId));
				party.setObjectReferences(GenericRelationshipDAO.getAll(conn,
						GenericRelationshipDAO.ObjectReferenceType.PARTY_TO_PHYSOBJ, partyId, systemId));
				party.setTxnRoles(GenericRelationshipDAO.getAll(conn,
						GenericRelationshipDAO.ObjectReferenceType.PARTY_TO_TXN, partyId, systemId));
				party.setEventRoles(GenericRelationshipDAO.getAll(conn,
						GenericRelationshipDAO.ObjectReferenceType.PARTY_TO_EVENT, partyId, systemId));
				party.setAccountRoles(AccountRoleDAO.getByPartyId(conn, partyId.longValue(), systemId));
				party.setValueAssessments(ValueAssessmentDAO.getById(conn, locale,
						ValueAssessmentDAO.ValueAssessmentType.PARTY, partyId, systemId));
				party.setAnnotations(AnnotationDAO.getAll(conn, ObjectType.PARTY, systemId, partyId));
				party.setCaseReferences(CaseReferenceDAO.getAllByRelatedObjectID(conn, ObjectType.PARTY, systemId, partyId));
				party.setGroupReferences(GroupDAO.getGroupReferences(conn, partyId, systemId, Group.ObjectGroupReference.FEDERATED_PARTY_GROUP_REFERENCE));
			}
		}
		return parties;
	}

	private static PartyPOJO processSingleResultSet(Connection conn, ULocale locale, ResultSet resultSet,
			boolean fullset) throws DAOException, SQLException
	{
		List<PartyPOJO> parties = processMultipleResultSet(conn, locale, resultSet, fullset);
		// An empty result gives null; any rows after the first are ignored.
		return parties.size() == 0 ? null : parties.get(0);
	}

	/**
	 * Process result set from init search and make list of PartyPOJO.
	 * 
	 * @param conn
	 *            Connection
	 * @param rs
	 *            result set
	 * @return List<PartyPOJO>
	 * @throws DAOException
	 * @throws SQLException
	 */
	private static List<PartyPOJO> processInitSearch(Connection conn, ResultSet rs) throws DAOException, SQLException
	{
		List<PartyPOJO> party = new ArrayList<PartyPOJO>();
		int column;
		PartyPOJO pojo;
		while (rs.next()) {
			pojo = new PartyPOJO();
			column = 1;
			column++; // rownum
			pojo.setId(rs.getLong(column++));
			pojo.setSystemId(rs.getLong(column++));
			party.add(pojo);

		}
		return party;
	}

	/**
	 * This is volume operation (retrieve details group members, his contact points, properties etc.) . Since Connection
	 * was not provided by caller, there is NO LOCK put on retrieved Party or other objects. Use this method only if
	 * business scenario requires that.
	 * 
	 * @param partyId
	 * @param systemId
	 * @param details
	 * @return PartyPOJO
	 * @throws DAOException
	 */
	public static PartyPOJO get(Long partyId, Long systemId, boolean details) throws DAOException
	{
		// null selects the ULocale overload. A null partyId or systemId is unboxed here and throws
		// NullPointerException before any connection is taken.
		return get(null, partyId, systemId, details);
	}

	/**
	 * This is volume operation (retrieve details group members, his contact points, properties etc.) . Since Connection
	 * was not provided by caller, there is NO LOCK put on retrieved Party or other objects. Use this method only if
	 * business scenario requires that.
	 * 
	 * @param locale
	 * @param partyId
	 * @param systemId
	 * @param details
	 * @return PartyPOJO
	 * @throws DAOException
	 */
	public static PartyPOJO get(ULocale locale, long partyId, long systemId, boolean details) throws DAOException
	{
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			return get(conn, locale, partyId, systemId, details);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "get");
			throw new DAOException(CFReason.UNKNOWN_ERROR);

		} finally {
			// Passes true whatever the outcome, since this path only reads.
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * This is volume operation (retrieve details group members, his contact points, properties etc.) . Since Connection
	 * was not provided by caller, there is NO LOCK put on retrieved Party or other objects. Use this method only if
	 * business scenario requires that.
	 * 
	 * This method retrieves a Party object for each ObjectRef in the given list. The orders are maintained;
	 * null references and references without a corresponding Party record are skipped.
	 * 
	 * @param locale
	 * @param pojos
	 * @param details
	 * @return List<PartyPOJO>
	 * @throws DAOException
	 */
	public static List<PartyPOJO> get(ULocale locale, List<ObjectRef> pojos, boolean details)
			throws DAOException
	{
		Connection conn = null;
		try {
			// A null list, or a reference with a null id or system id, fails inside the try and
			// surfaces as an UNKNOWN_ERROR DAOException.
			ArrayList<PartyPOJO> parties = new ArrayList<PartyPOJO>(pojos.size());
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			PartyPOJO party;
			long idx = 0;
			for (ObjectRef pojo : pojos) {
				if (pojo == null) {
					continue;
				}
				party = get(conn, locale, pojo.getObjectID().longValue(), pojo.getSystemId().longValue(), details);
				if (party != null) {
					parties.add(party);
				}

				// commit every 500 retrieved entries
				if (++idx >= 500) {
					conn.commit();
					idx = 0;
				}
			}
			return parties;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "get");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });

		} finally {
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Inserts or updates the given party in its own transaction.
	 * 
	 * @param party
	 * @throws DAOException
	 * @throws DAOInputException 
	 */
	public static void insertOrUpdate(PartyPOJO party) throws DAOException, DAOInputException
	{
		insertOrUpdate((ULocale)null, party);
	}

	/**
	 * Inserts or updates the given party using the caller's connection.
	 * 
	 * @param conn
	 * @param party
	 * @throws DAOException
	 * @throws DAOInputException 
	 */
	public static void insertOrUpdate(Connection conn, PartyPOJO party)
			throws DAOException, DAOInputException
	{
		insertOrUpdate(conn, null, party);
	}

	/**
	 * Inserts or updates the given party in its own transaction.
	 * 
	 * @param locale
	 * @param party
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insertOrUpdate(ULocale locale, PartyPOJO party)
			throws DAOException, DAOInputException
	{
		Connection conn = null;
		boolean error = false;

		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			insertOrUpdate(conn, locale, party);
			// Set only after the nested call returns normally, so commitOrRollback gets true on
			// success and false whenever any exception escapes.
			error = true;
		} catch (DAOInputException e) {
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertOrUpdate", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insertOrUpdate");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.commitOrRollback(conn, error);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Inserts or updates the given party and its associated data using the caller's connection.
	 * 
	 * @param conn
	 * @param locale
	 * @param party
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	public static void insertOrUpdate(Connection conn, ULocale locale, PartyPOJO party)
			throws DAOInputException, DAOException
	{
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insertOrUpdate", new Object[] { conn, locale, party });
		}
		
		if (party == null) {
			throw new DAOInputException(CFReason.MISSING_ARG, new String[] { "party" });
		}
		Long partyId = party.getId();
		boolean insert = false;
		Long partySystemId = party.getSystemId();
		String remoteKey = party.getRemoteKey();
		
		// Outcomes: no id and no usable system id/remote key means insert. An id with the local
		// federation id must already exist and is row-locked. No id with a non-blank remote key is
		// resolved through the mapping table. An id with any other system id skips the existence
		// check and relies on the final UPDATE's row count.
		if (partyId == null && (partySystemId == null || remoteKey == null || remoteKey.trim().length() == 0)){
			//PartyId not provided and systemId and remote key cannot be used to assign remote key
			insert = true;
		} else if (partyId != null && CFConstants.LOCAL_FEDERATION_ID.equals(partySystemId)){
			//PartyId provided and partySystemId is the local federation id
			if (!isExist(conn, partyId)){
				// A local id that does not exist is rejected rather than inserted. When it does
				// exist, isExist has locked its row for the rest of the transaction.
				CFReason.OBJECT_NOT_FOUND.log(new String[]{ String.valueOf(partyId) }, _logger, CLS, "insertOrUpdate");
				throw new DAOInputException(CFReason.OBJECT_NOT_FOUND,new String[]{String.valueOf(partyId)});
			}
		} else if (partyId == null && partySystemId != null && remoteKey != null && remoteKey.trim().length() != 0){
			//PartyId not provided but partySystemId and RK is provided
			//the system id is used to search to see if there is a mapping between remote key and a local key
			//if so, the mapped party is updated; else a new party is inserted
			FederatedReferenceMappingPojo pojo = FederatedReferenceMappingDAO
					.getLocalObjectId(conn, ObjectType.PARTY.value(), partySystemId, remoteKey);
			if (pojo != null) {
				//A mapping was found between RK and localKey
				if(!pojo.getObjectType().equals(ObjectType.PARTY.value())){
					//Check that objectType matches
					CFReason.RK_MISMATCHING_TYPE.log(new String[]{ remoteKey }, _logger, CLS, "insertOrUpdate");
					throw new DAOInputException(CFReason.RK_MISMATCHING_TYPE, 
							new Object[]{ remoteKey, ObjectType.PARTY.value(), pojo.getObjectType() });
				}
				
				//Set the mapped local key and the local federation id
				//Set remoteSystemID on the pojo so that it matches what is retrieved for the objectDAO call later
				partyId = pojo.getObjectId();
				party.setId(partyId);
				party.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
				party.setRemoteSystemId(pojo.getSystemId());
				
				// A mapping whose party row no longer exists is rejected, not re-inserted.
				if (!isExist(conn, partyId)){
					CFReason.OBJECT_NOT_FOUND.log(new String[]{ String.valueOf(partyId) }, _logger, CLS, "insertOrUpdate");
					throw new DAOInputException(CFReason.OBJECT_NOT_FOUND,new String[]{String.valueOf(partyId)});
				}
			} else {
				//There is no mapping - but partySystemId, remoteKey provided
				insert = true;
			}
			
		} //end partyId == null handling

		// Business rule check
		validateParty(conn, party);

		Long partyResultId = partyId;
		// Insert runs before the child saves because they all need the database-generated id in
		// partyResultId.
		if (insert) {
			partyResultId = insertOrUpdateParty(conn, locale, party, insert);
		}

		//Set the partySystemID to LFS
		party.setSystemId(CFConstants.LOCAL_FEDERATION_ID);

		// Save Properties
		PropertyDAO.upsert(conn, locale, partyResultId, PropertyDAO.PropertyType.PARTY_PROPERTY, party.getProperties());

		// Save Names
		NamesPOJO names = party.getNames();
		// delete all names
		NameDAO.deleteAllAssociatedNames(conn, partyResultId);
		if (names != null && names.getNames().size() > 0) {
			NameDAO.insert(conn, locale, names, partyResultId);
		}

		// Only the individual or the organization data is written, matching isIndividual.
		if (party.isIndividual()) {
			IndividualDAO.insertOrUpdateIndividualData(conn, locale, party.getIndividualData(), partyResultId);
		} else {
			OrganizationPOJO org = party.getOrganization();
			if (org != null)
				OrganizationDAO.insertOrUpdate(conn, org, partyResultId);
		}

		// Replace addresses
		AddressesPOJO addresses = party.getAddresses();
		// Addresses are replaced wholesale. validateParty has already required at least one legal
		// address.
		AddressDAO.deleteAddress(conn, partyResultId, AddressPOJO.AddressType.PARTY_ADDRESS);
		AddressDAO.insert(conn, locale, addresses, partyResultId, AddressPOJO.AddressType.PARTY_ADDRESS);

		// Save ContactPoints
		ContactPointDAO.deleteAllAssociatedContactPoints(conn, partyResultId);
		ContactPointDAO.insert(conn, party.getContacts(), partyResultId);

		// Save relationships within Parties
		GenericRelationshipDAO.replace(conn, locale, GenericRelationshipDAO.ObjectReferenceType.PARTY_TO_PARTY,
				partyResultId, party.getRelationships());
		//Save identifications
		IdentificationDAO.replace(conn, locale, party.getIdentifications(), partyResultId, party.getSystemId());
		// Save relationships: party to physical objects
		GenericRelationshipDAO.replace(conn, locale, GenericRelationshipDAO.ObjectReferenceType.PARTY_TO_PHYSOBJ,
				partyResultId, party.getObjectReferences());
		
		// Save account roles
		AccountRoleDAO.deleteAllAssociatedAcctRoles(conn, partyResultId);
		AccountRoleDAO.insert(conn, locale, party.getAccountRoles(), partyResultId);

		// Save value assessments
		// delete previous value assessments
		ValueAssessmentDAO.deletePrevValAssessments(conn, ValueAssessmentDAO.ValueAssessmentType.PARTY, partyResultId,
				CFConstants.LOCAL_FEDERATION_ID);
		// insert new value assessments
		ValueAssessmentDAO.insert(conn, locale, party.getValueAssessments(),
				ValueAssessmentDAO.ValueAssessmentType.PARTY, partyResultId, CFConstants.LOCAL_FEDERATION_ID);
		
		// Save locations
		SpatialLocationDAO.upsert(conn, locale, party.getLocations(), ObjectType.PARTY, CFConstants.LOCAL_FEDERATION_ID, partyResultId);

		// On update, the core party row is written only after all child data. If that UPDATE
		// matches no row it throws OBJECT_NOT_FOUND, and the transaction owner must then roll back
		// the child writes made above.
		if (!insert) {
			insertOrUpdateParty(conn, locale, party, insert);
		}
		_logger.exiting(CLS, "insertOrUpdate");
	}

	/**
	 * @param conn
	 * @param party
	 * @throws DAOException
	 * @throws DAOInputException
	 *             Following are update time validations:
	 *             <ul>
	 *             <li>must have Individual or Organization, depending on
	 *             whether party is individual or not
	 *             <li>has at least one Name with type=legal
	 *             <li>has at least one Address with addressType=legal
	 *             <li>an existing party may not change between individual
	 *             and organization
	 *             </ul>
	 */
	private static void validateParty(Connection conn, PartyPOJO party)
			throws DAOInputException, DAOException
	{
		_logger.entering(CLS, "validateParty", new Object[] { conn, party });
		// Checks run in this order and the first failure decides the reason reported.
		if ((party.isIndividual() && party.getIndividualData() == null)
				|| (!party.isIndividual() && party.getOrganization() == null)) {
			throw new DAOInputException(CFReason.PARTY_IND_ORG_NOT_SET);
		} else if (party.getNames() == null || party.getNames().getNames().size() == 0) {
			throw new DAOInputException(CFReason.PARTY_MISSING_NAME);
		} else {
			boolean legal = false;
			for (NamePOJO iter : party.getNames().getNames()) {
				// Exact, case-sensitive match on "legal". At least one such name is required.
				if ("legal".equals(iter.getPartyNameType())) {
					legal = true;
					break;
				}
			}
			if (!legal) {
				throw new DAOInputException(CFReason.PARTY_MISSING_NAME);
			}

			if (party.getAddresses() == null || party.getAddresses().getAddresses().size() == 0) {
				throw new DAOInputException(CFReason.PARTY_MISSING_ADDRESS);
			} else {
				legal = false;
				for (AddressPOJO iter : party.getAddresses().getAddresses()) {
					if ("legal".equals(iter.getAddressType())) {
						legal = true;
						break;
					}
				}
				if (!legal) {
					throw new DAOInputException(CFReason.PARTY_MISSING_ADDRESS);
				}
			}

			// Only runs when the party has an id, which includes an id just resolved from a remote
			// key. A new party has no stored type to compare.
			if (party.getId() != null) {
				PreparedStatement ps = null;
				ResultSet rs = null;
				String sql = "SELECT IS_INDIVIDUAL FROM CFFACT.T_PARTY WHERE PARTY_ID = ?";
				try {
					ps = conn.prepareStatement(sql);
					ps.setLong(1, party.getId());
					ps.execute();
					rs = ps.getResultSet();
					// No matching row means no type check; a missing row is caught later by the
					// UPDATE row count.
					if (rs != null && rs.next()) {
						boolean dbval = rs.getBoolean(1);
						boolean pojval = party.isIndividual();
						if (dbval != pojval) {
							throw new DAOInputException(CFReason.PARTY_CHANGE_TYPE_FAILURE, new Object[] { String.valueOf(party.getId()) });
						}
					}
				} catch (SQLException e) {
					Utils.logException(_logger, CLS, "validateParty", sql, e);
					throw new DAOException(CFReason.DATABASE_ERROR);
				} finally {
					DBManager.close(ps);
					DBManager.close(rs);
				}
			}
		}
		_logger.exiting(CLS, "validateParty");
	}

	/**
	 * 
	 * @param conn
	 * @param locale
	 * @param party
	 * @param insert
	 * @return the party id
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static Long insertOrUpdateParty(Connection conn, ULocale locale, PartyPOJO party,
			boolean insert) throws DAOException, DAOInputException
	{
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "updatePartyCore", new Object[] { conn, locale, party, insert });
		}
		PreparedStatement ps = null;
		String sql = null;
		ResultSet rs = null;

		// Captured before the insert overwrites the system id; it becomes the remote system of the
		// new mapping.
		Long systemId = party.getSystemId();
		try {
			int column;
			Calendar timestamp = StringUtils.convertFromISOFormat("revTimestamp", party.getRevTimestamp());
			Calendar nextrevTime = StringUtils.convertFromISOFormat("nextRevTimestamp",
					party.getNextRevTimestamp());
			if (insert) {
				// Party ID and timestamp will be assigned by DB
				StringBuilder sb = new StringBuilder("INSERT INTO CFFACT.T_PARTY (");
				sb.append(" is_individual, registered_number, reviewed_date," +
						" next_review_date, financial_stmts_recvd," +
						" prior_declines_count, previous_sar_count," +
						" prior_txn_alert_count, bank_reference_recvd," +
						" law_enforcement_alert_count)");
				sb.append(" values  (?, ?, ?, ?, ? ,? ,?, ?,? ,?)");
				sql = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder(
						"UPDATE CFFACT.T_PARTY ");
				sb.append(" SET ( is_individual, " +
						"registered_number, reviewed_date, " +
						"next_review_date, " +
						"financial_stmts_recvd, " +
						"prior_declines_count, " +
						"previous_sar_count, " +
						"prior_txn_alert_count, " +
						"bank_reference_recvd, " +
						"law_enforcement_alert_count)");
				sb.append(" =  (?, ?, ?, ?, ? ,? ,?, ?,? ,?) ");
				sb.append("WHERE PARTY_ID = ?");
				sql = sb.toString();
			}

			_logger.fine(sql);
			// Generated keys are requested only for the insert, where the database assigns the
			// party id.
			ps = conn.prepareStatement(sql,
					(insert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS));

			column = 1;

			ps.setBoolean(column++, party.isIndividual());
			DBManager.setString(ps, column++, party.getRegisteredNumber());
			DBManager.setTimestamp(ps, column++, timestamp);
			DBManager.setTimestamp(ps, column++, nextrevTime);

			DBManager.setInt(ps, column++, party.getFinStmt());
			DBManager.setInt(ps, column++, party.getDeclCount());
			DBManager.setInt(ps, column++, party.getSARCount());
			DBManager.setInt(ps, column++, party.getTxAlertCount());
			DBManager.setInt(ps, column++, party.getBankReferenceRecvd());
			DBManager.setInt(ps, column++, party.getLawEnfCount());

			// The UPDATE takes an eleventh parameter for the WHERE clause; the first ten line up
			// with both column lists.
			if (!insert) {
				// Where
				DBManager.setLong(ps, column++, party.getId());
			}

			if (insert) {
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				// If no key comes back, the id stays unchanged and that value is returned.
				if (rs != null && rs.next()) {
					party.setId(DBManager.getLong(rs, 1));
					party.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
				}
			} else {
				if (ps.executeUpdate() == 0) {
					CFReason.OBJECT_NOT_FOUND.log(new String[]{ String.valueOf(party.getId()) }, _logger, CLS, "updatePartyCore");
					throw new DAOInputException(CFReason.OBJECT_NOT_FOUND,
							new String[] { String.valueOf(party.getId()) });
				}
			}

			if (insert) {
				// A newly inserted party starts with no past fraud markers.
				party.setPastConfirmedFraud(false);
				party.setPastSuspectedFraud(false);
			}
			// Federated relationship change?
			if (insert && systemId != null && party.getRemoteKey() != null && party.getRemoteKey().trim().length() != 0) {
				FederatedReferenceMappingDAO
						.insert(conn, party.getId(), systemId, ObjectType.PARTY.value(),
								party.getRemoteKey());
				party.setRemoteSystemId(systemId);
			}

		} catch (CFException cfException) {
			throw new DAOInputException(cfException.getReasonCode(), cfException.getArgs());
		} catch (SQLDataException e) {
			Utils.logException(_logger, CLS, "updatePartyCore", sql, e);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, 
					new Object[]{G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "updatePartyCore", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "updatePartyCore");
		return party.getId();
	}

	/**
	 * Check if party exists by selecting the partyId for update. Retrieving partyId will lock the row.
	 * 
	 * @param conn The connection.
	 * @param partyId The long.
	 * @return The boolean.
	 * @throws DAOException
	 */
	private static boolean isExist(Connection conn, long partyId) throws DAOException
	{
		_logger.entering(CLS, "isExist", new Object[] { conn, partyId });
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		boolean b = false;
		try {
			// FOR UPDATE keeps the row locked until the transaction ends. With a caller-supplied
			// connection, that is when the caller commits or rolls back.
			sql = "SELECT PARTY_ID FROM CFFACT.T_PARTY  WHERE PARTY_ID = ? FOR UPDATE";

			_logger.fine(sql);

			int column = 1;
			ps = conn.prepareStatement(sql);
			DBManager.setLong(ps, column++, partyId);
			rs = ps.executeQuery();
			b = rs.next();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "isExist", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "isExist");
		return b;
	}
	
	/**
	 * This method executes the MDD select statement to retrieve resulting list 
	 * of Party objectType from the search.  The search parameters information 
	 * comes from ObjectSearchCriteria object (which is part of SearchRequest object).
	 * Upon successful completion the resulting List of Parties is returned.
	 *
	 * @param conn The conn.
	 * @param locale The locale.
	 * @param selectClause The selectClause.
	 * @param fromClause The fromClause.
	 * @param whereClause The whereClause.
	 * @param orderByClause The orderByClause.
	 * @param parms The parms.
	 * @param details The details.
	 * @param resultListOffset The resultListOffset.
	 * @param maxRows The maxRows.
	 * @return List<PartyPOJO>
	 * @throws DAOException
	 */
	public static List<PartyPOJO> search(Connection conn, ULocale locale, String selectClause,
			String fromClause, String whereClause, String orderByClause, Map<Integer, String> parms,
			boolean details, long resultListOffset, long maxRows) throws DAOException
	{
		final String method = "search";
		final String selectJoin = BASE_SELECT_INIT_SEARCH;
		final String fromSelect = BASE_FROM;
		// The page window is one row larger than maxRows. For example, offset 20 and maxRows 10
		// fetch the first 31 rows and keep ROWNUM 21 to 31, so up to 11 rows come back.
		final long numResultRows = resultListOffset + maxRows + 1;
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, method, new Object[] { conn, selectClause, fromClause, whereClause,
					orderByClause, parms, details, resultListOffset, maxRows });
		}
		
		// A missing where clause returns null, not an empty list.
		if (whereClause == null || whereClause.isEmpty()) return null;
		
		List<PartyPOJO> ret = null;
		List<PartyPOJO> returnList = new ArrayList<PartyPOJO>();
		
		PreparedStatement st = null;
		ResultSet rs = null;
			
		StringBuilder sb = new StringBuilder();
		String selectClause1 = "";
		String fromClause1 = fromSelect + fromClause;
		
		try {
			sb.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
			// fromClause, whereClause and orderByClause are inserted as SQL text. Only the values
			// in parms are bound as parameters.
			sb.append(selectJoin + selectClause1 + fromClause1 + " WHERE " + whereClause + GROUP_BY + orderByClause);
			sb.append(" FETCH FIRST ").append(numResultRows).append(" ROWS ONLY ");
			sb.append(") Y) X ");
			// PAGE_ROW numbers the fetched rows in orderByClause's order, so the offset applies in
			// that order.
			sb.append("WHERE PAGE_ROW BETWEEN ").append(resultListOffset + 1).append(" AND ").append(numResultRows);
			st = conn.prepareStatement(sb.toString());
			// Keys are 1-based parameter indexes and every value is bound as a string.
			Set<Integer> keys = parms.keySet();
			for(Integer i: keys){
				st.setString(i, parms.get(i));
				if (_logger.isLoggable(Level.FINE)) {
					_logger.logp(Level.FINE, CLS, method, ", index: " + i + ", parm: " + parms.get(i));
				}
			}
			
			_logger.fine(sb.toString());
			rs = st.executeQuery();
			
			ret = processInitSearch(conn, rs);
			
			//Got the results from first method call asking only for id and systemId
			//Calling PartyDAO.get() with id and systemId to return a fully populated list of Party POJOs
			if(ret != null && !ret.isEmpty()){
				for (PartyPOJO pojo: ret){
					PartyPOJO pojoWithAllData = PartyDAO.get(conn, locale, pojo.getId(), pojo.getSystemId(), details);
					if(pojoWithAllData != null){
						returnList.add(pojoWithAllData);
					}
				}
			}else{
				returnList = ret;
			}
			
		} catch (SQLException e) {
			if (e.getErrorCode() == -302) {
				// Error code -302 is treated as an empty result.
				returnList = new ArrayList<PartyPOJO>();
			} else {
				Utils.logException(_logger, CLS, "doSearch", sb.toString(), e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
		} finally {
			DBManager.close(rs);
			DBManager.close(st);
		}
		
		_logger.exiting(CLS, method);
		return(returnList);		
	}
	
	/**
	 * This method returns the from clause for party, used by the SearchManager
	 * to create complete SQL using search parms.
	 *
	 * @return String from
	 */
	public static String getFrom()
	{
		return BASE_FROM;
	}
	
	/**
	 * This method executes the MDD select statement to retrieve resulting list of Party 
	 * objectTypes from the search.  The search parameters information comes from
	 * ObjectSearchCriteria object (which is part of SearchRequest object).
	 * Upon successful completion the count of Party by given search criteris is returned.
	 *
	 * @param conn - Connection
	 * @param fromClause - sql FROM clause on MDD select statement
	 * @param whereClause - sql WHERE clause on MDD select statement
	 * @param orderByClause - sql ORDER BY clause on MDD select statement
	 * @param parms - Map of parameters to be set into parameter markers in the where clause
	 * @param maxRows - maximum number of rows to count
	 * @return long count of Parties
	 * @throws DAOException
	 */
	public static long getPartySearchCount(Connection conn, String fromClause,
			String whereClause, String orderByClause, Map<Integer,String> parms, 
			long maxRows) 
					throws DAOException {
		
		final String method = "getPartySearchCount";
		final String selectJoin = BASE_SELECT_INIT_SEARCH;
		final String fromSelect = BASE_FROM;
		final long numResultRows = maxRows;
			  
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, method, new Object[] { conn, fromClause, whereClause,
					orderByClause, parms, numResultRows });
		}
  
		List<PartyPOJO> pojoList = null;  
		long objectCount = 0;		
		PreparedStatement st = null;
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder();
			  
		// Nothing is counted without a where clause or a positive maxRows.
		if (whereClause == null || whereClause.isEmpty() || maxRows <= 0){
			return(objectCount);
		}
			
		String selectClause1 = "";
		String fromClause1 = fromSelect + fromClause;
			
		try {
			
			sb.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
			sb.append(selectJoin + selectClause1 + fromClause1 + " WHERE " + whereClause + GROUP_BY + orderByClause);
			sb.append(" FETCH FIRST ").append(numResultRows).append(" ROWS ONLY ");
			sb.append(") Y) X ");
			// The count is capped at maxRows; for example, 250 matches with maxRows 100 give 100.
			sb.append("WHERE PAGE_ROW BETWEEN ").append(1).append(" AND ").append(numResultRows);  
			st = conn.prepareStatement(sb.toString());
			
			Set<Integer> keys = parms.keySet();
			for(Integer i: keys){
				st.setString(i, parms.get(i));
				if (_logger.isLoggable(Level.FINE)) {
					_logger.logp(Level.FINE, CLS, method, ", index: " + i + ", parm: " + parms.get(i));
				}
			}
  
			_logger.fine(sb.toString());
			rs = st.executeQuery();
			pojoList = processInitSearch(conn, rs); 	
  
			if (pojoList != null){
				objectCount = pojoList.size();
			}  
		} catch (SQLException e) {
			if (e.getErrorCode() == -302) {
				// Error code -302 is treated as an empty result.
				pojoList = new ArrayList<PartyPOJO>();
			} else {
				Utils.logException(_logger, CLS, "doSearch", sb.toString(), e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
		} finally {
			DBManager.close(rs);
			DBManager.close(st);
		}
		_logger.exiting(CLS, method, objectCount);
		return(objectCount);
	}
}
