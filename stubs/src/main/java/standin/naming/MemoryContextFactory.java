// Stands in for the application server's naming service (JNDI): one flat in-memory map of names,
// shared by every thread of the JVM. "java:comp/env/x" falls back to "x" when not bound itself.
package standin.naming;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class MemoryContextFactory implements InitialContextFactory {
	private static final String ENV = "java:comp/env/";
	private static final Map<String, Object> NAMES = new ConcurrentHashMap<>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		Hashtable<?, ?> env = environment == null ? new Hashtable<>() : environment;
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, m, a) -> {
					String name = a != null && a.length > 0 && a[0] != null ? a[0].toString() : null;
					switch (m.getName()) {
					case "lookup":
						Object o = NAMES.get(name);
						if (o == null && name.startsWith(ENV)) {
							o = NAMES.get(name.substring(ENV.length()));
						}
						if (o == null) {
							throw new NameNotFoundException(name);
						}
						return o;
					case "bind":
						if (NAMES.putIfAbsent(name, a[1]) != null) {
							throw new NameAlreadyBoundException(name);
						}
						return null;
					case "rebind":
						NAMES.put(name, a[1]);
						return null;
					case "unbind":
						NAMES.remove(name);
						return null;
					case "close":
						return null;
					case "getEnvironment":
						return env.clone();
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == a[0];
					case "toString":
						return "MemoryContext" + NAMES.keySet();
					// list, rename, createSubcontext and every other method not handled above
					// throw OperationNotSupportedException, whereas a server's naming context
					// supports them.
					default:
						throw new OperationNotSupportedException(m.getName());
					}
				});
	}
}
