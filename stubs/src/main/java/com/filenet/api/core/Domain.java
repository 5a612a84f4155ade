// Stands in for the content engine API: the domain of one connection URI and its object stores. It is kept in memory and saved
// with Java serialization to <cf.ce.dir>/<URI>.ser (system property cf.ce.dir, default data/ce), so
// tools and server share it; a process reloads the file when another process has changed it.
package com.filenet.api.core;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Domain implements Serializable {
	private static final Map<String, Domain> LOADED = new HashMap<>();
	private static final Map<String, Long> STAMPS = new HashMap<>();
	private final String uri;
	private final Map<String, ObjectStore> stores = new LinkedHashMap<>();

	private Domain(String uri) {
		this.uri = uri;
	}

	private static File file(String uri) {
		return new File(System.getProperty("cf.ce.dir", "data/ce"), uri.replaceAll("[^A-Za-z0-9.-]+", "_") + ".ser");
	}

	static synchronized Domain of(Connection conn) {
		File f = file(conn.uri);
		String key = f.getAbsolutePath();
		Domain d = LOADED.get(key);
		if (d == null || f.lastModified() != STAMPS.get(key)) {
			d = f.exists() ? read(f) : new Domain(conn.uri);
			LOADED.put(key, d);
			STAMPS.put(key, f.lastModified());
		}
		return d;
	}

	private static Domain read(File f) {
		try (InputStream in = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				return Class.forName(desc.getName(), false, Domain.class.getClassLoader());
			}
		}) {
			return (Domain) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("cannot read " + f, e);
		}
	}

	synchronized void persist() {
		File f = file(uri);
		File tmp = new File(f.getPath() + ".tmp");
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(this);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		synchronized (Domain.class) {
			LOADED.put(f.getAbsolutePath(), this);
			STAMPS.put(f.getAbsolutePath(), f.lastModified());
		}
	}

	/** The object store of that name, made on first use. */
	ObjectStore store(String name) {
		// An unknown name makes and saves a new object store here, unlike the content engine,
		// where fetching an object store that does not exist fails.
		ObjectStore os = stores.get(name);
		if (os == null) {
			os = new ObjectStore(this, name);
			stores.put(name, os);
			persist();
		}
		return os;
	}

	ObjectStore store(Id id) {
		for (ObjectStore os : stores.values()) {
			if (os.get_Id().equals(id)) {
				return os;
			}
		}
		throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "object store " + id);
	}
}
