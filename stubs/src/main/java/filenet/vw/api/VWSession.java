// Stands in for the process engine API: a session with a connection point, whose isolated region keeps its data in the
// named object store. Sign-in is not rebuilt: a session is logged on from its creation.
package filenet.vw.api;

public class VWSession {
	private final String objectStoreSymbolicName;

	/**
	 * Takes the object store name here, whereas the process engine API's constructors take user,
	 * password and connection URL, or nothing.
	 */
	public VWSession(String objectStoreSymbolicName) {
		this.objectStoreSymbolicName = objectStoreSymbolicName;
	}

	public boolean isLoggedOn() {
		return true;
	}

	public VWSystemConfiguration fetchSystemConfiguration() {
		return new VWSystemConfiguration(objectStoreSymbolicName);
	}
}
