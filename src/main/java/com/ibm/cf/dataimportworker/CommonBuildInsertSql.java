/*
 * Builds the parameterised SQL statement that writes one row into a destination table, and fills a
 * list of LocalHelper entries describing each ? marker in order. The public method checks every
 * tuple's meta action: if any tuple has a match action, it builds a MERGE, otherwise an INSERT ...
 * SELECT from SYSIBM.SYSDUMMY1. Both builders turn %N tokens in a tuple's sql_action into ?
 * markers, resolve each token to a metadata element through DataImportMetaAction's element id
 * list, and record a LocalHelper holding the destination type, the source type or row index, and
 * whether the action contains a select. The caller owns localHelperList, which is appended to and
 * never cleared here.
 */
package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.data_import.pojo.DataImportMetaAction;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonBuildInsertSql {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    private static final String CLS = com.ibm.cf.dataimportworker.CommonBuildInsertSql.class.getName();

    private static final String PKG = com.ibm.cf.dataimportworker.CommonBuildInsertSql.class.getPackage().getName();

    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    // Matches the %N replacement tokens in sql_action
    private Pattern pattern = Pattern.compile("%\\d+"); // $NON-NLS-1$

    /**
     * Builds the INSERT or, when any tuple has a match action, the MERGE statement for one table.
     * @param ArrayList<LocalHelper> localHelperList.
     * @param boolean useSequence.
     * @param ArrayList<DataImportTuple> dit_list.
     * @param DataTypeSetHelper dtype_set_helper.
     * @return String the SQL statement
     */
    public String buildInsertSqlPopulateLocalHelperList(ArrayList<LocalHelper> localHelperList, boolean useSequence,
            ArrayList<DataImportTuple> dit_list, DataTypeSetHelper dtype_set_helper)
            throws CFException {
        _logger.entering(CLS, "buildInsertSqlPopulateLocalHelperList", Boolean.valueOf(useSequence));

        // One tuple with a match action is enough to switch the whole table statement to MERGE. An
        // empty dit_list takes the INSERT path, where dit_list.get(0) throws
        // IndexOutOfBoundsException.
        boolean isMatchAction = false;
       
        for(DataImportTuple dit : dit_list){
            DataImportMetaAction dima = new DataImportMetaAction(dit.getMappingElement().getMeta_action());
            if(dima.isMatchAction()){
                isMatchAction = true;
                break;
            }
        }
        String lv_insert_sql = null;
        if(isMatchAction){
             lv_insert_sql = this.buildInsertSqlPopulateLocalHelperListMatch(localHelperList, useSequence, dit_list);
        }
        else{
             lv_insert_sql = this.buildInsertSqlPopulateLocalHelperListNoMatch(localHelperList, useSequence, dit_list, dtype_set_helper);
        }
        _logger.exiting(CLS, "buildInsertSqlPopulateLocalHelperList", lv_insert_sql);
        return lv_insert_sql;
    }

    /**
     * Walks up to the root element and returns the sequence of the element with the given id.
     * @param tableToGetSeqMatch    element to start from
     * @param elementId     id of the metadata element to look up
     * @return sequence of the found element
     */
    private int getSequenceNumber(MetadataElementPOJO tableToGetSeqMatch, Long elementId)
            throws CFException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getSequenceNumber",new Object[] { tableToGetSeqMatch, elementId });
        }

        // First find the root element (to the left)
        MetadataElementPOJO rootElement = tableToGetSeqMatch;
        // Caps the parent walk at 5000 steps, so a parent chain that loops back on itself raises
        // CFException instead of running forever.
        int count = 0;
        while (null != rootElement.getParent_element()) {
            rootElement = rootElement.getParent_element();
            count++;
            if (count > 5000) {
                throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { "getSequenceNumber() overflow."  }); //$NON-NLS-1$
            }
        }

        // Now find the sequence number
        MetadataElementPOJO pojo = rootElement.findElement(elementId);

        // An element id that is absent from the whole tree under the root raises CFException
        // naming the id.
        if (null == pojo) {
            throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { "element_id=" + elementId }); //$NON-NLS-1$
        }
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "getSequenceNumber", pojo.getSequence());
        }
        return pojo.getSequence();
    }

    /**
     * Used to build INSERT statement
     * @param localHelperList
     * @param useOrder
     * @param dit_list
     * @param dtype_set_helper
     * @return
     * @throws CFException
     */
    private String buildInsertSqlPopulateLocalHelperListNoMatch(ArrayList<LocalHelper> localHelperList, boolean useOrder,
            ArrayList<DataImportTuple> dit_list, DataTypeSetHelper dtype_set_helper)
            throws CFException {

        // buf collects "INSERT INTO table (columns" and selectColumnString collects the SELECT
        // list; the two are joined after the loop. For two plain columns A and B in S.T, the
        // result is INSERT INTO "S"."T" ("A","B" ) SELECT ?,? FROM SYSIBM.SYSDUMMY1.
        StringBuffer buf = new StringBuffer();

        String selectColumnString = null;

        // The schema is the parent of the table's parent
        String metadataListPojoSrcTableName = dit_list.get(0).getDestPojo().getParent_element().getParent_element().getName();

        // The destination column's parent is the table and its parent is the schema. Both come
        // from the first tuple only, so every tuple in dit_list is taken to target the same table.
        MetadataElementPOJO tableToGetSeqMatch = dit_list.get(0).getDestPojo().getParent_element();
        String metadataListPojoDestTableName = tableToGetSeqMatch.getName();

        // Running position used as row_index when useOrder is false; it advances once per
        // LocalHelper, so the indexes run 1, 2, 3 in the order the markers are added.
        int src_num = 1;

        try {

            for (DataImportTuple dit : dit_list) {
                // Check for sql assignment
                String sql_action = dit.getMappingElement().getSql_action();
                MetadataElementPOJO src_mep_pojo = dit.getSrcPojo();
                MetadataElementPOJO dest_mep_pojo = dit.getDestPojo();

                // When useOrder is false, the source datatype becomes src_col_type and so must be
                // known; the destination datatype is always needed for dest_col_type.
                if (!useOrder && (null == src_mep_pojo.getMetadata_element_datatype())) {
                    throw new CFException(CFReason.DATAIMPORT_UNKNOWN_METADATA_TYPE, new Object[] { src_mep_pojo.getName() });
                }
                if (null == dest_mep_pojo.getMetadata_element_datatype()) {
                    throw new CFException(CFReason.DATAIMPORT_UNKNOWN_METADATA_TYPE, new Object[] { dest_mep_pojo.getName() });
                }

                // Extract meta_action (List of mappingelements in parenthesis) if present
                DataImportMetaAction dima = new DataImportMetaAction(dit.getMappingElement().getMeta_action());

                // The first tuple opens the statement and seeds selectColumnString. The separator
                // checks below compare against the bare "SELECT " to tell whether any column has
                // been added yet.
                if (0 == buf.length()) {
                    // First entry
                    buf.append("INSERT INTO " + DataImportUtils.escapeSQLIdentifier(metadataListPojoSrcTableName + "." + metadataListPojoDestTableName) + " ("
                            + DataImportUtils.escapeSQLIdentifier(dest_mep_pojo.getName()));
                    selectColumnString = "SELECT ";
                } else {
                    buf.append("," + DataImportUtils.escapeSQLIdentifier(dest_mep_pojo.getName()));
                }

                // Set when "select" appears anywhere in the action, in any letter case; it is only
                // carried into each LocalHelper built for this tuple.
                boolean isSelectSqlAction = false;
                if (null != sql_action) {
                    if (sql_action.toLowerCase().contains("select")) {
                        isSelectSqlAction = true;
                    }
                }

                // A null or empty sql_action falls through to the plain single-marker branch.
                if (null != sql_action && 0 != sql_action.length()) {
                    // Loop to discover param_num's etc.
                    int token_count = 0;
                    Matcher m = this.pattern.matcher(sql_action);
                    while (m.find()) {

                        // For the match "%12", start+1 skips the percent sign, leaving "12".
                        // param_num 12 then selects the twelfth id in dima's element list.
                        String tmp_param_num = sql_action.substring(m.start() + 1, m.end()).trim();
                        Integer param_num = Integer.valueOf(tmp_param_num);
                        _logger.logp(Level.FINEST, CLS, "buildInsertSqlPopulateLocalHelperListNoMatch", "param_num=" + param_num + " in group (" + m.group() + "), start="
                                + m.start() + ", stop=" + m.end());

                        token_count++;
                        // A single action may hold at most MAX_NUM_PERCENT_TOKENS (200) tokens
                        // before CFException is raised.
                        if (DataImportUtils.MAX_NUM_PERCENT_TOKENS < token_count) {
                            throw new CFException(
                                    CFReason.UNKNOWN_ERROR,
                                    new Object[] { "Parse loop overflow. Only " + DataImportUtils.MAX_NUM_PERCENT_TOKENS + " replacement tokens supported. Token overflow in assignment to " + dest_mep_pojo.getQualified_identifier() });
                        }

                        // Need to check bounds of local_element_list
                        int size = dima.getElementIdList().size();
                        // Example: "%3" against an element list of size 2 gives list_index 2,
                        // which is greater than 1, so CFException is raised instead of get failing
                        // with IndexOutOfBoundsException.
                        int list_index = param_num.intValue() - 1;
                        if (list_index > size - 1) {
                            throw new CFException(
                                    CFReason.UNKNOWN_ERROR,
                                    new Object[] { "Element list overflow. Mismatch between number of %N tokens vs. source columns for assignment to " + dest_mep_pojo.getQualified_identifier() + " = " + src_mep_pojo.getQualified_identifier() });
                        }

                        Long element_id = dima.getElementIdList().get(param_num.intValue() - 1);

                        /*
                    	 * The following code makes sure src_col_type is set to the correct type when %N is
                    	 * used in a select statement type transform
                    	 */
                        if (!useOrder) {
                        	// 'select' transform
	                    	MetadataElementPOJO match = DataImportUtils.getRelatedMetadataElementPOJO(src_mep_pojo, element_id);
	                    	// When useOrder is false, the tuple's source is replaced by the
	                    	// element that the token names, so src_col_type below describes that
	                    	// column. The replacement carries over to later tokens of the same
	                    	// tuple.
	                    	src_mep_pojo = match;
                        }
                        // One LocalHelper is added per %N occurrence, in the order they appear in
                        // the action. This matches the order of the ? markers produced by the
                        // replacement below.
                        LocalHelper lh = new LocalHelper();
                        lh.dest_col_type = dest_mep_pojo.getMetadata_element_datatype().getId();

                        lh.is_select_sql_action = isSelectSqlAction;
                        // With useOrder, row_index is the sequence of the referenced element,
                        // found by walking to the root; otherwise it is the next src_num.
                        if (useOrder) {
                            // Call method to walk tree and locate matching element_id
                            lh.row_index = getSequenceNumber(src_mep_pojo, element_id);
                        } else {
                            lh.src_col_type = src_mep_pojo.getMetadata_element_datatype().getId();
                            lh.row_index = src_num;
                            src_num = src_num + 1;
                        }
                        localHelperList.add(lh);

                        if (0 == buf.length()) {
                            selectColumnString = "SELECT ";
                        }
                    }

                    // At this point we can replace each %N (%99 down to %1) with ? parameter
                    for (int j = 99; j > 0; j--) {
                        if (null != sql_action) {
                            // Replacing from %99 down to %1 matters. In "%12 + %1", replacing %1
                            // first would leave "?2 + ?"; descending turns %12 into ? first and
                            // gives "? + ?".
                            sql_action = sql_action.replaceAll("%" + j, "?");
                        }
                    }

                    // Every column after the first is preceded by ", "; the expression itself, now
                    // holding ? markers, becomes this column's SELECT item.
                    if (!selectColumnString.equals("SELECT ")) {
                        selectColumnString = selectColumnString + ", ";
                    }
                    selectColumnString = selectColumnString + sql_action;

                } else {
                    /*
                     * No expression, just use standard params
                     */
                    if (!selectColumnString.equals("SELECT ")) {
                        // The plain branch uses the same "SELECT " test, so expression columns and
                        // plain columns can be mixed in any order.
                        selectColumnString = selectColumnString + ",";
                    }

                    // Build SELECT noting that it is possible to mix expression processing and normal processing
                    // with regard to using positional parameters
                    LocalHelper lh = new LocalHelper();
                    lh.dest_col_type = dest_mep_pojo.getMetadata_element_datatype().getId();
                    /*
                	 * The following is used to determine whether or not to ignore the src_sql_type
                	 */
                    lh.is_select_sql_action = isSelectSqlAction;
                    
                    /*
                	 * If the destination type is one of the DataTypeSetHelper extended ids (ST_GEOMETRY),
                	 * use the 2 argument DB2GSE.ST_GeomFromText with a wkt text and an srid parameter:
                     * DB2GSE.ST_GeomFromText(?,CAST(? AS INTEGER))
                	 */
                    if (dtype_set_helper.getSetExtendedIds().contains(lh.dest_col_type)) {
                    	_logger.logp(Level.FINEST, CLS, "buildInsertSqlPopulateLocalHelperListNoMatch", "special case st_geometry, dest_type="+lh.dest_col_type);
                        selectColumnString = selectColumnString + "DB2GSE.ST_GeomFromText(?,CAST(? AS INTEGER))";
                    } else {
                        selectColumnString = selectColumnString + "?";
                    }


                    if (useOrder) {
                        // No token is involved, so with useOrder the row index is the source
                        // element's own sequence and no tree walk is needed.
                        lh.row_index = src_mep_pojo.getSequence();

                    } else {
                        lh.src_col_type = src_mep_pojo.getMetadata_element_datatype().getId();
                        lh.row_index = src_num;
                        src_num = src_num + 1;
                    }
                    localHelperList.add(lh);

                }

            }
            // Closes the column list and appends the SELECT over the one-row dummy table, which
            // yields exactly one row of parameter values.
            buf.append(" ) " + selectColumnString + " FROM SYSIBM.SYSDUMMY1");

        } catch (CFException cfe) {
            // The failure is logged here and then rethrown, so the public method's exiting log is
            // not written on this path.
            cfe.log(CLS, "buildInsertSqlPopulateLocalHelperListNoMatch");
            _logger.exiting(CLS, "buildInsertSqlPopulateLocalHelperListNoMatch");
            throw cfe;
        }

        return buf.toString();
    }

    /**
     * Used to build MERGE statement
     * @param localHelperList
     * @param useOrder
     * @param dit_list
     * @return
     * @throws CFException
     */
    private String buildInsertSqlPopulateLocalHelperListMatch(ArrayList<LocalHelper> localHelperList, boolean useOrder,
            ArrayList<DataImportTuple> dit_list)
            throws CFException {

        // The schema is the parent of the table's parent
        String metadataListPojoSrcTableName = dit_list.get(0).getDestPojo().getParent_element().getParent_element().getName();

        // Same schema and table derivation as in the INSERT builder, taken from the first tuple.
        MetadataElementPOJO tableToGetSeqMatch = dit_list.get(0).getDestPojo().getParent_element();
        String metadataListPojoDestTableName = tableToGetSeqMatch.getName();

        int src_num = 1;
        // Numbers the derived-table columns colname_1, colname_2 and so on, in tuple order, so
        // that each destination column pairs with one DAT column.
        int colname_number = 0;

        try {

            String table_identifier = DataImportUtils.escapeSQLIdentifier(metadataListPojoSrcTableName + "." + metadataListPojoDestTableName);

            // values_list feeds VALUES(...) and colnames_list feeds AS DAT(...). d_update_list
            // feeds ON, d_set_list feeds UPDATE SET, and the two wrapper lists feed the INSERT
            // columns and values. All six are filled once per tuple and joined after the loop.
            ArrayList<String> values_list = new ArrayList<String>();
            ArrayList<String> colnames_list = new ArrayList<String>();
            ArrayList<String> d_update_list = new ArrayList<String>();
            ArrayList<String> d_set_list = new ArrayList<String>();
            ArrayList<String> wrapper_columns_list = new ArrayList<String>();
            ArrayList<String> wrapper_values_list = new ArrayList<String>();

            /*
             * Process dataimport tuples array
             */
            for (DataImportTuple dit : dit_list) {
                colname_number++;
                String col_name = "colname_" + colname_number;

                colnames_list.add(col_name);

                // Check for sql assignment
                MetadataElementPOJO src_mep_pojo = dit.getSrcPojo();
                MetadataElementPOJO dest_mep_pojo = dit.getDestPojo();
                String dest_unquoted = dit.getDestPojo().getName();
                String dest_quoted = DataImportUtils.escapeSQLIdentifier(dest_unquoted);
                String sql_action = dit.getMappingElement().getSql_action();

                if (!useOrder && (null == src_mep_pojo.getMetadata_element_datatype())) {
                    throw new CFException(CFReason.DATAIMPORT_UNKNOWN_METADATA_TYPE, new Object[] { src_mep_pojo.getName() });
                }
                if (null == dest_mep_pojo.getMetadata_element_datatype()) {
                    throw new CFException(CFReason.DATAIMPORT_UNKNOWN_METADATA_TYPE, new Object[] { dest_mep_pojo.getName() });
                }

                // Extract meta_action (List of mappingelements in parenthesis) if present
                DataImportMetaAction dima = new DataImportMetaAction(dit.getMappingElement().getMeta_action());

                // Only match-action columns join the ON condition, combined with AND; every column
                // goes into UPDATE SET and into the INSERT.
                if (dima.isMatchAction()) {
                    String pair = "T." + dest_quoted + " = DAT." + col_name;
                    d_update_list.add(pair);
                }

                String d_set_string = "T." + dest_quoted + " = DAT." + col_name;
                d_set_list.add(d_set_string);

                wrapper_columns_list.add(dest_quoted);
                String tmp = "DAT." + col_name;
                wrapper_values_list.add(tmp);

                boolean isSelectSqlAction = false;
                if (null != sql_action) {
                    if (sql_action.toLowerCase().contains("select")) {
                        isSelectSqlAction = true;
                    }
                }

                if (null != sql_action && 0 != sql_action.length()) {
                    // Loop to discover param_num's etc.
                    int token_count = 0;
                    Matcher m = this.pattern.matcher(sql_action);
                    while (m.find()) {

                        String tmp_param_num = sql_action.substring(m.start() + 1, m.end()).trim();
                        Integer param_num = Integer.valueOf(tmp_param_num);
                        _logger.logp(Level.FINEST, CLS, "buildInsertSqlPopulateLocalHelperListMatch", "param_num=" + param_num + " in group (" + m.group() + "), start="
                                + m.start() + ", stop=" + m.end());

                        token_count++;
                        if (DataImportUtils.MAX_NUM_PERCENT_TOKENS < token_count) {
                            throw new CFException(
                                    CFReason.UNKNOWN_ERROR,
                                    new Object[] { "Parse loop overflow. Only " + DataImportUtils.MAX_NUM_PERCENT_TOKENS + " replacement tokens supported. Token overflow in assignment to " + dest_mep_pojo.getQualified_identifier() });
                        }

                        // Need to check bounds of local_element_list
                        int size = dima.getElementIdList().size();
                        int list_index = param_num.intValue() - 1;
                        if (list_index > size - 1) {
                            throw new CFException(
                                    CFReason.UNKNOWN_ERROR,
                                    new Object[] { "Element list overflow. Mismatch between number of %N tokens vs. source columns for assignment to " + dest_mep_pojo.getQualified_identifier() });
                        }

                        // Same bounds check and lookup as in the INSERT builder: %N picks the N-th
                        // id, and N past the list size has already raised CFException.
                        Long element_id = dima.getElementIdList().get(param_num.intValue() - 1);

                        /*
                          The following code makes sure src_col_type is set to the correct type when %N is
                          used in a select statement type transform
                         */
                        if (!useOrder) {
                            // 'select' transform
                            MetadataElementPOJO match = DataImportUtils.getRelatedMetadataElementPOJO(src_mep_pojo, element_id);
                            // When useOrder is false, src_col_type is taken from the element that
                            // the token names, not from the tuple's own source.
                            src_mep_pojo = match;
                        }
                        LocalHelper lh = new LocalHelper();
                        lh.dest_col_type = dest_mep_pojo.getMetadata_element_datatype().getId();

                        if (useOrder) {
                            // Call method to walk tree and locate matching element_id
                            lh.row_index = getSequenceNumber(src_mep_pojo, element_id);
                        } else {
                            lh.src_col_type = src_mep_pojo.getMetadata_element_datatype().getId();
                            lh.row_index = src_num;
                            src_num = src_num + 1;
                        }
                        // The select flag is set on every helper this tuple adds, after the row
                        // index has been resolved.
                        lh.is_select_sql_action = isSelectSqlAction;
                        localHelperList.add(lh);

                    }

                    // At this point we can replace each %N (%99 down to %1) with ? parameter
                    for (int j = 99; j > 0; j--) {
                        if (null != sql_action) {
                            sql_action = sql_action.replaceAll("%" + j, "?");
                        }
                    }

                    // The expression, now with ? markers, becomes this column's VALUES entry, so
                    // DAT.colname_N holds the expression's result.
                    values_list.add(sql_action);

                } else {

                    /*
                     * No expression, use standard SQL params
                     */

                    // Build SELECT noting that it is possible to mix expression processing and normal processing
                    // with regard to using positional parameters
                    LocalHelper lh = new LocalHelper();
                    lh.dest_col_type = dest_mep_pojo.getMetadata_element_datatype().getId();
                    lh.is_select_sql_action = isSelectSqlAction;
                    if (useOrder) {
                        lh.row_index = src_mep_pojo.getSequence();
                    } else {
                        lh.src_col_type = src_mep_pojo.getMetadata_element_datatype().getId();
                        lh.row_index = src_num;
                        src_num = src_num + 1;
                    }
                    localHelperList.add(lh);
                    // A plain column contributes one ? to VALUES and one LocalHelper, keeping the
                    // two in step.
                    values_list.add("?");
                }

            }

        	// Example with match column A and plain column B in S.T: MERGE INTO "S"."T" AS T USING
        	// ( VALUES( ?, ?)) AS DAT( colname_1, colname_2) ON T."A" = DAT.colname_1 WHEN MATCHED
        	// THEN UPDATE SET T."A" = DAT.colname_1, T."B" = DAT.colname_2 WHEN NOT MATCHED THEN
        	// INSERT ( "A", "B" ) VALUES ( DAT.colname_1, DAT.colname_2) (tabs shown as spaces).
        	StringBuffer str_buf = new StringBuffer();
            str_buf.append("MERGE INTO ");
            str_buf.append(table_identifier);
            str_buf.append(" AS T USING ( VALUES( ");
            str_buf.append(this.appendHelper(values_list, ", "));
            str_buf.append("\t)) AS DAT( ");
            str_buf.append(this.appendHelper(colnames_list, ", "));
            str_buf.append("\t) ON ");
            str_buf.append(this.appendHelper(d_update_list, " AND "));
            str_buf.append(" WHEN MATCHED THEN UPDATE SET ");
            str_buf.append(this.appendHelper(d_set_list, ", "));
            str_buf.append("\tWHEN NOT MATCHED THEN INSERT ( ");
            str_buf.append(this.appendHelper(wrapper_columns_list, ", "));
            str_buf.append(" ) VALUES ( ");
            str_buf.append(this.appendHelper(wrapper_values_list, ", "));
            str_buf.append(")");
            String insert_statement = str_buf.toString();

            _logger.exiting(CLS, "buildInsertSqlPopulateLocalHelperListMatch", insert_statement);

            return insert_statement;

        } catch (CFException cfe) {
            cfe.log(CLS, "buildInsertSqlPopulateLocalHelperListMatch");
            _logger.exiting(CLS, "buildInsertSqlPopulateLocalHelperListMatch");
            throw cfe;
        }
    }

    /**
     * Joins the items with last_sub between them and none at the ends. ["a","b"] with " AND "
     * gives "a AND b", and a null or empty list gives "".
     */
    private String appendHelper(ArrayList<String> al, String last_sub) {
    	String result = null;
    	
    	StringBuffer sb = new StringBuffer();
        for (int i = 0; null != al && i < al.size(); i++) {
            if (i > 0) {
                sb.append(last_sub);
            }
            sb.append( al.get(i));
        }
        
        result = sb.toString();
    
    	return result;
    }

}
