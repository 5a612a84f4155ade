/*
 * Binds a fresh database as jdbc/cfdb in an in-memory JNDI context once per class, with
 * cf.data.dir on a temporary directory, and then drives the DAOs directly. One test checks that an
 * event insert fills in the generated key and that search pages through the rows in the caller's
 * order. Another checks that the subscription and property DAOs read back their own uncommitted
 * writes on the caller's connection. A third checks that a second insert of the same system
 * property raises a DAOInputException with the constraint reason.
 */
package com.ibm.cf.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.Property;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.SubscribeDAO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SubscribeAlertPOJO;
import com.ibm.cf.dao.config.pojo.SubscribePOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.icu.util.ULocale;

import standin.db.Database;
import standin.naming.MemoryContextFactory;

/** The DAOs on a fresh database of the DB2 stand-in: generated keys, views, paging, duplicate keys. */
class DatabaseDAOTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void bind() throws Exception {
		// Both properties are set before the first InitialContext is built, because a JNDI context
		// picks its factory from the system properties when it is constructed.
		System.setProperty("cf.data.dir", dir.toString());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		new InitialContext().rebind("jdbc/cfdb", Database.dataSource());
	}

	@Test
	void insertReturnsKeyReadsBackAndPagesThroughSearch() throws Exception {
		try (Connection c = Database.dataSource().getConnection()) {
			c.setAutoCommit(false);
			// first keeps the id of ev1; once it is nonzero, the later ids leave it unchanged.
			long first = 0;
			for (int i = 1; i <= 5; i++) {
				Event e = new Event();
				e.setName("ev" + i);
				EventDAO.insertOrUpdate(c, e);
				assertNotNull(e.getId());
				first = first == 0 ? e.getId() : first;
			}
			c.commit();
			// The commit comes before get, which is not passed the connection c.
			assertEquals("ev1", EventDAO.get(first, CFConstants.LOCAL_FEDERATION_ID, false).getName());
			// page 2 of size 2: rows 3 and 4, and one more that tells a next page exists
			List<Event> page = EventDAO.search(c, null, null, "", "ev.name LIKE ?", "", Map.of(1, "ev%"), false, 2, 2);
			// The bind map fills parameter 1, the ? of the LIKE clause, with ev%; the rows are ev1
			// to ev5 in insert order.
			assertEquals(List.of("ev3", "ev4", "ev5"), page.stream().map(Event::getName).toList());
			// a page in the caller's order starts after that order's first rows
			page = EventDAO.search(c, null, null, "", "ev.name LIKE ?", " ORDER BY ev.name DESC", Map.of(1, "ev%"), false, 2, 2);
			// In descending name order the rows run ev5 to ev1, so the same page skips ev5 and ev4
			// and gives ev3, ev2 and the extra ev1.
			assertEquals(List.of("ev3", "ev2", "ev1"), page.stream().map(Event::getName).toList());
		}
	}

	@Test
	void readsAndWritesInTheCallersTransaction() throws Exception {
		try (Connection c = Database.dataSource().getConnection(); Statement s = c.createStatement()) {
			// These lookup rows are written while autocommit is still on, so they are committed
			// and survive the rollback below; the alert type id 1L and the region stereotype used
			// later refer to them.
			s.executeUpdate("INSERT INTO CFCONFIG.ALERT_TYPE (NAME, STEREOTYPE) VALUES ('Fraud', 'fraud')");
			s.executeUpdate("INSERT INTO CFFACT.CASE_PROPERTY_TYPE (NAME, STEREOTYPE) VALUES ('Region', 'region')");
			c.setAutoCommit(false);
			SubscribeAlertPOJO alert = new SubscribeAlertPOJO();
			alert.setAlert_type_id(1L);
			alert.setResulting_event_type_id(1L);
			SubscribePOJO sub = new SubscribePOJO();
			sub.setName("s");
			sub.setAudit(1);
			sub.setSubscribe_alerts(List.of(alert));
			SubscribeDAO.insert(c, sub);
			// the subscription read in the transaction has the alerts written in it
			assertEquals(1, SubscribeDAO.getBySubscribeId(c, sub.getSubscribe_id()).getSubscribe_alerts().size());
			// a case property, keyed by the case id alone, is written and read back
			Property p = new Property();
			p.setType(new Stereotype(StereotypeLookupType.CASE_PROPERTY_TYPE));
			p.getType().setValue("region");
			p.setValue("north");
			Properties props = new Properties();
			props.getProperty().add(p);
			PropertyDAO.upsert(c, ULocale.ENGLISH, 42L, PropertyDAO.PropertyType.CASE_PROPERTY, props);
			assertEquals("north", PropertyDAO.getAll(c, PropertyDAO.PropertyLookupType.CASE_PROPERTY, 42L).getProperty().get(0).getValue());
			// The rollback undoes the subscription, its alerts and the case property written in
			// this transaction.
			c.rollback();
		}
	}

	@Test
	void duplicateInsertRaisesTheDAOsError() throws Exception {
		SystemPropertyPOJO p = new SystemPropertyPOJO();
		p.setName("dup");
		p.setStereotype("CF.TEST.DUP");
		p.setValue("1");
		// Both inserts pass a null connection; the first must succeed and the second, with the
		// same name and stereotype, must fail with DATABASE_CONSTRAINT_VIOLATION_ERROR.
		SystemPropertyDAO.insert(null, p);
		DAOInputException e = assertThrows(DAOInputException.class, () -> SystemPropertyDAO.insert(null, p));
		assertEquals(CFReason.DATABASE_CONSTRAINT_VIOLATION_ERROR, e.getReason());
	}
}
