/*
 * Reads a database's structure through JDBC DatabaseMetaData and builds a tree of
 * MetadataElementPOJO elements: schemas, their tables and views, and each table's columns, with
 * key columns retyped and sequenced. The three public entry points differ only in where the
 * metadata comes from and whether child elements are read, and all of them delegate to getSchemas.
 * For each schema, getSchemas reads its tables, and each table reads its columns before its
 * primary key. It then reads foreign keys across all schemas and finally assigns sequence bands,
 * so that a referenced table is given a lower band than a table that points to it. Column type
 * names go through a static Oracle mapping that is filled on first use and then kept for every
 * later call.
 */
package com.ibm.cf.dataimport.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.EqualAbstractHelper;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.MetadataElementDataTypeDAO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBImportManager;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Stateless static helper; the only mutable state is the shared oracleTypes cache.
 */
public class DBMetadataExtractor extends EqualAbstractHelper {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static final String CLS = DBMetadataExtractor.class.getName();
	private static final String PKG = DBMetadataExtractor.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	/**
	 * Null until the first column type is converted. It is then filled with the hard-coded
	 * defaults plus the SYSTEM_PROPS overrides and reused by every later extraction, so later
	 * edits to SYSTEM_PROPS are not picked up.
	 */
	private static Map<String,String> oracleTypes = null;

