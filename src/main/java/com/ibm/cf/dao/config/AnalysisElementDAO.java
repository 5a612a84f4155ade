package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * This DAO supports the database operations to create, modify, delete analysis elements
 * 
 */
// ======================================== NOTE ==========================================
// The database transaction should be managed by the caller.
// ======================================== NOTE ==========================================
public class AnalysisElementDAO
{
    /** Copyright */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\nPID 5725-P56\n\n(C) Copyright Sample Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n";

    /** The class name */
    private static final String CLS = AnalysisElementDAO.class.getName();

    /** the generic object type */
    private static final String OBJECT_TYPE_STRING = "AnalysisElement";

    /** The logger for the package */
    private static final CFMLogger _logger = CFMLogger.getLogger( AnalysisElementDAO.class.getPackage().getName() );
    
    /**
     * updates an existing analysis element
     * @param conn <code>Connection</code>
     * @param newElement <code>Element</code>
     * @return <code>Element</code>
     * @throws DAOException
     */
    public static AnalysisElementPOJO update(Connection conn, AnalysisElementPOJO newElement) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "update", new Object[] {conn, newElement});
        
        // The connection must have autocommit off, because commit and rollback belong to the
        // caller.
        DBManager.checkAutoCommitDisabled(conn);
        
        String query = null;
        AnalysisElementPOJO result = null;
        PreparedStatement ps = null;
        
        // The current row is looked up first, so a missing id fails with NO_ANALYSIS_ELEMENT
        // before any statement is prepared. The stored name and description also fill in any field
        // the caller left null. This lookup uses no locale.
        AnalysisElementPOJO element = getElementById(conn, newElement.getId()); //returns null if the element was not found
        if (element != null)
        {
            query = "UPDATE cfconfig.analysis_element SET name=?,description=?"
                    + " WHERE analysis_element_id=?";

            try
            {
                ps = conn.prepareStatement(query);
                int i = 1;
                
                //names and description can be updated; missing values keep the stored ones
                
                if (newElement.getName() == null)
                    ps.setString(i++, element.getName());
                else
                    ps.setString(i++, newElement.getName());
                
                // Example: a new element carrying only a description keeps the stored name and
                // replaces the description. Neither value can be cleared to null through this
                // method.
                if (newElement.getDescription() == null)
                    ps.setString(i++, element.getDescription());
                else                
                    ps.setString(i++, newElement.getDescription());
                                
                // The id fills the WHERE placeholder, always the third one.
                ps.setLong(i++, newElement.getId());

                _logger.fine(query);
                ps.executeUpdate();
                
                // return the updated element
                
                result = getElementById(conn, newElement.getId());
            }
            catch (SQLException e)
            {
                Utils.logException(_logger, CLS, "update", query, e);
                throw new DAOException(CFReason.DATABASE_ERROR);
            }         
            finally
            {
                // Close the Statement regardless.
                query = null;
                DBManager.close(ps);
                ps = null;
            }
        }
        else
            //no element found to be updated
        {
            CFReason.NO_ANALYSIS_ELEMENT.log(new Object[] {newElement.getId()}, _logger, CLS, "update");
            throw new DAOException(CFReason.NO_ANALYSIS_ELEMENT);
        }
        
        
        _logger.exiting(CLS, "update", result);
        return result;
    }

    /**
     * Updates the name and description of an existing analysis element
     * The element is read again from the DB after the update
     * 
     * @param element : The Element being updated
     * @return updated : The updated Element object
     */
    public static AnalysisElementPOJO update(AnalysisElementPOJO element) throws DAOException
    {
        Connection conn = null;
        boolean success = false;
        
        try
        {
            conn = DBManager.getConnection();
            conn.setAutoCommit(false);           
            AnalysisElementPOJO updated = update(conn, element);
            // As with insert, success stays false on every exception path, so commitOrRollback is
            // told to roll back whenever update did not return.
            success = true;
            return updated;
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "update", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "update");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e
                    .getLocalizedMessage() });
        }
        finally
        {
            DBManager.commitOrRollback(conn, success);
            DBManager.returnConnection(conn);
        }
    }

    /**
     * Insert an analysis element definition. 
     * 
     * @param conn : The Connection to be used
     * @param element : The new Analysis Element object to insert
     */
    public static void insert(Connection conn, AnalysisElementPOJO element) throws DAOException, DAOInputException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "insert", new Object[] {conn, element});
        
        DBManager.checkAutoCommitDisabled(conn);
        
        String query = null;
        PreparedStatement ps = null;
        GenericTypePOJO systemType = null;
        
        // All validation runs before any insert, so bad input throws DAOInputException with
        // nothing written. The stereotype lookups below only read.
        List<DeploymentMetadataPOJO> dmList = element.getDepMetadata();
        // at least one deployment metadata object is required
        if (dmList == null || dmList.isEmpty())
        {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("AnalysisElementDAO.insert(), no user provided deployment metadata for this new analysis element. An error will be thrown...");
            throw new DAOInputException(CFReason.NO_INPUT_DEPLOYMENT_METADATA);
        }
        
        // A null or empty name is rejected, but a name made only of spaces passes. Description may
        // be null.
        if (element.getName() == null || element.getName().length() == 0)
        {
            throw new DAOInputException(CFReason.ANALYSIS_ELEMENT_NAME_NOT_VALID, new Object[] { element.getName() });
        }
        
        // The system stereotype must resolve through the ELEMENT_SYSTEM_TYPE lookup. The insert
        // stores the id and stereotype returned by the lookup, not the input string.
        systemType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.ELEMENT_SYSTEM_TYPE, element.getElementSystemStereotype());
        if (systemType == null)
        {
            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { element.getElementSystemStereotype(), StereotypeLookupType.ELEMENT_SYSTEM_TYPE.getTable() });
        }

        // The context must resolve in the same way, or the insert is refused with
        // UNKNOWN_STEREOTYPE naming the lookup table.
        GenericTypePOJO context = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, element.getContext());
        if (context == null)
        {
            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { element.getContext(), StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable() });
        }

        try
        {
            query = "INSERT INTO cfconfig.analysis_element (name, description, element_system_type_id, element_system_stereotype, context_id) VALUES (?, ?, ?, ?, ?)";
            ps = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            int col = 1;
            ps.setString(col++, element.getName());
            ps.setString(col++, element.getDescription());
            ps.setLong(col++, systemType.getId());
            ps.setString(col++, systemType.getStereotype());
            ps.setLong(col++, context.getId());
           
            _logger.fine(query);
            ps.execute();
            
            // set the id for the new analysis element
            ResultSet gk = ps.getGeneratedKeys();
            // The generated key is read before the metadata loop because every deployment metadata
            // row is stored with the new element id.
            gk.next();
            element.setId(gk.getLong(1));
            DBManager.close(gk);
            gk = null;
            
            // resets the ps and query
            DBManager.close(ps);
            query = null;
            ps = null;
            
            // now, insert the deployment metadata
            for( DeploymentMetadataPOJO dm : element.getDepMetadata())
            {
                dm.setAnalysisElementId(element.getId());
                // Every metadata object passed in is stored with status "submitted", whatever
                // status it carried on input.
                dm.setDeploymentStatus("submitted");
                DeploymentMetadataDAO.insert(conn, dm);
            }
        }
        catch (SQLIntegrityConstraintViolationException e)
        {
            // a database constraint was violated
            Utils.logException(_logger, CLS, "insert", query, e);
            // A constraint failure is reported as an input error, so the caller gets
            // DAOInputException instead of DATABASE_ERROR. This catch has to stay ahead of the
            // SQLException one, because Java rejects a subclass caught after its superclass.
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { "AnalysisElement" });
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "insert", query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(ps);
            query = null;
            ps = null;  
        }        
        
        _logger.exiting(CLS, "insert", element);
        return;
    }

    /**
     * Inserts an analysis element definition
     * 
     * @param element : The new Element object to insert
     */
    public static void insert(AnalysisElementPOJO element) throws DAOException, DAOInputException
    {
        Connection conn = null;
        boolean success = false;
        
        try
        {
            conn = DBManager.getConnection();
            conn.setAutoCommit(false);
            insert(conn, element);
            // success turns true only after insert returns. Any exception, including one from a
            // deployment metadata insert after the element row was written, therefore passes false
            // to commitOrRollback.
            success = true;
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch (DAOInputException e)
        {
            // Rethrown unchanged; without this catch the generic Exception branch would wrap it as
            // UNKNOWN_ERROR. It can follow the DAOException catch only because DAOInputException
            // is not a subclass of it.
            throw e;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "insert", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insert");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e
                    .getLocalizedMessage() });
        }
        finally
        {
            DBManager.commitOrRollback(conn, success);
            DBManager.returnConnection(conn);
        }
    }

    /**
     * Retrieves all the element definitions that satisfy the input parameters
     * 
     * @param stereotype :
     *            The version status
     * @param system :
     *            The element system stereotype
     * @param action_id :
     *            The assessment action type id
     * @param outcome_id :
     *            The fraud assessment value id
     * @param locale : the locale used to retrieve the name of the context
     * @return List of <code>AnalysisElementPOJO</code>
     * @throws DAOException
     */
    public static List<AnalysisElementPOJO> getElements(String stereotype, String system, Long action_id, Long outcome_id, ULocale locale)
            throws DAOException
    {
        Connection conn = null;
        try
        {
            conn = DBManager.getConnection();
            // The connection is switched to manual commit before delegating, because the
            // connection-taking overload refuses autocommit connections.
            conn.setAutoCommit(false);           
            List<AnalysisElementPOJO> elements = getElements(conn, stereotype, system, action_id, outcome_id, locale);
            return elements;
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getElements", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getElements");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e
                    .getLocalizedMessage() });
        }
        finally
        {
            // Always passes true, even when the read failed. The getElementById wrapper passes
            // false for the same kind of read-only work.
            DBManager.commitOrRollback(conn, true);
            DBManager.returnConnection(conn);
        }        
    }

    /**
     * Retrieves all the element definitions that satisfy the input parameters
     * 
     * @param conn: The Connection to be used
     * @param stereotype :
     *            The version status
     * @param system :
     *            The element system stereotype
     * @param action_id :
     *            The assessment action type id
     * @param outcome_id :
     *            The fraud assessment value id
     * @param locale : the locale used to retrieve the name of the context
     * @return List of <code>AnalysisElementPOJO</code>
     * @throws DAOException
     */
    public static List<AnalysisElementPOJO> getElements(Connection conn, String stereotype, String system, Long action_id, Long outcome_id, ULocale locale) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "getElements", new Object[] {conn, stereotype, system, action_id, outcome_id, locale});
        
        DBManager.checkAutoCommitDisabled(conn);
        
        List<AnalysisElementPOJO> analysis_elements = new ArrayList<AnalysisElementPOJO>();
        List<DeploymentMetadataPOJO> dm = new ArrayList<DeploymentMetadataPOJO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = null;
        
        query = constructQuery(stereotype, system, action_id, outcome_id);

        try
        {
            _logger.fine(query);
            ps = conn.prepareStatement(query);
            int i = 1;
            // Values are bound in the order their placeholders appear in the text from
            // constructQuery: stereotype and system inside MAXVER first, then action and outcome
            // in the outer WHERE. Each one must be skipped under the same blank or null test used
            // there, or every later index shifts by one.
            if(!StringUtils.isBlank(stereotype))
            {
                DBManager.setString( ps, i++, stereotype );
            }
            if(!StringUtils.isBlank(system))
            {
                DBManager.setString( ps, i++, system );
            }
            if (action_id != null)
            {
                DBManager.setLong( ps, i++, action_id );
            }

            if (outcome_id != null)
            {
                DBManager.setLong( ps, i++, outcome_id );
            }
            rs = ps.executeQuery();

            while (rs.next())
            {
                // Column reads restart at 1 for each row and follow the SELECT order: id,
                // reference, name, description, context id, version string, version, timestamp,
                // status stereotype, system stereotype.
                i = 1;
                AnalysisElementPOJO e = new AnalysisElementPOJO();
                DeploymentMetadataPOJO dmulte = new DeploymentMetadataPOJO();
                e.setId(rs.getLong(i++));
                dmulte.setElementSystemReference(rs.getString(i++));
                e.setName(DBManager.getString(rs, i++));
                e.setDescription(DBManager.getString(rs, i++));
                Long context_id = rs.getLong(i++);

                
                // This runs one more lookup on the same connection for every row while rs is still
                // open. A context id with no matching type row aborts the whole list with
                // EXPECTED_TYPECODE_NOT_FOUND rather than skipping that row.
                GenericTypePOJO context = GenericTypeDAO.getByID(conn, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, locale, context_id);
                
                if (context == null )
                {
                    CFReason.EXPECTED_TYPECODE_NOT_FOUND.log(new Object[] { String.valueOf( context_id), StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable(), locale.getLanguage() }, _logger, CLS, "getElements");
                    throw new DAOException(CFReason.EXPECTED_TYPECODE_NOT_FOUND, new Object[] { String.valueOf(context_id), StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable(), locale.getLanguage() });
                }
                e.setContext(context.getStereotype());
                e.setContextName(context.getName());

                dmulte.setVersionString(rs.getString(i++));
                dmulte.setVersion(rs.getLong(i++));
                // The timestamp is converted to ISO text before it is stored on the metadata.
                dmulte.setDeployed(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, i++)));
                dmulte.setAnalysisElementId(e.getId());
                dmulte.setDeploymentStatus(rs.getString(i++));                   
                e.setElementSystemStereotype(rs.getString(i++));
                e.setVersionDepMetadata(dmulte);
                analysis_elements.add(e);
                dm.add(dmulte);
                
                // set the deployment lookup for each Element
                dmulte.getDeploymentLookup().addAll(DeploymentLookupDAO.getAllByVersion(conn, dmulte.getVersion()));
            }
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getElements", query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(rs);
            rs = null;
            query = null;
            DBManager.close(ps);
            ps = null;
        }
        
        _logger.exiting(CLS, "getElements", analysis_elements);
        
        return analysis_elements;        
    }

    /** Constructs the query string
     *
     * 
     * @param stereotype : the deployment status filter, ignored when blank
     * @param system : the element system stereotype filter, ignored when blank
     * @param actionId : the action id from the caller
     * @param outcomeId : the outcome id from the caller
     * @return returns the constructed query statement
     */
    private static String constructQuery(String stereotype, String system, Long actionId, Long outcomeId)
    {
        int numParam = 0;

        // first construct the filter part of the maxver query statement
        StringBuilder sbVerLevel = new StringBuilder(200);
        if ( !StringUtils.isBlank(stereotype))
        {
            sbVerLevel.append(" AND ids.stereotype=?");
            numParam++;
        }
        if ( !StringUtils.isBlank(system))
        {
            sbVerLevel.append(" AND iae.ELEMENT_SYSTEM_STEREOTYPE=?");
            // numParam works as a small bit set: a stereotype filter adds 1 and a system filter
            // adds 2. That gives 0 for no filter, 1 for stereotype only, 2 for system only and 3
            // for both. Each value picks the MAXVER variant below that joins only the tables its
            // filters refer to.
            numParam += 2;
        }
        
        // the WITH..... AS clause, depending on the filters that were set
        StringBuilder sb = new StringBuilder(400);
        // Example: stereotype "rejected", system blank, actionId 7 and outcomeId null give
        // numParam 1. MAXVER is then joined to DEPLOYMENT_STATUS, and the outer query joins
        // assessment_action with one type-id placeholder, so getElements binds two values in
        // total. numParam can only be 0 to 3, so one of these branches always adds the WITH
        // clause.
        if (numParam == 0 )
        {
            sb.append("WITH MAXVER AS (SELECT idm.analysis_element_id as ANALYSIS_ELEMENT_ID,  max(idm.version) as version FROM cfconfig.DEPLOYMENT_METADATA idm  group by idm.analysis_element_id ) ");
        }
        else if(numParam == 1)
        {
            sb.append("WITH MAXVER AS (SELECT idm.analysis_element_id, max( idm.version) as version FROM cfconfig.DEPLOYMENT_METADATA idm, cfconfig.DEPLOYMENT_STATUS ids where idm.DEPLOYMENT_STATUS_ID = ids.DEPLOYMENT_STATUS_ID ")
            .append(sbVerLevel)
            .append(" group by idm.analysis_element_id ) ");
        }
        else if(numParam == 2)
        {
            sb.append("WITH MAXVER AS (SELECT idm.analysis_element_id, max( idm.version) as version FROM cfconfig.DEPLOYMENT_METADATA idm, cfconfig.ANALYSIS_ELEMENT iae where idm.ANALYSIS_ELEMENT_ID = iae.ANALYSIS_ELEMENT_ID ")
            .append(sbVerLevel)
            .append(" group by idm.analysis_element_id) ");
        }
        else if (numParam == 3)
        {
            sb.append("WITH MAXVER AS (SELECT idm.analysis_element_id, max( idm.version) as version FROM cfconfig.DEPLOYMENT_METADATA idm, cfconfig.ANALYSIS_ELEMENT iae, cfconfig.DEPLOYMENT_STATUS ids where idm.ANALYSIS_ELEMENT_ID = iae.ANALYSIS_ELEMENT_ID and idm.DEPLOYMENT_STATUS_ID = ids.DEPLOYMENT_STATUS_ID "
            + sbVerLevel.toString()
            + " group by idm.analysis_element_id)  ");
        }
            
        if( actionId==null && outcomeId==null )
        {
            // getElements reads these ten columns by position. Changing their order or count here
            // means changing the reads there as well. Both SELECT variants must keep the same
            // column list, differing only in DISTINCT and the extra assessment_action join.
            sb.append(" SELECT ae.analysis_element_id, trim( dm.element_system_reference), trim(ae.name), ae.description , ae.context_id, trim(dm.version_string), trim(dm.version), dm.deployed_timestamp,  trim(ds.stereotype), trim(ae.element_system_stereotype)")
                    .append(" FROM MAXVER, CFCONFIG.ANALYSIS_ELEMENT ae , CFCONFIG.DEPLOYMENT_STATUS ds,  CFCONFIG.DEPLOYMENT_METADATA dm  ")
                    .append(" WHERE MAXVER.VERSION=dm.VERSION ")
                    .append(" AND dm.ANALYSIS_ELEMENT_ID=ae.ANALYSIS_ELEMENT_ID")
                    .append(" and DS.DEPLOYMENT_STATUS_ID=DM.DEPLOYMENT_STATUS_ID ");
        }
        else
        // if either action or outcome id is set, query from the assessment_action table;
        {
            // the distinct is needed b/z multiple actions may be defined for one context
            sb.append(" SELECT distinct ae.analysis_element_id, trim( dm.element_system_reference), trim(ae.name), ae.description , ae.context_id, trim(dm.version_string), trim(dm.version), dm.deployed_timestamp,  trim(ds.stereotype), trim(ae.element_system_stereotype)")
                    .append(" FROM MAXVER, CFCONFIG.ANALYSIS_ELEMENT ae , CFCONFIG.DEPLOYMENT_STATUS ds,  CFCONFIG.DEPLOYMENT_METADATA dm, cfconfig.assessment_action aa")
                    .append(" WHERE MAXVER.VERSION=dm.VERSION ")
                    .append(" AND dm.ANALYSIS_ELEMENT_ID=ae.ANALYSIS_ELEMENT_ID")
                    .append(" and DS.DEPLOYMENT_STATUS_ID=DM.DEPLOYMENT_STATUS_ID")
                    .append(" AND ae.context_id = aa.context_id");
    
                    if (actionId!=null)
                        sb.append( " AND aa.assessment_action_type_id=?");

                    if (outcomeId!=null)
                        sb.append( " AND aa.fraud_assessment_value_id=?");
            }
            return sb.toString();
    }

    /**
     * Retrieves the element definitions that satisfy the input id
     * 
     * @param conn: The Connection to be used
     * @param id :
     *            The element id
     * @return <code>AnalysisElementPOJO</code>, or null if not found
     * @throws DAOException
     */
    public static AnalysisElementPOJO getElementById(Connection conn, long id) throws DAOException
    {
        // Delegates with a null locale for the context lookup.
        return getElementById(conn, id, null);
    }
    
    /**
     * Retrieves the analysis element definitions that satisfy the input id
     * @param conn: The Connection to be used
     * @param id : The element id
     * @param locale : the locale used to retrieve the name of the context
     * @return <code>AnalysisElementPOJO</code>, or null if not found
     * @throws DAOException
     */
    public static AnalysisElementPOJO getElementById(Connection conn, long id, ULocale locale) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "getElement", new Object[] {conn, id, locale});
        
        DBManager.checkAutoCommitDisabled(conn);
        
        AnalysisElementPOJO result = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;

        query = "SELECT trim(element_system_reference), trim(ae.name), trim(ae.description), trim(ae.element_system_stereotype), "
                + "version, trim(version_string), dm.deployed_timestamp, "
                + "ds.stereotype, dm.userid, trim(dm.element_system_reference), ae.context_id"
                + " FROM cfconfig.deployment_status ds,"
                + "cfconfig.analysis_element ae, "
                + "cfconfig.deployment_metadata dm"
                + " WHERE ds.deployment_status_id=dm.deployment_status_id"
                + " AND dm.analysis_element_id=ae.analysis_element_id"
                + " AND ae.analysis_element_id=?";
        
        try
        {
            _logger.fine(query);
            ps = conn.prepareStatement(query);
            ps.setLong(1, id);
            rs = ps.executeQuery();

            // one row per deployment metadata version of the element
            while (rs.next())
            {
                int i = 1;
                // The element is created on the first row only, so an id with no rows returns
                // null. Later rows write the same element fields again and add one more deployment
                // metadata entry each.
                if (result == null) 
                    result = new AnalysisElementPOJO();
                DeploymentMetadataPOJO dmulte = new DeploymentMetadataPOJO();
                result.setId(id);

                // Columns 1 and 10 both hold the trimmed element_system_reference. The read from
                // column 10 is the value left in dmulte.
                dmulte.setElementSystemReference(rs.getString(i++));
                result.setName(rs.getString(i++));
                result.setDescription(DBManager.getString(rs, i++));                
                result.setElementSystemStereotype(rs.getString(i++));
                dmulte.setVersion(rs.getLong(i++));
                dmulte.setVersionString(rs.getString(i++));
                dmulte.setDeployed(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, i++)));
                dmulte.setDeploymentStatus(rs.getString(i++));
                dmulte.setUser(DBManager.getString(rs, i++));
                dmulte.setElementSystemReference(rs.getString(i++));
                Long context_id = rs.getLong(i++);

                // locale is null when this is reached through the two-argument overload.
                GenericTypePOJO context = GenericTypeDAO.getByID(conn, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, locale, context_id);

                
                if (context == null )
                {
                    CFReason.EXPECTED_TYPECODE_NOT_FOUND.log(new Object[] { String.valueOf( context_id), StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable(), locale.getLanguage() }, _logger, CLS, "getElement");
                    throw new DAOException(CFReason.EXPECTED_TYPECODE_NOT_FOUND, new Object[] { String.valueOf(context_id), StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable(), locale.getLanguage() });
                }
                result.setContext(context.getStereotype());
                result.setContextName(context.getName());
                dmulte.setAnalysisElementId(result.getId());
                // set the deployment lookup for each Element
                dmulte.getDeploymentLookup().addAll(DeploymentLookupDAO.getAllByVersion(conn, dmulte.getVersion()));
                result.addDepMetadata(dmulte);                
            }            
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getElement", query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(rs);
            rs = null;
            query = null;
            DBManager.close(ps);
            ps = null;
            
            // Logged in finally, so the exit is traced on exceptions as well, with whatever result
            // had been built by then.
            _logger.exiting(CLS, "getElement", result);
        }

        return result;
    }

    /**
     * Retrieves the analysis element definitions that satisfy the input id
     * 
     * @param id : The element id
     * @param locale : the locale used to retrieve the name of the context
     * @return <code>AnalysisElementPOJO</code>, or null if not found
     * @throws DAOException
     */
    public static AnalysisElementPOJO getElementById(long id, ULocale locale) throws DAOException
    {
        // create a new Connection
        Connection conn = null;
        try
        {
            conn = DBManager.getConnection();
            conn.setAutoCommit(false);
            return getElementById(conn, id, locale);
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getElementById", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getElementById");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e
                    .getLocalizedMessage() });
        }
        finally
        {
            // Nothing is written by this read, and false is passed whatever the outcome.
            DBManager.commitOrRollback(conn, false);
            DBManager.returnConnection( conn );
        }
        
    }

    /**
     * Verifies whether or not an element with the input id exists or not
     * @param conn Connection
     * @param id : The element id
     * @return result : Whether or not the element id exists
     * @throws DAOException
     */
    public static boolean exists(Connection conn, long id) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "exists", new Object[] {conn, id});
        
        boolean result = false;
        PreparedStatement ps = null;
        String query = null;
        ResultSet rs = null;        
        
        query = "SELECT ANALYSIS_ELEMENT_ID FROM CFCONFIG.ANALYSIS_ELEMENT WHERE ANALYSIS_ELEMENT_ID = ?";

        try
        {
            ps = conn.prepareStatement(query);
            int i = 1;
            ps.setLong(i++, id);
            _logger.fine(query);
            rs = ps.executeQuery();
 
            // Any returned row means the id exists; the column value itself is not read.
            if (rs.next())
            {
                result = true;
            }
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "exists", query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(rs);
            rs = null;            
            DBManager.close(ps);
            ps = null;
        }
        
        _logger.exiting(CLS, "exists", result);
        return result;
    }

    /**
     * Verifies whether or not an analysis element with the input id exists or not
     * 
     * @param id : The element id
     * @return result : Whether or not the element id exists
     * @throws DAOException
     */
    public static boolean exists(long id) throws DAOException
    {
        Connection conn = null;
        try
        {
            conn = DBManager.getConnection();
            // Neither setAutoCommit nor commitOrRollback is called here. exists(conn, id) does not
            // call checkAutoCommitDisabled, so it also runs on a connection in autocommit mode.
            return exists(conn, id);
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "exists", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "exists");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e
                    .getLocalizedMessage() });
        }  
        finally
        {
           DBManager.returnConnection( conn );
        }
    }

    /**
     * Verifies whether an analysis element with the input element_id can be deleted,
     * i.e. none of its deployment metadata is in a status other than rejected or deprecated
     * @param conn Connection
     * @param element_id : The element id
     * @return can_delete: Whether or not the element can  be deleted
     * @throws DAOException
     */
    private static boolean canDeleteElement(Connection conn, Long element_id) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "canDeleteElement", new Object[] {conn, element_id});
        
        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean can_delete = false;
        
        query = "SELECT COUNT(*) FROM " 
                + "cfconfig.deployment_metadata dm, "
                + "cfconfig.analysis_element ae, "                
                + "CFCONFIG.DEPLOYMENT_STATUS ds "
                + "WHERE ae.analysis_element_id=dm.analysis_element_id"
                + " and ae.analysis_element_id=?"
                + " and dm.deployment_status_id = ds.deployment_status_id"
                + " and (ds.stereotype <> 'rejected'"
                + " AND ds.stereotype <> 'deprecated')";

        try
        {
            _logger.fine(query);
            ps = conn.prepareStatement(query);
            ps.setLong(1, element_id);
            rs = ps.executeQuery();

            // COUNT(*) always yields one row. Zero means every metadata row of the element is
            // rejected or deprecated, or that there is none. An element without metadata, or an id
            // with no element at all, therefore counts as deletable.
            if (rs.next())
                can_delete = rs.getLong(1) == 0;            
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "canDeleteElement", query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(rs);
            rs = null;
            DBManager.close(ps);
            ps = null;
        }
        
        _logger.exiting(CLS, "canDeleteElement", can_delete);
        return can_delete;
    }

    /**
     * deletes an analysis element definition if it can be deleted
     * @param element_id : element id
     * @return boolean : result of the analysis element definition deletion
     */
    public static boolean deleteElement(Long element_id) throws DAOException
    {
        Connection conn = null;
        int index = 0;
        boolean success = false;
        
        try
        {
            conn = DBManager.getConnection();
            conn.setAutoCommit(false);           
            boolean deleted = deleteElement( conn, element_id );
            success = true;
            return deleted;
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "deleteElement", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "deleteElement");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
        }
        finally
        {
           DBManager.commitOrRollback( conn, success );
           DBManager.returnConnection( conn );
        }
    }

    /**
     * deletes an analysis element definition if it can be deleted
     * @param conn: The Connection to be used
     * @param element_id: element id
     * @return boolean : result of the analysis element definition deletion
     */
    public static boolean deleteElement(Connection conn, Long element_id) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "deleteElement", new Object[] {conn, element_id});
        
        String query = null;
        PreparedStatement ps = null;

        // false means no DELETE was attempted. Only the analysis_element row is deleted below;
        // this method touches no other table.
        if (!canDeleteElement(conn, element_id))
        {
            return false;                
        }
        
        boolean result = true;
        query = "DELETE FROM cfconfig.analysis_element ae"
                + " WHERE ae.analysis_element_id=?";                

        try
        {
            ps = conn.prepareStatement(query);
            ps.setLong(1, element_id);
            _logger.fine(query);
            // The update count is not checked, so an id that matched no row still returns true.
            ps.execute();
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "deleteElement", query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(ps);
        }
        
        _logger.exiting(CLS, "deleteElement", result);
        return result;
    }
}
