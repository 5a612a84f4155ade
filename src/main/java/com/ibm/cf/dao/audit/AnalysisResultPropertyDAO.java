/*
 * Stores and reads the name/value properties of an analysis result, keyed by the result id passed
 * as jobId. Each property may carry an optional property form, which insert looks up by stereotype
 * to get its id. get resolves that id back to the form's stereotype through an outer join. Both
 * methods log SQL failures with the statement text and map them to reason codes.
 */
package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.ResultProperty;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class AnalysisResultPropertyDAO {


	public static final String COPYRIGHT = 
			  "\n\nLicensed Materials - Property of Example Systems Ltd.\n\nPID 5725-P56\n\n(C) Copyright Example Systems Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Systems Ltd.\n\n";


	private static final String CLS = AnalysisResultPropertyDAO.class.getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(AnalysisResultPropertyDAO.class.getPackage().getName());

	/**
	 * Resolves the optional form id first and then writes one row. Data errors become input
	 * errors, and any other SQL failure becomes DATABASE_ERROR.
	 */
	public static void insert(Connection conn, long jobId, ResultProperty property) throws DAOInputException, DAOException{

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { conn, jobId, property });
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		Long propId = null;

		// A property without a form skips the lookup, and propId stays null when it reaches
		// DBManager.setLong.
		if (property.getPropertyForm() != null) {

			GenericTypePOJO gt = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.PROPERTY_FORM, property.getPropertyForm());
			// A form that is given but not found is rejected before any SQL runs. The error
			// reports both the value and the table that was searched.
			if (gt == null) {
				throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
										    new Object[] { property.getPropertyForm(), 
										    StereotypeLookupType.PROPERTY_FORM.getTable()});
			}
			propId = gt.getId();
		}

		String insertSQL = "INSERT INTO CFAUDIT.ANALYSIS_RESULT_PROPERTY (" +
								"ASSESSMENT_RESULT_ID, " +
							    "STEREOTYPE, " +
								"VALUE, " +
							    "PROPERTY_FORM_ID) VALUES (?, ?, ?, ?)";

		_logger.fine(insertSQL);

		try {
			ps = conn.prepareStatement(insertSQL);

			int psCount = 1;

			ps.setLong(psCount++, jobId);
			ps.setString(psCount++, property.getPropertyType());
			ps.setString(psCount++, property.getPropertyValue());
			DBManager.setLong(ps, psCount++, propId);

			ps.executeUpdate();
		} catch (SQLDataException e) {
			Utils.logException(_logger, CLS, "insert", insertSQL, e);	
			StringBuilder sb = new StringBuilder(200);
			sb.append("STEREOTYPE("); sb.append(property.getPropertyType()); sb.append("), ");
			sb.append("VALUE("); sb.append(property.getPropertyValue()); sb.append(")");
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG, 
										new Object[] {sb.toString()});
		}
		catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", insertSQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {

			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "insert");
	}


	
	/**
	 * Returns every property for the result id, or an empty list when there are none. Type, value
	 * and form are read back into a new ResultProperty for each row.
	 */
	public static List<ResultProperty> get(Connection conn, long jobId) throws DAOException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "get", new Object[] { conn, jobId });
		}

		List<ResultProperty> props = new ArrayList<ResultProperty>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The outer join keeps properties with no form id; for those rows the third column comes
		// back as null instead of the row being dropped.
		String selectSQL = "select a.stereotype, a.value, b.stereotype from cfaudit.analysis_result_property a left outer join cffact.property_form b on a.property_form_id = b.property_form_id" +
						   " where assessment_result_id = ?";

		try {
			_logger.fine(selectSQL);
			ps = conn.prepareStatement(selectSQL);

			int psCount = 1;
			ps.setLong(psCount++, jobId);

			rs = ps.executeQuery();

			while (rs.next()) {
				ResultProperty rp = new ResultProperty();
				// The positions 1 to 3 must match the select list: property stereotype, value,
				// then form stereotype.
				rp.setPropertyType(DBManager.getString(rs, 1));
				rp.setPropertyValue(DBManager.getString(rs, 2));
				rp.setPropertyForm(DBManager.getString(rs, 3));
				props.add(rp);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", selectSQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "get", props);
		return props;
	}


}
