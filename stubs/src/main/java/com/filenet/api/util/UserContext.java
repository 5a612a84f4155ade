// Stands in for the content engine API: the caller's identity per thread. Authentication is not rebuilt: any user and password
// are accepted and the subject only carries the user name.
package com.filenet.api.util;

import com.filenet.api.core.Connection;
import com.sun.security.auth.UserPrincipal;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.security.auth.Subject;

public class UserContext {
	private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);
	private final Deque<Subject> subjects = new ArrayDeque<>();

	public static UserContext get() {
		return CURRENT.get();
	}

	public static void set(UserContext uc) {
		CURRENT.set(uc);
	}

	public void pushSubject(Subject s) {
		subjects.push(s);
	}

	public Subject popSubject() {
		return subjects.poll();
	}

	/** The user name of the innermost subject, or null (stand-in internal). */
	public String currentUser() {
		Subject s = subjects.peek();
		return s == null || s.getPrincipals().isEmpty() ? null : s.getPrincipals().iterator().next().getName();
	}

	/**
	 * The connection and stanza are ignored and no login takes place; the real method runs a JAAS
	 * login under that stanza against the connection's server.
	 */
	public static Subject createSubject(Connection conn, String user, String password, String stanza) {
		Subject s = new Subject();
		if (user != null) {
			s.getPrincipals().add(new UserPrincipal(user));
		}
		return s;
	}

	/** Runs the action as the subject; a checked exception comes back wrapped in a RuntimeException. */
	public static Object doAs(Subject s, PrivilegedExceptionAction<?> action) {
		UserContext uc = get();
		uc.pushSubject(s);
		try {
			return action.run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			uc.popSubject();
		}
	}
}
