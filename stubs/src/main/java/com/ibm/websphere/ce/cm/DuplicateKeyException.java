package com.ibm.websphere.ce.cm;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

/** Stands in for the application server's duplicate-key exception; standin.db.Database raises it for SQLState 23505. */
public class DuplicateKeyException extends SQLIntegrityConstraintViolationException {
    private static final long serialVersionUID = 1L;

    public DuplicateKeyException(SQLException cause) {
        super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), cause);
    }
}
