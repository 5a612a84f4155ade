// Stands in for the case manager API: the connection caches the case API uses on the current thread.
package com.ibm.casemgmt.api.context;

public class CaseMgmtContext {
	private static final ThreadLocal<CaseMgmtContext> CURRENT = new ThreadLocal<>();
	private final SimpleVWSessionCache vwSessionCache;
	private final P8ConnectionCache p8ConnectionCache;

	public CaseMgmtContext(SimpleVWSessionCache vwSessionCache, P8ConnectionCache p8ConnectionCache) {
		// Both caches are only held here; the real API draws its sessions and connections from
		// them.
		this.vwSessionCache = vwSessionCache;
		this.p8ConnectionCache = p8ConnectionCache;
	}

	/** Sets the context of the thread and returns the one it replaces. */
	public static CaseMgmtContext set(CaseMgmtContext ctx) {
		CaseMgmtContext old = CURRENT.get();
		CURRENT.set(ctx);
		return old;
	}
}
