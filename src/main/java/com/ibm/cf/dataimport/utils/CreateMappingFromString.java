package com.ibm.cf.dataimport.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.data_import.MetadataElementDAO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.pojo.DataImportMetaAction;
import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.cf.rest.RestException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;

import org.apache.wink.common.http.HttpStatus;

/**
 * Parses the mapping text into tuples, validates block structure and names, resolves them against
 * stored metadata and saves the map in one transaction.
 */
public class CreateMappingFromString {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software Ltd\n\nPID 5725-P56\n\n(C) Copyright Acme Software Ltd 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software Ltd.\n\n";
	private static final String CLS = CreateMappingFromString.class.getName();
	private static final String PKG = CreateMappingFromString.class.getPackage().getName();
	private final static CFMLogger logger = CFMLogger.getLogger(PKG);	// The logger

	//
	// Create and save a DataImport map using the new format
	//
	public Long createAndSaveDataMappingNewFormat(String name,String description, SystemRefPOJO systemRef, String mappingText, String sepChar) throws RestException {
		// The -1 is replaced by the saved mapping's id. Every failure, including DAO and SQL
		// errors, leaves as a RestException with status BAD_REQUEST instead.
		Long result = (long) -1;
		Connection conn = null;
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(CLS,"createAndSaveDataMappingNewFormat", new Object[]{name,systemRef});
		}
		try {
			conn = DBManager.getConnection();
			// Nothing is committed until conn.commit() at the end, after every validation and the
			// save. Any exception leaves before the commit.
			conn.setAutoCommit(false);	// Turn transactions on

			String line;
			String blockLiteral;

		 // Setup collections used when creating a mapping from the mapping text

		 ArrayList<MappingTuple> tuples = new ArrayList<MappingTuple>();	// Tuples used to save map in DB
		 // Continuation lines are merged before counting, so lineCnt in error messages counts
		 // merged lines: with "a \", "b", "c" the text "c" is reported as line 2, not 3.
		 ArrayList<String> lines =  mergeBackSlashedLines(mappingText.split("\\r?\\n"));	// Lines from mapping rules

		 int lineCnt = 1;	// Line number in mapText

		 String meta_action = "";	// Block token of the current block
		 int blockCounter = 0;

		 HashSet<String> dupDetectorBegin = new HashSet<String>();	// To detect duplicate dest names inside block
		 HashSet<String> dupDetectorGlobal = new HashSet<String>();	// To detect duplicate dest names outside block

		 HashSet<Integer> blockNums = new HashSet<Integer>();	// List of custom block numbers

		 boolean isBlock = false;	// True while inside a BEGIN ... END block
		 boolean isBlockNum = false;	// True when BEGIN has a number
		 boolean isBlockNumUsed = false;	// True when BEGIN [n] has been used
		 boolean hasGlobalStatements = false;	// True if there are statements outside of a block

		 /*
		  *	Format of the mapping text is:
		  	# starts a comment line, blank lines ignored
		  	destElementNme = SrcElementName USING ACTION "action" {; optional
			BEGIN		its start of a block, contains mapping lines until END; is hit
			END|end Its the end of a block
			begin [n] start of a custom block of mappings
		  */
		 for(String buff : lines) {
			line = buff.trim();

			// Parse the line, return tuple entry

			// Skip empty lines and comments
			if(line.length() == 0 || line.startsWith("#")) {
				lineCnt++;
				continue;
			}

			// Strip ending semicolon if line ends with it
			if(";".equals(line.substring(line.length()-1))) {
				line = line.substring(0, line.length()-1);	// Remove trailing semicolon
			}

			// Check if we are using a block, and parse bloc number if using custom blocks
			if(line.toLowerCase().startsWith("begin")) {
				// "begin ".length() is 6, so only lines longer than 6 characters carry a number:
				// "BEGIN 3;" gives "3", while "BEGIN;" or "begin3" count as unnumbered. The line
				// is trimmed, so blockLiteral is never empty here.
				if(line.length() > "begin ".length()) {
					blockLiteral = line.substring("begin ".length()).trim();

					Integer n = null;
					if(blockLiteral != null && blockLiteral.length() > 0) {
						try {
							n = Integer.valueOf(blockLiteral);
						}
						catch(NumberFormatException e) {
							CFReason.DATAIMPORT_MAPPING_BLOCKNUM_INVALID.log(new Object[]{blockLiteral,lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
							throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_BLOCKNUM_INVALID, new Object[]{blockLiteral, lineCnt, name});
						}

						// Check if block number is already defined
						boolean notDup = blockNums.add(n);	// See if blockNumber has already been entered in list of used numbers
						if(!notDup) {
							CFReason.DATAIMPORT_MAPPING_BLOCKNUM_DUPLICATE.log(new Object[]{blockLiteral,lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
							throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_BLOCKNUM_DUPLICATE, new Object[]{blockLiteral, lineCnt, name});
						}
						blockCounter = n;	// Set custom block counter to block number
						isBlockNum = true;
						// isBlockNumUsed stays true for every later map line, even in later
						// unnumbered blocks. The per-block isBlockNum is what goes into the BEGIN
						// tuples.
						isBlockNumUsed = true;
					}
				}
				else {
					// Missing block number
					isBlockNum = false;
				}

				if(isBlock) {
					CFReason.DATAIMPORT_MAPPING_NESTED_BEGIN.log(new Object[]{lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_NESTED_BEGIN, new Object[]{lineCnt, name});
				}
				isBlock = true;
				// A numbered BEGIN sets the counter first, so BEGIN 5 gets token 5 and leaves the
				// counter at 6. Unnumbered blocks take the counter as it stands, so BEGIN, END,
				// BEGIN gives tokens 0 and 1.
				meta_action = DataImportMetaAction.makeBlockToken(blockCounter++);	// Generate block token, bump counter
				lineCnt++;
				tuples.add(makeBegin(meta_action, sepChar, isBlockNum));	// Pass whether the block has a custom number
				// END always clears this set, so it can only be non-empty here through an internal
				// inconsistency.
				if(0 != dupDetectorBegin.size()) {
					CFReason.DATAIMPORT_INTERNAL_ERROR.log(new Object[]{"dupDetectorBegin not empty."}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_INTERNAL_ERROR, new Object[]{"dupDetectorBegin not empty."});
				}
				continue;
			}

			// Check for END
			if(line.toLowerCase().equals("end")) {
				if(!isBlock) {
					CFReason.DATAIMPORT_MAPPING_UNEXPECTED_END.log(new Object[]{lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_UNEXPECTED_END, new Object[]{lineCnt, name});
				}
				isBlock = false;
				tuples.add(makeEnd());
				lineCnt++;
				dupDetectorBegin.clear();	// Clear HashSet so it can be reused for a new block
				continue;
			}

			// To get here, we have a map line, which may be outside of a mapping block
			if(!isBlock) {
				hasGlobalStatements = true;
			}


			int equals;
			// The line is split at the first '=', so the source side may itself contain '=' (as in
			// action text like BLOCK=1), but a dest name cannot.
			equals = line.indexOf('=');
			if(equals == -1) {
				CFReason.DATAIMPORT_MAPPING_INVALID_MAP_LINE.log(new Object[]{name,line}, logger, CLS, "createAndSaveDataMappingNewFormat");
				logger.fine("DataImport map name=" + name + " is missing the = character at line:" + line);
				throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_INVALID_MAP_LINE, new Object[]{name, line});
			}

			String destName = line.substring(0, equals).trim();
			String srcName = line.substring(equals + 1).trim();
			if(destName == null || destName.length() < 1 || srcName == null || srcName.length() < 1) {
				logger.fine("DataImport map name=" + name + " has an error in mapping line:" + line + ". The error is missing src or dest target.");
				CFReason.DATAIMPORT_MAPPING_INVALID_MAP_LINE.log(new Object[]{name,line}, logger, CLS, "createAndSaveDataMappingNewFormat");
				throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_INVALID_MAP_LINE, new Object[]{name, line});
			}

			// Look for action_match, if found replace it with using action, but set a flag so we know to do the match action later
			boolean insertOrUpdate = false;
			// This replacement must run before the USING ACTION search below, because "USING
			// ACTION_MATCH" contains "USING ACTION" and the action text would otherwise begin with
			// "_MATCH".
			String ACTION_MATCH = "USING ACTION_MATCH";
			if(srcName.indexOf(ACTION_MATCH) >= 0) {
				insertOrUpdate = true;
				srcName = srcName.replace(ACTION_MATCH, "USING ACTION");
			}

			String action=null;
			// We have good data
			// Look for the action, if its there, get it out
			String USING_PAT = "USING ACTION";
			int pos = srcName.indexOf(USING_PAT);
			if(pos >= 0) {
				// The action is the text between the first and the last double quote after USING
				// ACTION, so inner quotes are kept and text after the last quote is dropped. For
				// example, b USING ACTION "ins \"x\"" gives action ins \"x\" and src b.
				String tmp = srcName.substring(pos+USING_PAT.length());
				if(tmp.indexOf('"')==-1) {
					CFReason.DATAIMPORT_MAPPING_MISSING_QOUTE.log(new Object[]{lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_MISSING_QOUTE, new Object[]{lineCnt, name});
				}
				tmp = tmp.replaceFirst("\"", "");
				int qpos = tmp.lastIndexOf('"');
				// A lone quote passes the first check but is removed by replaceFirst, so none is
				// left here.
				if(qpos==-1) {
					CFReason.DATAIMPORT_MAPPING_MISSING_QOUTE.log(new Object[]{lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_MISSING_QOUTE, new Object[]{lineCnt, name});
				}
				action=tmp.substring(0, qpos).trim();
				srcName = srcName.substring(0, pos).trim();
			}

			MappingTuple t = new MappingTuple();
			t.sql_action = action;
			t.dest = destName;
			t.src = srcName;
			t.isInsertOrUpdate = insertOrUpdate;
			t.usesCustomBlocks = isBlockNumUsed;
			t.sep_char = sepChar;

			// If we are in a block, then use a separate dup detector
			if(isBlock) {
				t.meta_action = meta_action;	// Save metaction in tuple
				// Block and global dests use separate sets, so a dest may repeat across blocks or
				// appear both globally and in a block, but not twice in one block or twice
				// globally.
				if(!dupDetectorBegin.add(destName)) {
					CFReason.DATAIMPORT_MAPPING_DUP_DEST_ELEMENT.log(new Object[]{destName,lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_DUP_DEST_ELEMENT, new Object[]{destName, lineCnt, name});
				}
			}
			else {
				if(!dupDetectorGlobal.add(destName)) {
					CFReason.DATAIMPORT_MAPPING_DUP_DEST_ELEMENT.log(new Object[]{destName,lineCnt,name}, logger, CLS, "createAndSaveDataMappingNewFormat");
					throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_DUP_DEST_ELEMENT, new Object[]{destName, lineCnt, name});
				}
			}
			tuples.add(t);
			lineCnt++; // Bump counter to show next line
		 }

		 // Make sure the mapping statement was complete
		 if(isBlock) {
			CFReason.DATAIMPORT_MAPPING_MISSING_END.log(new Object[]{name}, logger, CLS, "createAndSaveDataMappingNewFormat");
			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_MISSING_END, new Object[]{name});
		 }
		 // BEGIN and END tuples count here, so a text holding only empty blocks passes this check.
		 if(tuples.size() == 0) {
			CFReason.DATAIMPORT_EMPTY_MAP.log(new Object[]{}, logger, CLS, "createAndSaveDataMappingNewFormat");
			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_EMPTY_MAP, new Object[]{});
		 }
		 // If mixed numbered and unnumbered blocks, then that's an error

		 boolean is1Global = false;
		 boolean is2Global = false;
		 // is1Global records any numbered BEGIN and is2Global any unnumbered BEGIN. Map lines are
		 // ignored.
		 for(MappingTuple t : tuples) {
			 	// Find 1st numbered block statement
				if(!is1Global && t.usesCustomBlocks && t.isBegin) {
					is1Global = true;
				}
				// Find 1st unnumbered block statement
				if(!is2Global && !t.usesCustomBlocks && t.isBegin) {
					is2Global = true;
				}
		 }
		 // Return error if mixed numbered and unnumbered blocks
		 if(is1Global && is2Global) {
			CFReason.DATAIMPORT_MAPPING_BLOCKNUM_MISSING.log(new Object[]{name}, logger, CLS, "createAndSaveDataMappingNewFormat");
			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_BLOCKNUM_MISSING, new Object[]{name});
		 }
		 // Return error if global exists along with blocks
		 if(is1Global && hasGlobalStatements) {
			CFReason.DATAIMPORT_MAPPING_BLOCKNUM_ALL_STMTS.log(new Object[]{name}, logger, CLS, "createAndSaveDataMappingNewFormat");
			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_BLOCKNUM_ALL_STMTS, new Object[]{name});
		 }



		// Get the source element collection for the source database/table being imported,
		// and the elements registered under system id -1
		 Collection<MetadataElementPOJO> srcElems=null;
		 Collection<MetadataElementPOJO> masterElements = null;

		 // Source names resolve under the first element of this collection. Destination names
		 // resolve under the elements of system id -1.
		 srcElems = MetadataElementDAO.getMetadataElementsBySystemID(conn, systemRef.getSystem_id());
		 masterElements = MetadataElementDAO.getMetadataElementsBySystemID(conn, Long.valueOf(-1L));

		 if(srcElems.size() == 0) {
				CFReason.DATAIMPORT_SOURCE_NOT_INTROSPECTED.log(new Object[]{name, systemRef.getSystem_id()}, logger, CLS, "createAndSaveDataMappingNewFormat");
				logger.fine("Data Import mapping named " + name + " was not created. The database/csv_file for systemId=" + systemRef.getSystem_id()
				+ " has not been examined by DataImport. Use the DataImport introspect service to examine the data before creating a mapping.");
				throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_SOURCE_NOT_INTROSPECTED, new Object[]{name, systemRef.getSystem_id()});
		 }
		 MetadataElementPOJO rootSourceElem = srcElems.iterator().next();

