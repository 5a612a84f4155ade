package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.AssessmentActionHandler;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Assessment Action Handler Data Access Object
 */
public class AssessmentActionHandlerDAO
{

	private static final String CLS = AssessmentActionHandlerDAO.class.getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(AssessmentActionHandlerDAO.class.getPackage().getName());


	/**
	 * Retrieves all the assessment action types and their associated handlers.
	 * 
	 * @return One or more assessment action handlers. If no assessment action
	 *         handler is defined, the list will be empty.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static List<AssessmentActionHandler> getAll() throws DAOException {
		Connection conn = null;
		try {
			// No transaction is opened or committed here. getAll(conn) does not check auto-commit,
			// so it runs with whatever setting the pooled connection has.
			conn = DBManager.getConnection();
			return getAll(conn);
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAll");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Retrieves all the assessment action types and their associated handlers.
	 * 
	 * @param conn
	 *            The database connection to use.
	 * @return One or more assessment action handlers. If no assessment action
	 *         handler is defined, the list will be empty.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static List<AssessmentActionHandler> getAll(Connection conn) throws DAOException {
		List<AssessmentActionHandler> result = new ArrayList<AssessmentActionHandler>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		// The inner join lists only action types that have a handler. A type with several
		// ACTION_HANDLER rows appears once per row. With no ORDER BY, the order of the list is not
		// fixed.
		String sql = "select B.STEREOTYPE, A.HANDLER_TARGET from CFCONFIG.ACTION_HANDLER A, CFCONFIG.ASSESSMENT_ACTION_TYPE B WHERE A.ASSESSMENT_ACTION_TYPE_ID = B.ASSESSMENT_ACTION_TYPE_ID";
		try {
			ps = conn.prepareStatement(sql);

			rs = ps.executeQuery();
			while (rs.next()) {
				AssessmentActionHandler assessAction = new AssessmentActionHandler();
				// Column 1 is the type stereotype and column 2 is the handler target string.
				assessAction.setStereotype(rs.getString(1));
				assessAction.setHandler(rs.getString(2));
				result.add(assessAction);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAll", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "getAll", result);
		return result;
	}
}
