/*
 * Maps products between the PRODUCT tables and Product objects, including the link to a remote key
 * kept by FederatedReferenceMappingDAO. All reads build on BASE_SELECT and BASE_FROM, which join
 * each product to its type stereotype and, through a left outer join, to its line-of-business
 * stereotype. processMultipleResultSet reads that column list by position and skips the leading
 * ROWNUM. getProductByID fetches one product and attaches its remote key, and insertOrUpdate
 * chooses insert or update from the id, system id and remote key before writing T_PRODUCT. search
 * wraps conditions supplied by the caller in a paging query built on the same base clauses.
 */
package com.ibm.cf.dao.account;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds no instance state. All methods are static, and all but the pooled getProductByID use a
 * Connection whose transaction the caller controls.
 */
public class ProductDAO
{
    /**
     * Copyright
     */
    public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n\n"
                                           + "PID 5725-P56\n\n" + "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n"
                                           + "US Government Users Restricted Rights - Use, duplication or\n"
                                           + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n";

    /** Name of class for logging purpose */
    private static final String CLS = ProductDAO.class.getName();

    /** Package name for logging purpose */
    private static final String PKG = ProductDAO.class.getPackage().getName();

    /**
     * Logger
     */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /** Object type, to be added to error messages. Note - indexes into resources bundle */
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PRODUCT";

    /** Attributes used for searching that must match queryby condition */
    private static final String BASE_SELECT = "SELECT INT(ROWNUMBER() OVER(ORDER BY A.PRODUCT_ID ASC)) as ROWNUM, A.PRODUCT_ID, " +
                                  "A.PRODUCT_ID_SYS_ID, A.NAME, A.DESCRIPTION, B.STEREOTYPE AS TYPE, C.STEREOTYPE AS LOB ";

    /** From clause used for searching */
    private static final String BASE_FROM =
                    "FROM CFFACT.PRODUCT A INNER JOIN CFFACT.PRODUCT_TYPE B ON A.PRODUCT_TYPE_ID = B.PRODUCT_TYPE_ID " +
                    "LEFT OUTER JOIN CFFACT.LINE_OF_BUSINESS C ON A.LINE_OF_BUSINESS_ID = C.LINE_OF_BUSINESS_ID ";

