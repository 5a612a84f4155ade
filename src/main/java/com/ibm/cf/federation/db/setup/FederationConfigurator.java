/*
 * Builds the federation objects for a migration map in the local database. It reads the system
 * reference and the mapping, creates the link to the remote source, then creates nicknames for the
 * source tables, materialized copies with ID map tables for values that cannot be copied directly,
 * and finally one transformation view per destination parent element. setupFederation runs these
 * steps in a fixed order, and the order matters. migrationMap, localSchemaName, remoteServerName,
 * srcNickNames and mqTables are filled by earlier steps and read by later ones, so nicknames must
 * exist before the MQTs and views, and mqTables before any view SQL is built. Objects that already
 * exist (DB2 error -601) are tolerated while tables and indexes are created.
 */
package com.ibm.cf.federation.db.setup;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.EqualAbstractHelper;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

/**
 * Configure a data federation support for migration including the following database objects:
 * <li> NickNames for the source tables.
 * <li> tables and MQTs to materialize source resources.
 * <li> tables and indexing to support the xlat process. 
 * <li> transformation views.
 */
public class FederationConfigurator extends EqualAbstractHelper {
	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Acme\n\n" +
		"PID 5725-P56\n\n" +
		"(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Acme Corp.\n\n";
    /**
     * The logger and the class name passed to entering and logException both use
     * NickNameConfigurator's name, so log records from this class appear under that name.
     */
    private static final String CLS = NickNameConfigurator.class.getName();
    protected static final CFMLogger _logger = CFMLogger.getLogger(CLS);
    
    /**
     * Supplied by the caller and never closed here; only the statements created from it are
     * closed.
     */
    private Connection conn = null;

    /**
     * Maps each source table element to its nickname settings. setupNickNames creates it,
     * addJunctionNickNames extends it, and addFromClause reads it for tables that have no MQT.
     */
    HashMap<MetadataElementPOJO, NickNameConfig> srcNickNames = null;
    
    /**
     * Both this and localSchemaName are set in setupFederation once the federation link is
     * committed; every nickname, MQT, ID map and view is created in localSchemaName.
     */
    String remoteServerName = null;
    String localSchemaName = null;
    /**
     * Loaded with the third argument true; its elements drive the nickname, MQT and view steps.
     */
    MetadataMappingPOJO migrationMap = null;
    /**
     * Source table mapped to its MQT name and the ID map table name of each mapping element; built
     * by setupMigrationViews and used by the view builders to choose the MQT over the nickname.
     */
    HashMap<MetadataElementPOJO, MQTColumns> mqTables = null;
	 
    /* DB2 error thrown when an object already exists.*/
    private static final int SQL_ERROR_OBJECT_ALREADY_EXIST = -601;
    
    public FederationConfigurator(Connection dbConn) {
    	this.conn = dbConn;
    }

	/**
	 * Runs the whole setup in order: federation link and commit, nicknames, MQTs with ID maps,
	 * then transformation views. A DAOException from any step passes through unchanged; each
	 * step's work that already ran stays in place.
	 */
	public void setupFederation(long systemRefId, long migrationMapId, String dbLocalUserName, String dbRemoteUserName, String dbRemotePassword) throws DAOException {
        final String methodName = "setupFederation";

        // The remote password is replaced by "****" in the trace.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { systemRefId, migrationMapId, dbLocalUserName, dbRemoteUserName, "****"});
        }

