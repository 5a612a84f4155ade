package com.ibm.cf.dao.config;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;
import com.ibm.cf.dao.config.pojo.AnalysisElementSearchCriteriaPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupValuePOJO;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.config.pojo.ValidDeploymentValueLookupTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class AnalysisElementSearchDAO

{
  public static final String COPYRIGHT =
    "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n" +
    "(C) Copyright Examplesoft Corp. 2013, 2015  All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Examplesoft Corp.\n\n";

  private static final String CLS = AnalysisElementSearchDAO.class.getName();
  private static final CFMLogger _logger =
    CFMLogger.getLogger(AnalysisElementSearchDAO.class.getPackage().getName());

  /**
   * Utility class for creating tuples of data and its corresponding type.
   */
  static class Tuple
  {
    public Tuple(int type, Object value)
    {
      this.type = type;
      this.value = value;
    }
    public int type;
    public Object value;
  }

  /**
   * Both result readers take columns by position in this select order, 10 columns in all. Adding
   * or reordering a column means changing both readers. The inner joins drop any element that
   * lacks deployment metadata, a fraud assessment context or a deployment status.
   */
  private static final String SEARCH_ANALYSIS_FLOWS =
      "select distinct " +
      "ae.analysis_element_id, " +
      "ae.element_system_stereotype, " +
      "ae.name, " +
      "ae.description, " +
      "fraudContext.stereotype, " +
      "dmt.version_string, " +
      "dmt.version as aversion, " +
      "dmt.deployed_timestamp," +
      "dmt.element_system_reference, " +
          "ds.stereotype as dmstereotype " +
      "from cfconfig.analysis_element ae " +
        "inner join cfconfig.deployment_metadata dmt " +
        "on ae.analysis_element_id = dmt.analysis_element_id " +
            // join fraud assessment context to get the context stereotype.
        "inner join cffact.fraud_assessment_context fraudContext " + 
            "on ae.context_id = fraudContext.context_id " +
      // join deployment_status to get the deployment status.
        "inner join cfconfig.deployment_status ds " +
        "on dmt.deployment_status_id = ds.deployment_status_id";

  /**
   * Retrieves a list of analysis elements based on the passed in search
   * criteria.
   *
   * @param connection The database connection to get the analysis elements.
   * @param criteria The search criteria.
   *
   * @return The list of analysis elements, or an empty list if not found.
   *
   * @throws DAOException  If a database related exception occurs.
   * @throws CFException  If the search criteria are incomplete or invalid.
   */
  public static List<AnalysisElementPOJO> getAnalysisElements(Connection connection,
                                                              AnalysisElementSearchCriteriaPOJO criteria)
    throws DAOException, CFException
  {
    if(_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, "getAnalysisElements", new Object[] {connection, criteria});
    }
    // The shown wrapper disables auto-commit before calling here. Callers passing their own
    // connection must do the same.
    DBManager.checkAutoCommitDisabled(connection);

    List<String> analysisTypes = null;
    List<String> deploymentStatuses = null;
    List<DeploymentLookupPOJO> deploymentLookups = null;

    if(null != criteria)
    {
      analysisTypes = criteria.getAnalysisTypes();
      deploymentStatuses = criteria.getDeploymentStatus();
      deploymentLookups = criteria.getDeploymentLookups();
    }

    // If no deployment lookups are provided, search by deployment status
    // and analysis type only.
    if ((deploymentLookups == null) || (deploymentLookups.size() == 0))
    {
      List<AnalysisElementPOJO> rv = getAnalysisElementsWithNoLookups(connection, deploymentStatuses, analysisTypes);
      _logger.exiting(CLS, "getAnalysisElements", rv);
      return rv;
    }

    // Group lookups queries by deployment_lookup_type, each group runs separately.
    // Execution result is equivalent to running all at once.
    Map<String,List<DeploymentLookupPOJO>> lookups_by_type = pruneLookups(connection,analysisTypes,deploymentStatuses,deploymentLookups);
    // This is empty when no lookup survived pruning: each was null, had no stereotype, or had a
    // type with no matching deployment. Nothing is queried in that case.
    if(lookups_by_type.size() == 0)
    { // Nothing to query
      _logger.exiting(CLS, "getAnalysisElements", "[]");
      return Collections.emptyList();
    }

    List<AnalysisElementPOJO> result_list = new ArrayList<AnalysisElementPOJO>();
    for (Map.Entry<String,List<DeploymentLookupPOJO>> entry : lookups_by_type.entrySet())
    {
      List<DeploymentLookupPOJO> lookups = entry.getValue();
      Long lookupTypeId = GenericTypeDAO.getByStereotype(connection,StereotypeLookupType.DEPLOYMENT_LOOKUP_TYPE, entry.getKey()).getId();
      List<ValidDeploymentValueLookupTypePOJO> validDeploymentLookupValues = ValidDeploymentValueLookupTypeDAO.getValidDeploymentLookupValues(connection,entry.getKey());
      // Validation removes invalid lookups, uses the _valid_ lookup value types
      lookups = validateLookups(connection,lookups,validDeploymentLookupValues);

      // Executes multiple queries with max 100 lookups
      int max = lookups.size();
      int begin = 0;
      int end = 0;
      // Lookups are sent in batches of at most 100, which bounds the statement size and parameter
      // count. For example, 250 lookups run as [0,100), [100,200) and [200,250). An empty list
      // after validation runs no query for this type.
      while (begin < max)
      {
        end = begin + 100;
        if (end > max)
        {
          end = max;
        }
        List<AnalysisElementPOJO> rv = searchAnalysisElements(connection, lookupTypeId, analysisTypes, deploymentStatuses, lookups.subList(begin, end), validDeploymentLookupValues);
        begin += 100; // next batch of 100 to process
       
        // Eliminate duplicates { analysis version }
        // Combine results, distinct { analysis version }
        for (AnalysisElementPOJO entry2 : rv)
        {
          boolean found = false;
          long entry_id = entry2.getId();
          for (AnalysisElementPOJO item : result_list)
          {
            if(entry_id != item.getId())
            {
              continue;
            }
             
            DeploymentMetadataPOJO dmeta1 = entry2.getDepMetadata().get(0);
            DeploymentMetadataPOJO dmeta2 = item.getDepMetadata().get(0);
             
            if(dmeta1.getVersion() == dmeta2.getVersion())
            {
              found = true;
              break;
            }
          }
          if (!found)
          {
            result_list.add(entry2);
          }
        }
      }
    }

    _logger.exiting(CLS, "getAnalysisElements", result_list);
    return result_list;
  }

  /**
   * Gets the lookup value for the given lookup type and deployment lookup.
   *
   * @param lookupType  The lookup type.
   * @param lookup  The deployment lookup.
   *
   * @return  The object value to be used to query the lookup.
   */
  private static Object getValueFromLookup(ValidDeploymentValueLookupTypePOJO lookupType,
                                           DeploymentLookupPOJO lookup)
  {
    // The type's comparison stereotype must be non-null, because equals is called on it. The first
    // lookup value with that stereotype wins. Null is returned, and then bound, when the lookup
    // carries no such value.
    String value_to_match = lookupType.getObjectValueForComparison();
    List<DeploymentLookupValuePOJO> lookup_values = lookup.getDeploymentLookupValues();
    for (DeploymentLookupValuePOJO m : lookup_values)
    {
      if (value_to_match.equals(m.getStereoType()))
      {
        if (lookupType.getIsNumericValue())
        {
          return m.getNumericValue();
        }
        else
        {
          return m.getTextValue();
        }
      }
    }

    return null;
  }

  /**
   * Retrieves a list of analysis elements based on the passed in search
   * criteria.
   *
   * @param connection    The database connection to get with.
   * @param lookupTypeId  The Id of the deployment lookup type for
   *                      the given list of lookups.
   * @param lookups  The list of deployment lookups whose search criteria to
   *                 apply.
   *
   * @return  The list of analysis elements found.
   *
   * @throws DAOException   if an error occurs retrieving.
   */
  private static List<AnalysisElementPOJO> searchAnalysisElements(Connection connection,
                                                                  Long lookupTypeId,
                                                                  List<String> analysisTypes,
                                                                  List<String> deploymentStatuses,
                                                                  List<DeploymentLookupPOJO> lookups,
                                                                  List<ValidDeploymentValueLookupTypePOJO> validDeploymentLookupValues)
    throws DAOException
  {
    _logger.entering
      (CLS, "searchAnalysisElements",
       new Object[] {connection, lookupTypeId, analysisTypes,
                     deploymentStatuses, lookups, validDeploymentLookupValues});

    List<AnalysisElementPOJO> result_list =
      new ArrayList<AnalysisElementPOJO>();
    int num_lookup_values = validDeploymentLookupValues.size();
    ValidDeploymentValueLookupTypePOJO vdvlt;

    StringBuilder sql = new StringBuilder(8192);
    sql.append(SEARCH_ANALYSIS_FLOWS);

    // Parameters must be added in exactly the order their markers appear in the final SQL text.
    // That order is: value type ids from the joins, the lookup type id, object and system id per
    // lookup with its variant values, the statuses, then the analysis types. Moving any append
    // without moving its parms.add shifts every later binding.
    List<AnalysisElementSearchDAO.Tuple> parms = new ArrayList<AnalysisElementSearchDAO.Tuple>();

    sql.append(" inner join ");
    sql.append("(select DL.deployment_lookup_id, DL.version from ");
    sql.append("cfconfig.deployment_lookup DL ");

    // Outer join (lookup, lookup values)
    int i = 1;
    // Aliases are numbered from 1 in list order. The clause builder below refers to them as idx +
    // 1 over the same list, so both loops must iterate it in the same order.
    for (ValidDeploymentValueLookupTypePOJO vt : validDeploymentLookupValues)
    {
      sql.append(" left outer join cfconfig.deployment_lookup_value ");
      sql.append("VAL_");
      sql.append(i);
      sql.append(" on (");
      sql.append("DL.deployment_lookup_id");
      sql.append(" = ");
      sql.append("VAL_");
      sql.append(i);
      sql.append(".deployment_lookup_id");
      sql.append(" and VAL_");
      sql.append(i);
      // The value type id sits in the ON clause, not in WHERE. A lookup row with no value of this
      // type still survives with NULL VAL_i columns, and the "is NULL" variants can then match it.
      sql.append(".deployment_lookup_value_type_id = ?) ");
      parms.add(new AnalysisElementSearchDAO.Tuple(Types.BIGINT, vt.getDeploymentLookupValueTypeId()));

      i++;
    }

    sql.append(" WHERE ");

    // With next lookup_type we start over
    sql.append(" (DL.deployment_lookup_type_id = ?) AND ");
    parms.add(new AnalysisElementSearchDAO.Tuple(Types.BIGINT, lookupTypeId));

    // Each lookup value can be absent or present, so there are 2^n combinations. For example, n =
    // 3 gives 8 variants OR'ed together for every lookup. Each variant adds up to n markers, so
    // one lookup binds 2 + n·2^(n-1) parameters: 14 for n = 3, or 1400 for a batch of 100 lookups.
    // This grows quickly with n.
    int num_variants = Double.valueOf(Math.pow(2, num_lookup_values)).intValue();
    String strs[][] = new String[num_lookup_values][2];

    for(int idx = 0; idx < num_lookup_values; ++idx)
    {
      vdvlt = validDeploymentLookupValues.get(idx);
      // Compare with number or text?
      String comparing_values_for = vdvlt.getIsNumericValue() ? "numeric_value" : "text_value";

      StringBuilder sb1 = new StringBuilder(64);

      // Is null clause
      sb1.append("(");
      sb1.append("VAL_");
      sb1.append(idx + 1);
      sb1.append('.');
      sb1.append(comparing_values_for);
      sb1.append(" is NULL)");
      strs[idx][0] = sb1.toString();

      // Not null clause
      sb1 = new StringBuilder(64);
      // The supplied value is the left operand, so the operator reads "value op stored column".
      // With "<", a row matches when the supplied value is less than the stored one. The operator
      // stereotype is inserted as SQL text, not bound, so it must be a valid SQL comparison
      // operator.
      sb1.append("( ");
      sb1.append("? ");
      sb1.append(vdvlt.getComparisonOperatorStereotype());
      sb1.append(" VAL_");
      sb1.append(idx + 1);
      sb1.append('.');
      sb1.append(comparing_values_for);
      sb1.append(")");
      strs[idx][1] = sb1.toString();
    }

    // Callers must pass a non-empty lookups list. With none, no "(" is opened, and the SQL ends in
    // a dangling "AND". The batching loop only calls with begin < max, so each batch holds at
    // least one lookup.
    boolean is_first = true;
    for(DeploymentLookupPOJO deployment_lookups : lookups)
    {
      if(is_first)
      {
        is_first = false;
        sql.append("( ");
      }
      else
      {
        sql.append(" OR ");
      }
      sql.append("((DL.OBJECT_ID = ?) AND (DL.SYSTEM_ID = ?)");
      parms.add(new AnalysisElementSearchDAO.Tuple(Types.BIGINT, deployment_lookups.getObjectId()));
      parms.add(new AnalysisElementSearchDAO.Tuple(Types.BIGINT, deployment_lookups.getSystemId()));

      // With no valid value types for this lookup type, a lookup matches on object id and system
      // id alone.
      if(num_lookup_values > 0)
      {
        sql.append(" AND (");

        // Produce every null/not null combination of the lookup values,
        // one variant per bit pattern of 0 .. 2^n - 1.
        for (int variant = 0; variant < num_variants; ++variant)
        {
          if (variant != 0)
          {
            sql.append(" OR (");
          }
          else
          {
            sql.append(" ( ");
          }

          // Get binary representation (in string) of the variant
          String bs = Integer.toBinaryString(variant);

          // Left-pad the string with zeros
          for (int s = bs.length(); s < num_lookup_values; ++s)
          {
            bs = "0" + bs;
          }

          for (int s = 0; s < num_lookup_values; ++s)
          {
            vdvlt = validDeploymentLookupValues.get(s);

            if (s != 0)
            {
              sql.append(" AND ");
            }

            sql.append(strs[s][bs.charAt(s) == '0' ? 0 : 1]);

            // A parameter is added only for '1' bits, in the same order as s. This keeps the parms
            // list aligned with the markers in the clause just appended.
            if(bs.charAt(s) == '1')
            {
              AnalysisElementSearchDAO.Tuple parm =
                new AnalysisElementSearchDAO.Tuple(vdvlt.getIsNumericValue() ?
                                                   Types.DECIMAL : Types.VARCHAR,
                                                   getValueFromLookup(vdvlt, deployment_lookups));
              parms.add(parm);
            }
          }
          sql.append(")");
        }
        sql.append(")");
      }
      sql.append(") ");
    }

    if(!is_first)
    {
      sql.append(")");
    }
    // Lookups are tied to analysis elements only through the deployed version. An element is
    // returned when any lookup row in this batch shares its version.
    sql.append(" ) as lkps ON dmt.version = lkps.version ");

    // The WHERE written earlier belongs to the subquery. The outer query therefore starts without
    // one, and the first filter below opens it.
    boolean cond = false;

    String typesClause = constructTypesClause(deploymentStatuses, parms);

    if ( typesClause.length()>0 )
    {
      if(!cond)
      {
        sql.append(" WHERE ");
        cond=true;
      }
      else
      {
        sql.append(" and ");
      }
      sql.append(" ds.stereotype in (");
      sql.append(typesClause);
      sql.append(") ");
    }

    String typesClause1 = constructTypesClause(analysisTypes, parms);
    if ( typesClause1.length()>0 )
    {
      if(!cond)
      {
        sql.append(" WHERE ");
        cond=true;
      }
      else
      {
        sql.append(" and ");
      }
      sql.append(" ae.element_system_stereotype in (");
      sql.append(typesClause1);
      sql.append(") ");
    }
    PreparedStatement modeQuery = null;
    ResultSet rs = null;
    String sqlString = sql.toString();
    _logger.fine(sqlString);
    try
    {
      modeQuery = connection.prepareStatement(sqlString);

      int index = 1;
      for(AnalysisElementSearchDAO.Tuple tuple : parms)
      {
        modeQuery.setObject(index++, tuple.value, tuple.type);
      }
      
      rs = modeQuery.executeQuery();
      while (rs.next())
      {
        // The read order must follow the select list of SEARCH_ANALYSIS_FLOWS.
        int rs_index = 1;
        AnalysisElementPOJO analysisElement = new AnalysisElementPOJO();
        analysisElement.setId(DBManager.getLong(rs, rs_index++));
        analysisElement.setElementSystemStereotype(DBManager.getString(rs, rs_index++));
        analysisElement.setName(DBManager.getString(rs,rs_index++));
        analysisElement.setDescription(DBManager.getString(rs, rs_index++));
        analysisElement.setContext(DBManager.getString(rs, rs_index++));
        
        DeploymentMetadataPOJO depMetadata = new DeploymentMetadataPOJO();
        depMetadata.setAnalysisElementId(analysisElement.getId());
        depMetadata.setVersionString(DBManager.getString(rs, rs_index++));
        depMetadata.setVersion(DBManager.getLong(rs, rs_index++));
        depMetadata.setDeployed(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, rs_index++)));
        depMetadata.setElementSystemReference(DBManager.getString(rs, rs_index++));
        depMetadata.setDeploymentStatus(DBManager.getString(rs, rs_index++)); // Read deployment status.
        analysisElement.addDepMetadata(depMetadata);
        result_list.add(analysisElement);
      }
    }
    catch (SQLException sqle)
    {
      Utils.logException(_logger, CLS, "searchAnalysisElements", sqlString, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      DBManager.close(rs);
      DBManager.close(modeQuery);
    }

    _logger.exiting(CLS, "searchAnalysisElements", result_list);
    return result_list;
  }

  /**
   * Looks for analysis elements matching the given deployment statuses
   * and analysis types.
   *
   * @param connection The database connection to get the analysis
   * elements.
   * @param deploymentStatusStereotypes The list of deployment
   *     statuses for searching.
   * @param technicalAnalysisTypes The list of analysis types for
   *  searching.
   *
   * @return  A list of analysis elements meeting the search criteria.
   *
   * @throws DAOException   if a error occurs retrieving the records.
   */
  private static List<AnalysisElementPOJO> getAnalysisElementsWithNoLookups(Connection connection,
                                                                            List<String> deploymentStatusStereotypes,
                                                                            List<String> technicalAnalysisTypes)
    throws DAOException
  {
    if(_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, "getAnalysisElementsWithNoLookups",
                       new Object[] {connection,
                                     deploymentStatusStereotypes,
                                     technicalAnalysisTypes});
    }

    List<AnalysisElementPOJO> result_list =
      new ArrayList<AnalysisElementPOJO>();

    List<AnalysisElementSearchDAO.Tuple> parms = new ArrayList<AnalysisElementSearchDAO.Tuple>();

    PreparedStatement modeQuery = null;
    ResultSet rs = null;

    StringBuilder sb = new StringBuilder(4096);
    sb.append(SEARCH_ANALYSIS_FLOWS);

    boolean cond = false;

    String typesClause = constructTypesClause(deploymentStatusStereotypes, parms);
    if ( typesClause.length()>0 )
    {
      if(!cond)
      {
        sb.append(" WHERE ");
        cond=true;
      }
      else
      {
        sb.append(" and ");
      }
      sb.append(" ds.stereotype in (");
      sb.append(typesClause);
      sb.append(") ");
    }

    String typesClause1 = constructTypesClause(technicalAnalysisTypes, parms);
    if ( typesClause1.length()>0 )
    {
      if(!cond)
      {
        sb.append(" WHERE ");
        cond=true;
      }
      else
      {
        sb.append(" and ");
      }
      sb.append(" ae.element_system_stereotype in (");
      sb.append(typesClause1);
      sb.append(") ");
    }

    String sql = sb.toString();
    _logger.fine(sql);
    try
    {
      modeQuery = connection.prepareStatement(sql);

      int index = 1;
      for(AnalysisElementSearchDAO.Tuple tuple : parms)
      {
        modeQuery.setObject(index++, tuple.value, tuple.type);
      }
      
      rs = modeQuery.executeQuery();
      while (rs.next())
      {
        int rs_index = 1;
        AnalysisElementPOJO analysisElement = new AnalysisElementPOJO();
        analysisElement.setId(DBManager.getLong(rs, rs_index++));
        analysisElement.setElementSystemStereotype(DBManager.getString(rs, rs_index++));
        analysisElement.setName(DBManager.getString(rs,rs_index++));
        analysisElement.setDescription(DBManager.getString(rs, rs_index++));
        analysisElement.setContext(DBManager.getString(rs, rs_index++));
        
        DeploymentMetadataPOJO depMetadata = new DeploymentMetadataPOJO();
        depMetadata.setAnalysisElementId(analysisElement.getId());
        depMetadata.setVersionString(DBManager.getString(rs, rs_index++));
        depMetadata.setVersion(DBManager.getLong(rs, rs_index++));
        depMetadata.setDeployed(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, rs_index++)));
        depMetadata.setElementSystemReference(DBManager.getString(rs, rs_index++));
        depMetadata.setDeploymentStatus(DBManager.getString(rs, rs_index++)); // Set deployment status.
        analysisElement.addDepMetadata(depMetadata);
        result_list.add(analysisElement);
      }
    }
    catch(SQLException sqle)
    {
      Utils.logException(_logger, CLS, "getAnalysisElementsWithNoLookups", sql, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      DBManager.close(rs);
      DBManager.close(modeQuery);
    }

    _logger.exiting(CLS, "getAnalysisElementsWithNoLookups", result_list);
    return result_list;
  }

  /**
   * Construct the analysis types/deployment statuses as a clause of
   * comma separated parameter markers.
   *
   * @param inputList the analysis types or deployment statuses list.
   * @param parms the list to which a parameter is added for each marker.
   *
   * @return The parameter markers as a string (such as ?,?,?).
   */
  private static String constructTypesClause(List<String> inputList, List<AnalysisElementSearchDAO.Tuple> parms)
  {
    StringBuilder result = new StringBuilder();
    if(null != inputList)
    {
      if (inputList.size() > 0)
      {
        for (String type : inputList)
        {
          if (type != null)
          {
            result.append("?,");
            parms.add(new AnalysisElementSearchDAO.Tuple(Types.VARCHAR, type));
          }
        }
      }
    }
    
    if (result.length() > 0) // Remove last comma.
    {
      result.setLength(result.length() - 1);
    }
    return result.toString();
  }

  /**
   * Helper method keeping only the lookups that have both an object id
   * and a system id.
   *
   * @param connection  The database connection to get with.
   * @param lookups List of lookups that user has specified as part of
   *    the query.
   * @param validDeploymentLookupValues List of valid deployment lookup
   *    types for the lookups.
   *
   * @return  List of lookups that user has specified for the query
   *    containing only valid lookups.
   */
  private static List<DeploymentLookupPOJO> validateLookups(Connection connection,
                                                            List<DeploymentLookupPOJO> lookups,
                                                            List<ValidDeploymentValueLookupTypePOJO> validDeploymentLookupValues)
    throws DAOException
  {
    List<DeploymentLookupPOJO> retval = new ArrayList<DeploymentLookupPOJO>();

    for (DeploymentLookupPOJO lookup : lookups)
    {
      if ((lookup.getObjectId() == null) || // Must have OBJECT_ID
          (lookup.getSystemId() == null)) // Must have SYSTEM_ID
      {
        continue;
      }
      retval.add(lookup);
    }

    return retval;
  }

  /**
   * Retrieves a list of analysis elements based on the passed in search
   * criteria.
   *
   * @param criteria The search criteria.
   * @return The list of analysis elements, or an empty list if not found.
   * @throws DAOException  If a database related exception occurs.
   * @throws CFException  If the search criteria are incomplete or invalid.
   */
  public static List<AnalysisElementPOJO> getAnalysisElements(AnalysisElementSearchCriteriaPOJO criteria)
    throws DAOException, CFException
  {
    Connection connection = null;
    try
    {
      connection = DBManager.getConnection();
      // Auto-commit must be off, because the overload called next checks for it.
      connection.setAutoCommit(false);

      return getAnalysisElements(connection, criteria);
    }
    catch(DAOException d)
    {
      // This is rethrown unchanged so the broader catches below do not wrap it again.
      throw d;
    }
    catch (SQLException sqle)
    {
      Utils.logException(_logger, CLS, "getAnalysisElements", null, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (CFException ce)
    {
      // Any CFException from the search is reported as no valid deployment lookup, carrying the
      // original message.
      CFReason.NO_VALID_DEPLOYMENT_LOOKUP.log(new Object[] {ce.getLocalizedMessage()},
                                              ce, _logger, CLS, "getAnalysisElements");
      throw new CFException(CFReason.NO_VALID_DEPLOYMENT_LOOKUP,
                            new Object[] { ce.getLocalizedMessage() });
    }
    catch(Exception e)
    {
      CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
                                 e, _logger, CLS, "getAnalysisElements");
      throw new DAOException(CFReason.UNKNOWN_ERROR,
                             new Object[] { e.getLocalizedMessage() });
    }
    finally
    {
      // This runs on every exit, including exceptions, and the connection is then returned.
      DBManager.commitOrRollback(connection,true);
      DBManager.returnConnection(connection);
    }
  }


  private static Map<String,List<DeploymentLookupPOJO>> pruneLookups
    (Connection conn,
     List<String> analysisTypes,
     List<String> deploymentStatuses,
     List<DeploymentLookupPOJO> lookups)
    throws DAOException
  {
    // Group the lookups by lookup type, keeping only active lookup types
    Map<String,List<DeploymentLookupPOJO>> lookups_by_type = new HashMap<String,List<DeploymentLookupPOJO>>();
    Set<String> active_lookup_types = getActiveLookupTypes(conn,analysisTypes,deploymentStatuses);

    for(DeploymentLookupPOJO l : lookups)
    {
      if(l == null || l.getStereoType() == null)
      {
        continue;
      }
      String lookup_type = l.getStereoType();
      if(!active_lookup_types.contains(lookup_type))
      {
        // do not add, because there will be no flow
        continue;
      }

      List<DeploymentLookupPOJO> type_lookups = lookups_by_type.get(lookup_type);
      if(type_lookups == null)
      {
        type_lookups = new ArrayList<DeploymentLookupPOJO>();
        lookups_by_type.put(lookup_type,type_lookups);
      }
      // lookup which maybe participates in query
      type_lookups.add(l);
    }
    return lookups_by_type;
  }

  /**
   * Step1 in pruneLookups: find active lookup_types that can be used in query.
   */
  private static Set<String> getActiveLookupTypes(Connection conn, List<String> analysisTypes, List<String> deploymentStatuses)
    throws DAOException
  {

    Set<String> active_lookup_types = new TreeSet<String>();
    PreparedStatement modeQuery = null;
    ResultSet rs = null;
    StringBuilder sb = new StringBuilder(4096);
    int ct1;
    int ct2;

    sb.append("select distinct LOOKUPTYPE.stereotype ");
    sb.append("from cfconfig.deployment_lookup LOOKUP ");
    sb.append("inner join cfconfig.deployment_lookup_type LOOKUPTYPE ");
    sb.append("on LOOKUP.deployment_lookup_type_id = LOOKUPTYPE.deployment_lookup_type_id ");

    // Only non-null entries count. An all-null list therefore adds no join and no filter, just
    // like an empty one.
    ct1 = count(deploymentStatuses);
    ct2 = count(analysisTypes);

    // The metadata join is needed only to reach status or analysis element, so it is added only
    // when one of those filters applies.
    if ((ct1>0) || (ct2>0))
    {
      sb.append(" inner join cfconfig.deployment_metadata METADATA on ");
      sb.append("METADATA.version = LOOKUP.version ");
    }

    if (ct1>0)
    {
      sb.append(" inner join cfconfig.deployment_status STATUS on ");
      sb.append("METADATA.deployment_status_id = STATUS.deployment_status_id ");
    }

    if (ct2>0)
    {
      sb.append(" inner join cfconfig.analysis_element ELEMENT on ");
      sb.append("METADATA.analysis_element_id = ELEMENT.analysis_element_id ");
    }

    if ((ct1>0) || (ct2>0))
    {
      sb.append(" where ");
    }

    // Flow that was versioned with this corresponding deployment status
    if (ct1 > 0)
    {
      // The OR'ed conditions are wrapped in parentheses when there is more than one of them.
      // Otherwise the following " and " would bind only to the last condition. For example, ["A",
      // null, "B"] gives "((STATUS.stereotype = ?) or (STATUS.stereotype = ?))".
      if (ct1 > 1)
      {
        sb.append('(');
      }
      boolean first = true;
      for (String status : deploymentStatuses)
      {
        if (status != null)
        {
          if (!first)
          {
            sb.append(" or ");
          }
          else
          {
            first = false;
          }
          sb.append("(STATUS.stereotype = ?)");
        }
      }
      if (ct1 > 1)
      {
        sb.append(')');
      }
    }

    if ((ct1>0) && (ct2>0))
    {
      sb.append(" and ");
    }

    // Flow that was versioned with this corresponding analysis type
    if (ct2 > 0)
    {
      if (ct2 > 1)
      {
        sb.append('(');
      }
      boolean first = true;
      for (String type : analysisTypes)
      {
        if (type != null)
        {
          if (!first)
          {
            sb.append(" or ");
          }
          else
          {
            first = false;
          }
          sb.append("(ELEMENT.element_system_stereotype = ?)");
        }
      }
      if (ct2 > 1)
      {
        sb.append(')');
      }
    }

    String sqlString = sb.toString();


    _logger.fine(sqlString);
    try
    {
      int idx = 1;

      modeQuery = conn.prepareStatement(sqlString);
      // Binding skips nulls in the same order as the markers above, and statuses come before
      // types, matching the text order.
      if(ct1 > 0)
      {
        for (String status : deploymentStatuses)
        {
          if (status != null)
          {
            modeQuery.setString(idx++, status);
          }
        }
      }
      if(ct2 > 0)
      {
        for (String type : analysisTypes)
        {
          if (type != null)
          {
            modeQuery.setString(idx++, type);
          }
        }
      }
      
      rs = modeQuery.executeQuery();
      for (; rs.next(); )
      {
        active_lookup_types.add(rs.getString(1));
      }
    }
    catch (SQLException sqle)
    {
      Utils.logException(_logger, CLS, "getActiveLookupTypes", sqlString, sqle);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      DBManager.close(rs);
      DBManager.close(modeQuery);
    }
    return active_lookup_types;
  }

  // Counts non null objects in a list
  private static int count(List<?> l) {
    if(l == null || l.size() == 0)
      return 0;

    int c = 0;
    for(Object o : l)
      if(o != null)
        c++;
    return c;
  }

}