    /**
     * Method to get ProductPOJO by id
     * @param conn db connection
     * @param id the id of the product
     * @param idSysId the system id
     * @return Product POJO
     * @throws DAOException
     */
    public static Product getProductByID(Connection conn, final Long id, final Long idSysId) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getProductByID", new Object[] { conn, id, idSysId });
        }
        Product product = null;

        PreparedStatement ps = null;

        String sql = null;

        ResultSet rs = null;

        try
        {
            sql = BASE_SELECT + BASE_FROM + "WHERE PRODUCT_ID = ? AND A.PRODUCT_ID_SYS_ID = ?";

            _logger.fine(sql);

            ps = conn.prepareStatement(sql);

            // Both ids are unboxed by setLong, so a null id or idSysId throws NullPointerException
            // rather than matching nothing.
            ps.setLong(1, id);

            ps.setLong(2, idSysId);

            rs = ps.executeQuery();

            // Only the first row is used. When there is no row, product stays null, the remote-key
            // lookup is skipped and the method returns null.
            product = processSingleResultSet(conn, rs);

            /*-----------------------------*/
            /* Get remote key information */
            /*-----------------------------*/
            if (product != null)
            {

                /*--------------------------------*/
                /* Get the Federated Mapping POJO */
                /*--------------------------------*/
                // Call common DAO
                FederatedReferenceMappingPojo pojo = FederatedReferenceMappingDAO.getRemoteKey(conn,product.getId(),"product");

                // A product with no mapping keeps a null remote key and a null remote system id.
                if (pojo != null)
                {
                    product.setRemoteKey(pojo.getRemoteKey());

                    product.setRemoteSystemId(pojo.getSystemId());
                }

            }

        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getProductByID", sql, e);

            // The failing SQL text goes to the log; the caller sees only DATABASE_ERROR.
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            /*---------*/
            /* CLEANUP */
            /*---------*/
            DBManager.close(rs);
            DBManager.close(ps);
        }

        _logger.exiting(CLS, "getProductByID");

        return product;
    }

    /**
     * Method to get ProductPOJO by id using a pooled connection
     * @param id the id of the product
     * @param idSysId the system id
     * @return Product POJO
     * @throws DAOException
     */
    public static Product getProductByID(final Long id, final Long idSysId) throws DAOException
    {
        Connection conn = null;
        try
        {
            // The borrowed connection is handed back in finally on every path, including when the
            // inner call throws a DAOException. The inner method maps its own SQL errors, so a
            // SQLException caught here can only come from obtaining the connection.
            conn = DBManager.getConnection();
            return getProductByID(conn, id, idSysId);
        }
        catch (SQLException e)
        {
            Utils.logException(_logger,CLS, "getProductByID", null, e);

            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            // CLEANUP
            DBManager.returnConnection(conn);
        }

    }

    /**
     * Turns every remaining row into a Product by column position, so the result set must begin
     * with the BASE_SELECT columns in order: ROWNUM, PRODUCT_ID, PRODUCT_ID_SYS_ID, NAME,
     * DESCRIPTION, TYPE, LOB. Columns added after these, such as search's extraSelect or PAGE_ROW,
     * are ignored. With no rows it returns an empty list, never null.
     */
    private static List<Product> processMultipleResultSet(Connection conn, ResultSet rs) throws DAOException,
            SQLException
    {
        List<Product> products = new ArrayList<Product>();
        while (rs.next())
        {
            Product p = new Product();
            int idx = 1;
            // Column 1 is the ROWNUM from BASE_SELECT, so reading starts at column 2.
            idx++; //skip rownum
            // Plain rs.getLong returns 0 for a SQL NULL, so a missing id or system id shows up as
            // 0, not null.
            p.setId(rs.getLong(idx++));
            p.setSystemId(rs.getLong(idx++));
            p.setName(DBManager.getString(rs, idx++));
            p.setDescription(DBManager.getString(rs, idx++));
            p.setType(rs.getString(idx++));
            String lineOfBusiness = DBManager.getString(rs, idx++);
            // LOB comes from a left outer join and is null for a product without a line of
            // business; in that case the setter is not called.
            if (lineOfBusiness != null)
            {
                p.setLineOfBusiness(lineOfBusiness);
            }
            products.add(p);
        }
        return products;
    }

    /**
     * Reads every row but keeps only the first, and returns null when the result set is empty.
     */
    private static Product processSingleResultSet(Connection conn, ResultSet rs) throws DAOException, SQLException
    {
        List<Product> products = processMultipleResultSet(conn, rs);
        if (products.size() == 0)
        {
            return null;
        }
        return products.get(0);
    }

    /**
     * method to insert or update a Product POJO
     * 
     * 
     * @param conn - DB connection
     * @param p - Product POJO
     * @throws DAOException
     */
    public static void insertOrUpdate(Connection conn, ULocale resLocale, Product p) throws DAOException, DAOInputException
    {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "insertOrUpdate", new Object[] { conn, resLocale, p });
        }

        // A null product makes the method do nothing.
        if(p == null)
        {
        	_logger.exiting(CLS, "insertOrUpdate");
        	return;
        }

        PreparedStatement ps = null;
        String sql = null;
        ResultSet rs = null;
        
        try
        {
            // The branches below choose the mode. Example: id null, system id 5 and remote key ABC
            // looks up the mapping for (5, ABC). If that mapping points at a product, that local
            // id is updated; if there is no mapping, a new row is inserted and the mapping is
            // written after it. A non-null id with the local federation system id must already
            // exist. Any other non-null id, such as one with a non-local system id, leaves create
            // false and updates by that id without the existence check.
            boolean create = false;
            
            Long id = p.getId();
            Long idSysId = p.getSystemId();
            String rk = p.getRemoteKey();
            
            // A blank remote key counts as absent. trim() turns "   " into length 0, so id null
            // with system id 7 and "   " still means create.
            if (id == null && (idSysId == null || rk == null || rk.trim().length() == 0))
            {
                create = true;
            }
            else if (id != null && CFConstants.LOCAL_FEDERATION_ID.equals(idSysId))
            {
                // Check if a record exists in the database with the specified id
                if (!isExist(conn, id))
                {
                    // The id must already be in T_PRODUCT. A missing id is logged and rejected as
                    // an input error instead of being inserted.
                    CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(id)}, _logger, CLS, "insertOrUpdate");
                    
                    throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(id)});
                }
            }
            else if (id == null && idSysId != null && rk != null && rk.trim().length() != 0)
            {
                FederatedReferenceMappingPojo mapPojo = FederatedReferenceMappingDAO.getLocalObjectId(conn, "product", idSysId, rk);
                
                if (mapPojo != null)
                {
                    // A mapping for this system id and remote key that belongs to another object
                    // type is rejected instead of being reused.
                    if (mapPojo.getObjectType().equals("product"))
                    {
                        id = mapPojo.getObjectId();
                        
                        // The resolved local id is written back to p and its system id becomes the
                        // local federation id. The remote side is recorded as mapPojo's system id.
                        p.setId(id);
                        p.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                        p.setRemoteSystemId(mapPojo.getSystemId());
                    }
                    else
                    {
                        CFReason.RK_MISMATCHING_TYPE.log(new String[]{rk}, _logger, CLS, "insertOrUpdate");
                                
                        throw new DAOInputException(CFReason.RK_MISMATCHING_TYPE, new Object[]{rk, ObjectType.TRANSACTION.value(), mapPojo.getObjectType()});      
                    }
                    
                }
                else
                {
                    create = true;
                }
                
            }
            
            // Both stereotype lookups run before any write, so an unknown type or line of business
            // leaves T_PRODUCT unchanged. A null value skips its lookup, and its id stays null.
            Long productTypeId = null;
            if (p.getType() != null)
            {
                GenericTypePOJO pType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.PRODUCT_TYPE, p.getType());
                if (pType == null)
                {
                    throw new DAOInputException (CFReason.UNKNOWN_STEREOTYPE, new Object[] {p.getType(), StereotypeLookupType.PRODUCT_TYPE.getTable()});
                }
                productTypeId = pType.getId();
            }
            
            Long lineOfBusinessId = null;
            if (p.getLineOfBusiness() != null)
            {
                GenericTypePOJO lType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.LINE_OF_BUSINESS, p.getLineOfBusiness());
                if (lType == null)
                {
                    throw new DAOInputException (CFReason.UNKNOWN_STEREOTYPE, new Object[] {p.getLineOfBusiness(), StereotypeLookupType.LINE_OF_BUSINESS.getTable()});
                }
                lineOfBusinessId = lType.getId();
            }
            
            if(create)
            {
                sql = "INSERT INTO CFFACT.T_PRODUCT (NAME , DESCRIPTION, PRODUCT_TYPE_ID, LINE_OF_BUSINESS_ID) VALUES (?, ?, ?, ?)";                
            }
            else
            {
                // An update sets all four columns from p; no value from the stored row is kept.
                sql = "UPDATE CFFACT.T_PRODUCT SET (NAME , DESCRIPTION, PRODUCT_TYPE_ID, LINE_OF_BUSINESS_ID) = (?, ?, ?, ?) WHERE PRODUCT_ID = ?";                
            }
            
            _logger.fine(sql);

            // Naming PRODUCT_ID asks the driver to return that column as a generated key. The same
            // call is used for updates, and the generated-keys result set is checked for a row
            // before use.
            ps = conn.prepareStatement(sql, new String[] {"PRODUCT_ID"});
            
            int idx = 1;
            
            // The description is passed through StringUtils.truncate with 2000 before binding, and
            // the result is stored back in p, so the caller's object changes too.
            p.setDescription(StringUtils.truncate(p.getDescription(), 2000));

            DBManager.setString(ps, idx++, p.getName());
            DBManager.setString(ps, idx++, p.getDescription());
            DBManager.setLong(ps, idx++, productTypeId);
            DBManager.setLong(ps, idx++, lineOfBusinessId);
            
            // Only the UPDATE text has the WHERE PRODUCT_ID placeholder, so the id is bound only
            // when updating, as parameter 5.
            if (create == false)
            {
                DBManager.setLong(ps, idx++, id);
            }
            
            ps.execute();
            
            //get the generated key if insert
            rs = ps.getGeneratedKeys();
            
            // When a key row comes back, its first column replaces p's id. This is how a new
            // product gets the id that the mapping insert below needs.
            if (null != rs && rs.next())
            {
                p.setId(rs.getLong(1));
            }

            /*----------------------------------*/
            /* Insert into the Mapping Table */
            /*----------------------------------*/
            if (create && idSysId != null && p.getRemoteKey() != null && p.getRemoteKey().trim().length() != 0)
            {
                // A mapping is written only for new rows that arrived with a system id and a
                // non-blank remote key. Updates leave any existing mapping as it is.
                FederatedReferenceMappingDAO.insert(conn, p.getId(),idSysId, "product", p.getRemoteKey());

                // Set the local vs. remote
                p.setRemoteSystemId(idSysId);

            }
            
            // Every successful path ends with p marked as local, whether it was created, updated
            // or resolved from a remote key.
            p.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
        }
        catch (SQLIntegrityConstraintViolationException e)
        {
            // The SQLException subclasses must be caught before SQLException itself, or Java
            // rejects the later catch as unreachable. Integrity violations and data errors become
            // input errors; every other SQL error becomes DATABASE_ERROR.
            Utils.logException(_logger,CLS, "insertOrUpdate", sql, e);

            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION_ERROR, new Object[] {"CFFACT.PRODUCT_TYPE", "STEREOTYPE"});
        }
        catch (SQLDataException e)
        {
            Utils.logException(_logger,CLS, "insertOrUpdate", sql, e);

            // The too-large message names the object type in the language of resLocale, looked up
            // by the OBJECT_TYPE_STRING key.
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(resLocale, OBJECT_TYPE_STRING)});
        }
        catch (SQLException e)
        {
            Utils.logException(_logger,CLS, "insertOrUpdate", sql, e);

            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            /*---------*/
            /* CLEANUP */
            /*---------*/
            DBManager.close(rs);
            DBManager.close(ps);
        }
        
        _logger.exiting(CLS, "insertOrUpdate");
    }

    /**
     * Checks if a Product record whose id is id exists.
     * 
     * @param conn  - DB connection
     * @param id - productId
     * @return true if a record whose id is id exists, otherwise false.
     * @throws DAOException
     */
    private static boolean isExist(Connection conn, long id) throws DAOException
    {
        _logger.entering(CLS, "isExist", new Object[] { conn, id });
        
        boolean isExist = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        
        /*---------------------*/
        /* Create the SQL query */
        /*---------------------*/
        try
        {
            sql = "SELECT PRODUCT_ID FROM CFFACT.T_PRODUCT "
                            + " WHERE PRODUCT_ID = ?";

            _logger.fine(sql);

            int idx = 1;

            ps = conn.prepareStatement(sql);
            
            DBManager.setLong(ps, idx++, id);
            
            rs = ps.executeQuery();
            
            // Existence means only that the query returns at least one row; the row's contents are
            // not read.
            isExist = rs.next();

        }
        catch (SQLException e)
        {
            Utils.logException(_logger,CLS, "isExist", sql, e);

            // This method passes the SQL text, vendor error code, SQL state and message to the
            // caller as DAOException arguments, not just to the log.
            throw new DAOException(CFReason.DATABASE_ERROR, new Object[] { sql, e.getErrorCode(), e.getSQLState(), e.getMessage() });
        }
        finally
        {
            /*---------*/
            /* CLEANUP */
            /*---------*/
            DBManager.close(rs);
            DBManager.close(ps);
        }
        
        _logger.exiting(CLS, "isExist");
        
        return isExist;
    }
    
    /**
     * This method provides the search functionality for products.
     * 
     * @param conn the db connection
     * @param extraSelect The second part of the select statement
     * @param extraFrom The second part of the from statement
     * @param queryBy The user specified query by condition
     * @param orderBy The orderby clause
     * @param params Map that stores objects for the prepared statement
     * @param getRemoteKeys Flag whether to get remote keys for this type of object
     * @param start long value that represents the pagination start point
     * @param fetchSize long value that specifies the numbers of row in a page
     * @return the matching products, an empty list on error code -302, or null if queryBy is empty
     * @throws DAOException
     */
    public static List<Product> search(Connection conn, 
                                    final String extraSelect, 
                                    final String extraFrom,
                                    final String queryBy, 
                                    final String orderBy, 
                                    final Map<Integer,String> params,
                                    boolean getRemoteKeys,
                                    final long start, 
                                    final long fetchSize) throws DAOException
    {
        final String METHOD_NAME = "search";
        
        String baseSelect = BASE_SELECT;
        String baseFrom = BASE_FROM;
        
        // fetchFirst is the last row number kept. Example: start 20 and fetchSize 10 give 31, so
        // the inner query stops after 31 rows and the outer filter keeps PAGE_ROW 21 through 31.
        long fetchFirst = start + fetchSize + 1l;
        
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD_NAME,new Object[] { conn, extraSelect, extraFrom, queryBy, orderBy, params, Boolean.valueOf(getRemoteKeys), start, fetchSize });
        }
        
        // A null or empty condition returns null before any SQL is built. This is different from
        // the empty list returned when no row matches.
        if (queryBy == null || queryBy.isEmpty())
        {
            return null;
        }
        // extraSelect is appended after the LOB column, so the positional reads in
        // processMultipleResultSet are unaffected. Any ? placeholders in it come before those in
        // extraFrom and queryBy.
        if (extraSelect != null)
        {
            baseSelect += extraSelect;
        }
        
        PreparedStatement ps = null;
        
        ResultSet rs = null;
        
        /*
        rows start+1 through start+fetchSize must be returned
        this is accomplished with a query of the style:
        SELECT X.* FROM (SELECT <attr>, INT(ROWNUMBER() over() as ROWNUM FROM <table> 
            WHERE <cond> FETCH FIRST <end> ROW ONLY) as X
            WHERE ROWNUM BETWEEN <start + 1> AND <end>
            <end> = start + fetchsize + 1
        */
        StringBuilder sqlStmt = new StringBuilder();
        
        // extraFrom is appended without a null check, so it must be non-null, even when empty. It
        // follows BASE_FROM and can use that clause's aliases A, B and C.
        String from = baseFrom + extraFrom;
        
        try
        {
            
            // The outer ROWNUMBER numbers rows in the order of subselect Y (ORDER BY ORDER OF Y).
            // PAGE_ROW therefore follows the caller's orderBy, not the PRODUCT_ID order of the
            // inner ROWNUM column.
            sqlStmt.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
            // queryBy is wrapped in parentheses so that an OR inside it stays grouped within the
            // WHERE. orderBy comes straight after the closing parenthesis, so it must be empty or
            // begin with a space.
            sqlStmt.append(baseSelect + from + " WHERE (" + queryBy + ")" + orderBy);
            sqlStmt.append(" FETCH FIRST ").append(fetchFirst).append(" ROWS ONLY "); // return up to end rows
            sqlStmt.append(") Y) X ");
            sqlStmt.append("WHERE PAGE_ROW BETWEEN ").append(start + 1l).append(" AND ").append(fetchFirst);
            
            _logger.fine(sqlStmt.toString());
            
            ps = conn.prepareStatement(sqlStmt.toString());

            /*
             * Bind parameters to filter query
             */
            for (Iterator<Integer> iter = params.keySet().iterator(); iter.hasNext();)
            {
                // params maps a 1-based placeholder index to its value, and every value is bound
                // as a string. The map must be non-null and must cover every ? in extraSelect,
                // extraFrom and queryBy.
                Integer index = iter.next();
                
                ps.setString(index.intValue(), params.get(index));

                if (_logger.isLoggable(Level.FINE)) 
                {
                    _logger.logp(Level.FINE, CLS, METHOD_NAME, new StringBuilder().append(", index: ").append(index)
                      .append(", parm: ").append(params.get(index)).toString());
                }

            }
            /*--------------------------------*/
            /* Process the filtered result set */
            /*--------------------------------*/            
            rs = ps.executeQuery();

            // Each row also carries PAGE_ROW as a trailing column from X.*, and
            // processMultipleResultSet does not read it.
            List<Product> rslts = processMultipleResultSet(conn, rs);
            _logger.exiting(CLS, METHOD_NAME);
            return rslts;
        }
        catch (SQLException e) 
        {
            // Error code -302 gives an empty list instead of an exception. Any other SQL error is
            // logged with the full statement and rethrown as DATABASE_ERROR.
            if (e.getErrorCode() == -302) {
                List<Product> rslts = new ArrayList<Product>();
                _logger.exiting(CLS, METHOD_NAME);
                return rslts;
            } else {
                Utils.logException(_logger, CLS, "doSearch", sqlStmt.toString(), e);
                throw new DAOException(CFReason.DATABASE_ERROR);
            }
        } 
        finally 
        {
            /*--------------------*/
            /* CLEANUP Resources */
            /*--------------------*/
            DBManager.close(rs);
            DBManager.close(ps);
        }
        
    }
    
    /**
     * Returns the same FROM clause that search and getProductByID start from, with aliases A for
     * product, B for product type and C for line of business.
     */
    public static String getFrom()
    {
        return BASE_FROM;
    }
    
}