	/**
	 * Borrows an import connection by JNDI name and returns it in the finally block, even on
	 * failure. Any SQLException is logged and rethrown as a DAOException with DATABASE_ERROR.
	 */
	public static ArrayList<MetadataElementPOJO> extractMetadata(long systemID, String dbJNDIName, ArrayList<String> schemaNames)
			throws DAOException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"extractMetadata",new Object[]{systemID,dbJNDIName,schemaNames});
		Connection con = null;
		ArrayList<MetadataElementPOJO> schemas = new ArrayList<MetadataElementPOJO>();
		try{
			con = DBImportManager.getConnection(dbJNDIName);
			con.setAutoCommit(false);
			// The DatabaseMetaData is tied to con, so the whole tree must be built here, before
			// the finally block returns the connection.
			schemas = getSchemas(systemID,schemaNames,con.getMetaData(),false);
		}
		catch(SQLException ex){
			Utils.logException(_logger,CLS,"extractMetadata", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally{
			if(con!=null)
				DBImportManager.returnConnection(con);
		}
		if(_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS,"extractMetadata",schemas);
		return schemas;
	}

	/**
	 * The caller owns con; it is neither closed nor returned here.
	 */
	public static ArrayList<MetadataElementPOJO> extractMetadata(long systemID, Connection con, ArrayList<String> schemaNames)
			throws DAOException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"extractMetadata",new Object[]{systemID,con,schemaNames});
		try{
			return getSchemas(systemID,schemaNames,con.getMetaData(),false);
		}
		catch(SQLException ex){
			Utils.logException(_logger,CLS,"extractMetadata", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
	}

	/**
	 * Returns schema elements only, for every schema the driver reports, because a null name list
	 * selects all schemas.
	 */
	public static ArrayList<MetadataElementPOJO> extractRootMetadata(long systemID, Connection con)
			throws DAOException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"extractMetadata",new Object[]{systemID,con});
		try{
			return getSchemas(systemID,null,con.getMetaData(),true);
		}
		catch(SQLException ex){
			Utils.logException(_logger,CLS,"extractMetadata", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
	}

	/**
	 * A null or empty schemaNames list is replaced by a new local list of every schema from dbmd,
	 * so the caller's list is left untouched. The local DBManager connection is separate from the
	 * one behind dbmd and serves only stereotype and type-override lookups.
	 */
	private static ArrayList<MetadataElementPOJO> getSchemas(long systemID, ArrayList<String> schemaNames, DatabaseMetaData dbmd, boolean rootOnly)
			throws DAOException {
		ArrayList<MetadataElementPOJO> schemas = new ArrayList<MetadataElementPOJO>();
		ResultSet res = null;
		Connection con = null;
		try{
			con = DBManager.getConnection();
			if(schemaNames==null || schemaNames.size()==0){
				schemaNames = new ArrayList<String>();
				res = dbmd.getSchemas();
				while(res.next()){
					schemaNames.add(res.getString("TABLE_SCHEM"));
				}
			}
			// The stereotype is looked up once, and the same object is shared by every schema
			// element.
			GenericTypePOJO gtPOJO = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.METADATA_ELEMENT_TYPE, "dbschema");
			MetadataElementPOJO mdePOJO;
			for(String schemaName:schemaNames){
				mdePOJO = new MetadataElementPOJO();
				mdePOJO.setMetadata_element_type(gtPOJO);
				mdePOJO.setName(schemaName);
				mdePOJO.setQualified_identifier(schemaName);
				mdePOJO.setSystem_id(systemID);
				schemas.add(mdePOJO);
				
				//if this is the granularity Root Only we ignore any child metadata
				if(rootOnly)
					continue;
				
				getTables(con,dbmd,mdePOJO);
			}
			// Foreign keys are resolved only after every schema's tables and columns exist,
			// because a key may reference a table in another listed schema.
			if(!rootOnly)
				getForeignKeys(con,dbmd,schemas);
			// Bands are assigned last because they follow the focal elements that getForeignKeys
			// sets.
			setupSequenceBand(schemas);
		}
		catch (SQLException ex){
			Utils.logException(_logger,CLS,"getSchemas", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally{
			DBManager.close(res);
			DBManager.returnConnection(con);
		}
		return schemas;
	}

	/**
	 * One counter runs across all schemas, so bands are unique within the whole result. Example:
	 * tables A and B, where A has a foreign key to B. sequenceTable(A,1) recurses to B, which gets
	 * band 1 and returns 2; A then gets band 2 and 3 is returned.
	 */
	private static void setupSequenceBand(ArrayList<MetadataElementPOJO> schemas){
		int band = 1;
		MetadataElementPOJO schema;
		Iterator<MetadataElementPOJO> ir = schemas.iterator();
		while(ir.hasNext()){
			schema = ir.next();
			for(MetadataElementPOJO table:schema.getChildren()){
				band = sequenceTable(table, band);
			}
		}
	}

	/**
	 * Returns the next free band. A table that already has a band is skipped and the counter is
	 * unchanged. For a cycle A→B→A: A is marked 1 provisionally, B's key finds A already banded, B
	 * gets 1, and A then gets 2.
	 */
	private static int sequenceTable(MetadataElementPOJO table, int band){
		if(table.getSequence_band()!=null)
			return band;
		// a provisional band marks the table as in progress, so keys that lead back to it stop here
		table.setSequence_band(band);
		//do the parents
		for(MetadataElementPOJO child:table.getChildren()){
			// A key whose referenced column lies in the same table is a self-reference and is
			// skipped.
			if(child.getFocal_element()!=null && !eq(child.getParent_element(), child.getFocal_element().getParent_element())){	
				band = sequenceTable(child.getFocal_element().getParent_element(), band);
			}
		}
		//do the current
		table.setSequence_band(band++);
		return band;
	}

	/**
	 * Only TABLE and VIEW rows become elements; every other table type is ignored. The children
	 * list is attached before reading, so the schema gets a list even if reading fails. Qualified
	 * identifiers take the form schema.table.
	 */
	private static void getTables(Connection con, DatabaseMetaData dbmd, MetadataElementPOJO schema)
			throws DAOException {
		String tableName, tableType;
		ResultSet res = null;
		MetadataElementPOJO mdePOJO;
		ArrayList<MetadataElementPOJO> tables = new ArrayList<MetadataElementPOJO>();
		schema.setChildren(tables);
		try{
			GenericTypePOJO gtPOJO = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.METADATA_ELEMENT_TYPE, "dbtable");
			res = dbmd.getTables(null, schema.getQualified_identifier(), null, null);
			while(res.next()){
				tableType = res.getString("TABLE_TYPE");
				if(tableType!=null && (tableType.equals("TABLE") || tableType.equals("VIEW"))){
					tableName = res.getString("TABLE_NAME");
					mdePOJO = new MetadataElementPOJO();
					mdePOJO.setMetadata_element_type(gtPOJO);
					mdePOJO.setName(tableName);
					mdePOJO.setParent_element(schema);
					mdePOJO.setQualified_identifier(schema.getQualified_identifier()+'.'+tableName);
					mdePOJO.setSystem_id(schema.getSystem_id());
					tables.add(mdePOJO);
					// Columns must exist before getPrimaryKey runs, because it finds key columns
					// among the table's children by qualified identifier.
					getColumns(con,dbmd,schema,mdePOJO);
					getPrimaryKey(con,dbmd,schema,mdePOJO);
				}
			}
		}
		catch (SQLException ex){
			Utils.logException(_logger,CLS,"getTables", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally{
			DBManager.close(res);
		}
	}
	
	/**
	 * Indexes every table by schema.table across all schemas, then marks each importing column as
	 * dbfkey, points it at the referenced column and sets its sequence to KEY_SEQ. This runs after
	 * getPrimaryKey, so a column that is in both a primary and a foreign key ends up typed dbfkey
	 * with the foreign key's KEY_SEQ.
	 */
	private static void getForeignKeys(Connection con, DatabaseMetaData dbmd, ArrayList<MetadataElementPOJO> schemas)
			throws DAOException {
		MetadataElementPOJO primaryTable, primaryColumn, column;
		String primarySchemaName, primaryTableName, primaryColumnName, fkName;
		int keySeq;
		GenericTypePOJO gtPOJO = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.METADATA_ELEMENT_TYPE, "dbfkey");
		HashMap<String,MetadataElementPOJO> map = new HashMap<String,MetadataElementPOJO>();
		//build a map from MDE qualified_identifier to MDE POJO
		for(MetadataElementPOJO aSchema:schemas){
			if(aSchema.getChildren()==null)
				continue;
			for(MetadataElementPOJO aTable:aSchema.getChildren()){
				map.put(aTable.getQualified_identifier(), aTable);
			}
		}
		for(MetadataElementPOJO aSchema:schemas){
			if(aSchema.getChildren()==null)
				continue;
			for(MetadataElementPOJO aTable:aSchema.getChildren()){
				ResultSet res = null;
				try{
					res = dbmd.getImportedKeys(null, aSchema.getName(), aTable.getName());
					while(res.next()){
						fkName = res.getString("FKCOLUMN_NAME");
						keySeq = res.getInt("KEY_SEQ");
						primarySchemaName = res.getString("PKTABLE_SCHEM");
						primaryTableName = res.getString("PKTABLE_NAME");
						primaryColumnName = res.getString("PKCOLUMN_NAME");
						primaryTable = map.get(primarySchemaName+"."+primaryTableName);
						// A reference into a schema outside the extracted set is logged and that
						// key column is left unchanged.
						if(primaryTable==null){
							_logger.log(Level.WARNING,"Unable to load foreign key for column \""+fkName+"\" information for table \""+aTable.getQualified_identifier()+"\" because the primary schema \""+primarySchemaName+"\" is not included in the schema collection.");
							continue;
						}
						primaryColumn = primaryTable.findDirectChild(primaryTable.getQualified_identifier()+'.'+primaryColumnName);
						//NOTE: case sensitivity
						column = aTable.findDirectChild(aTable.getQualified_identifier()+'.'+fkName);
						column.setMetadata_element_type(gtPOJO);
						column.setFocal_element(primaryColumn);
						column.setSequence(keySeq);
					}
				}
				catch (SQLException ex){
					Utils.logException(_logger,CLS,"getForeignKeys", null, ex);
					throw new DAOException(CFReason.DATABASE_ERROR);
				}
				finally{
					DBManager.close(res);
				}
			}
		}
	}

	/**
	 * KEY_SEQ is the column's position within the key. For a key on (ID, VER), ID gets sequence 1
	 * and VER gets sequence 2.
	 */
	private static void getPrimaryKey(Connection con, DatabaseMetaData dbmd, MetadataElementPOJO schema, MetadataElementPOJO table)
			throws DAOException {
		String PKName;
		int keySeq;
		ResultSet res = null;
		MetadataElementPOJO mdePOJO;
		GenericTypePOJO gtPOJO = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.METADATA_ELEMENT_TYPE, "dbpkey");
		try{
			res = dbmd.getPrimaryKeys(null, schema.getName(), table.getName());
			while(res.next()){
				PKName = res.getString("COLUMN_NAME");
				keySeq = res.getInt("KEY_SEQ");
				//NOTE: case sensitivity
				mdePOJO = table.findDirectChild(table.getQualified_identifier()+'.'+PKName);
				mdePOJO.setMetadata_element_type(gtPOJO);
				mdePOJO.setSequence(keySeq);
			}
		}
		catch(SQLException ex){
			Utils.logException(_logger,CLS,"getPrimaryKey", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally{
			DBManager.close(res);
		}
	}
	
	/**
	 * Removes the "db2gse"." prefix and then every double quote, so "db2gse"."abc" becomes abc.
	 * The input has already been lowercased, so the lowercase prefix matches.
	 */
	private static String convertCustomTypes(String rawType) {
		String newType = rawType.replace("\"db2gse\".\"", "").replace("\"", "");
		if(_logger.isLoggable(Level.FINEST))
			_logger.logp(Level.FINEST,CLS,"convertCustomTypes","Converted("+rawType+") to ("+newType+")");
		return newType;
	}
	
	/**
	 * The hard-coded defaults are loaded first, and an override with the same key replaces a
	 * default. Lookups use the lowercased TYPE_NAME, so override keys match only when they are
	 * written in lower case.
	 */
	private static void populateOracleTypes(Connection con) {
		// NOTE: Hardcoded types, overridable via the SYSTEM_PROPS table below
		oracleTypes = new HashMap<String,String>();
		oracleTypes.put("varchar2","varchar");
		oracleTypes.put("nvarchar2","varchar");
		oracleTypes.put("nchar","varchar");
		oracleTypes.put("timestamp(6)","timestamp");
		oracleTypes.put("timestamp(6) with local time zone","timestamp");
		oracleTypes.put("timestamp(6) with time zone","timestamp");
		oracleTypes.put("binary_float","real");
		oracleTypes.put("binary_double","real");
		oracleTypes.put("number","real");
		
		PreparedStatement   pStmt = null;
		ResultSet           rs = null;
		String stmt = 
		    "SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = 'CF.DI.TypeOverrides'";

		// then augment from the SYSTEM_PROPS table ("type=mapped;type=mapped;...")
		try {
			pStmt = con.prepareStatement(stmt);
			
			rs = pStmt.executeQuery();
			// Only the first row's VALUE is read.
			if (rs != null && rs.next()) {
				String rawValues = rs.getString(1);
				// A value of three characters or fewer, such as a=b, is ignored entirely.
				if (rawValues != null && rawValues.length() > 3) {
					String val[] = rawValues.split(";");
					if (val == null) {
						_logger.logp(Level.SEVERE,CLS,"populateOracleTypes","Ignoring malformed property " + rawValues);
					} else {
						String kv[] = null;
						for (int i=0; i < val.length; i++) {
							kv = val[i].split("=");
							// x= splits into one part and is rejected here, while =y splits into
							// an empty key and y and is rejected by the next check.
							if (kv == null || kv.length != 2) {
								_logger.logp(Level.SEVERE,CLS,"populateOracleTypes","Ignoring malformed assignment " + val[i]);
							} else if (kv[0].length() < 1 || kv[1].length() < 1) {
								_logger.logp(Level.SEVERE,CLS,"populateOracleTypes","Ignoring malformed assignment " + val[i]);
							} else {
								oracleTypes.put(kv[0], kv[1]);
							}
						}
					}
				}
			}
		} catch (SQLException ex){
			// A failing query, for example when the table is absent, leaves only the hard-coded
			// mappings.
			_logger.logp(Level.FINEST,CLS,"populateOracleTypes","Ignoring SQL error when pulling stereotype CF.DI.TypeOverrides");
		} finally {
			try {
				if (pStmt != null)
					pStmt.close();
				if (rs != null)
					rs.close();
			} catch (SQLException ex2) {
				_logger.logp(Level.SEVERE,CLS,"populateOracleTypes","Ignoring SQL Exception in final block");
			}
		}
		if(_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS,"populateOracleTypes",oracleTypes);
	}
	
	/**
	 * Applied to every database, not just Oracle. Unmapped names pass through unchanged: varchar2
	 * becomes varchar, while integer stays integer.
	 */
	private static String convertOracleTypes(Connection con, String rawType) {
		if(oracleTypes==null){
			populateOracleTypes(con);
		}
		String newType = oracleTypes.get(rawType);
		if(newType == null)
			return rawType;
		else
			return newType;
	}
	
	/**
	 * Each type name is lowercased, mapped, stripped of identity and custom prefixes, and then
	 * resolved to a datatype. Cardinality and scale are set only when COLUMN_SIZE is non-null and
	 * the datatype resolved.
	 */
	private static void getColumns(Connection con, DatabaseMetaData dbmd, MetadataElementPOJO schema, MetadataElementPOJO table) throws DAOException {
		String colName, typeName, identityKeyword = "identity";
		long colSize;
		ResultSet res = null;
		MetadataElementPOJO mdePOJO;
		ArrayList<MetadataElementPOJO> columns = new ArrayList<MetadataElementPOJO>();
		table.setChildren(columns);
		GenericTypePOJO gtPOJO = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.METADATA_ELEMENT_TYPE, "dbcolumn");
		try{
			res = dbmd.getColumns(null, schema.getName(), table.getName(), null);
			while(res.next()){
				colName = res.getString("COLUMN_NAME");
				mdePOJO = new MetadataElementPOJO();
				typeName = convertOracleTypes(con, res.getString("TYPE_NAME").toLowerCase());
				// strip the identity keyword so only the type itself remains
				if(typeName.indexOf(identityKeyword)>=0){
					// Example: integer identity becomes integer.
					typeName = typeName.replaceFirst(identityKeyword, "").trim();
				}
				mdePOJO.setMetadata_element_datatype(MetadataElementDataTypeDAO.getDataType(convertCustomTypes(typeName)));
				mdePOJO.setMetadata_element_type(gtPOJO);
				mdePOJO.setName(colName);
				mdePOJO.setParent_element(table);
				mdePOJO.setQualified_identifier(table.getQualified_identifier()+'.'+colName);
				mdePOJO.setSystem_id(table.getSystem_id());
				colSize = res.getLong("COLUMN_SIZE");
				// wasNull reports on the getLong call just before it, so nothing may be read
				// between them.
				if(!res.wasNull() && mdePOJO.getMetadata_element_datatype()!=null){
					// Per JDBC, IS_NULLABLE is YES, NO or an empty string for unknown. Anything
					// other than NO, including unknown, gives a minimum of 0.
					if(res.getString("IS_NULLABLE").equals("NO".intern()))
						mdePOJO.setMin_cardinality((short)1);
					else
						mdePOJO.setMin_cardinality((short)0);
					mdePOJO.setMax_cardinality(colSize);
					if(mdePOJO.isDecimalType())
						mdePOJO.setScale((short) res.getInt("DECIMAL_DIGITS"));
				}
				columns.add(mdePOJO);
			}
		}
		catch(SQLException ex){
			Utils.logException(_logger,CLS,"getColumns", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally{
			DBManager.close(res);
		}
	}
}