    	try {
	    	// Get resource locator of the nickname schema and the alias of the remote resource.
	        SystemRefPOJO srcRes = SystemRefDAO.getSystemRefByID(conn, systemRefId);

	        migrationMap = MetadataMappingDAO.getMetadataMapping(conn, migrationMapId, true);
	        
	        // The mapping must belong to the requested system; a mismatch stops the setup before
	        // anything is created.
	        if (migrationMap.getSystem_id() != systemRefId) {
		        throw new DAOException(CFReason.DATABASE_ERROR);            		
	        }
	        
	    	FederationConfig config = new FederationConfig();
	    	
	    	String resLocator = srcRes.getResource_location();
	    	// The location is split at its first '.', e.g. "SRV1.SAMPLEDB" gives server "SRV1" and
	    	// alias "SAMPLEDB"; without a '.', indexOf returns -1 and substring throws.
	    	int index = resLocator.indexOf('.');
	    	config.remoteServerName = resLocator.substring(0, index);
	    	config.dbAliasName = resLocator.substring(index+1);
	    	
	    	config.dbLocalUserName = dbLocalUserName;
	    	config.dbRemoteUserName = dbRemoteUserName;
	    	config.dbRemotePassword = dbRemotePassword;
	    	
	    	// The provider name is matched ignoring case against "db2" and "sqlserver"; any other
	    	// value throws.
	    	if (srcRes.getResource_provider().equalsIgnoreCase("db2"))
	    		config.dbType = FederationConfig.DBType.DB2;
			else if (srcRes.getResource_provider().equalsIgnoreCase("sqlserver"))
				config.dbType = FederationConfig.DBType.SQLServer;
			else
		        throw new DAOException(CFReason.DATABASE_ERROR);            		
			
	    	config.dbVersion = srcRes.getResource_version();	 
	    	   
	    	FederationDBInitializer.createFederationWithDB(conn, config);
	    	// The federation link is committed before the nickname step starts, so it persists
	    	// even if a later step throws.
	    	conn.commit();
	    	
	    	localSchemaName = srcRes.getLocal_schema();
	    	remoteServerName = config.remoteServerName;

	    	// Order matters: the MQTs are built over the nicknames, and the views read both
	    	// srcNickNames and mqTables.
	    	setupNickNames();		    	
	        
	    	setupMigrationViews();
	    	    	
	    	setupTransformationViews();
	    	 
    	} catch (SQLException _ex) {
            // The SQL error is logged and rethrown as a DAOException.
            Utils.logException(_logger, CLS, methodName, null, _ex);
            throw new DAOException(CFReason.DATABASE_ERROR);            		
        } 
    }

    /*
     * A transformation view is created for each XML parent element. 
     * This view is used to get all the values for the XML element's children.
     */
	private void setupTransformationViews() throws DAOException {
		// Works in three passes: group the mappings by destination parent element, find the
		// foreign-key paths between each group's source tables and reject groups that cannot be
		// joined, then build and execute one CREATE VIEW per group.
		final String methodName = "setupTransformationViews";
		
		// Set to 1 once the current element has had its one allowed unconnected source table.
		int x;

		// Keyed by the parent of each mapping's destination, so two mappings whose destinations
		// are children of the same XML element share one TransformationInfo.
		HashMap<MetadataElementPOJO, TransformationInfo> parentElements = new HashMap<MetadataElementPOJO, TransformationInfo>();

		// Get the source tables and mappings for each XML element
		for (MappingElementPOJO mElem : migrationMap.getElements()) {
			MetadataElementPOJO dstElem = mElem.getDest_element();
			
			TransformationInfo info = parentElements.get(dstElem.getParent_element());
			if (info == null) {
				info = new TransformationInfo();
				parentElements.put(dstElem.getParent_element(), info);
			}
						
			info.mappingElements.add(mElem);
			// Mappings without a source element, such as pure SQL actions, add no table.
			if (mElem.getSrc_element() != null)
				info.srcTables.add(mElem.getSrc_element().getParent_element());
		}
		
		// Collects the paths of every element so that junction tables can get nicknames before any
		// view is built.
		ArrayList<RelationshipPath> junctionPaths = new ArrayList<RelationshipPath>();
		
		// Get the relationships paths between the source tables
		for (TransformationInfo info : parentElements.values()) {
			// At most one source table of an element may have no path to the others, save those
			// the paths join to it. A second one apart makes the view impossible to join, so it is
			// rejected.
			x = 0;
			ArrayList<RelationshipPath> elemPaths = new ArrayList<RelationshipPath>();
			HashSet<MetadataElementPOJO> joined = new HashSet<MetadataElementPOJO>();
			for (MetadataElementPOJO src : info.srcTables)
				elemPaths.addAll(RelationshipPath.findPaths(src, info.srcTables));

			// Example: source tables A, B and C where a path links A to B and C has none. C's path
			// has a null link, so x becomes 1 and C is joined. A second unlinked table D is not in
			// joined, so it throws. A table that is itself unlinked but reached by another table's
			// path is absorbed into joined, so it is not counted twice.
			for (RelationshipPath link : elemPaths) {
				// Only one source table may be unconnected to the others
				if (link.link == null && joined.contains(link.start) == false) {
					 if (x != 0)
				         throw new DAOException(CFReason.DATABASE_ERROR);      				
					 x = 1;
					 // Gather every table the paths join to this one
					 joined.add(link.start);
					 // Fixed-point closure: each pass adds both ends of any linked path that
					 // touches joined, and it stops once a pass adds nothing. n starts at 0 and
					 // joined is non-empty here, so at least one pass runs.
					 for (int n = 0; n != joined.size(); ) {
						 n = joined.size();
						 for (RelationshipPath other : elemPaths)
							 if (other.link != null && (joined.contains(other.start) || joined.contains(other.end))) {
								 joined.add(other.start);
								 joined.add(other.end);
							 }
					 }
				}
			}
				
			// Paths are kept per element for FROM and WHERE, and gathered globally for junction
			// nicknames.
			info.paths.addAll(elemPaths);
			junctionPaths.addAll(elemPaths);
		}
		
		// Any junction tables found need a nickname for the transformations
		addJunctionNickNames(junctionPaths);
		
		// Create the transformation views
		for (Map.Entry<MetadataElementPOJO, TransformationInfo> xmlElementEntry : parentElements.entrySet()) {
			MetadataElementPOJO xmlElement = xmlElementEntry.getKey();
			TransformationInfo info = xmlElementEntry.getValue();
			
			// TV_<element name><mapping id>
			StringBuilder viewName = new StringBuilder("CREATE VIEW ").append(localSchemaName).append('.'). append("TV_").append(xmlElement.getName()).append(migrationMap.getMapping_id());
			// The column list comes from the same children, in the same order, as the select list,
			// so names and values line up.
			addViewFields(viewName, xmlElement, info.mappingElements);
			
			viewName.append("\nAS SELECT\n");
			// The select must be built first: the SelectInfo it returns tells the FROM and WHERE
			// builders which tables, columns and ID maps are in use.
			SelectInfo selectInfo = addSelectFields(viewName, xmlElement, info.mappingElements);
			
			viewName.append("\nFROM\n");
			addFromClause(viewName, selectInfo, info.paths);
			
			int whereStart = viewName.length();
			viewName.append("\nWHERE\n");
			// addWhereClause always ends with one '\n', so if it wrote no condition the text grew
			// by exactly "\nWHERE\n" plus 1 character. For example, whereStart 500 gives length
			// 508, which the check below truncates back to 500.
			addWhereClause(viewName, selectInfo, xmlElement, info.paths);
			// A WHERE without any condition is dropped
			if (viewName.length() == whereStart + "\nWHERE\n".length() + 1)
				viewName.setLength(whereStart);
			
			Statement s = null;
			// Each view gets its own statement, closed in finally. A failure logs the SQL and
			// throws, leaving the views already created in place.
			try {
				s = conn.createStatement();
				s.execute(viewName.toString());
			} catch (SQLException _ex) {
	            Utils.logException(_logger, CLS, methodName, viewName.toString(), _ex);
	            throw new DAOException(CFReason.DATABASE_ERROR);            		
			} finally {
				DBManager.close(s);
			}
		}
	}
	
	/*
	 * Add join clauses for 1, 2 or a many-step relationship between two tables.
	 */
	private void addWhereClause(StringBuilder viewName, SelectInfo selectInfo, MetadataElementPOJO xmlElement, ArrayList<RelationshipPath> links) {
		// src advances hop by hop along a path, so each foreign key is joined from the table
		// reached by the previous hop.
		MetadataElementPOJO src;
		// Becomes true once any condition is written; every later condition is then prefixed with
		// " AND ".
		boolean needOR = false;
		ArrayList<MetadataElementPOJO> keys;
		
		for (RelationshipPath link : links) {
			
			src = link.start;
			// A path with no link, or one whose start or end contributes no selected column, adds
			// no join. It only ties the start table's MQT rows to their ID map rows.
			if (link.link == null || ((selectInfo.tables.contains(link.start) && selectInfo.tables.contains(link.end)) == false)) {
			
				if (mqTables.containsKey(src)) {
					MQTColumns columnMap = mqTables.get(src);
					for (Map.Entry<MappingElementPOJO, String> column : columnMap.columns.entrySet()) {
						MetadataElementPOJO srcColumn = column.getKey().getSrc_element();
						// Only columns that are selected and whose mapping belongs to this XML
						// element add a condition, e.g. ORDERS.STATUS=MT_X_STATUS_ID_MAP.STATUS.
						if ((selectInfo.columns.contains(srcColumn) == false) || (eq(xmlElement, column.getKey().getDest_element().getParent_element()) == false))
							continue;
						
						String idMapName = column.getValue();
						
						if (needOR) viewName.append(" AND \n");
						needOR = true;
						
						viewName.append(src.getName()).append('.').append(srcColumn.getName()).append('=').append(idMapName).append('.').
							append(srcColumn.getName());
					}								
				}		
						
				continue;
			}
			
			// Example: for the path A→J→B, the first hop writes A.X=J.ID using A's key column and
			// the column it references; src then becomes J, and the next hop writes J.Y=B.ID.
			for (MetadataElementPOJO jLink : link.link) {
				// Link data
				MetadataElementPOJO jSrc = jLink.getFocal_element().getParent_element();
					
				if (mqTables.containsKey(src)) {
					MQTColumns columnMap = mqTables.get(src);
						
					keys = src.getForeignKeys(jSrc);
					for (MetadataElementPOJO key : keys) {
						if (needOR) viewName.append(" AND \n");
						needOR = true;
							
						viewName.append(src.getName()).append('.').append(key.getName()).append('=').append(jSrc.getName()).append('.').append(key.getFocal_element().getName());
					}
					
					for (Map.Entry<MappingElementPOJO, String> column : columnMap.columns.entrySet()) {
						MetadataElementPOJO srcColumn = column.getKey().getSrc_element();
						if ((selectInfo.columns.contains(srcColumn) == false) || (eq(xmlElement, column.getKey().getDest_element().getParent_element()) == false))
							continue;
						
						String idMapName = column.getValue();
							
						viewName.append(" AND \n").
							append(src.getName()).append('.').append(srcColumn.getName()).append('=').append(idMapName).append('.').append(srcColumn.getName());
					}				
				} else {
					keys = src.getForeignKeys(jSrc);
					for (MetadataElementPOJO key : keys) {
						if (needOR) viewName.append(" AND \n");
						needOR = true;
							
						viewName.append(src.getName()).append('.').append(key.getName()).append('=').append(jSrc.getName()).append('.').append(key.getFocal_element().getName());
					}
				}						
				
				src = jSrc;
			}
		}	
		
		// Each selected foreign-key column is joined to its ID map alias on the referenced column,
		// e.g. ORDERS.CUST=S_T_CID_MAP.ID.
		for (Map.Entry<MetadataElementPOJO, String> fKey : selectInfo.fkeys.entrySet()) {
			if (needOR) viewName.append(" AND \n");
			
			needOR = true;
			MetadataElementPOJO srcColumn = fKey.getKey();
			viewName.append(srcColumn.getParent_element().getName()).append('.').append(srcColumn.getName()).append('=').append(getSelectVariableName(srcColumn)).
				append('.').append(srcColumn.getFocal_element().getName());
		}
		
		// The trailing newline is what setupTransformationViews counts on when it detects an empty
		// WHERE.
		viewName.append('\n');
	}

	/**
	 * A plain column is referred to by its table name, which is the table's alias in FROM. A
	 * foreign-key column gets its own alias: for the qualified identifier "S.T.C" the result is
	 * "S_T_CID_MAP", the same alias addFromClause gives that column's ID map table.
	 */
	public String getSelectVariableName(MetadataElementPOJO srcColumn) {
		return srcColumn.getFocal_element() == null ? srcColumn.getParent_element().getName() :
			srcColumn.getQualified_identifier().replace('.', '_') + "ID_MAP";
	}

	/*
	 * Add the from clause for a view.
	 * We avoid duplciate table names for using multiple fields for a join.
	 * We need distinct join tables as the join table can be used by multiple query nodes.
	 * We need a table reference for each join table column used.
	 */
	private void addFromClause(StringBuilder viewName, SelectInfo selectInfo, ArrayList<RelationshipPath> links) {
		// The set makes each table appear once, even when several columns or paths use it.
		HashSet<MetadataElementPOJO> tables = new HashSet<MetadataElementPOJO>();
		// Stops an ID map table from being listed twice when several selected columns share it.
		HashSet<String> coveredTables = new HashSet<String>();
			
		for (RelationshipPath link : links) {
			// Only tables that provide selected columns are listed; junction tables are added only
			// when both ends are selected, the same rule addWhereClause uses before writing join
			// conditions.
			if (selectInfo.tables.contains(link.start)) {
				tables.add(link.start);
				
				if (link.link != null && selectInfo.tables.contains(link.end)) {
					for (MetadataElementPOJO jLink : link.link) {
						MetadataElementPOJO jTable = jLink.getFocal_element().getParent_element(); 
						tables.add(jTable);
					}
				}
			}
		}
			
		boolean needComma = false;
		NickNameConfig nick;
			
		for (MetadataElementPOJO table : tables) {
			if (needComma) viewName.append(",\n");
			needComma = true;
				
			// The MQT is aliased with the table's own name, so select expressions of the form
			// Table.column resolve against the materialized copy.
			if (mqTables.containsKey(table)) {
				MQTColumns columnMap = mqTables.get(table);
				viewName.append(localSchemaName).append('.').append(columnMap.mqtName).append(' ').append(table.getName());
					
				// Add used ID map tables
				for (Map.Entry<MappingElementPOJO, String> column : columnMap.columns.entrySet()) {
					MetadataElementPOJO srcColumn = column.getKey().getSrc_element();
					if (selectInfo.columns.contains(srcColumn) == false)
						continue;
					
					String idMapName = column.getValue();							
					if (coveredTables.contains(idMapName) == false) {
						viewName.append(",\n").append(localSchemaName).append('.').append(idMapName).append(' ').append(idMapName);
						coveredTables.add(idMapName);
					}
				}						
			} else {
				// Tables without an MQT use their nickname, which must have been registered by
				// setupNickNames or addJunctionNickNames.
				nick = srcNickNames.get(table);
				viewName.append(localSchemaName).append('.').append(nick.nickName).append(' ').append(table.getName());
			}
		}
	
		// Each foreign-key column brings its ID map under a per-column alias, so one ID map table
		// can appear several times.
		for (Map.Entry<MetadataElementPOJO, String> fKey : selectInfo.fkeys.entrySet()) {
			viewName.append(",\n").append(localSchemaName).append('.').append(fKey.getValue()).append(' ').append(this.getSelectVariableName(fKey.getKey()));
		}

		viewName.append('\n');		
	}

	/*
	 * Build the SELECT fields and gather information used to determine the tables after these fields are added.
	 */
	private SelectInfo addSelectFields(StringBuilder viewName, MetadataElementPOJO xmlElement, ArrayList<MappingElementPOJO> mappingElements) throws DAOException {
		// Collects the selected source columns, their tables and the foreign-key ID maps, which
		// the FROM and WHERE builders then consume.
		SelectInfo info = new SelectInfo();
		boolean needComma;
		MetadataElementPOJO srcElem;
		MetadataElementPOJO dstElem;
		needComma = false;
		
		// One select item per child, in child order, matching the column list from addViewFields.
		for (MetadataElementPOJO xmlFld : xmlElement.getChildren()) {
			MappingElementPOJO mapElem = null;
			// The mapping is found by destination element id; the first match wins.
			for (MappingElementPOJO aElem : mappingElements) {
				if (aElem.getDest_element().getMetadata_element_id() == xmlFld.getMetadata_element_id()) {
					mapElem = aElem;
					break;
				}
			}
			
			if (needComma) viewName.append(",\n");
			needComma = true;
			
			if (mapElem != null) {
				srcElem = mapElem.getSrc_element();
				dstElem = xmlFld;

				// A mapping with neither an SQL action nor a source has no value to select.
				if (mapElem.getSql_action() == null && srcElem == null) 
					throw new DAOException(CFReason.DATABASE_ERROR);

				// Identical fields so directly use them 
				if (mapElem.getSql_action() == null && eq(srcElem.getMetadata_element_datatype(), dstElem.getMetadata_element_datatype()) && (dstElem.isFKeytoCodeTable() == false) && (srcElem.getFocal_element() == null)) {
					// Same type, not a code-table key and not a foreign key: the source column is
					// selected as it is.
					viewName.append(srcElem.getParent_element().getName()).append('.').append(srcElem.getName());
				
				} else if (mapElem.getSql_action() != null) {
					// In an SQL action, "%1" stands for the source value. For example, "UPPER(%1)"
					// with the plain column CUSTOMER.NAME becomes "UPPER(CUSTOMER.NAME)".
					if (srcElem != null) {
						if (srcElem.getFocal_element() != null) {
							MetadataElementPOJO focalElem = srcElem.getFocal_element();
							
							// Foreign-key sources are applied to the referenced row's PRIMARY_ID.
							// The ID map is looked up under the referenced table, because
							// setupMigrationViews files it there.
							MQTColumns columnMap = mqTables.get(focalElem.getParent_element());
							String idMapName = columnMap.columns.get(mapElem);
							
							viewName.append(mapElem.getSql_action().replaceAll("%1", this.getSelectVariableName(srcElem) + ".PRIMARY_ID"));

							// Need to restrict rows to match the view definition
							info.fkeys.put(srcElem, idMapName);
						} else {
							viewName.append(mapElem.getSql_action().replaceAll("%1", this.getSelectVariableName(srcElem) + '.' + srcElem.getName()));
						}
					} else {
						// An action without a source is inserted verbatim.
						viewName.append(mapElem.getSql_action());
					}
				
				} else if ((srcElem.getFocal_element() == null) && (dstElem.isFKeytoCodeTable() == false) && mapElem.canCastSrcToDest()) {
					// Cast the source value to the destination type
					viewName.append("CAST (").append(getSelectVariableName(srcElem)).append('.').append(srcElem.getName()).
						append(" AS ").append(dstElem.getMetadata_element_datatype().getStereotype());
					
					// Non-scalar types take their length, e.g. VARCHAR(50); decimal takes
					// precision and scale, e.g. DECIMAL(10,2).
					if (dstElem.isNonscalarType()) {
						viewName.append('(').append(dstElem.getMax_cardinality()).append(')');
					} else if (dstElem.getMetadata_element_datatype().getStereotype().equals("decimal".intern())) {
						viewName.append('(').append(dstElem.getMax_cardinality()).append(',').append(dstElem.getScale()).append(')');
					}
					
					viewName.append(')');
				} else if (srcElem.getFocal_element() != null) {
					// A foreign key without an action selects the generated PRIMARY_ID of the
					// referenced value and records the ID map, so it is joined in.
					MQTColumns columnMap = mqTables.get(srcElem.getFocal_element().getParent_element());
					String idMapName = columnMap.columns.get(mapElem);
					
					info.fkeys.put(srcElem, idMapName);				
					viewName.append(getSelectVariableName(srcElem)).append(".PRIMARY_ID");
				} else {
					// The remaining case, a value that cannot be cast or a code-table key, selects
					// the identity from the value's own ID map.
					MQTColumns columnMap = mqTables.get(srcElem.getParent_element());
					String idMapName = columnMap.columns.get(mapElem);
					
					viewName.append(idMapName).append(".PRIMARY_ID");
				}
				
				// The quoted destination name keeps the view column's spelling and case.
				viewName.append(" AS \"").append(mapElem.getDest_element().getName()).append("\"");
				
				// Only sourced columns register tables and columns, and only these drive the FROM
				// and WHERE filters.
				if (srcElem != null) {
					info.columns.add(srcElem);
					info.tables.add(srcElem.getParent_element());
				}
			} else {
				// Can only be a cast since there are no source values
				viewName.append("CAST(NULL AS ").append(xmlFld.getMetadata_element_datatype().getStereotype());
				// An unmapped child still gets a typed NULL, with a length for non-scalar types.
				if (MetadataElementPOJO.isNonscalarType(xmlFld.getMetadata_element_datatype().getStereotype())) {
					viewName.append('(').append(xmlFld.getMax_cardinality()).append(')');
				}
				viewName.append(") AS \"").append(xmlFld.getName()).append("\"");
			}
		}
		viewName.append('\n');
		
		return info;
	}


	// Add view column definitions
	private void addViewFields(StringBuilder viewName, MetadataElementPOJO xmlElement, ArrayList<MappingElementPOJO> mappingElements) {
		// Writes the quoted names of the children, e.g. ("ID","NAME").
		boolean needComma = false;
		viewName.append('(');
		for (MetadataElementPOJO xmlFld : xmlElement.getChildren()) {
			if (needComma) viewName.append(',');
			needComma = true;
			viewName.append('"');
			viewName.append(xmlFld.getName());
			viewName.append('"');
		}
		
		viewName.append(")\n");
	}

	/*
	 * Materialized query tables (MQT) replicate the source data into the federation.
	 * 
	 * Mapped values get an ID map table that assigns a generated identity to each source value.
	 */
	private void setupMigrationViews() throws SQLException, DAOException {
		
		// Rebuilt on each run; the view builders read it afterwards.
		mqTables = new HashMap<MetadataElementPOJO, MQTColumns>();
		HashSet<String> mqtIdMaps = new HashSet<String>(); // ID map tables already created
	
		Statement s = null;
		try {
			// One statement is reused for all DDL in this step and closed in finally.
			s = conn.createStatement();
	
			for (MappingElementPOJO mapElem : migrationMap.getElements()) {
				MetadataElementPOJO srcElem = mapElem.getSrc_element();
				// Since && binds tighter than ||, a mapping needs an ID map when it has no action
				// and cannot be cast, when its destination is a code-table key, or when its source
				// is a foreign key; every other mapping is skipped. An ID map then requires a
				// numeric destination and a source element.
				MetadataElementPOJO dstElem = mapElem.getDest_element();
	
				// Only values that cannot be used directly need an ID map
				if ((mapElem.getSql_action() == null && mapElem.canCastSrcToDest() == false || dstElem.isFKeytoCodeTable() || (srcElem != null && srcElem.getFocal_element() != null)) == false)
					continue;
				
				// Only numeric columns can be mapped
				if (dstElem.isNumericType() == false || srcElem == null)
					throw new DAOException(CFReason.DATABASE_ERROR);
	
				// Map through the referenced column
				if (srcElem.getFocal_element() != null)
					srcElem = srcElem.getFocal_element();
					
				// After the redirect, this is the referenced table, so foreign-key mappings share
				// the MQT of the table they point to.
				MetadataElementPOJO srcTable = srcElem.getParent_element();
				MQTColumns columnMap = null;
				
				// One MQT per table, created by the first mapping that needs it. It copies every
				// child that has a datatype from the table's nickname and is user-maintained with
				// deferred refresh.
				if (mqTables.containsKey(srcTable) == false) {
					columnMap = new MQTColumns();
					columnMap.mqtName = srcTable.getMQTName();
					mqTables.put(srcTable, columnMap);
					
					StringBuilder mqtName = new StringBuilder("CREATE TABLE ").append(localSchemaName).
						append(".").append(columnMap.mqtName).append(" AS (SELECT ");
					
					boolean needComma = false;
					for (MetadataElementPOJO mCol : srcTable.getChildren()) {
						if (mCol.getMetadata_element_datatype() != null) {
							if (needComma)
								mqtName.append(",");
							mqtName.append(mCol.getName());
							needComma = true;
						}
					}
					
					mqtName.append(" FROM ").append(localSchemaName).append(".").append(srcTable.getFederationNickName()).
						append(") data initially deferred refresh deferred maintained by user");
					
					// createIfNotExist returns false only when the table was just created, so SET
					// INTEGRITY runs only for a new MQT, taking it out of the pending state
					// without checking.
					if (createIfNotExist(s, mqtName.toString()) == false) {
						// Needs to be manually refreshed
						s.execute("SET INTEGRITY FOR " + localSchemaName + '.' + columnMap.mqtName + " MATERIALIZED QUERY IMMEDIATE" + " UNCHECKED");
					}
				} else {
					columnMap = mqTables.get(srcTable);
				}
					
				// Example: MQT "MQT_ORDERS" and column "CUST_ID" give
				// "MT_MQT_ORDERS_CUST_ID_ID_MAP".
				String idMap = "MT_" + columnMap.mqtName + '_' + srcElem.getName() + "_ID_MAP";
				// Every mapping records its name, even when the table was created earlier, so
				// several mappings can share one ID map.
				columnMap.columns.put(mapElem, idMap);
	
				// Only one ID map per instance
				if (mqtIdMaps.contains(idMap) == false) {
					// PRIMARY_ID is an identity over the full signed 64-bit range starting at 1,
					// except for code-table keys, whose PRIMARY_ID gets no generated default. The
					// second column repeats the source column's type, with a length only for
					// non-scalar types longer than 0.
					StringBuilder idMapSQL = new StringBuilder("CREATE TABLE ").append(localSchemaName).
						append('.').append(idMap);
					
					idMapSQL.append(" (\"PRIMARY_ID\" BIGINT NOT NULL ");
					if (dstElem.isFKeytoCodeTable() == false) 
						idMapSQL.append("GENERATED BY DEFAULT AS IDENTITY (START WITH 1 INCREMENT BY 1 MINVALUE -9223372036854775808 MAXVALUE 9223372036854775807 NO CYCLE CACHE 20 NO ORDER )");
					idMapSQL.append(", ").append(srcElem.getName()).append(' ');
					
					GenericTypePOJO dt = srcElem.getMetadata_element_datatype();
					// Add field with length if specified
					if (srcElem.getMax_cardinality() > 0 && srcElem.isNonscalarType()) 
						idMapSQL.append(dt.getStereotype()).append('(').append(srcElem.getMax_cardinality()).append(") NOT NULL, PRIMARY KEY(\"PRIMARY_ID\"))");
					else
						idMapSQL.append(dt.getStereotype()).append(" NOT NULL, PRIMARY KEY(\"PRIMARY_ID\"))");
					
					// An ID map that already exists is kept as is.
					createIfNotExist(s, idMapSQL.toString());
					mqtIdMaps.add(idMap);
				}
				
				// The unique index on the value column is issued for every mapping; if it already
				// exists, error -601 is swallowed.
				StringBuilder idMapIx = new StringBuilder("CREATE UNIQUE INDEX ").append(localSchemaName).append('.').append(idMap).append("_IX ON ");
				idMapIx.append(localSchemaName).append('.').append(idMap).append(" (\"").append(srcElem.getName());
				idMapIx.append("\") DISALLOW REVERSE SCANS PAGE SPLIT SYMMETRIC COLLECT SAMPLED DETAILED STATISTICS COMPRESS NO");
				
				createIfNotExist(s, idMapIx.toString());
			}
		} finally {
			DBManager.close(s);
		}
	}

	/*
	 * Add nicknames for junction tables.
	 */
	private void addJunctionNickNames(ArrayList<RelationshipPath> junctionPaths) throws DAOException {
		
		// Used as a set of nickname settings for the new tables only.
		HashMap<NickNameConfig,Boolean> nicknames = new HashMap<NickNameConfig,Boolean>();
					
		for (RelationshipPath path : junctionPaths) {
			// Unconnected paths pass through no other table.
			if (path.link == null)
				continue;
			
			for (MetadataElementPOJO link : path.link) {
				// The table referenced by each hop; the last hop's table is the path end, which is
				// usually known already.
				MetadataElementPOJO jTable = link.getFocal_element().getParent_element(); 
				
				// Only unknown tables get a nickname. They are also registered in srcNickNames so
				// addFromClause can resolve them.
				if (srcNickNames.containsKey(jTable) == false) {
					NickNameConfig nick = new NickNameConfig();
					nick.nickName = jTable.getFederationNickName();
					nick.remoteSchemaName = jTable.getParent_element().getName();
					nick.remoteTableName = jTable.getName();
					
					nicknames.put(nick, true);
					srcNickNames.put(jTable, nick);
				}
			}
		}
		
		// The configurator is called only when there is something new.
		if (nicknames.size() > 0)
			NickNameConfigurator.updateNickNames(conn, localSchemaName, nicknames, remoteServerName);
	}

	/*
	 * Create nicknames for the source tables of the migration mapping.
	 */
	private void setupNickNames() throws DAOException {
		// Covers each table holding a mapped source column and, for foreign-key sources, the
		// referenced table, which the MQT step selects from through its nickname.
		srcNickNames = new HashMap<MetadataElementPOJO, NickNameConfig>();
		
		HashMap<NickNameConfig,Boolean> nicknames = new HashMap<NickNameConfig,Boolean>();
			
		for (MappingElementPOJO mapElem : migrationMap.getElements()) {
			MetadataElementPOJO srcElem = mapElem.getSrc_element();

			// Sourceless mappings need no nickname.
			if (srcElem == null)
				continue;
			
			MetadataElementPOJO parentElem = srcElem.getParent_element();
			
			if (srcNickNames.containsKey(parentElem) == false) {
				NickNameConfig nick = new NickNameConfig();
				nick.nickName = parentElem.getFederationNickName();
				// The remote schema is the name of the table element's parent.
				nick.remoteSchemaName = parentElem.getParent_element().getName();
				nick.remoteTableName = parentElem.getName();
				
				nicknames.put(nick, true);
				srcNickNames.put(parentElem, nick);
			}
			
			if (srcElem.getFocal_element() != null) {
				parentElem = srcElem.getFocal_element().getParent_element();

				if (srcNickNames.containsKey(parentElem) == false) {
					NickNameConfig nick = new NickNameConfig();
					nick.nickName = parentElem.getFederationNickName();
					nick.remoteSchemaName = parentElem.getParent_element().getName();
					nick.remoteTableName = parentElem.getName();
					
					nicknames.put(nick, true);
					srcNickNames.put(parentElem, nick);
				}				
			}
		}
		
		// Called even when no source table was found.
		NickNameConfigurator.updateNickNames(conn, localSchemaName, nicknames, remoteServerName);
	}
	
	/**
	 * Returns true when the object already existed (error -601) and false when it was created; any
	 * other SQL error propagates.
	 */
	private boolean createIfNotExist(Statement s, String sql) throws SQLException {
		try {
			s.execute(sql);
		} catch (SQLException _ex) {
			if (_ex.getErrorCode() != SQL_ERROR_OBJECT_ALREADY_EXIST)
				throw _ex;
			
			return true;
		}
		
		return false;
	}

	/**
	 * Filled by addSelectFields; fkeys maps a foreign-key source column to the ID map table that
	 * resolves it.
	 */
	private static class SelectInfo {
		HashSet<MetadataElementPOJO> columns = new HashSet<MetadataElementPOJO>();
		HashSet<MetadataElementPOJO> tables = new HashSet<MetadataElementPOJO>();		
		
		HashMap<MetadataElementPOJO, String> fkeys = new HashMap<MetadataElementPOJO, String>(); 
	}
	

	/*
	 * Track the mappings, source tables and paths of an XML element.
	 */
	private static class TransformationInfo {
		/**
		 * Per XML element: its mappings, the distinct tables of their sources, and the foreign-key
		 * paths among those tables.
		 */
		ArrayList<MappingElementPOJO> mappingElements = new ArrayList<MappingElementPOJO>();
		HashSet<MetadataElementPOJO> srcTables = new HashSet<MetadataElementPOJO>();
		ArrayList<RelationshipPath> paths = new ArrayList<RelationshipPath>();
	}
	
	/*
	 * Relationship paths between two tables:
	 * - directly connected
	 * - through a junction table
	 */
	private static class RelationshipPath {
		/**
		 * One connection between two source tables. link holds the first column of each
		 * foreign-key hop, in order; a null link marks a table with no path to the others.
		 */
		MetadataElementPOJO start = null;
		MetadataElementPOJO end = null;
	
		ArrayList<MetadataElementPOJO> link = null;
		
		/*
		 * Follow the foreign keys from the start table and return a path for each
		 * table of the other starts that is reached.
		 */
		static ArrayList<RelationshipPath> findPaths(MetadataElementPOJO focalElem, ArrayList<MetadataElementPOJO> sources, HashSet<MetadataElementPOJO> otherStarts) {
			// Depth-first search: sources is the stack of foreign keys taken so far, and each step
			// continues from the table the last key references. Example: A→J and J→B with starts
			// {A,B}: A's key leads to J, not a start, so the search recurses; J's key reaches B,
			// giving a path A→B with link [A's key, J's key].
			ArrayList<RelationshipPath> paths = new ArrayList<RelationshipPath>();
			
			MetadataElementPOJO src = null;
			if (sources == null) {
				src = focalElem;
				sources = new ArrayList<MetadataElementPOJO>();
			} else {
				// Null sources marks the first call, which starts at focalElem itself.
				src = sources.get(sources.size()-1).getFocal_element().getParent_element();
			}
			
			ArrayList<MetadataElementPOJO> fkeys = src.getForeignKeys();
			
			for (MetadataElementPOJO fk : fkeys) {
				// Only used the first column of a multi-column foreign key
				if (fk.getSequence() == 1) {
					sources.add(fk);
				} else
					continue;
				
				if (otherStarts.contains(fk.getFocal_element().getParent_element())) {
					RelationshipPath path = new RelationshipPath();
					path.start = focalElem;
					path.end = fk.getFocal_element().getParent_element();
					// The stack is cloned because later pushes and pops change it.
					path.link = (ArrayList<MetadataElementPOJO>)sources.clone();
					paths.add(path);
				} else {
					// Tables already on the stack are not followed again
					boolean visited = false;
					// The loop stops before the last entry, the key just pushed; a table already
					// reached on the stack ends this branch, which bounds the search.
					for (int i = 0; i < sources.size() - 1; i++)
						if (sources.get(i).getFocal_element().getParent_element().equals(fk.getFocal_element().getParent_element()))
							visited = true;
					if (visited == false) {
						ArrayList<RelationshipPath> subPaths = findPaths(focalElem, sources, otherStarts);
						paths.addAll(subPaths);
					}
				}
				
				// The key is popped after each branch so its siblings start from the same stack.
				sources.remove(sources.size() - 1);
			}
			
			return paths;
		}
		
		/*
		 * A start element without any path gets a single path without a link.
		 */
		static ArrayList<RelationshipPath> findPaths(MetadataElementPOJO focalElem, HashSet<MetadataElementPOJO> otherStarts) {
			// A table with no path to another start still gets one path with a null link, which
			// setupTransformationViews treats as unconnected.
			ArrayList<RelationshipPath> paths = findPaths(focalElem, null, otherStarts);
			if (paths.size() == 0) {
				RelationshipPath path = new RelationshipPath();
				path.start = focalElem;
				paths.add(path);
			}
			return paths;
		}
	}

	/**
	 * Holds the MQT name of one source table and, for each mapping element that needs it, the ID
	 * map table name.
	 */
	private static class MQTColumns {
		String mqtName = null;
		HashMap<MappingElementPOJO, String> columns = new HashMap<MappingElementPOJO, String>();
	}
}
