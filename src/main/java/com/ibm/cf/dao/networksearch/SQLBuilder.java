package com.ibm.cf.dao.networksearch;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.networksearch.BuilderTypes.EntityValues;
import com.ibm.cf.dao.networksearch.BuilderTypes.LinkValues;
import com.ibm.cf.dao.networksearch.BuilderTypes.SearchProperty;
import com.ibm.cf.dao.networksearch.pojo.PropertySearchPOJO;
import com.ibm.cf.dao.networksearch.pojo.SearchNodePOJO;
import com.ibm.cf.dao.utils.DAOException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public class SQLBuilder {
    
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
    private static final String CLS = SQLBuilder.class.getName();
    private static final String PKG = SQLBuilder.class.getPackage().getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
    private static final String MAX_ROW_LIMIT = "FETCH FIRST <MAX_ROWS> ROWS ONLY";

    private static Properties propSQLBuilder = new Properties();
    static {
        // The properties are loaded once, when the class is initialised, from the classpath root.
        InputStream is = null;
        try {
            is = SQLBuilder.class.getClassLoader().getResourceAsStream("SQLBuilder.properties");
            propSQLBuilder.load(is);
        } catch (IOException e) {
            // Should not happen
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Should not happen - Nothing to do
            }
        }
    }

    /**
     * This class only has static members and is not meant to be instantiated.
     */
    private SQLBuilder() {

    }

    /**
     * Process the search tree adding the sql to run this search
     * <p>
     * Entry point to generate a view query statement from the inputData objects in the search tree.
     * The input data tree is traversed and for each node:
     * <li>A node with a single entity generates a VQ entity query
     * <li>A node with several search nodes generates a VQ link query which seeds off the linked entities
     * (for a Dumbbell query)
     * <p>
     * 
     * @param node
     *            Search Data tree to process, nodes must contain inputData.searchNodes objects
     * @param rowLimit
     *            Maximum number of rows, one extra row is fetched
     * @throws DAOException
     *             If the search nodes are invalid
     */
    public static void processSearch(SearchNode<SearchData> node, int rowLimit) throws DAOException {
        String methodName = "processSearch";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, node);
        }

        // Skip empty root nodes
        if (!node.isEntitySearch() && node.isRoot) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(CLS + "." + methodName + " Skipping empty root node continuing with ["
                        + node.children.size() + "] children");
            }
        } else { // Generate the statement for this node
            @SuppressWarnings("unchecked")
            List<EntityValues> sqlBuilderValues = (List<EntityValues>) getSQLBuilderValues(node.data.inputData.searchNodes);
            // Null means a link reference or configuration entry was missing. No SQL is set, and
            // this node's children are not processed.
            if (sqlBuilderValues == null) { // error already logged
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + methodName + " No SQLBuilderValues generated, returning");
                }
                return;
            }
            node.data.inputData.values = sqlBuilderValues;
            // One parameter list is shared by every sub query and clause of this node. Values are
            // appended in the same order as the '?' markers are written, so reordering clause
            // generation would mis-bind them.
            node.data.parameters = new ArrayList<String>();
            // A single value means a plain entity search. Several values must include a
            // LinkValues.
            if (sqlBuilderValues.size() == 1) {
                // Entity Query
                node.data.sql = buildVQEntityStatement(sqlBuilderValues.get(0), node.data.parameters, rowLimit);
            } else {
                // Link query
                LinkValues linkValues = null;
                // There is no break, so when several links are present the last one is used.
                for (Object val : node.data.inputData.values) {
                    if (val instanceof LinkValues) {
                        linkValues = (LinkValues) val;
                    }
                }
                if (linkValues == null) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " No links found in dumbbell search, returning");
                    }
                    // Returning here also skips the children.
                    return;
                }
                EntityValues srcEntityValue = Helper.getEntityValueById(linkValues.linkSrcIdentifier,
                        node.data.inputData.values);
                EntityValues trgEntityValue = Helper.getEntityValueById(linkValues.linkTrgIdentifier,
                        node.data.inputData.values);
                node.data.sql = buildVQLinkStatement(srcEntityValue, linkValues, trgEntityValue, node.data.parameters,
                        rowLimit);
            }
        }

        // Now loop over children generating statements
        for (SearchNode<SearchData> curNode : node.children) {
            // Children are processed depth-first with the same rowLimit.
            processSearch(curNode, rowLimit);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName);
        }
    }

    /**
     * Retrieve a list of values needed for building the VQ statement from the search nodes passed from the UI
     * <p>
     * Extract the following values :
     * <li>Link
     * <ul>
     * <li>SrcIdentifier
     * <li>TrgIdentifier
     * <li>Type
     * <li>Table
     * <li>SrcId
     * <li>TrgId
     * <li>SrcSystemId
     * <li>TrgSystemId
     * </ul>
     * <li>Entity
     * <ul>
     * <li>Identifier
     * <li>EntityType
     * <li>Table
     * <li>Id
     * <li>SystemId
     * <li>Global
     * <li>SearchProperties
     * <li>JoinClauses
     * </ul>
     * <p>
     * Extract the values using the SQLBuilder properties
     * 
     * @param nodePojos
     *            The search nodes from the UI
     * @return ArrayList of values. Returns null if an unsupported node is found
     * @throws DAOException
     *             If an empty node is passed in
     */
    @SuppressWarnings({ "unused", "unchecked" })
    private static List<?> getSQLBuilderValues(List<SearchNodePOJO> nodePojos) throws DAOException {
        String methodName = "getSQLBuilderValues";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, nodePojos);
        }

        List<Object> sb = new ArrayList<Object>();

        // A null node fails the whole search. A missing configuration entry only returns null.
        for (SearchNodePOJO snp : nodePojos) {
            if (snp == null) {
                throw new DAOException(CFReason.NETWORK_SEARCH_EMPTY_SEARCH_NODES);
            }

            // Process Link
            if (!snp.getSourceId().isEmpty() || !snp.getTargetId().isEmpty()) {
                SearchNodePOJO srcSnp = Helper.getSearchNodeFromId(nodePojos, snp.getSourceId());
                SearchNodePOJO trgSnp = Helper.getSearchNodeFromId(nodePojos, snp.getTargetId());

                // Basic error checking, the link needs both its source and target nodes
                if (srcSnp == null) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " ERROR: Source node [" + snp.getSourceId()
                                + "] not found in Link node [" + snp.getId() + "]");
                    }
                    return null;
                }
                if (trgSnp == null) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " ERROR: Target node [" + snp.getTargetId()
                                + "] not found in Link node [" + snp.getId() + "]");
                    }
                    return null;
                }

                String linkSrcIdentifier;
                String linkTrgIdentifier;
                List<String> linkType = new ArrayList<String>();
                List<String> linkRefTable = new ArrayList<String>();
                List<String> linkSrcIdAttribute = new ArrayList<String>();
                List<String> linkTrgIdAttribute = new ArrayList<String>();
                List<String> linkSrcSystemIdAttribute = new ArrayList<String>();
                List<String> linkTrgSystemIdAttribute = new ArrayList<String>();
                String entityType;
                String key;
                String entityTable;

                linkType = Helper.getLinkTypes(srcSnp.getType(), trgSnp.getType(), propSQLBuilder);
                // Link and entity identifiers are both upper-cased, so the later lookup by
                // identifier compares them in the same case.
                linkSrcIdentifier = snp.getSourceId().toUpperCase();
                linkTrgIdentifier = snp.getTargetId().toUpperCase();

                // All four attributes are required for every link type. Each list grows in step
                // with linkType, because later code reads them by the same link index.
                for (String curType : linkType) {
                    entityType = curType;
                    key = curType;
                    entityTable = propSQLBuilder.getProperty(key + ".Table");
                    // Unsupported link type
                    if (entityTable == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unsupported link type [" + entityType + "]");
                        }
                        return null;
                    }
                    linkRefTable.add(entityTable);

                    // Id and SystemId for join clauses
                    key = entityType;
                    String linkSrcId = propSQLBuilder.getProperty(key + ".SrcId");
                    if (linkSrcId == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find SrcId for link ["
                                    + entityType + "]");
                        }
                        return null;
                    }
                    linkSrcIdAttribute.add(linkSrcId);

                    String linkTrgId = propSQLBuilder.getProperty(key + ".TrgId");
                    if (linkTrgId == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find TrgId for link ["
                                    + entityType + "]");
                        }
                        return null;
                    }
                    linkTrgIdAttribute.add(linkTrgId);

                    String linkSrcSystemId = propSQLBuilder.getProperty(key + ".SrcSystemId");
                    if (linkSrcSystemId == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find SrcSystemId for link ["
                                    + entityType + "]");
                        }
                        return null;
                    }
                    linkSrcSystemIdAttribute.add(linkSrcSystemId);

                    String linkTrgSystemId = propSQLBuilder.getProperty(key + ".TrgSystemId");
                    if (linkTrgSystemId == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find trgSystemId for link ["
                                    + entityType + "]");
                        }
                        return null;
                    }
                    linkTrgSystemIdAttribute.add(linkTrgSystemId);

                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " SrcIdentifier [" + linkSrcIdentifier
                                + "] TrgIdentifier [" + linkTrgIdentifier + "] Type [" + entityType + "] Table ["
                                + entityTable + "] SrcId [" + linkSrcId + "] TrgId [" + linkTrgId + "] SrcSystemId ["
                                + linkSrcSystemId + "] TrgSystemId [" + linkTrgSystemId + "]");
                    }
                }

                LinkValues lv = new LinkValues(linkSrcIdentifier, linkTrgIdentifier, linkType, linkRefTable,
                        linkSrcIdAttribute, linkTrgIdAttribute, linkSrcSystemIdAttribute, linkTrgSystemIdAttribute);
                sb.add(lv);

            } else { // processing an entity
                List<String> entityType = new ArrayList<String>();
                List<String> entityTable = new ArrayList<String>();
                List<String> entityIdAttribute = new ArrayList<String>();
                List<String> entitySystemIdAttribute = new ArrayList<String>();
                List<List<SearchProperty>> globalSearch = new ArrayList<List<SearchProperty>>();
                List<SearchProperty> searchProperties = new ArrayList<SearchProperty>();
                List<List<String>> joinClauses = new ArrayList<List<String>>();
                String entityListName;
                String attributeName;
                String table;
                String key;
                Integer compCount = 0;
                HashSet<String> propertyNames = new HashSet<String>();
                entityType = Helper.getEntityTypes(snp.getType(), propSQLBuilder);
                entityListName = snp.getId().toUpperCase();

                // Table, Id and SystemId are required for each entity type. The lists stay
                // index-aligned with entityType.
                for (String curType : entityType) {
                    // type
                    key = curType;
                    // table
                    table = propSQLBuilder.getProperty(key + ".Table");
                    if (table == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unsupported entity type [" + curType + "]");
                        }
                        return null;
                    }
                    entityTable.add(table);

                    // Id
                    attributeName = propSQLBuilder.getProperty(key + ".Id");
                    if (attributeName == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find Id for entity [" + curType
                                    + "]");
                        }
                        return null;
                    }
                    entityIdAttribute.add(attributeName);

                    // SystemId
                    attributeName = propSQLBuilder.getProperty(key + ".SystemId");
                    if (attributeName == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find SystemId for entity ["
                                    + curType + "]");
                        }
                        return null;
                    }
                    entitySystemIdAttribute.add(attributeName);

                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " Type [" + curType + "] Table [" + table + "] Id ["
                                + entityIdAttribute.get(entityIdAttribute.size() - 1) + "] SystemId ["
                                + entitySystemIdAttribute.get(entitySystemIdAttribute.size() - 1) + "]");
                    }

                    // joins
                    List<String> joinClauseList = new ArrayList<String>();

                    // Global
                    String globalSearchValues = snp.getGlobalSearch();
                    if (globalSearchValues != null && !globalSearchValues.isEmpty()) {
                        attributeName = propSQLBuilder.getProperty(curType + ".Global");
                        if (attributeName == null) {
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.fine(CLS + "." + methodName + " ERROR: Unable to find Global for entity ["
                                        + curType + "]");
                            }
                            return null;
                        }
                        // Get the properties used by the global search.
                        List<SearchProperty> curGlobals = new ArrayList<SearchProperty>();
                        // The Global property is a comma-separated list of property names, each
                        // looked up as "<type>.<name>". For example, "A,B" reads "<type>.A" and
                        // "<type>.B".
                        String[] globalSearchList = attributeName.split(",");

                        for (String curGlobalSearch : globalSearchList) {
                            key = curType + "." + curGlobalSearch;
                            String curProperty = propSQLBuilder.getProperty(key);
                            if (curProperty == null) {
                                if (_logger.isLoggable(Level.FINE)) {
                                    _logger.fine(CLS + "." + methodName + " ERROR: Unable to find property ["
                                            + curGlobalSearch + "] for entity [" + curType + "]");
                                }
                                return null;
                            }
                            // check and process if this is a complex search
                            if (curProperty.contains(";")) {
                                String whichComposite = "";
                                // Composite names that clash get suffixes "_C1", "_C2" and so on.
                                // compCount and propertyNames are shared by the global and regular
                                // properties of this node, so suffixes stay unique within it.
                                if (Helper.isPropertyNameClash(curProperty, propertyNames)) {
                                    whichComposite = "_C" + ++compCount;
                                }
                                curProperty = Helper.processComplexSearchProperty(table, curProperty, whichComposite, joinClauseList);
                            }
                            // Every global property is matched against the whole global search
                            // string with SMART_MATCH.
                            SearchProperty sp = new SearchProperty(curProperty, Arrays.asList(globalSearchValues),
                                    SearchStyle.SMART_MATCH);
                            curGlobals.add(sp);
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.fine(CLS + "." + methodName + " Type [" + curType + "] EntityIdentifer ["
                                        + entityListName + "] Global Property [" + curProperty + "] Values ["
                                        + globalSearchValues + "] Style [" + SearchStyle.SMART_MATCH + "]");
                            }
                        }
                        // Added only when a global search string exists, so globalSearch is either
                        // empty or has one entry per type.
                        globalSearch.add(curGlobals);
                    }

                    // save joins
                    joinClauses.add(joinClauseList);

                }

                // Search properties
                for (PropertySearchPOJO psp : snp.getPropertySearch()) {
                    // Regular search properties are resolved against the first entity type only,
                    // and their joins go into the first type's join list. The same properties are
                    // then applied to every entity type's sub query.
                    attributeName = propSQLBuilder.getProperty(entityType.get(0) + "." + psp.getName());
                    if (attributeName == null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unable to find property [" + psp.getName()
                                    + "] for entity [" + entityType.get(0) + "]");
                        }
                        return null;
                    }
                    if (attributeName.contains(";")) {
                        String whichComposite = "";
                        if (Helper.isPropertyNameClash(attributeName, propertyNames)) {
                            whichComposite = "_C" + ++compCount;
                        }
                        attributeName = Helper.processComplexSearchProperty(entityTable.get(0), attributeName, 
                                                                            whichComposite, joinClauses.get(0));
                    }
                    SearchProperty sp = new SearchProperty(attributeName, psp.getValues(), SearchStyle.valueOf(psp
                            .getStyle()));
                    searchProperties.add(sp);
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " Type [" + entityType.get(0) + "] EntityIdentifer ["
                                + entityListName + "] Property [" + attributeName + "] Values [" + psp.getValues()
                                + "] Style [" + psp.getStyle() + "]");
                    }
                }

                EntityValues cv = new EntityValues(entityListName, entityType, entityTable, entityIdAttribute,
                        entitySystemIdAttribute, globalSearch, searchProperties, joinClauses);
                sb.add(cv);
            }
        }
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, sb);
        }
        return sb;
    }

    /**
     * Build a VQ statement that retrieves a list of all unique entities
     * <p>
     * Loops across the entity types generating a sub query for each one and unioning the results together
     * <p>
     * 
     * @param cv
     *            Structure containing the required information to build the query (EntityValues)
     * @return VQ statement
     * @throws DAOException
     *             If there is an issue with the passed search values
     */
    private static String buildVQEntityStatement(EntityValues cv, List<String> parameters, int rowLimit)
            throws DAOException {
        String methodName = "buildVQEntityStatement";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { cv, parameters, rowLimit };
            _logger.entering(CLS, methodName, parms);
        }

        // Entity queries return the same six columns as link queries, with the TO side filled with
        // 'N/A', so both kinds of result can be read the same way.
        String template = "SELECT DISTINCT E1.<FROM_ID_ATTRIBUTE> AS FROM_ID, " + "E1.<FROM_SYS_ID_ATTRIBUTE> AS FROM_SYS_ID, "
                + "<FROM_TYPE> AS FROM_TYPE, " + "'N/A' AS TO_ID, " + "'N/A' AS TO_SYS_ID, " + "<TO_TYPE> AS TO_TYPE "
                + "FROM <FROM_ENTITY_TABLE> AS E1";

        String statement = "";
        
        for (int entityListIndex = 0; entityListIndex < cv.entityType.size(); entityListIndex++) {
            statement += updateVQEntityStatement(template, cv, entityListIndex, parameters);
            if ((entityListIndex + 1) < cv.entityType.size()) {
                statement += " UNION ";
            }
        }
        // One row more than rowLimit is fetched so the caller can tell that results were cut off.
        // For example, rowLimit 100 gives "FETCH FIRST 101 ROWS ONLY". The clause is appended
        // once, after the last UNION, so it limits the combined result and not each sub query.
        String maxRowLimit = MAX_ROW_LIMIT.replaceAll("<MAX_ROWS>", Integer.toString(rowLimit + 1));
        statement += " " + maxRowLimit;
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, statement);
        }
        return statement;
    }

    /**
     * Build a VQ statement that retrieves a list of all unique entities and links
     * <p>
     * Loops across the link types generating a sub query for each one and unioning the results together
     * <p>
     * 
     * @param srcCv
     *            Structure containing the required information to build source entity query (EntityValues)
     * @param lv
     *            Structure containing the required information to build query the links (linkValues)
     * @param trgCv
     *            Structure containing the required information to build target entity query (EntityValues)
     * @return VQ statement <br>
     * 
     * @throws DAOException
     *             If there is an issue with the passed search values
     */
    private static String buildVQLinkStatement(EntityValues srcCv, LinkValues lv, EntityValues trgCv,
            List<String> parameters, int rowLimit) throws DAOException {
        String methodName = "buildVQLinkStatement";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { srcCv, lv, trgCv, parameters, rowLimit };
            _logger.entering(CLS, methodName, parms);
        }

        // Both entity tables are joined so that the E1 and E2 filters can restrict which links are
        // returned.
        String template = "SELECT DISTINCT L.<LINK_FROM_ID_ATTRIBUTE> AS FROM_ID, "
                + "L.<LINK_FROM_SYS_ID_ATTRIBUTE> AS FROM_SYS_ID, "
                + "<FROM_TYPE> AS FROM_TYPE, "
                + "L.<LINK_TO_ID_ATTRIBUTE> AS TO_ID, "
                + "L.<LINK_TO_SYS_ID_ATTRIBUTE> AS TO_SYS_ID, "
                + "<TO_TYPE> AS TO_TYPE "
                + "FROM <LINK_TABLE> AS L "
                + "INNER JOIN <FROM_ENTITY_TABLE> AS E1 ON E1.<FROM_ID_ATTRIBUTE>=L.<LINK_FROM_ID_ATTRIBUTE> AND E1.<FROM_SYS_ID_ATTRIBUTE>=L.<LINK_FROM_SYS_ID_ATTRIBUTE> "
                + "INNER JOIN <TO_ENTITY_TABLE> AS E2 ON E2.<TO_ID_ATTRIBUTE>=L.<LINK_TO_ID_ATTRIBUTE> AND E2.<TO_SYS_ID_ATTRIBUTE>=L.<LINK_TO_SYS_ID_ATTRIBUTE>";

        String statement = "";

        for (int linkIndex = 0; linkIndex < lv.linkType.size(); linkIndex++) {
            // Need to determine entity list index from the link type
            String[] parts = lv.linkType.get(linkIndex).split("-");
            int srcEntityListIndex = Helper.getEntityListPosition(srcCv, parts[0]);
            int trgEntityListIndex = Helper.getEntityListPosition(trgCv, parts[1]);

            statement += updateVQLinkStatement(template, srcCv, srcEntityListIndex, trgCv, trgEntityListIndex, lv,
                    linkIndex, parameters);
            if ((linkIndex + 1) < lv.linkType.size()) {
                statement += " UNION ";
            }
        }
        String maxRowLimit = MAX_ROW_LIMIT.replaceAll("<MAX_ROWS>", Integer.toString(rowLimit + 1));
        statement += " " + maxRowLimit;
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, statement);
        }
        return statement;
    }

    /**
     * Builds a VQ entity sub-statement for the 'from' entity component. It replaces all created fields
     * (ie: 'E1', 'L0', etc) with actual field names and substitutes in values from the search properties
     * object
     * <p>
     * 
     * @param template
     *            Queries template to fill in
     * @param cv
     *            Structure containing the required information to build the query
     * @param entityListIndex
     *            position of current entity in the EntityList
     * @return Updated statement
     * @throws DAOException 
     */
    private static String updateVQEntityStatement(String template, EntityValues cv, int entityListIndex,
                                                  List<String> parameters) throws DAOException {
        String methodName = "updateVQEntityStatement";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { template, cv, entityListIndex, parameters };
            _logger.entering(CLS, methodName, parms);
        }

        String sql = template;
        // String.replaceAll treats '$' and '\' in the replacement as special, so the table and
        // attribute names from the properties file are substituted as given only when they contain
        // neither.
        sql = sql.replaceAll("<FROM_ENTITY_TABLE>", cv.entityTable.get(entityListIndex));
        sql = sql.replaceAll("<FROM_ID_ATTRIBUTE>", cv.entityIdAttribute.get(entityListIndex));
        sql = sql.replaceAll("<FROM_SYS_ID_ATTRIBUTE>", cv.entitySystemIdAttribute.get(entityListIndex));
        sql = sql.replaceAll("<FROM_TYPE>", "'" + cv.entityType.get(entityListIndex) + "'");
        // Remove E1 prefix in order to select a constant
        sql = sql.replaceAll("E1.'-1'", "'-1'");
        sql = sql.replaceAll("<TO_TYPE>", "'N/A'");

        List<SearchProperty> searchProperties = cv.searchProperties;
        // globalSearch is empty when the node had no global search string. Otherwise it holds one
        // list per entity type, in the same order as entityTable.
        List<SearchProperty> globalSearch = cv.globalSearch.size() > 0 ? cv.globalSearch.get(entityListIndex)
                : Collections.emptyList();

        // With no filters, the sub query has no joins and no WHERE clause.
        if (searchProperties.size() == 0 && globalSearch.size() == 0) {
            if (_logger.isLoggable(Level.FINER)) {
                _logger.exiting(CLS, methodName, sql);
            }
            return sql;
        }

        // Complex search properties join clauses if exist
        List<String> sqlClauses = generateAdditionalJoinClauses(cv.joinClauses.get(entityListIndex), 1);
        for (String sc : sqlClauses) {
            sql += sc;
        }

        boolean first = true;
        sql += " WHERE ";
        // Regular search properties
        for (SearchProperty curProperty : searchProperties) {
            sql += generateWhereClause(curProperty, 1, first, parameters);
            first = false;
        }
        // Global search properties
        if (globalSearch.size() != 0) {
            sql += generateWhereClause(globalSearch, 1, first, parameters);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, sql);
        }
        return sql;
    }

    /**
     * Updates a VQ Link statement. It replaces all created fields (ie: 'E1', 'L0', etc) with actual field names
     * and substitutes in values from the search properties object
     * <p>
     * 
     * @param template
     *            Queries template to fill in
     * @param srcCv
     *            Structure containing the required information to build the src entity query
     * @param srcEntityListIndex
     *            position of current source entity in the EntityList
     * @param trgCv
     *            Structure containing the required information to build the trg entity query
     * @param trgEntityListIndex
     *            position of current target entity in the EntityList
     * @param lv
     *            Structure containing the required information to build the links
     * @param linkTypeIndex
     *            Index of the link type
     * @return Updated statement
     * @throws DAOException 
     */
    private static String updateVQLinkStatement(String template, EntityValues srcCv, int srcEntityListIndex,
                                                EntityValues trgCv, int trgEntityListIndex, LinkValues lv, 
                                                int linkTypeIndex, List<String> parameters) throws DAOException {
        String methodName = "updateVQLinkStatement";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { template, srcCv, srcEntityListIndex, trgCv, trgEntityListIndex, lv, linkTypeIndex,
                    parameters };
            _logger.entering(CLS, methodName, parms);
        }

        String sql = template;
        // E1
        sql = sql.replaceAll("<FROM_ENTITY_TABLE>", srcCv.entityTable.get(srcEntityListIndex));
        sql = sql.replaceAll("<FROM_ID_ATTRIBUTE>", srcCv.entityIdAttribute.get(srcEntityListIndex));
        sql = sql.replaceAll("<FROM_SYS_ID_ATTRIBUTE>", srcCv.entitySystemIdAttribute.get(srcEntityListIndex));
        sql = sql.replaceAll("<FROM_TYPE>", "'" + srcCv.entityType.get(srcEntityListIndex) + "'");
        // Remove E1 prefix in order to select a constant
        sql = sql.replaceAll("E1.'-1'", "'-1'");
        // E2
        sql = sql.replaceAll("<TO_ENTITY_TABLE>", trgCv.entityTable.get(trgEntityListIndex));
        sql = sql.replaceAll("<TO_ID_ATTRIBUTE>", trgCv.entityIdAttribute.get(trgEntityListIndex));
        sql = sql.replaceAll("<TO_SYS_ID_ATTRIBUTE>", trgCv.entitySystemIdAttribute.get(trgEntityListIndex));
        sql = sql.replaceAll("<TO_TYPE>", "'" + trgCv.entityType.get(trgEntityListIndex) + "'");
        // Remove E2 prefix in order to select a constant
        sql = sql.replaceAll("E2.'-1'", "'-1'");
        // Remove constant join conditions
        sql = sql.replaceAll(" AND '-1'='-1'", "");
        // L
        sql = sql.replaceAll("<LINK_TABLE>", lv.linkRefTable.get(linkTypeIndex));
        sql = sql.replaceAll("<LINK_FROM_ID_ATTRIBUTE>", lv.linkSrcIdAttribute.get(linkTypeIndex));
        sql = sql.replaceAll("<LINK_TO_ID_ATTRIBUTE>", lv.linkTrgIdAttribute.get(linkTypeIndex));
        sql = sql.replaceAll("<LINK_FROM_SYS_ID_ATTRIBUTE>", lv.linkSrcSystemIdAttribute.get(linkTypeIndex));
        sql = sql.replaceAll("<LINK_TO_SYS_ID_ATTRIBUTE>", lv.linkTrgSystemIdAttribute.get(linkTypeIndex));
        // Remove L prefix in order to select a constant
        sql = sql.replaceAll("L.'-1'", "'-1'");
        // This second pass is needed because the E1 and E2 conditions are still joined to unfilled
        // L placeholders when the first removal runs. A condition only becomes "'-1'='-1'" once
        // the L attribute is also '-1' and its prefix is stripped. Only conditions preceded by "
        // AND " are removed, so a constant in the first ON condition stays.
        sql = sql.replaceAll(" AND '-1'='-1'", "");

        List<SearchProperty> srcSearchProperties = srcCv.searchProperties;
        List<SearchProperty> trgSearchProperties = trgCv.searchProperties;
        List<SearchProperty> srcGlobalSearch = srcCv.globalSearch.size() > 0 ? srcCv.globalSearch
                .get(srcEntityListIndex) : Collections.emptyList();
        List<SearchProperty> trgGlobalSearch = trgCv.globalSearch.size() > 0 ? trgCv.globalSearch
                .get(trgEntityListIndex) : Collections.emptyList();

        // With no filters on either side, no extra joins or WHERE clause are added.
        if (srcSearchProperties.size() == 0 && trgSearchProperties.size() == 0 && srcGlobalSearch.size() == 0
                && trgGlobalSearch.size() == 0) {
            if (_logger.isLoggable(Level.FINER)) {
                _logger.exiting(CLS, methodName, sql);
            }
            return sql;
        }
        
        List<String> allJoins = generateAdditionalJoinClauses(srcCv.joinClauses.get(srcEntityListIndex), 1);
        // Source joins use entity number 1 and target joins use 2, matching the E1 and E2 aliases
        // in the template.
        allJoins.addAll(generateAdditionalJoinClauses(trgCv.joinClauses.get(trgEntityListIndex), 2));

        // Complex search properties join clauses if exist
        for (String sc : allJoins) {
            sql += sc;
        }
        
        boolean firstWhere = true;
        sql += " WHERE ";

        // Conditions are written as source properties, then target properties, then source global,
        // then target global. Parameters follow the same order.
        for (SearchProperty curProperty : srcSearchProperties) {
            sql += generateWhereClause(curProperty, 1, firstWhere, parameters);
            firstWhere = false;
        }

        for (SearchProperty curProperty : trgSearchProperties) {
            sql += generateWhereClause(curProperty, 2, firstWhere, parameters);
            firstWhere = false;
        }
        // Global search properties
        if (srcGlobalSearch.size() != 0) {
            sql += generateWhereClause(srcGlobalSearch, 1, firstWhere, parameters);
            firstWhere = false;
        }
        if (trgGlobalSearch.size() != 0) {
            sql += generateWhereClause(trgGlobalSearch, 2, firstWhere, parameters);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, sql);
        }
        return sql;
    }

    /**
     * Generate complex search join clauses list
     * 
     * @param inList:
     *            original join clause lists
     * @param entityNum:
     *            the entity this is for
     * @return join clause list converted to actual SQL join clauses
     */
    private static List<String> generateAdditionalJoinClauses(List<String> inList, int entityNum) {
        String methodName = "generateAdditionalJoinClauses";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { inList, entityNum };
            _logger.entering(CLS, methodName, parms);
        }
        List<String> outList = new ArrayList<String>();

        for (String joins : inList) {
            // tokenize the join to make String
            String[] joinsArray = joins.split(",");
            String newTable, joinFromAttr, joinToAttr, firstCompAttr, secondCompAttr, oneSideClause, clauseName;
            newTable = joinsArray[0] + " AS " + Helper.convertJoinTableToAlias(joinsArray[1], entityNum);
            joinFromAttr = Helper.convertJoinAttribute(joinsArray[2], entityNum);
            joinToAttr = Helper.convertJoinAttribute(joinsArray[3], entityNum);
            firstCompAttr = Helper.convertJoinAttribute(joinsArray[4], entityNum);
            secondCompAttr = Helper.convertJoinAttribute(joinsArray[5], entityNum);
            oneSideClause = " INNER JOIN " + newTable + " ON " + joinFromAttr + "=" + joinToAttr;
            if (!firstCompAttr.equals("N/A") && !secondCompAttr.equals("N/A")) {
                if (secondCompAttr.startsWith("!")) { // this is a not equal bind
                    clauseName = secondCompAttr.substring(1, secondCompAttr.length());
                    oneSideClause += " AND " + firstCompAttr + "!=" + clauseName;
                } else {
                    oneSideClause += " AND " + firstCompAttr + "=" + secondCompAttr;
                }
            }

            // Duplicates are detected on the finished clause text, and first-seen order is kept.
            if (!outList.contains(oneSideClause)) // We should filter out the duplicated additional join tables
                outList.add(oneSideClause);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, outList);
        }

        return outList;
    }

    /**
     * Generates a properly formated where clause substituting in the search value and the required fields
     * <p>
     * Inserts the search values into the list and use preparedStatements
     * 
     * @param curProperty
     *            Search property used to generate the clause
     * @param entityNum
     *            Number of entity being processed (1 for first, 2 for second, etc)
     * @param first
     *            True if this is the first condition, so no ' AND ' is prepended
     * @param parameters
     *            List the values to be bound to the query are added to
     * @return The fully qualified where clause string
     * @throws DAOException
     *             If the search style is not supported
     */
    private static String generateWhereClause(SearchProperty curProperty, int entityNum, boolean first, 
                                              List<String> parameters) throws DAOException {
        String methodName = "generateWhereClause";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { curProperty, entityNum, first, parameters };
            _logger.entering(CLS, methodName, parms);
        }

        // TODO: Determine if we really want to replace blanks in values with a wildcard
        
        String sql = "";
        // first suppresses the " AND " prefix for the first condition after WHERE.
        if (first) {
            sql = "";
        } else {
            sql = " AND ";
        }

        // An attribute configured with a leading "<REMOVE_PREFIX>" ends up unqualified. For
        // example, "<REMOVE_PREFIX>X" becomes plain "X" after the E1./E2. removal below.
        String clause = "E<ENTITY_NUM>.<ATTRIBUTE_NAME><OPERATOR>?";
        // Only the first value decides whether this is a date search. A value shaped like
        // "2014-03-07" wraps the column in DATE(...), so the column's date part is compared with
        // the bound value.
        boolean isDateProperty = curProperty.values.get(0).matches("\\d\\d\\d\\d-\\d\\d-\\d\\d");

        if (isDateProperty) {
            clause = clause.replaceAll("E<ENTITY_NUM>.<ATTRIBUTE_NAME>",
                    "DATE(E<ENTITY_NUM>.<ATTRIBUTE_NAME>)");
        }

        clause = clause.replaceAll("<ATTRIBUTE_NAME>", curProperty.name);
        clause = clause.replaceAll("<ENTITY_NUM>", String.valueOf(entityNum));
        // Remove E1 prefix in order to select a Source constant
        clause = clause.replaceAll("E1.<REMOVE_PREFIX>", "");
        // Remove E2 prefix in order to select a Target constant
        clause = clause.replaceAll("E2.<REMOVE_PREFIX>", "");

        sql += clause;

        if (curProperty.style.equals(SearchStyle.EQUAL_TO)) {
            sql = sql.replaceAll("<OPERATOR>", "=");
            // Single-value styles bind only the first value. BETWEEN needs at least two values.
            parameters.add(curProperty.values.get(0));

        } else if (curProperty.style.equals(SearchStyle.STARTS_WITH)) {
            sql = sql.replaceAll("<OPERATOR>", " LIKE ");
            // For example, "abc" binds as "abc%".
            parameters.add(curProperty.values.get(0) + "%");

        } else if (curProperty.style.equals(SearchStyle.SMART_MATCH)) {
            sql = sql.replaceAll("<OPERATOR>", " LIKE ");
            // SMART_MATCH turns each blank into a wildcard and wraps the value. For example, "new
            // york" binds as "%new%york%".
            parameters.add("%" +  curProperty.values.get(0).replaceAll( " ", "%" )  + "%");

        } else if (curProperty.style.equals(SearchStyle.BETWEEN)) {
            String sql1, sql2;
            sql1 = sql.replaceAll("<OPERATOR>", " >=");
            // The upper bound is built from the same clause with the leading " AND " removed, so
            // the pair reads " AND E1.X >=? AND E1.X <=?" and never carries two AND prefixes.
            // Lower and upper values are added in that order, matching the two placeholders.
            sql2 = sql.replaceAll(" AND ", "").replaceAll("<OPERATOR>", " <=");
            sql = sql1 + " " + "AND" + " " + sql2;
            parameters.add(curProperty.values.get(0));
            parameters.add(curProperty.values.get(1));

        } else if (curProperty.style.equals(SearchStyle.GREATER_THAN)) {
            sql = sql.replaceAll("<OPERATOR>", " > ");
            parameters.add(curProperty.values.get(0));

        } else if (curProperty.style.equals(SearchStyle.GREATER_THAN_OR_EQUAL_TO)) {
            sql = sql.replaceAll("<OPERATOR>", " >=");
            parameters.add(curProperty.values.get(0));

        } else if (curProperty.style.equals(SearchStyle.LESS_THAN)) {
            sql = sql.replaceAll("<OPERATOR>", " < ");
            parameters.add(curProperty.values.get(0));

        } else if (curProperty.style.equals(SearchStyle.LESS_THAN_OR_EQUAL_TO)) {
            sql = sql.replaceAll("<OPERATOR>", " <=");
            parameters.add(curProperty.values.get(0));

        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(CLS + "." + methodName + " ERROR: Unsupported property search mode ["
                        + curProperty.style + "]");
            }
            // An unknown style stops the whole search with an exception, unlike configuration gaps
            // in getSQLBuilderValues, which return null.
            throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[]{ "Search Mode",
                    curProperty.style.style });
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, sql);
        }
        return sql;
    }

    /**
     * Generate a complex search for a given List<SearchProperty>
     * 
     * @param curProperty
     *            input List<SearchProperty>
     * @param entityNum
     *            The entity this is for
     * @param first:
     *            True if this is the first condition, so no ' AND ' is prepended
     * @param parameters
     *            List the values to be bound to the query are added to
     * @return rebuilt SQL clause
     */
    private static String generateWhereClause(List<SearchProperty> curProperty, int entityNum, boolean first, 
                                              List<String> parameters) throws DAOException {
        String methodName = "generateWhereClause";
        if (_logger.isLoggable(Level.FINER)) {
            Object[] parms = { curProperty, entityNum, first, parameters };
            _logger.entering(CLS, methodName, parms);
        }
        String sql = "";

        if (first) {
            sql = "";
        } else {
            sql = " AND ";
        }
        // All global properties are OR-ed inside one bracket. For example, two properties give
        // "(E1.A LIKE ? OR E1.B LIKE ?)". Callers only pass non-empty lists, so the bracket is
        // always closed.
        String clause = "(";

        // Only support SMART_MATCH condition for complex search property
        // Current design only support the search for this complex search property is OR
        // e.g. Location north OR Location west
        for (int tuples = 0; tuples < curProperty.size(); tuples++) {
            // Every placeholder from earlier passes is already filled, so replacing on the
            // accumulated clause only affects the newly appended part.
            clause = clause + "E<ENTITY_NUM>.<ATTRIBUTE_NAME><OPERATOR>?";
            clause = clause.replaceAll("<ATTRIBUTE_NAME>", curProperty.get(tuples).name);
            clause = clause.replaceAll("<ENTITY_NUM>", String.valueOf(entityNum));
            // Remove E1 prefix in order to select a Source constant
            clause = clause.replaceAll("E1.<REMOVE_PREFIX>", "");
            // Remove E2 prefix in order to select a Target constant
            clause = clause.replaceAll("E2.<REMOVE_PREFIX>", "");
            clause = clause.replaceAll("<OPERATOR>", " LIKE ");
            parameters.add("%" + curProperty.get(tuples).values.get(0).replaceAll( " ", "%" ) + "%");

            if ((tuples + 1) < curProperty.size()) {
                // Not last, another OR is needed
                clause = clause + " OR ";
            } else {
                // Last, close the bracket
                clause = clause + ")";
            }
        }
        sql += clause;

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, sql);
        }
        return sql;
    }

    /**
     * Returns the sql properties file
     */
    public static Properties getSQLProperties() {
        // The loaded set becomes the defaults of a new object, so the caller's put calls do not
        // change the shared set, while lookups still fall back to it.
        return new Properties(propSQLBuilder);
    }
}
