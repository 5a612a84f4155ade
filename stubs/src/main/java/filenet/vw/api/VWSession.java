// Stands in for the process engine API: a session with a connection point, whose isolated region keeps its data in the
// named object store. Sign-in is not rebuilt: a session is logged on from creation until logoff.
package filenet.vw.api;

public class VWSession {
	private final String objectStoreSymbolicName;
	private boolean loggedOn = true;

	public VWSession(String objectStoreSymbolicName) {
		this.objectStoreSymbolicName = objectStoreSymbolicName;
	}

	public boolean isLoggedOn() {
		return loggedOn;
	}

	public void logoff() {
		loggedOn = false;
	}

	public VWSystemConfiguration fetchSystemConfiguration() {
		if (!loggedOn) {
			throw new IllegalStateException("session is not logged on");
		}
		return new VWSystemConfiguration(objectStoreSymbolicName);
	}
}
