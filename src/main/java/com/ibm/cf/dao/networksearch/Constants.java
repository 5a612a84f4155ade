/*
 * SQL text fragments used to assemble the search query. Angle-bracket tokens such as
 * <FROM_ID_ATTRIBUTE> are placeholders that are swapped for real table and column names before
 * use. The aliases E1, E2 and L are fixed, so the table clauses and the select and join clauses
 * must keep using the same ones.
 */
package com.ibm.cf.dao.networksearch;

public class Constants {

    //Supported options
    protected static final String SELECT = "SELECT DISTINCT";
    protected static final String FROM = "FROM";
    protected static final String INNER_JOIN = "INNER JOIN";
    protected static final String ON = "ON";
    protected static final String WHERE = "WHERE";
    protected static final String AND = "AND";
    protected static final String OR = "OR";
    protected static final String OPEN_BRACKET = "(";
    protected static final String CLOSE_BRACKET = ")";
    protected static final String UNION = "UNION";
    protected static final String SPACE_SEPARATOR = " ";
    protected static final String COMMA_SEPARATOR = ", ";
    protected static final String NOT_APPLICABLE = "N/A"; 

    //User defined entities 
    protected static final String ENTITY_FROM_ID_CLAUSE = "E1.<FROM_ID_ATTRIBUTE> AS FROM_ID";
    protected static final String ENTITY_FROM_SYS_ID_CLAUSE = "E1.<FROM_SYS_ID_ATTRIBUTE> AS FROM_SYS_ID";
    /**
     * Entity-only rows fill both target columns with the literal 'N/A'. This gives them the same
     * FROM_ID, FROM_SYS_ID, TO_ID, TO_SYS_ID column names as link rows, so the two kinds of row
     * can share one result.
     */
    protected static final String ENTITY_TO_ID_CLAUSE = "'" + NOT_APPLICABLE + "' AS TO_ID";
    protected static final String ENTITY_TO_SYS_ID_CLAUSE = "'" + NOT_APPLICABLE + "' AS TO_SYS_ID";
    //User defined entity links
    protected static final String LINK_FROM_ID_CLAUSE = "L.<LINK_FROM_ID_ATTRIBUTE> AS FROM_ID";
    protected static final String LINK_FROM_SYS_ID_CLAUSE = "L.<LINK_FROM_SYS_ID_ATTRIBUTE> AS FROM_SYS_ID";
    protected static final String LINK_TO_ID_CLAUSE = "L.<LINK_TO_ID_ATTRIBUTE> AS TO_ID";
    protected static final String LINK_TO_SYS_ID_CLAUSE = "L.<LINK_TO_SYS_ID_ATTRIBUTE> AS TO_SYS_ID";
    //Common attributes for both User defined entities and links
    protected static final String FROM_TYPE_CLAUSE = "<FROM_TYPE> AS FROM_TYPE";
    protected static final String TO_TYPE_CLAUSE = "<TO_TYPE> AS TO_TYPE";
    //Entity/Link specific attributes
    protected static final String FROM_ENTITY_TABLE_CLAUSE = "<FROM_ENTITY_TABLE> AS E1";
    protected static final String TO_ENTITY_TABLE_CLAUSE = "<TO_ENTITY_TABLE> AS E2";
    protected static final String LINK_TABLE_CLAUSE = "<LINK_TABLE> AS L";

    //Join statement for entities with a link
    protected static final String FROM_ENTITY_LINK_CLAUSE = "E1.<FROM_ID_ATTRIBUTE>=L.<LINK_FROM_ID_ATTRIBUTE> AND E1.<FROM_SYS_ID_ATTRIBUTE>=L.<LINK_FROM_SYS_ID_ATTRIBUTE>";
    protected static final String TO_ENTITY_LINK_CLAUSE = "E2.<TO_ID_ATTRIBUTE>=L.<LINK_TO_ID_ATTRIBUTE> AND E2.<TO_SYS_ID_ATTRIBUTE>=L.<LINK_TO_SYS_ID_ATTRIBUTE>";

    //SQL statement for each search property
    protected static final String WHERE_CLAUSE = "E<ENTITY_NUM>.<ATTRIBUTE_NAME><OPERATOR>?";    

    //DB specific statement to limit number of results
    protected static final String MAXIMUM_CLAUSE = "FETCH FIRST <MAX_ROWS> ROWS ONLY";
}
