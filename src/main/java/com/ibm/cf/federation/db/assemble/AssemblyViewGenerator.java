package com.ibm.cf.federation.db.assemble;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.MetadataElementDAO;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

/**
 * 
 * Drop and recreate views in CFFACT schema for (system independent) assembly content.
 *
 */
public class AssemblyViewGenerator {
    
    /**
     * The class is a static utility and holds no state besides this string and the logger.
     */
    public static final String COPYRIGHT = "" + //$NON-NLS-1$
    "\n\nLicensed Materials - Property of Acme Software\n\n" + 
    "PID 5725-P56\n\n" +
    "(C) Copyright Acme Software 2013, 2015 " +
    " All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Acme Software.\n\n";
    
    private static final String CLS = AssemblyViewGenerator.class.getName();

    protected static final CFMLogger _logger = CFMLogger.getLogger(CLS);

    /**
     * Drop and recreate views in CFFACT schema for (system independent) assembly content.
     *  
     * @throws DAOException 
     */
    public static void rebuildAssemblyViews(Connection dbConn) throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "rebuildAssemblyViews", null); //$NON-NLS-1$
        }
 
        Statement stmt = null;
        try {
            // retrieve all metadata elements with system_id == -1 - these will form the CFFACT element hierarchy
            Collection<MetadataElementPOJO> elements = MetadataElementDAO.getMetadataElementsBySystemID(dbConn, -1L);
            
            // locate the CFFACT element
            MetadataElementPOJO cffact = null;
            // The first element whose name matches CFFACT ignoring case is taken; any later match
            // is not looked at.
            for (MetadataElementPOJO element : elements) {
                if (element.getName().equalsIgnoreCase("CFFACT".intern())) { //$NON-NLS-1$
                    cffact = element;
                    break;
                }
            }
            
            // retrieve the list of system refs that must be included in the assembled views
            List<SystemRefPOJO> systems = getFedSystems(dbConn);
            
            stmt = dbConn.createStatement();

            // Drop the existing views
            for (MetadataElementPOJO element : cffact.getChildren()) {
                // Only children named with the T_ prefix get views; the view is the name without
                // it, so T_ORDER gives CFFACT.ORDER.
                if (element.getName().startsWith("T_")) { //$NON-NLS-1$
                    // A failed drop is ignored, so a view that does not exist yet does not stop
                    // the other drops.
                    try {
                        stmt.execute("DROP VIEW CFFACT." + element.getName().substring(2)); //$NON-NLS-1$
                    } catch (SQLException ignore) {}
                }
            }

            // The drops are committed before any view is built, so if a later create fails, the
            // views stay dropped.
            dbConn.commit();
            
            // build the views
            for (MetadataElementPOJO element : cffact.getChildren()) {
                // This uses the same prefix filter as the drop loop, so every view dropped above
                // is a candidate to be rebuilt.
                if (element.getName().startsWith("T_")) { //$NON-NLS-1$
                    recreateAssemblyView(dbConn, cffact, element, systems);
                }
            }
        } catch (SQLException sx) {
            // Any SQL failure is logged here and reaches the caller only as a DATABASE_ERROR
            // DAOException.
            Utils.logException(_logger, CLS, "rebuildAssemblyViews", null, sx);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(stmt);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "rebuildAssemblyViews"); //$NON-NLS-1$
        }
    }
    
    /**
     * Retrieve, from the database, the list of systems that must be included in the assembled views.
     * 
     * @param dbConn the database connection to use.
     * 
     * @return the list of systems.
     * 
     * @throws DAOException
     */
    private static List<SystemRefPOJO> getFedSystems(Connection dbConn) throws DAOException {
        // Systems are kept in the order SystemRefDAO returns them, and that order sets the order
        // of the UNION ALL branches.
        ArrayList<SystemRefPOJO> fedSystem = new ArrayList<SystemRefPOJO>();
        
        // The categorization materials are included in the set of assembled data (there are special island views provided)
        // The content from 'federated' systems must also be included
        
        GenericTypePOJO federationSystemType = GenericTypeDAO.getByStereotype(dbConn, StereotypeLookupType.SYSTEM_TYPE,
                "federated".intern()); //$NON-NLS-1$

        List<SystemRefPOJO> referenceEntries = SystemRefDAO.getSystemRef(dbConn);
        for (SystemRefPOJO referenceEntry : referenceEntries) {
            // Categorization content (system -1) always counts; any other system needs both a
            // local schema and the federated system type.
            if (referenceEntry.getSystem_id() == -1L ||
               (referenceEntry.getLocal_schema() != null && 
                referenceEntry.getSystem_type_id() == federationSystemType.getId())) {
                fedSystem.add(referenceEntry);
            }
        }
        
        return fedSystem;
    }

    /**
     * Generate the SQL to create a specific assembled view.
     * 
     * @param dbConn the database connection to use.
     * @param cffact the metadata element representing the root of the CFFACT element hierarchy.
     * @param element the metadata element representing the base table.
     * @param fedSystems the list of systems that are to be included in the assembled view.
     * 
     * @throws SQLException 
     */
    private static void recreateAssemblyView(
            Connection              dbConn, 
            MetadataElementPOJO     cffact, 
            MetadataElementPOJO     element, 
            List<SystemRefPOJO>     fedSystems) throws SQLException {
        
        StringBuilder sql = new StringBuilder();
        ResultSet viewNames = null;
        Statement stmt = null;
        try {
            // use metadata to determine view names (in case they have numeric name suffixes)
            DatabaseMetaData dbMeta = dbConn.getMetaData();  
    
            stmt = dbConn.createStatement();
            sql.append("CREATE VIEW CFFACT." + element.getName().substring(2) + '('); //$NON-NLS-1$
            
            boolean firstCol = true;
            for (MetadataElementPOJO child: element.getChildren()) {
                if (!firstCol) sql.append(',');
                firstCol = false;
            
                // Each ID column that is not a code table key is preceded by an extra
                // <name>_SYS_ID column. The SELECT below adds it in the same place, so column
                // positions line up.
                if ((child.getName().endsWith("_ID")) && !child.isFKeytoCodeTable()) { //$NON-NLS-1$
                    sql.append('"').append(child.getName()).append("_SYS_ID\","); //$NON-NLS-1$
                }
                
                sql.append('"').append(child.getName()).append('"');
            }
            
            sql.append(") AS \n"); //$NON-NLS-1$
            
            // build the select statement that will form the view definition
            boolean firstView = true;
            
            // build the select statement from assembled tables that should be returned
            boolean generateView = false;
            for (SystemRefPOJO fedSystem: fedSystems) {
                ArrayList<String> viewNameList = new ArrayList<String>();
                String source = null;
                
                // Any system but -1 with a local schema reads from its own views; system -1 always
                // reads its CFFACT.T_ tables (below), even when it has a local schema.
                if (fedSystem.getSystem_id() != -1 && fedSystem.getLocal_schema() != null) {
                    // if the schema name is available, it represents an assembled system that can be
                    // used to extract data and/or metadata
                    
                    // Look for views named TV_<table name> followed by a numeric suffix
                    String pattern = "TV_" + element.getName() + '%'; //$NON-NLS-1$
                    // For table T_ORDER the pattern is TV_T_ORDER%, which finds the numbered views
                    // for that table in the system's schema.
                    viewNames = dbMeta.getTables(null, fedSystem.getLocal_schema(), pattern, new String[] {"VIEW".intern()}); //$NON-NLS-1$

                    while (viewNames.next()) {
                    	String actualName = viewNames.getString("TABLE_NAME".intern()); //$NON-NLS-1$
                    	// The suffix is whatever follows the pattern minus its '%'. TV_T_ORDER12
                    	// gives "12" and is kept. A bare TV_T_ORDER gives "", which fails to parse
                    	// and is skipped, as is any suffix outside the int range.
                    	String suffix = actualName.substring(pattern.length() - 1);
                    	try {
                    	    Integer.parseInt(suffix);
                    	    viewNameList.add(actualName);
                    	} catch (NumberFormatException nfX) {}
                    }
                    
                    source = fedSystem.getLocal_schema();
                    
                    // The result set is closed per system and set to null, so the finally block
                    // closes only one still open after a failure.
                    DBManager.close(viewNames);
                    viewNames = null;                                         
                } else if (fedSystem.getSystem_id() == -1) {
                    // 'island views' provided by the categorization tables in the CFFACT schema
                    // There is only a single table for each assembled table in the categorization schema so hand load the name
                    viewNameList.add(element.getName());
                    source = "CFFACT".intern(); //$NON-NLS-1$
                }
            	
                // A system with no matching views adds no branch to the view.
                if ((viewNameList.size() != 0) && (source != null)) {
                	generateView = true;

                	for (String viewName: viewNameList) {
                	    // UNION ALL keeps rows from different systems even when they are
                	    // identical.
                	    if (!firstView) sql.append("\nUNION ALL\n");                        
                	    firstView = false;
                        
                        sql.append("SELECT\n"); //$NON-NLS-1$
                        
                        firstCol = true;
                        for (MetadataElementPOJO child : element.getChildren()) {
                            if (!firstCol) sql.append(",\n");
                            firstCol = false;

                            if ((child.getName().endsWith("_ID")) && !child.isFKeytoCodeTable()) { //$NON-NLS-1$
                                // denormalize the value to include the system id 
                                sql.append("    CAST(").append(fedSystem.getSystem_id()).append(" AS BIGINT) AS \""); //$NON-NLS-1$ //$NON-NLS-2$
                                sql.append(child.getName()).append("_SYS_ID\",\n"); //$NON-NLS-1$
                            }

                            sql.append("    \"").append(child.getName()).append('"'); //$NON-NLS-1$
                        } // for the list of columns

                        sql.append(" FROM ").append(source).append('.').append(viewName); //$NON-NLS-1$
                	} // for the list of view names
                } // if real view names exist or system id == -1
            } // for each system
            
            // If no system added a branch, nothing is created and the view dropped earlier stays
            // absent.
            if (generateView) {
                stmt.execute(sql.toString());
            }
        } finally {
            DBManager.close(stmt);
            DBManager.close(viewNames);
        }
    }
}