		 MetadataMappingPOJO map = new MetadataMappingPOJO();

		 // This next call validates the mapping and throws an exception when errors are found in the mapping
		Collection<MappingElementPOJO> mappingElements = makeMappingElements(tuples, rootSourceElem, masterElements);
		map.setElements(mappingElements);
		map.setEnabled(true);
		map.setName(name);
		map.setDescription(description);
		map.setSystem_id(systemRef.getSystem_id());
		MetadataMappingDAO.saveMetadataMapping(conn, map);

		 result = map.getMapping_id();
		 conn.commit();
		} catch (DAOException e) {
			CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[]{e.getLocalizedMessage()}, logger, CLS, "createAndSaveDataMappingNewFormat");
			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_EX_GEN_DAO, new Object[]{e.getLocalizedMessage()});
		}catch (SQLException e) {
			CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[]{e.getLocalizedMessage()}, logger, CLS, "createAndSaveDataMappingNewFormat");
			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_EX_GEN_DAO, new Object[]{e.getLocalizedMessage()});
		}finally {
				// This runs on every exit, including the RestExceptions thrown by validation,
				// which neither catch handles.
				DBManager.returnConnection(conn);
		}

		logger.exiting(CLS,"createAndSaveDataMappingNewFormat", result);

		return result;
	}


	// Make a mapping tuple for a block begin statement
	private MappingTuple makeBegin(String BlockTok, String sepChar, boolean isBlockNum) {
		MappingTuple t;
		t = new MappingTuple();	// Get new tuple to use
		t.isBegin = true;
		t.meta_action = BlockTok;
		t.sep_char = sepChar;
		t.usesCustomBlocks = isBlockNum;
		return t;
	}

	private MappingTuple makeEnd() {
		MappingTuple t;
		t = new MappingTuple();
		t.isEnd = true;
		return t;
	}

	// Merge lines that are continued on following line with backslash to form the original line
	// When a line ends with backslash, merge it with the following line that does not end with backslash
	// i.e.
	//	db2.gen_consumer.gender = CSV.CSV.sheet1.gender USING ACTION "insert    \
	//		BLOCK=1 meta data msg node=\''|nid:nil\nbid:test_data\ncsv_table:GEN_CONSUMER' egregious var goober = 5; dude\"!!!\"";
	//
	// Becomes
	//		db2.gen_consumer.gender = CSV.CSV.sheet1.gender USING ACTION "insert BLOCK=1 meta data msg node=\''|nid:nil\nbid:test_data\ncsv_table:GEN_CONSUMER' egregious var goober = 5; dude\"!!!\"";
	// i.e. It takes the following line and adds it to the end of the front line up to and including the trailing ending quote.
	private ArrayList<String> mergeBackSlashedLines(String[] lines) {
		ArrayList<String> result = new ArrayList<String>();
		StringBuffer buff = new StringBuffer();

		for(int i=0; i < lines.length; i++) {
			// Lines are not trimmed here, so a backslash followed by trailing blanks does not
			// continue the line. The backslash becomes one space and the next line is appended as
			// is, keeping its leading whitespace.
			if(lines[i].endsWith("\\")) {
				lines[i] = lines[i].substring(0, lines[i].length() - 1) + " ";
				buff.append(lines[i]);
			} else {
				if(buff.length() > 0) {
					buff.append(lines[i]);
					result.add(buff.toString());
					buff.delete(0, buff.length());
				} else {
					result.add(lines[i]);
				}
			}
		}
		return result;
	}


	/**
	 * Resolves each map tuple to mapping elements, then requires every mandatory FK of the dest
	 * tables to be mapped. The first unresolved name or missing FK set is thrown as a
	 * RestException.
	 */
	private Collection<MappingElementPOJO> makeMappingElements(ArrayList<MappingTuple> tuples, MetadataElementPOJO rootSourceElem, Collection<MetadataElementPOJO> masterElements) throws RestException {
		Collection<MappingElementPOJO> mappingElements = new  HashSet<MappingElementPOJO>();
		HashSet<MetadataElementPOJO> foreignKeys = new HashSet<MetadataElementPOJO>();		// Collection of FKs of the tables holding the dest elements
	 	HashSet<MetadataElementPOJO> fkMapped = new HashSet<MetadataElementPOJO>();				// Collection of dest elements that have been mapped
	 	HashSet<Long> destElemIDs = new HashSet<Long>();	// To lookup dest element IDs quickly


	 	MetadataElementPOJO rootDestElem;	// The destination we need to map data to

	 	// Loop through the map statements and process them
		for(MappingTuple map:tuples){
			MetadataElementPOJO srcElement = null;	// The src element on the RHS of =
			String dest = map.dest;
			String src = map.src;
			String sql_action = map.sql_action;
	   	 	// This is built before the BEGIN/END skip, so it is discarded for those tuples. Global
	   	 	// map lines carry a null meta_action.
	   	 	DataImportMetaAction dia = new DataImportMetaAction(map.meta_action);	// Wrap action in DataImportMetaAction for easy update
	   	 	if(map.isInsertOrUpdate) {
	   	 		dia.setMatchAction(true);	// Set flag for match action
	   	 	}
	   	 	dia.setSepChar(map.sep_char);
	   	 	dia.setCustomBlockNum(map.usesCustomBlocks);

	   	 	// Skip Begins and Ends as they aren't needed
	   	 	if(map.isBegin || map.isEnd) {
	   	 		continue;
	   	 	}

	   	 	boolean destElementFound = false;
	   	 	// A dest is looked up under every master element, so it yields one mapping element for
	   	 	// each master element under which it resolves to a typed element.
	   	 	for(MetadataElementPOJO destElem:masterElements){
	            rootDestElem = destElem.findElement(destElem.getName() + '.' + dest);	// Find dest element
	            if(rootDestElem != null && rootDestElem.getMetadata_element_datatype() != null) {	// Ignore group elements

	                destElementFound = true;
	                fkMapped.add(rootDestElem);
	                MetadataElementPOJO pElement=rootDestElem.getParent_element();

		            // Add foreign keys for this table to the collection
		            foreignKeys.addAll(pElement.getForeignKeys());

		            // The source side may list several comma-separated names. Each is tried first
		            // qualified by the root source name, then bare, and all their ids are added to
		            // the meta action.
		            String[] srcNames = src.split(",");
		            for(int i=0; i<srcNames.length; i++){
		            	srcNames[i] = srcNames[i].trim();
		            }
		            for(int i=0; i<srcNames.length; i++){
		            	String srcFullName = rootSourceElem.getName() + '.' + srcNames[i];
		            	srcElement = rootSourceElem.findElement(srcFullName);
		            	if(srcElement == null) {
		            		// Try just source name
		            		srcElement = rootSourceElem.findElement(srcNames[i]);
		            		if(srcElement == null) {
		            			// Didn't find a matching source element
		            			 CFReason.DATAIMPORT_MAPPING_SRC_ELEMENT_NOT_FOUND.log(new Object[]{srcFullName, srcNames[i], dest}, logger, CLS, "makeMappingElements");
		            			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_SRC_ELEMENT_NOT_FOUND, new Object[]{srcFullName, srcNames[i], dest});
		            		}
		            	}
		            	dia.addNewElement(srcElement.getMetadata_element_id());
		            }

	               MappingElementPOJO mep = new MappingElementPOJO();
                   mep.setSql_action(sql_action);
                   mep.setMeta_action(dia.toString());
                   // The last source element found is used as the mapping's source
                   mep.setSrc_element_id(srcElement.getMetadata_element_id());
                   mep.setDest_element_id(rootDestElem.getMetadata_element_id());
                   mappingElements.add(mep);
	            } // rootDestElem has a valid datatype
	   	 	} // For destElem

	   	 	// Loop over the mapped elements and gather their dest element IDs
	   		for(MappingElementPOJO mep : mappingElements) {
	   			destElemIDs.add(mep.getDest_element_id());	// Gather IDs that have mapped db=tables.columns
	   		}	// For MappingElementPOJO mep

	   	 	// See if the dest element was found
	   	 	if(false == destElementFound) {
	   			CFReason.DATAIMPORT_MAPPING_DEST_ELEMENT_NOT_FOUND.log(new Object[]{dest}, logger, CLS, "makeMappingElements");
	   			throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_MAPPING_DEST_ELEMENT_NOT_FOUND, new Object[]{dest});
	   	 	}
		}	// For tuples


	    // This is the end of the dbname.tablename.column processing
	 	// Figure out which FKs have not been mapped

	 	boolean isFKComplete = true;	// Assume we have found and mapped all FKs

        ArrayList<String> missingFKs = new ArrayList<String>();	// Missing FK names found
	    for(MetadataElementPOJO mem : foreignKeys) {
	        	// Ignore FKs that are optional (min_cardinality < 1)
	        	if( ((mem.getMin_cardinality() == null) || (mem.getMin_cardinality().shortValue() >= 1))
	        		&& (false == destElemIDs.contains(mem.getMetadata_element_id()))) {	//  and is not in destination table collection
	        		String partialFKName = mem.getQualified_identifier();
	        		// Strip the leading qualifier from the identifier
	        		if(partialFKName != null && partialFKName.indexOf('.') > 0)
	        			partialFKName = partialFKName.substring(1 + mem.getQualified_identifier().indexOf('.'));
	        		missingFKs.add(partialFKName);
	        		isFKComplete = false;
	        		}
    	}

	    // If one or more FKs have not been mapped, then throw an error
        if(!isFKComplete) {
        	// List.toString gives a form like "[table.col1, table.col2]".
        	String missingStr = missingFKs.toString();
        	CFReason.DATAIMPORT_NOT_FK_COMPLETE.log(new Object[]{missingStr}, logger, CLS, "makeMappingElements");
        	throw new RestException(null, null, HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_NOT_FK_COMPLETE, new Object[]{missingStr});
        }

	    // At this point, we are done
        logger.finer("makeMappingElements returning " + mappingElements.size() + " elements");
		return mappingElements;
	}	// end makeMappingElements

	/**
	 * One tuple per BEGIN, END or map line, kept in text order.
	 */
	private class MappingTuple {
		String src;
		String dest;
		String sql_action;
		String meta_action;
		String sep_char;
		boolean isBegin = false;	// 1 of isBegin or isEnd is true, or neither is true and we have a dest/src part of a map
		boolean isEnd = false;
		boolean isInsertOrUpdate = false;	// USING ACTION_MATCH has been seen when src=dest was processed
		boolean usesCustomBlocks = false;	// True if numbered blocks (BEGIN n) are used

	}
}
