/*
 * Keeps every server in a static map for the life of the JVM, so all callers of named with one
 * name share these public collections. Rollback restores only items, never definitions,
 * subscriptions or checked-out ids.
 */
package standin.cm8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.mm.sdk.common.DKAttrDefICM;
import com.ibm.mm.sdk.common.DKEventSubscriptionDefICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKItemTypeDefICM;
import com.ibm.mm.sdk.common.DKPid;

/**
 * Stands in for a content-manager (CM8) library server: attribute and item type definitions,
 * items (documents and folders), event subscriptions and configuration flags, in memory, one
 * server per connection name. A new server has one resource manager, RMDB.
 */
public final class LibraryServer {
	private static final Map<String, LibraryServer> SERVERS = new HashMap<>();
	private static final Pattern QUERY = Pattern.compile("/(\\*|\\w+)(?:\\[@(\\w+)\\s*=\\s*\"((?:[^\"]|\"\")*)\"\\])?");

	public final Map<String, DKAttrDefICM> attrs = new LinkedHashMap<>();
	public final Map<String, DKItemTypeDefICM> itemTypes = new LinkedHashMap<>();
	public final List<DKEventSubscriptionDefICM> subscriptions = new ArrayList<>();
	public final List<String> resourceManagers = new ArrayList<>(List.of("RMDB"));
	public final Set<String> checkedOut = new HashSet<>();
	public boolean lsEventSubscriptions, lsCaseManager;
	public Map<String, Item> items = new LinkedHashMap<>();
	public short lastTypeId;
	private int lastItemId;
	private Map<String, Item> saved;

	public static synchronized LibraryServer named(String name) {
		return SERVERS.computeIfAbsent(name, n -> new LibraryServer());
	}

	public String newItemId() {
		return String.format("A%013d", ++lastItemId);
	}

	/** The stored item the PID names; error 491 when there is none of that item type. */
	public Item item(DKPid pid) throws DKException {
		Item it = pid == null ? null : items.get(pid.getIdString());
		if (it == null || !it.type.equals(pid.getObjectType()))
			throw new DKException(491, "DGL0491A: data object not found: " + pid);
		return it;
	}

	/** Runs "/Type", "/Type[@Attr="v"]" or "/*[@ITEMID="id"]" (quotes doubled inside values). */
	public List<Item> query(String q) throws DKException {
		Matcher m = QUERY.matcher(q.trim());
		if (!m.matches())
			throw new DKException("Query not understood: " + q);
		String v = m.group(3) == null ? null : m.group(3).replace("\"\"", "\"");
		List<Item> r = new ArrayList<>();
		for (Item it : items.values()) {
			Object a = v == null ? null : "ITEMID".equals(m.group(2)) ? it.id : it.attrs.get(m.group(2));
			if ((m.group(1).equals("*") || it.type.equals(m.group(1))) && (v == null || a != null && v.equals(a.toString())))
				r.add(it);
		}
		return r;
	}

	public void begin() {
		saved = new LinkedHashMap<>();
		for (Item it : items.values())
			saved.put(it.id, it.copy());
	}

	public void commit() {
		saved = null;
	}

	public void rollback() {
		if (saved != null)
			items = saved;
		saved = null;
	}

	/** A stored item: semantic type 2 is a folder, whose contents are item ids. */
	public static final class Item {
		public final String id, type;
		public final int semantic;
		public final Map<String, Object> attrs = new LinkedHashMap<>();
		public final List<String> contents = new ArrayList<>();

		public Item(String id, String type, int semantic) {
			this.id = id;
			this.type = type;
			this.semantic = semantic;
		}

		public String pid() {
			return type + "." + id;
		}

		Item copy() {
			Item c = new Item(id, type, semantic);
			c.attrs.putAll(attrs);
			c.contents.addAll(contents);
			return c;
		}
	}
}
