/*
 * Checks that the settings an SPSS import needs are present and reports each result as a localized
 * INFO or ERROR message, passes deployment to an SPSSWorker, and copies the needed settings into a
 * Properties object. The J2C alias is resolved to credentials that are stored under
 * PROP_SPSS_CADS_USER and PROP_SPSS_CADS_PW. SPSSWorker reads the user and password under those
 * same keys, along with the Python location and CADS URL keys, when it writes each import script.
 */
package com.ibm.cf.rest.deploy.agent.work;

import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.filenet.p8.util.HostName;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.agent.AgentExecutor;
import com.ibm.cf.unpack.agent.PropertyBag;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.resource.spi.security.PasswordCredential;

public class SPSSAgentExecutor implements AgentExecutor {
	/** property sets user name for J2C SPSS alias */
	public static final String PROP_SPSS_CADS_USER = "SPSS_CADS_USER";
	/** property sets password for J2C SPSS alias */
	public static final String PROP_SPSS_CADS_PW = "SPSS_CADS_PW";

	@Override
	public boolean systemCheck(Locale locale, PropertyBag sys, List<DeploySystemStatusDetailPOJO> msgs) {
		// Stays true only if every check passes; a failed check adds an ERROR but does not stop
		// the later checks, so one call reports every problem at once.
		boolean isOk = true;
		// check Python Location property
		String PROP_PROPS = "CF.DM.SPSS.PYTHON.LOCATION";
		String propVal = sys.getProperty(PROP_PROPS);
		if (propVal == null) {
			isOk = false;
			msgs.add(DeploySystemStatusDetailPOJO.get("ERROR", //
					CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, PROP_PROPS)));
		} else {
			// log prop value
			msgs.add(DeploySystemStatusDetailPOJO.get("INFO", //
					CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, PROP_PROPS, propVal)));
			// Is path valid
			File pythonFile = new File(propVal);
			// Only the existence of the path is tested here, through File.exists.
			if (pythonFile.exists() == false) {
				isOk = false;
				msgs.add(DeploySystemStatusDetailPOJO.get("ERROR", //
						CFReason.DM_ERROR_INVALID_PATH.getLocalizedMessage(locale, HostName.getLocalHostName(),
								PROP_PROPS, propVal)));

			}

		}
		// check CADS base URL property
		PROP_PROPS = "CF.SPSS.CONN.CADSBaseURL";
		propVal = sys.getProperty(PROP_PROPS);
		if (propVal == null) {
			isOk = false;
			msgs.add(DeploySystemStatusDetailPOJO.get("ERROR", //
					CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, PROP_PROPS)));
		} else {
			// log prop value
			msgs.add(DeploySystemStatusDetailPOJO.get("INFO", //
					CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, PROP_PROPS, propVal)));

		}
		// check J2C Alias property
		PROP_PROPS = "CF.SPSS.CONN.J2CAlias";
		propVal = sys.getProperty(PROP_PROPS);
		if (propVal == null) {
			isOk = false;
			msgs.add(DeploySystemStatusDetailPOJO.get("ERROR", //
					CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, PROP_PROPS)));
		} else {
			// log prop value
			msgs.add(DeploySystemStatusDetailPOJO.get("INFO", //
					CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, PROP_PROPS, propVal)));
			// Any exception while building the alias or reading its user name counts as an
			// undefined alias. Only the user name is reported, never the password.
			try {
				J2CAuthAlias j2c = new J2CAuthAlias(propVal);
				String userName = j2c.getUserName();
				// log message
				msgs.add(DeploySystemStatusDetailPOJO.get("INFO", //
						CFReason.DM_INFO_J2ALIAS_USER.getLocalizedMessage(locale, HostName.getLocalHostName(), propVal,
								userName)));
			} catch (Exception e) {
				isOk = false;
				msgs.add(DeploySystemStatusDetailPOJO.get("ERROR", //
						CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS.getLocalizedMessage(locale, HostName.getLocalHostName(),
								propVal)));

			}

		}
		return isOk;
	}

	@Override
	public boolean deploy(Locale locale, Properties sysProps, List<DeployableAssetStatusPOJO> items, DMLogger logger) {
		// A new worker is made for each call, so the state it keeps in its fields during a run is
		// not shared between deploy calls.
		SPSSWorker worker = new SPSSWorker(locale, sysProps, items, logger);
		return worker.doWork();
	}

	@Override
	public void getRequiredProperties(PropertyBag bag, Properties props) throws Exception {
		// bag with agent properties that may contain required properties
		if (bag == null || props == null) {
			// With a null bag or null props nothing is copied and no exception is raised.
			return;
		}
		// The source and target names are the same, so the value keeps the key under which
		// systemCheck and SPSSWorker look it up.
		setPropertyFromRequest("CF.DM.SPSS.PYTHON.LOCATION", bag, props, "CF.DM.SPSS.PYTHON.LOCATION");
		// CADS base URL
		setPropertyFromRequest("CF.SPSS.CONN.CADSBaseURL", bag, props, "CF.SPSS.CONN.CADSBaseURL");
		// J2C Alias
		String J2CAlias = bag.getProperty("CF.SPSS.CONN.J2CAlias");
		if (J2CAlias != null) {
			props.setProperty("CF.SPSS.CONN.J2CAlias", J2CAlias);
			// Unlike systemCheck, this method does not catch errors from resolving the alias; they
			// reach the caller through the throws clause.
			J2CAuthAlias j2c = new J2CAuthAlias(J2CAlias);
			PasswordCredential pc = j2c.getCredentials();
			props.put(PROP_SPSS_CADS_USER, pc.getUserName());
			// The password char array becomes a String here because SPSSWorker reads it with
			// getProperty and writes it into the generated script.
			props.put(PROP_SPSS_CADS_PW, new String(pc.getPassword()));

		}

	}

	/**
	 * 
	 * @param name
	 *            name of the property in bag
	 * @param bag
	 *            bag with agent properties
	 * @param props
	 *            propreties to put property into
	 * @param newName
	 *            name to use in props
	 */
	private static void setPropertyFromRequest(String name, PropertyBag bag, Properties props, String newName) {
		// An absent property leaves props unchanged, so any value already in props under newName
		// is kept.
		String val = bag.getProperty(name);
		if (val != null) {
			props.put(newName, val);
		}

	}

}
