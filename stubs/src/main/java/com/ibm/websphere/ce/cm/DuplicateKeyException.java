// Stands in for the application server's data-source layer: the SQLException it raises for an
// insert that breaks a unique key.
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class DuplicateKeyException extends SQLException {
	private static final long serialVersionUID = 1L;
}
