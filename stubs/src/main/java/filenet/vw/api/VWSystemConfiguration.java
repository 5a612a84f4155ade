// Stands in for the process engine API: the system configuration of a connection point.
package filenet.vw.api;

public class VWSystemConfiguration {
	private final String objectStoreSymbolicName;

	VWSystemConfiguration(String objectStoreSymbolicName) {
		this.objectStoreSymbolicName = objectStoreSymbolicName;
	}

	/** The object store of the isolated region. */
	public String getObjectStoreSymbolicName() {
		return objectStoreSymbolicName;
	}
}
